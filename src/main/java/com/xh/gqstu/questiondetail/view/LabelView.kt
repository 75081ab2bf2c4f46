/*
 * Shows five label icons, each tied to an integer id from 1 to 5, in either an editable or a
 * read-only mode. The constructor inflates the layout and looks up the five images once. setData
 * then applies the mode's visibility, marks icons selected from an id list and attaches or removes
 * click toggles, in that order. getLabelStatus reads the current selection back as ids.
 */
package com.xh.gqstu.questiondetail.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.xh.gqstu.R

class LabelView : LinearLayout {
    private lateinit var mContext: Context
    private var starImg: ImageView? = null
    private var tagImg: ImageView? = null
    private var heartImg: ImageView? = null
    private var questionImg: ImageView? = null
    private var rightImg: ImageView? = null
    /**
     * True means edit mode, where every icon is shown and clicks toggle it; false means read-only,
     * where only selected icons are shown; it is set only by setData.
     */
    private var mShowUnSelect: Boolean = false

    /**
     * Both shorter constructors chain to the three-argument one, so init runs whichever
     * constructor is used.
     */
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        mContext = context
        init()

    }

    /**
     * Order matters: updateImgStatus first shows or hides all icons, then showDefaultLabelStatus
     * sets selection and, in read-only mode, re-shows the selected ones. For example,
     * setData(false, [2, 5]) leaves only tagImg and rightImg visible. A null list clears every
     * selection.
     */
    fun setData(isShowUnSelect: Boolean, tagSet: ArrayList<Int>?) {
        mShowUnSelect = isShowUnSelect
        updateImgStatus()
        showDefaultLabelStatus(tagSet)
        initOnClickListener()
        invalidate()
    }

    private fun init() {
        // The layout is inflated without a parent and then added as this view's only child, so all
        // five images are looked up inside it.
        val itemView = LayoutInflater.from(mContext).inflate(R.layout.view_error_book_label, null)
        addView(itemView)
        starImg = itemView.findViewById(R.id.starImg)
        tagImg = itemView.findViewById(R.id.tagImg)
        heartImg = itemView.findViewById(R.id.heartImg)
        questionImg = itemView.findViewById(R.id.questionImg)
        rightImg = itemView.findViewById(R.id.rightImg)
    }

    /**
     * Each call replaces the listeners, so switching back to read-only clears toggles attached by
     * an earlier edit-mode call.
     */
    private fun initOnClickListener() {
        if (mShowUnSelect) {
            starImg?.setOnClickListener {
                starImg?.isSelected = !(starImg?.isSelected)!!
            }
            tagImg?.setOnClickListener {
                tagImg?.isSelected = !(tagImg?.isSelected)!!
            }
            heartImg?.setOnClickListener {
                heartImg?.isSelected = !(heartImg?.isSelected)!!
            }
            questionImg?.setOnClickListener {
                questionImg?.isSelected = !(questionImg?.isSelected)!!
            }
            rightImg?.setOnClickListener {
                rightImg?.isSelected = !(rightImg?.isSelected)!!
            }
        } else {
            starImg?.setOnClickListener(null)
            tagImg?.setOnClickListener(null)
            heartImg?.setOnClickListener(null)
            questionImg?.setOnClickListener(null)
            rightImg?.setOnClickListener(null)
        }
    }

    private fun updateImgStatus() {
        if (mShowUnSelect) {
            starImg?.visibility = View.VISIBLE
            tagImg?.visibility = View.VISIBLE
            heartImg?.visibility = View.VISIBLE
            questionImg?.visibility = View.VISIBLE
            rightImg?.visibility = View.VISIBLE
        } else {
            starImg?.visibility = View.GONE
            tagImg?.visibility = View.GONE
            heartImg?.visibility = View.GONE
            questionImg?.visibility = View.GONE
            rightImg?.visibility = View.GONE
        }
    }

    private fun showDefaultLabelStatus(labelStatus: ArrayList<Int>?) {
        // Only ids 1 to 5 are checked, so other values are ignored and duplicates have no extra
        // effect.
        starImg?.isSelected = labelStatus?.contains(1) ?: false
        tagImg?.isSelected = labelStatus?.contains(2) ?: false
        heartImg?.isSelected = labelStatus?.contains(3) ?: false
        questionImg?.isSelected = labelStatus?.contains(4) ?: false
        rightImg?.isSelected = labelStatus?.contains(5) ?: false
        if (!mShowUnSelect) {
            tagImg?.visibility = if (tagImg!!.isSelected) View.VISIBLE else View.GONE
            heartImg?.visibility = if (heartImg!!.isSelected) View.VISIBLE else View.GONE
            questionImg?.visibility = if (questionImg!!.isSelected) View.VISIBLE else View.GONE
            rightImg?.visibility = if (rightImg!!.isSelected) View.VISIBLE else View.GONE
            starImg?.visibility = if (starImg!!.isSelected) View.VISIBLE else View.GONE
        }
    }

    private fun controlViewSelectOrShow(img: ImageView?, isSelect: Boolean, isShow: Boolean) {
        img?.isSelected = isSelect
        img?.visibility = if (starImg?.isSelected == true) View.VISIBLE else View.GONE
    }

    /**
     * Ids come back in ascending order whatever order they were given in, so [5, 2] is returned as
     * [2, 5]. The list is empty when nothing is selected.
     */
    fun getLabelStatus(): ArrayList<Int> {
        var labelIds = ArrayList<Int>()
        if (starImg?.isSelected == true) labelIds.add(1)
        if (tagImg?.isSelected == true) labelIds.add(2)
        if (heartImg?.isSelected == true) labelIds.add(3)
        if (questionImg?.isSelected == true) labelIds.add(4)
        if (rightImg?.isSelected == true) labelIds.add(5)
        return labelIds
    }

}
