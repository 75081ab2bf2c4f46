/*
 * Shows a catalog tree as one flat list: expanding a row inserts its children straight after it,
 * and collapsing removes all of its descendants again. mSelectIds holds the ids of the expanded
 * rows, ordered from outer to inner levels. beans and selectList together hold the selected leaf
 * rows, and every change to them is reported through the listener. The click path
 * (onClickCatalogItem, then open or close) and the programmatic path (setData, then openCatalog)
 * both edit data and these lists before asking the list to redraw.
 */
package com.xh.gqstu.main.view.condition.adapter

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xh.common.bean.CatalogLevelBean
import com.xh.common.bean.CatalogLevelChildBean
import com.xh.common.ext.gone
import com.xh.common.ext.inflate
import com.xh.common.ext.show
import com.xh.common.widget.DottedLine
import com.xh.gqstu.R
import com.xh.xhcore.common.base.XhBaseApplication
import com.xh.xhcore.common.util.DensityUtil

class TextbookCatalogMultipleAdapter(private val mListener: OnMultipleCatalogChangeListener?) : BaseQuickAdapter<CatalogLevelBean, BaseViewHolder>(R.layout.item_textbook_catalog_list) {

    var bookId: String? = null
    /**
     * When true, convert shows each row's question count unless the row opts out with
     * notShowQuestionCount.
     */
    var showQuestionCount: Boolean = false
    /**
     * Ids of the expanded branch rows. convert reads it to set the arrow state, and removeCatalog
     * treats its order as the path of open levels.
     */
    private val mSelectIds: MutableList<String> = mutableListOf()

    /**
     * An expanded row is collapsed. Any other row goes to open with click=true, which expands a
     * branch or toggles a leaf's selection.
     */
    fun onClickCatalogItem(data: CatalogLevelBean) {
        if (mSelectIds.contains(data.catalogId)) {
            close(data)
        } else {
            open(data, true)
        }
    }

    var canClick: Boolean = false

    /**
     * Picks offlineQuestionCount when true and onlineQuestionCount when false in convert.
     */
    var isOffline = true

    //取消之前选中的章节
    fun setUnCheckedStatus() {
        // Positions are collected before the selection is cleared, so that only the rows that were
        // highlighted are redrawn.
        val list = ArrayList<Int>()
        beans.forEach {
            val index = data.indexOf(it)
            if (-1 != index) {
                list.add(index)
            }
        }
        beans.clear()
        selectList.clear()
        if (list.isNotEmpty()) {
            list.forEach {
                notifyItemChanged(it)
            }
        }

    }

    /**
     * Ids of the selected leaves, kept in step with beans, so each add or remove touches both
     * lists.
     */
    private var selectList = mutableListOf<String>()
    private val beans = mutableListOf<CatalogLevelBean>()

    /**
     * Clears the expansion state before replacing the list, because ids from the old list would
     * otherwise keep arrows open on the new rows.
     */
    fun setData(been: List<CatalogLevelBean>, openCatalogIds: MutableList<String>?) {
        mSelectIds.clear()
        setList(been)
        this.openDefault(openCatalogIds)
        notifyDataSetChanged()
    }

    /**
     * Keeps the current rows. If anything is expanded, it collapses the row whose id is first in
     * mSelectIds, which is the outermost open level, clears the state, and then opens the given
     * path.
     */
    fun setData(openCatalogIds: MutableList<String>?) {
        if (mSelectIds.isNotEmpty()) {
            data.apply {
                val s = mSelectIds.firstOrNull()
                for ((index, item) in withIndex()) {
                    if (TextUtils.equals(s, item.catalogId)) {
                        close(this[index])
                        break
                    }
                }
            }
            mSelectIds.clear()
            openCatalog(openCatalogIds)
            notifyDataSetChanged()
        } else {
            openCatalog(openCatalogIds)
            notifyDataSetChanged()
        }

    }

    private fun openDefault(openCatalogIds: MutableList<String>?) {
        if (data.isEmpty() || openCatalogIds.isNullOrEmpty()) {
            return
        }
        openCatalog(openCatalogIds)
    }

    /**
     * Consumes openCatalogIds, which is the caller's own list, one id per call. Each branch on the
     * path is expanded. When the ids run out, the branch's first child id is appended, so the walk
     * goes on down until it reaches a leaf, whose selection is then toggled. For example, [A],
     * where A has children A1 and A2 and A1 is a leaf, expands A and then selects A1. An id that
     * is not in data calls onWithoutCatalog.
     */
    private fun openCatalog(openCatalogIds: MutableList<String>?) {
        if (openCatalogIds.isNullOrEmpty()) {
            return
        }
        val catalogId: String? = openCatalogIds.removeFirstOrNull()
        var hasOpened = false
        for ((index1, load) in data.withIndex()) {
            if (TextUtils.equals(load.catalogId, catalogId)) {
                val children = load.child
                if (!children.isNullOrEmpty()) {
                    // Children go right after their parent, which keeps the flat list in tree
                    // order.
                    data.addAll(index1 + 1, children)
                    mSelectIds.add(load.catalogId)
                    if (openCatalogIds.isEmpty()) {
                        openCatalogIds.add(children.first().catalogId)
                    }
                    openCatalog(openCatalogIds)
                } else {
                    // a leaf catalog toggles its selection
                    if (-1 == beans.indexOf(load)) {
                        beans.add(load)
                        selectList.add(load.catalogId)
                    } else {
                        beans.remove(load)
                        selectList.remove(load.catalogId)
                    }
                    mListener?.onCatalogChange(beans)
                }
                hasOpened = true
                // The recursive call has already walked the changed list, so the loop must stop
                // here and not continue over the shifted indices.
                break
            }
        }
        if (!hasOpened) {
            mListener?.onWithoutCatalog()
        }
    }

    private fun open(data: CatalogLevelBean, click: Boolean) {
        val catalogId = data.catalogId
        // A selected leaf is only deselected when the call comes from a click and a listener
        // exists. Either way the list is redrawn and nothing else changes.
        if (-1 != selectList.indexOf(catalogId)) {
            if (null != mListener && click) {
                beans.remove(data)
                selectList.remove(catalogId)
                mListener?.onCatalogChange(beans)
            }
            notifyDataSetChanged()
            return
        }
        // Collapses the branch that is open next to this row before this row is expanded or
        // selected, so that only one branch per level stays open.
        removeCatalog(data)
        var hasSelected = false
        for ((index, bean) in this.data.withIndex()) {
            if (TextUtils.equals(catalogId, bean.catalogId)) {
                val children = data.child
                if (children.isNullOrEmpty()) {
                    if (-1 == beans.indexOf(data)) {
                        beans.add(data)
                        selectList.add(catalogId)
                    } else {
                        beans.remove(data)
                        selectList.remove(catalogId)
                    }
                    mListener?.onCatalogChange(beans)
                    hasSelected = true
                } else {
                    mSelectIds.add(catalogId)
                    this.data.addAll(index + 1, children)

                }
                break
            }
        }
        if (hasSelected) {
            // A leaf selection redraws after 300 ms on the main handler instead of at once.
            XhBaseApplication.mMainHandler.postDelayed({ notifyDataSetChanged() }, 300)
        } else {
            notifyDataSetChanged()
        }

    }

    /**
     * Finds this row's parent in mSelectIds. The expanded entry after the parent, which is the
     * open sibling branch, becomes the one to collapse, and all deeper entries are dropped. For
     * example, with [A, A2], tapping A3 under A collapses A2 and leaves [A]. If the parent is not
     * in mSelectIds, the first expanded entry is collapsed and all expansion state is cleared.
     */
    private fun removeCatalog(data: CatalogLevelBean) {
        val removeId: String?
        val index = mSelectIds.indexOf(data.parentCatalogId)
        if (index > -1) {
            if (index + 1 < mSelectIds.size) {
                removeId = mSelectIds[index + 1]
                mSelectIds.subList(index + 1, mSelectIds.size).clear()
            } else {
                removeId = ""
            }
        } else {
            removeId = if (mSelectIds.size > 0) mSelectIds[0] else null
            mSelectIds.clear()
        }

        val removeChildIds = LinkedHashSet<String>()

        for (item in this.data) {
            if (TextUtils.equals(item.catalogId, removeId)) {
                val children = item.child
                if (!children.isNullOrEmpty()) {
                    setChildIds(removeChildIds, children)
                }
                break
            }
        }
        // Walks backwards so that removeAt does not shift the indices that are still to be
        // visited. The removed row itself stays in the list, and only its descendants are taken
        // out.
        for (i in this.data.indices.reversed()) {
            val catalogId = this.data[i].catalogId
            if (removeChildIds.contains(catalogId)) {
                removeChildIds.remove(catalogId)
                this.data.removeAt(i)
            }
        }
    }

    /**
     * Only an expanded row can be collapsed. Its own id leaves mSelectIds, and every descendant
     * id, found through setChildIds, is removed from data.
     */
    private fun close(data: CatalogLevelBean) {
        val catalogId = data.catalogId
        if (!mSelectIds.contains(catalogId)) {
            return
        }
        val removeChildIds = LinkedHashSet<String>()
        val children = data.child
        if (!children.isNullOrEmpty()) {
            setChildIds(removeChildIds, children)
        }
        for (index in this.data.indices.reversed()) {
            val removeId = this.data[index].catalogId
            if (TextUtils.equals(catalogId, removeId)) {
                mSelectIds.remove(catalogId)
            } else {
                if (removeChildIds.contains(removeId)) {
                    removeChildIds.remove(removeId)
                    this.data.removeAt(index)
                }
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Collects the ids of the whole subtree in depth-first order from the child lists, whether or
     * not those rows are currently shown.
     */
    private fun setChildIds(removeChildIds: MutableSet<String>, children: List<CatalogLevelBean>) {
        for (item in children) {
            removeChildIds.add(item.catalogId)
            val items = item.child
            if (!items.isNullOrEmpty()) {
                setChildIds(removeChildIds, items)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, item: CatalogLevelBean) {
        val lLParent = holder.getView<LinearLayout>(R.id.llParent)
        val dotLine = holder.getView<DottedLine>(R.id.dlDottedLine)
        val ivArrow = holder.getView<ImageView>(R.id.ivArrow)
        val tvName = holder.getView<TextView>(R.id.tvName)
        val tvCount = holder.getView<TextView>(R.id.tvCount)
        mData = item
        if (item is CatalogLevelChildBean) {
            val name = item.catalogName
            // A levelName that contains a dot is shown as a numeric prefix before the name.
            // Otherwise only the trimmed name is shown.
            tvName.text = if (item.levelName.contains(".")) item.levelName + "  " + name else name?.trim()
            val space = DensityUtil.dp2px(25f)
            dotLine.setSpace(context.resources.getDimensionPixelSize(R.dimen.dp_9), space)
            dotLine.setHalfType(item.halfType)
            lLParent.removeAllViews()
            val level = item.level
            val halfTypes = item.halfTypes
            if (level > 0) {
                // Draws one dotted guide column per nesting level, styled by halfTypes[index], so
                // halfTypes needs at least level entries.
                for (index in 0 until level) {
                    val view = inflate(lLParent, context, R.layout.view_dotted, false)
                    val singleDotLine = view.findViewById<DottedLine>(R.id.dlDottedLine)
                    singleDotLine.setHalfType(halfTypes[index])
                    val width = context.resources.getDimensionPixelSize(R.dimen.dp_24)
                    val params = LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT)
                    params.rightMargin = context.resources.getDimensionPixelSize(R.dimen.dp_4)
                    singleDotLine.layoutParams = params
                    lLParent.addView(singleDotLine)
                }
            }
        } else {
            tvName.text = item.catalogName
            lLParent.removeAllViews()
        }
        if (showQuestionCount) {
            if (!item.notShowQuestionCount) {
                var offlineQuestionCount = if (isOffline) item.offlineQuestionCount else item.onlineQuestionCount
                // A negative count is shown as 0.
                if (offlineQuestionCount < 0) {
                    offlineQuestionCount = 0
                }
                val goneCount = offlineQuestionCount < 0
                tvCount.show(!goneCount)
                tvCount.text = offlineQuestionCount.toString()
            } else {
                tvCount.gone()
            }
        } else {
            tvCount.gone()
        }
        val children = item.child
        // Leaves get the ripple background and are highlighted in blue while selected. Branch rows
        // use the plain colors, and their arrow shows whether they are expanded.
        if (children.isNullOrEmpty()) {
            ivArrow.isSelected = true
            holder.itemView.setBackgroundResource(R.drawable.back_ripple)
            if (-1 != selectList.indexOf(item.catalogId)) {
                val cColor_3684F7 = ContextCompat.getColor(context, R.color.color_3684F7)
                tvName.setTextColor(cColor_3684F7)
                tvCount.setTextColor(cColor_3684F7)
            } else {
                tvName.setTextColor(ContextCompat.getColor(context, R.color.color_80_black))
                tvCount.setTextColor(ContextCompat.getColor(context, R.color.color_66000000))
            }
        } else {
            holder.itemView.setBackgroundResource(R.color.white)
            tvName.setTextColor(ContextCompat.getColor(context, R.color.color_80_black))
            tvCount.setTextColor(ContextCompat.getColor(context, R.color.color_66000000))
            ivArrow.isSelected = mSelectIds.contains(item.catalogId)
        }
    }

    private var mData: CatalogLevelBean? = null

}
