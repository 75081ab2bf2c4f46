/*
 * Binds collection subcategory rows in a RecyclerView: the adapter gives every view holder its
 * lineType, and each holder fills a row with the category name and a question count. When a row is
 * bound, update stores the item, turns the swipe menu off, applies the checked or unchecked
 * colours through updateStatus, then writes the texts. The edit, delete and row-container taps all
 * go to onItemChildViewClick, each with its own numeric code.
 */
package com.xh.gqstu.main.view.condition.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.chu.adapter.BaseListRecyclerViewAdapter
import com.chu.adapter.viewholder.BaseRecyclerViewHolder
import com.xh.android.view.FontTextView
import com.xh.common.networkapi.response.CollectCategoryBean
import com.xh.common.utils.ResourceUtils
import com.xh.common.widget.SwipeMenuLayout
import com.xh.gqstu.R

/**
 * 收藏页面 二级 adapter
 *
 */
class SortListAdapter2
(context: Context, val lineType: Int) : BaseListRecyclerViewAdapter<CollectCategoryBean>(context) {


    // The view type is ignored, so every row uses the same holder, and each holder gets the
    // adapter's lineType.
    override fun getViewHolder(type: Int): BaseRecyclerViewHolder<CollectCategoryBean> {
        return SortListViewHolder(context, parent, lineType)
    }

    class SortListViewHolder(context: Context, parent: ViewGroup, val lineType: Int) : BaseRecyclerViewHolder<CollectCategoryBean>(context, parent) {
        /**
         * 当前item的数据对象
         */
        private var mData: CollectCategoryBean? = null

        override fun layoutId(): Int {
            return R.layout.item_collect_sort
        }

        override fun initView() {
            super.initView()
        }

        override fun initListener() {
            super.initListener()
            // The codes 1 (edit), 2 (delete) and 4 (whole row container) are what listeners use to
            // tell the taps apart.
            itemView.findViewById<FontTextView>(R.id.tv_edit).setOnClickListener {
                onItemChildViewClick(it, 1)
            }
            itemView.findViewById<FontTextView>(R.id.tv_delete).setOnClickListener {
                onItemChildViewClick(it, 2)
            }
            itemView.findViewById<RelativeLayout>(R.id.rl_container).setOnClickListener { v -> onItemChildViewClick(v, 4) }
        }

        /**
         * A null item returns early, so the views and mData keep whatever was bound before.
         */
        override fun update(data: CollectCategoryBean?) {
            if (data == null) return
            mData = data
            val itemView = this.itemView
            itemView.findViewById<FontTextView>(R.id.tv_category_name).visibility = View.VISIBLE
            itemView.findViewById<FontTextView>(R.id.tv_question_count).visibility = View.VISIBLE
            // The swipe menu is turned off on every bind, so a recycled row cannot keep it
            // enabled.
            itemView.findViewById<SwipeMenuLayout>(R.id.swipe_menu_layout).setHasMenu(false)
            updateStatus(data)
            itemView.findViewById<FontTextView>(R.id.tv_category_name).text = data.categoryName
            val questionCount: String
            // With lineType 0 the offline count is shown. Any other value shows the total minus
            // the offline count. For example, questionCount 10 and offlineWrongCount 3 give "3题"
            // or "7题".
            if (lineType == 0) {
                //线下
                questionCount = "${data.offlineWrongCount}题"
            } else {
                //线上
                questionCount = "${data.questionCount - data.offlineWrongCount}题"
            }

            itemView.findViewById<FontTextView>(R.id.tv_question_count).text = questionCount
        }

        /**
         * Both branches set the background and both text colours, so a recycled row never keeps
         * the colours of its previous item. Checked items get a blue tint, and all others get
         * default text colours on white.
         */
        private fun updateStatus(data: CollectCategoryBean?) {
            val itemView = this.itemView
            if (data != null && data.isChecked) {
                itemView.findViewById<SwipeMenuLayout>(R.id.swipe_menu_layout).setBackgroundColor(ResourceUtils.getColor(itemView.context, R.color.color_EBF2FE))
                itemView.findViewById<FontTextView>(R.id.tv_category_name).setTextColor(ResourceUtils.getColor(itemView.context, R.color.color_4893b0))
                itemView.findViewById<FontTextView>(R.id.tv_question_count).setTextColor(ResourceUtils.getColor(itemView.context, R.color.color_4893b0))
            } else {
                itemView.findViewById<FontTextView>(R.id.tv_category_name).setTextColor(ResourceUtils.getColor(itemView.context, R.color.color_cc000000))
                itemView.findViewById<FontTextView>(R.id.tv_question_count).setTextColor(ResourceUtils.getColor(itemView.context, R.color.color_66000000))
                itemView.findViewById<SwipeMenuLayout>(R.id.swipe_menu_layout).setBackgroundColor(ResourceUtils.getColor(itemView.context, R.color.brush_white))
            }
            // The count stays visible whether or not the item is checked.
            itemView.findViewById<FontTextView>(R.id.tv_question_count).visibility = View.VISIBLE
        }
    }
}
