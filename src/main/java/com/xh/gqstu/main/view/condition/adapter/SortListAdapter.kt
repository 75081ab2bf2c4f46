/*
 * Binds collect categories into swipeable rows using a single holder type. Each bind resets the
 * row's swipe menu, colors and texts from the bound CollectCategoryBean, so a recycled row never
 * keeps the previous item's look. Clicks on the row's controls go to the base adapter's
 * child-click callback, each with its own type code. setIsDrag lifts a row while it is being
 * dragged.
 */
package com.xh.gqstu.main.view.condition.adapter

import android.content.Context
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.chu.adapter.BaseListRecyclerViewAdapter
import com.chu.adapter.viewholder.BaseRecyclerViewHolder
import com.xh.android.view.FontTextView
import com.xh.common.ext.dp2px
import com.xh.common.mmkv.MmkvUtils
import com.xh.common.networkapi.response.CollectCategoryBean
import com.xh.common.utils.ResourceUtils
import com.xh.common.widget.SwipeMenuLayout
import com.xh.gqstu.R

/**
 * 收藏分类列表适配器
 */
class SortListAdapter(context: Context) : BaseListRecyclerViewAdapter<CollectCategoryBean>(context) {

    override fun getViewHolder(viewType: Int): BaseRecyclerViewHolder<CollectCategoryBean> {
        return SortListViewHolder(context, parent)
    }

    /**
     * 列表布局
     */
    class SortListViewHolder(context: Context, parent: ViewGroup) : BaseRecyclerViewHolder<CollectCategoryBean>(context, parent) {

        private var mData: CollectCategoryBean? = null

        private var hasOffline = false

        init {
            // The flag is read once, when the holder is created, so a later change to the offline
            // setting only reaches holders created after it.
            hasOffline = MmkvUtils.isOfflineQuestion()
        }

        override fun initView() {
            super.initView()
        }

        override fun layoutId(): Int = R.layout.item_collect_sort

        override fun initListener() {
            super.initListener()
            // 子控件点击类型：1 编辑，2 删除，4 条目
            itemView.findViewById<FontTextView>(R.id.tv_edit).setOnClickListener {
                onItemChildViewClick(it, 1)
            }

            itemView.findViewById<FontTextView>(R.id.tv_delete).setOnClickListener {
                onItemChildViewClick(it, 2)
            }

            itemView.findViewById<RelativeLayout>(R.id.rl_container).setOnClickListener {
                onItemChildViewClick(it, 4)
            }
        }

        override fun update(data: CollectCategoryBean?) {
            data ?: return
            mData = data
            itemView.findViewById<FontTextView>(R.id.tv_category_name).visibility = View.VISIBLE
            itemView.findViewById<FontTextView>(R.id.tv_question_count).visibility = View.VISIBLE
            // The menu is re-enabled on every bind before the check below, because a recycled row
            // may have had it turned off. Only custom == false removes it, so a null custom keeps
            // the menu.
            itemView.findViewById<SwipeMenuLayout>(R.id.swipe_menu_layout).setHasMenu(true)
            if (data.custom == false) {
                itemView.findViewById<SwipeMenuLayout>(R.id.swipe_menu_layout).setHasMenu(false)
            }

            updateStatus(data)

            itemView.findViewById<FontTextView>(R.id.tv_category_name).text = data.categoryName

            // When the offline flag is off, offline wrong questions are left out of the count. For
            // example, questionCount 10 with offlineWrongCount 3 shows 7题; with the flag on it
            // shows 10题.
            itemView.findViewById<FontTextView>(R.id.tv_question_count).text = "${if (!hasOffline) (data.questionCount - data.offlineWrongCount) else data.questionCount}题"
        }

        /**
         * 更新每个列表项的状态
         */
        private fun updateStatus(data: CollectCategoryBean?) {
            itemView.run {
                // 是否被选中
                val isChecked = data?.isChecked == true
                // Both branches set the background and both text colors, so a recycled row is
                // fully repainted either way.
                if (isChecked) {
                    findViewById<SwipeMenuLayout>(R.id.swipe_menu_layout).setBackgroundColor(ResourceUtils.getColor(context, R.color.color_EBF2FE))
                    findViewById<FontTextView>(R.id.tv_category_name).setTextColor(ResourceUtils.getColor(context, R.color.color_4893b0))
                    findViewById<FontTextView>(R.id.tv_question_count).setTextColor(ResourceUtils.getColor(context, R.color.color_4893b0))
                } else {
                    findViewById<FontTextView>(R.id.tv_category_name).setTextColor(ResourceUtils.getColor(context, R.color.color_cc000000))
                    findViewById<FontTextView>(R.id.tv_question_count).setTextColor(ResourceUtils.getColor(context, R.color.color_66000000))
                    findViewById<SwipeMenuLayout>(R.id.swipe_menu_layout).setBackgroundColor(ResourceUtils.getColor(context, R.color.brush_white))
                }
            }
            itemView.findViewById<FontTextView>(R.id.tv_question_count).visibility = View.VISIBLE
        }

        /**
         * 拖拽时设置列表项的 Z 轴高度
         */
        fun setIsDrag(isDrag: Boolean) {
            // translationZ only exists from API 21, so older devices get no lift. A dragged row is
            // raised by 20dp and dropped back to 0 when released.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                itemView.translationZ = if (isDrag) dp2px(20f).toFloat() else 0F
            }
        }
    }
}
