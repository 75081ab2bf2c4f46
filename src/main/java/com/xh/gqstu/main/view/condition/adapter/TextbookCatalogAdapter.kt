/*
 * Shows a catalog tree as a flat list: opening a node inserts its children right after its row in
 * the adapter data, and closing it removes all its descendant rows. mSelectIds holds the chain of
 * open nodes from the top level down, and mSelectCatalogId holds the one selected leaf. convert
 * reads both to set each row's colors and arrow state. setData rebuilds the list and opens a path
 * of ids through openCatalog, while onClickCatalogItem sends taps to open or close. Every listener
 * callback gets the open chain plus the selected leaf as one list.
 */
package com.xh.gqstu.main.view.condition.adapter

import android.content.Context
import android.text.TextUtils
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
import com.xh.common.mmkv.MmkvUtils
import com.xh.common.widget.DottedLine
import com.xh.gqstu.R
import com.xh.xhcore.common.base.XhBaseApplication
import com.xh.xhcore.common.util.DensityUtil

/**
 * 目录树列表，使用DottedLine作为层级缩进。
 */
class TextbookCatalogAdapter(
    context: Context,
    var isFirst: Boolean = true,
    private val mListener: OnCatalogChangeListener?
) : BaseQuickAdapter<CatalogLevelBean, BaseViewHolder>(R.layout.item_textbook_catalog_list) {
    /**
     * Id of the single selected leaf row. Rows whose catalogId matches it are drawn in the
     * highlight color in convert.
     */
    private var mSelectCatalogId: String? = null
    /**
     * Ids of open nodes, in depth order. openCatalog adds a parent before it recurses into its
     * children, and removeCatalog cuts the list from the tapped node's parent onward. So entry i
     * is the open node at depth i.
     */
    private val mSelectIds: MutableList<String> = arrayListOf()
    private var mData: CatalogLevelBean? = null
    /**
     * Read once at construction. In convert it picks questionCount instead of onlineQuestionCount.
     */
    private val hasOffline = MmkvUtils.isOfflineQuestion()
    /**
     * When true, opening a node that has children also notifies the listener. Otherwise only leaf
     * selection does.
     */
    var canClick: Boolean = false

    var showQuestionCount: Boolean = false

    var bookId: String? = null

    /**
     * A tap on an open node closes it. Any other tap goes to open with click=true, which opens a
     * parent or selects a leaf. A leaf is never added to mSelectIds, so a tap on a leaf always
     * reaches open.
     */
    fun onClickCatalogItem(data: CatalogLevelBean) {
        if (mSelectIds.contains(data.catalogId)) {
            close(data)
        } else {
            open(data, true)
        }
    }

    /**
     * Clears the leaf selection and redraws that row, but only when the selected leaf is one of
     * the rows now shown. If it is not shown, mSelectCatalogId stays set.
     */
    fun setUnCheckedStatus() {
        val selectIndexList = mutableListOf<Int>()
        data.forEachIndexed { index, item ->
            if (!TextUtils.isEmpty(mSelectCatalogId) && TextUtils.equals(mSelectCatalogId, item.catalogId)) {
                mSelectCatalogId = null
                selectIndexList.add(index)
                return@forEachIndexed
            }
        }
        if (selectIndexList.isNotEmpty()) {
            mSelectCatalogId = null
            selectIndexList.forEach {
                notifyItemChanged(it)
            }
        }
    }

    /**
     * 重置列表并展开openCatalogIds指定的目录，未指定时默认逐级展开第一个目录。
     * 选中的目录id只有一个。
     */
    fun setData(been: List<CatalogLevelBean>?, openCatalogIds: MutableList<String>?) {
        // Cleared before setList so that no open ids from the old tree carry over before the new
        // path is opened.
        mSelectIds.clear()
        setList(been)
        openDefault(openCatalogIds)
        notifyDataSetChanged()
    }

    /**
     * Opens a new path on the current rows. It first closes the top-level open node, which removes
     * every row shown beneath it, and then opens the given ids. A null or empty list opens
     * nothing.
     */
    fun setData(openCatalogIds: MutableList<String>?) {
        if (mSelectIds.isNotEmpty()) {
            val firstId = mSelectIds.firstOrNull()
            run {
                data.forEachIndexed { _, item ->
                    if (TextUtils.equals(firstId, item.catalogId)) {
                        // close removes only firstId from mSelectIds. The deeper ids are removed
                        // by the clear that follows.
                        close(item)
                        return@run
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
        if (data.isEmpty()) return
        // openCatalog consumes this list, so a list passed in by the caller is emptied.
        val ids = openCatalogIds ?: mutableListOf()
        // 默认选第一个目录。
        if (ids.isEmpty()) {
            // For a tree A > A1 > A1a, this fills ids with [A, A1, A1a].
            setDefaultCatalogId(data, ids)
        }
        openCatalog(ids)
    }

    private fun setDefaultCatalogId(been: List<CatalogLevelBean>, openCatalogIds: MutableList<String>) {
        if(been.isEmpty()) return
        val bean = been.first()
        openCatalogIds.add(bean.catalogId)
        if (!bean.child.isNullOrEmpty()) setDefaultCatalogId(bean.child!!, openCatalogIds)
    }


    /**
     * Takes one id per call. It finds the row with that id, inserts its children after it, and
     * recurses on the rest of the list. When the row is a leaf, it records the leaf as selected.
     * For example, with ids [A, A2], A's children are inserted after A and A is added to
     * mSelectIds, then A2 is looked up in the longer list. When the path runs out at a node with
     * children, its first child is added, so opening always continues down to a leaf.
     */
    private fun openCatalog(openCatalogIds: MutableList<String>?) {
        if (openCatalogIds.isNullOrEmpty()) return
        val firstId = openCatalogIds.removeFirstOrNull()
        var isWithBean = false
        run {
            data.forEachIndexed { index, item ->
                val position = index + 1
                if (!TextUtils.equals(item.catalogId, firstId)) return@forEachIndexed
                isWithBean = true
                val children = item.child
                if (!children.isNullOrEmpty()) {
                    data.addAll(position, children)
                    mSelectIds.add(item.catalogId)
                    // 自动选中子节点并执行选中操作
                    if (openCatalogIds.isEmpty()) openCatalogIds.add(children.first().catalogId)
                    openCatalog(openCatalogIds)
                } else {
                    mSelectCatalogId = item.catalogId
                    // The listener hears about the first leaf selection only once, because isFirst
                    // is then set to false. Later selections made here are silent unless isFirst
                    // is set back to true.
                    if (mListener != null && isFirst) {
                        isFirst = false
                        val tempSelects = arrayListOf<String>().also {
                            it.addAll(mSelectIds)
                            mSelectCatalogId?.let { id -> it.add(id) }
                        }
                        mListener.onCatalogChange(item, tempSelects, false)
                    }
                }
                // Leaving the loop right after addAll stops it from iterating further over the
                // list it has just changed.
                return@run
            }
        }
        // Fires when the id looked up at this step matches no row.
        if (!isWithBean) mListener?.onWithoutCatalog()
    }

    private fun open(bean: CatalogLevelBean, click: Boolean) {
        val catalogId = bean.catalogId
        // The node is already the selected leaf or already open, so the list stays as it is. On a
        // click, the listener is just sent the current selection again.
        if (!TextUtils.isEmpty(mSelectCatalogId) && TextUtils.equals(mSelectCatalogId, catalogId) || mSelectIds.contains(
                catalogId
            )
        ) {
            if (mListener != null && click) {
                val tempSelects = arrayListOf<String>().also {
                    it.addAll(mSelectIds)
                    mSelectCatalogId?.let { id -> it.add(id) }
                }
                mListener.onCatalogChange(bean, tempSelects, true)
            }
            return
        }
        // 收起已展开的其他目录
        removeCatalog(bean)
        var isNeedNotify = false
        run {
            data.forEachIndexed { index, item ->
                val position = index + 1
                val catalogId1 = item.catalogId
                if (!TextUtils.equals(catalogId, catalogId1)) return@forEachIndexed
                val child = bean.child
                if (!child.isNullOrEmpty()) {
                    mSelectIds.add(catalogId)
                    data.addAll(position, child)
                    if (canClick && mListener != null) {
                        val tempSelects = arrayListOf<String>().also {
                            it.addAll(mSelectIds)
                            mSelectCatalogId?.let { id -> it.add(id) }
                        }
                        mListener.onCatalogChange(bean, tempSelects, true)
                    }
                } else {
                    // Selecting a leaf redraws after a 300 ms delay on the main handler. Opening a
                    // parent redraws at once.
                    isNeedNotify = true
                    mSelectCatalogId = catalogId
                    if (mListener != null) {
                        val tempSelects = arrayListOf<String>().also {
                            it.addAll(mSelectIds)
                            mSelectCatalogId?.let { id -> it.add(id) }
                        }
                        if (click) mListener.onCatalogChange(bean, tempSelects, true)
                    }
                }
                return@run
            }
        }
        if (isNeedNotify) {
            XhBaseApplication.mMainHandler.postDelayed({
                notifyDataSetChanged()
            }, 300)
        } else {
            notifyDataSetChanged()
        }
    }

    /**
     * Finds the branch already open at the tapped node's depth and removes its rows. If the parent
     * sits at index p in mSelectIds, entry p+1 is the open sibling, and that entry and all deeper
     * ones are dropped. For example, with [A, A1, A1b], a tap on A2 (parent A) picks A1, leaves
     * [A], and removes A1's descendants. If there is no deeper entry, the selected leaf is used,
     * and it has no children to remove. If the parent is not open, the first entry is used and the
     * whole list is cleared.
     */
    private fun removeCatalog(bean: CatalogLevelBean) {
        var tempBookId: String? = null
        val parentIndex = mSelectIds.indexOf(bean.parentCatalogId)
        if (parentIndex > -1) {
            val index = parentIndex + 1
            tempBookId = when (index < mSelectIds.size) {
                true -> {
                    val temp = mSelectIds[index]
                    mSelectIds.subList(index, mSelectIds.size).clear()
                    temp
                }
                else -> {
                    mSelectCatalogId
                }
            }
        } else {
            tempBookId = when (mSelectIds.size > 0) {
                true -> mSelectIds[0]
                else -> null
            }
            mSelectIds.clear()
        }
        val needCloseIds = mutableSetOf<String>()
        run {
            data.forEachIndexed { _, item ->
                if (!TextUtils.equals(item.catalogId, tempBookId)) return@forEachIndexed
                val itemChildren = item.child
                if (!itemChildren.isNullOrEmpty()) {
                    setChildIds(needCloseIds, itemChildren)
                }
                return@run
            }
        }
        // Walking backward keeps removeAt from shifting rows not yet visited. Taking each id out
        // of the set means it is removed only once.
        for (index in data.size - 1 downTo 0) {
            val rollBack = data[index]
            val catalogId1 = rollBack.catalogId
            if (needCloseIds.contains(catalogId1)) {
                needCloseIds.remove(catalogId1)
                data.removeAt(index)
            }
        }
    }

    /**
     * Removes the node from mSelectIds and removes every descendant row, but keeps the node's own
     * row.
     */
    private fun close(bean: CatalogLevelBean) {
        val catalogId = bean.catalogId
        if (!mSelectIds.contains(catalogId)) return
        val tempIds: MutableSet<String> = mutableSetOf()
        val children = bean.child
        if (!children.isNullOrEmpty()) {
            setChildIds(tempIds, children)
        }
        for (index in data.size - 1 downTo 0) {
            val temp = data[index]
            val catalogId1 = temp.catalogId
            if (TextUtils.equals(catalogId, catalogId1)) {
                mSelectIds.remove(catalogId)
            } else if (tempIds.contains(catalogId1)) {
                tempIds.remove(catalogId1)
                data.removeAt(index)
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Collects, depth first, the ids of every descendant, including ones not currently shown.
     */
    private fun setChildIds(ids: MutableSet<String>, been: List<CatalogLevelBean>) {
        been.forEach {
            ids.add(it.catalogId)
            val children = it.child
            if (!children.isNullOrEmpty()) setChildIds(ids, children)
        }
    }

    override fun convert(holder: BaseViewHolder, item: CatalogLevelBean) {
        val llParent: LinearLayout = holder.getView(R.id.llParent)
        val dlDottedLine: DottedLine = holder.getView(R.id.dlDottedLine)
        val ivArrow: ImageView = holder.getView(R.id.ivArrow)
        val tvName: TextView = holder.getView(com.syrelix.R.id.tvName)
        val tvCount: TextView = holder.getView(R.id.tvCount)
        mData = item
        if (item is CatalogLevelChildBean) {
            val name = item.catalogName
            val bean = item as CatalogLevelChildBean
            val levelName = bean.levelName
            // A levelName that contains a dot is shown before the name, separated by two spaces.
            if (levelName.contains(".")) {
                tvName.text = "$levelName  $name"
            } else {
                tvName.text = name?.trim()
            }
            val dp = DensityUtil.dp2px(25f)
            dlDottedLine.setSpace(context.resources.getDimensionPixelSize(R.dimen.dp_9), dp)
            dlDottedLine.halfType = bean.halfType
            // Rows are recycled, so the indent lines from an earlier binding are removed first.
            llParent.removeAllViews()
            val level = bean.level
            val halfTypes: List<Int> = bean.halfTypes
            if (level > 0) {
                for (i in 0 until level) {
                    val line: DottedLine = llParent.inflate(context, R.layout.view_dotted, false).findViewById(R.id.dlDottedLine)
                    line.halfType = halfTypes[i]
                    val params = LinearLayout.LayoutParams(context.resources.getDimensionPixelSize(R.dimen.dp_24), LinearLayout.LayoutParams.MATCH_PARENT)
                    params.rightMargin = context.resources.getDimensionPixelSize(R.dimen.dp_4)
                    line.layoutParams = params
                    llParent.addView(line)
                }
            }
        } else {
            tvName.text = item.catalogName
            llParent.removeAllViews()
        }
        // 显示试题数
        if (showQuestionCount && !item.notShowQuestionCount) {
            var count = 0
            // The count comes from the source chosen by hasOffline. A negative value is shown as
            // 0.
            if (hasOffline) {
                count = item.questionCount
            } else {
                count = item.onlineQuestionCount
            }
            if (count < 0) count = 0
            tvCount.show(count >= 0)
            tvCount.text = count.toString()
        } else {
            tvCount.gone()
        }
        val children = item.child
        // Leaf rows get a ripple background, a selected arrow, and the highlight color when they
        // are the selected leaf. Rows with children get a white background and default colors, and
        // their arrow is selected only while they are open.
        when (children.isNullOrEmpty()) {
            true -> {
                ivArrow.isSelected = true
                holder.itemView.setBackgroundResource(R.drawable.back_ripple)
                if (!TextUtils.isEmpty(mSelectCatalogId) && TextUtils.equals(mSelectCatalogId, item.catalogId)) {
                    val selectColor = ContextCompat.getColor(context, R.color.color_3684F7)
                    tvName.setTextColor(selectColor)
                    tvCount.setTextColor(selectColor)
                } else {
                    tvName.setTextColor(ContextCompat.getColor(context, R.color.color_80_black))
                    tvCount.setTextColor(ContextCompat.getColor(context, R.color.color_66000000))
                }
            }
            else -> {
                holder.itemView.setBackgroundResource(R.color.white)
                tvName.setTextColor(ContextCompat.getColor(context, R.color.color_80_black))
                tvCount.setTextColor(ContextCompat.getColor(context, R.color.color_66000000))
                ivArrow.isSelected = mSelectIds.contains(item.catalogId)
            }
        }
    }
}
