/*
 * Builds and shows a popup for choosing a pen's draw type, colour and one of four stroke sizes,
 * and reports each choice through an ILineStateListener. initPopupWindow inflates the content once
 * and reuses it. It then fills the draw-type list, the optional colour grid and the size buttons
 * before creating and anchoring a new BasePopupWindow. Any pick calls the listener, updates the
 * popup's own selection state and then dismisses the popup. onDismiss in turn reports the popup as
 * hidden, pairing with the true sent when it was shown.
 */
package com.xh.handwritingtool.weiget

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import com.xh.handtoolview.R
import com.xh.handwritingtool.adapter.ChoicePenColorAdapter
import com.xh.handwritingtool.adapter.ChoicePenDrawTypeAdapter
import com.xh.handwritingtool.bean.ChoicePenParameterBean
import com.xh.handwritingtool.bean.PenColorSelectBean
import com.xh.handwritingtool.listener.ILineStateListener
import com.xh.handwritingtool.uils.HandToolUtils
import com.xh.handwritingtool.uils.PenResConfig
import com.pelnotor.xh_handwriting.DrawType

/**
 * 画笔的粗细 颜色和绘制类型选择PopupWindow
 */
class ChoiceLinePopupManager(context: Context) : View.OnClickListener,
    PopupWindow.OnDismissListener {
    private val TAG = ChoiceLinePopupManager::class.java.simpleName

    private var mContext: Context = context
    private var mLayoutInflater: LayoutInflater? = null
    private var mRootLayout: View? = null
    private var mPopupWindow: BasePopupWindow? = null
    private var mPopupWindowHeight: Int = 0 // pop 高度

    /**
     * Popup width when the colour grid is shown; mPopupWindowWidthNoColor is the narrower width
     * used when it is hidden.
     */
    private var mPopupWindowWidth: Int = 0
    private var mPopupWindowWidthNoColor: Int = 0
    private var mMarginDimension: Int = 0 // pop 与 view 的间隙

    /**
     * Receives every selection and the popup's show and hide changes; it is replaced on each
     * initPopupWindow call.
     */
    private var mPenParameterSelectedListener: ILineStateListener? = null

    private var mRecyclerViewDrawType: RecyclerView? = null
    private var mChoicePenDrawTypeAdapter: ChoicePenDrawTypeAdapter? = null

    private var mRecyclerViewPenColor: RecyclerView? = null
    private var mChoicePenColorAdapter: ChoicePenColorAdapter? = null

    /**
     * 画笔粗细，选择控制布局
     */
    private var mClShapeHandWritingPenSize: ConstraintLayout? = null
    private var mConstraintSetSmall1: ConstraintSet? = null // 画笔最小的粗细状态
    private var mConstraintSetSmall2: ConstraintSet? = null // 画笔小的粗细状态
    private var mConstraintSetSmall3: ConstraintSet? = null // 画笔大的粗细状态
    private var mConstraintSetSmall4: ConstraintSet? = null // 画笔最大的粗细状态

    private var mPenSizeViewList: MutableList<View> = mutableListOf()// 粗细笔头的view


    /**
     * All sizes are resolved from dimension resources once here, so the popup keeps them for the
     * life of this manager.
     */
    init {
        mLayoutInflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        mPopupWindowHeight =
            HandToolUtils.getDimension(mContext, R.dimen.dp_288)
        mPopupWindowWidth =
            HandToolUtils.getDimension(mContext, R.dimen.dp_360)
        mPopupWindowWidthNoColor =
            HandToolUtils.getDimension(mContext, R.dimen.dp_240)
        mMarginDimension =
            HandToolUtils.getDimension(mContext, R.dimen.dp_8)
    }

    /**
     * Only the four size buttons are handled; initPenSizeList sets this class as their click
     * listener.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_hand_writing_tool_pen_size_small1,
            R.id.btn_hand_writing_tool_pen_size_small2,
            R.id.btn_hand_writing_tool_pen_size_small3,
            R.id.btn_hand_writing_tool_pen_size_small4 -> {
                // The Float tag was stored by initPenSizeList from PenResConfig.penSizeArray, so
                // it is a value setPenSize can match. The listener is told first, then the buttons
                // are updated, then the popup closes.
                val penSize = v.getTag(R.id.tag_tool_pen_size) as Float
                mPenParameterSelectedListener?.onPenSizeSelected(penSize)
                setPenSize(penSize)
                dismissPopupWindow()
            }
        }
    }


    /**
     * Called for each show: it sets the listener, fills all three selectors from the passed state,
     * and then creates and anchors a fresh popup. The colour filters may shorten the caller's
     * penColorSelectBeanList in place.
     */
    fun initPopupWindow(
        view: View,
        orientationIsVertical: Boolean,
        selectChoicePenParameterBean: ChoicePenParameterBean,
        selectedPenSize: Float,
        penColorSelectBeanList: MutableList<PenColorSelectBean>,
        penParameterSelectedListener: ILineStateListener,
        whiteColorIsShow: Boolean,
        redColorIsShow: Boolean,
        studentRedColorIsShow: Boolean,
        orangeColorIsShow: Boolean,
        colorSelectListVisibility: Boolean
    ) {
        mPenParameterSelectedListener = penParameterSelectedListener

        // The content view is inflated only on the first call and reused afterwards, so later
        // calls rebind adapters and listeners on the same views.
        if (mRootLayout == null) {
            mRootLayout = mLayoutInflater!!.inflate(R.layout.layout_hand_writing_tool_line_popup_window, null)
        }

        // 笔形状
        initPenDrawTypeList(selectChoicePenParameterBean.penDrawType)
        // 笔颜色
        initPenColorList(
            penColorSelectBeanList,
            selectChoicePenParameterBean.penColor,
            whiteColorIsShow,
            redColorIsShow,
            studentRedColorIsShow,
            orangeColorIsShow,
            colorSelectListVisibility
        )
        //笔粗细
        initPenSizeList(selectedPenSize)

        mPopupWindow = BasePopupWindow(mContext)
        mPopupWindow?.contentView = mRootLayout
        mPopupWindow?.height = mPopupWindowHeight
        // Without the colour grid the popup narrows from the dp_360 to the dp_240 dimension.
        mPopupWindow?.width = if (colorSelectListVisibility) mPopupWindowWidth else mPopupWindowWidthNoColor
        mPopupWindow?.isOutsideTouchable = true
        mPopupWindow?.setOnDismissListener(this)
        // A background drawable is set together with outside touchability so that a tap outside
        // the popup can dismiss it.
        mPopupWindow?.setBackgroundDrawable(ColorDrawable())
        // With clipping off, the popup may extend past the screen bounds instead of being shifted
        // to fit.
        mPopupWindow?.isClippingEnabled = false
        if (orientationIsVertical) {
            // In vertical layout the popup opens to the right of the anchor, with its top level
            // with the anchor's top. For a 100 by 50 px anchor and an 8 px margin, the offsets are
            // x = 108 and y = -50.
            mPopupWindow?.showAsDropDown(
                view,
                view.width + mMarginDimension,
                -view.height
            )
        } else {
            // In horizontal layout the popup opens below the anchor, separated from it by the
            // margin.
            mPopupWindow?.showAsDropDown(view, 0, mMarginDimension)
        }
        // This is reported only after showAsDropDown, so the listener learns of the popup once it
        // has been placed.
        mPenParameterSelectedListener?.onPenPopupWindowShowStateChange(true)
    }

    /**
     * Lists the draw types from PenResConfig in a single column with the current type marked.
     * Picking one moves the mark, notifies the listener and closes the popup.
     */
    private fun initPenDrawTypeList(selectPenDrawType: DrawType){
        val penDrawTypeList = PenResConfig.penDrawTypeList

        mRecyclerViewDrawType = mRootLayout!!.findViewById<View>(R.id.recycler_view_line_hand_writing_tool) as RecyclerView
        mRecyclerViewDrawType?.layoutManager =
            LinearLayoutManager(mContext)
        mChoicePenDrawTypeAdapter = ChoicePenDrawTypeAdapter(
            penDrawTypeList,
            selectPenDrawType
        )
        mRecyclerViewDrawType?.adapter = mChoicePenDrawTypeAdapter
        mChoicePenDrawTypeAdapter!!
            .setOnItemClickListener { _, _, position ->
                mChoicePenDrawTypeAdapter?.let {
                    // The click position is used directly as an index into the adapter's data.
                    val penDrawType = it.data[position]
                    it.setSelectedPenType(penDrawType)
                    mPenParameterSelectedListener?.onPenDrawTypeSelected(penDrawType)
                    dismissPopupWindow()
                }
            }
    }

    /**
     * Shows or hides the colour grid and its left spacer together. When shown, colours whose flag
     * is false are dropped from the list before it is handed to the adapter.
     */
    private fun initPenColorList(
        penColorSelectBeanList: MutableList<PenColorSelectBean>,
        selectPenColor: Int,
        whiteIsShow: Boolean,
        redIsShow: Boolean,
        studentRedIsShow: Boolean,
        orangeIsShow: Boolean,
        showPenColor: Boolean
    ) {
        mRecyclerViewPenColor = mRootLayout!!.findViewById<View>(R.id.recycler_view_color_hand_writing_tool) as RecyclerView
        val recyclerViewColorSpacer = mRootLayout!!.findViewById<View>(R.id.spacer_recycler_view_color_hand_writing_tool_left) as View

        // 是否显示颜色列表
        if (showPenColor) {
            mRecyclerViewPenColor!!.visibility = View.VISIBLE
            recyclerViewColorSpacer.visibility = View.VISIBLE

            // This is the caller's list itself, so the removals below change it.
            val penColorList = penColorSelectBeanList

            // The grid has two columns, so six colours would fill three rows.
            val gridLayoutManager = GridLayoutManager(mContext, 2)
            mRecyclerViewPenColor!!.layoutManager = gridLayoutManager

            // Filtering uses the iterator's remove so the list can shrink while it is walked. Each
            // bean matches at most one of the distinct colour resources, so remove runs at most
            // once per next().
            val penColorListIterator = penColorList.iterator()
            while (penColorListIterator.hasNext()) {
                val penColorBean = penColorListIterator.next()
                val penColor = penColorBean.penColorResId
                // 去掉橙色
                if (penColor == R.color.color_FA9D00) {
                    if (!orangeIsShow) {
                        penColorListIterator.remove()
                    }
                }
                // 去掉白色
                if (penColor == R.color.color_FFFFFF) {
                    if (!whiteIsShow) {
                        penColorListIterator.remove()
                    }
                }
                // 去掉红色
                if (penColor == R.color.color_ED2424) {
                    if (!redIsShow) {
                        penColorListIterator.remove()
                    }
                }
                // 去掉学生红色
                if (penColor == R.color.color_FF9797) {
                    if (!studentRedIsShow) {
                        penColorListIterator.remove()
                    }
                }
            }

            mChoicePenColorAdapter = ChoicePenColorAdapter(
                penColorList,
                selectPenColor
            )
            mRecyclerViewPenColor!!.adapter = mChoicePenColorAdapter
            mChoicePenColorAdapter!!
                .setOnItemClickListener { _, _, position ->
                    mChoicePenColorAdapter?.let {
                        // The value sent out is the bean's penColor, while the filtering above
                        // compared penColorResId.
                        val penColor = it.data[position]
                            .penColor
                        it.setSelectPenColor(penColor)
                        mPenParameterSelectedListener?.onPenColorSelected(penColor)
                        dismissPopupWindow()
                    }
                }
        } else {
            // GONE is used so that neither the grid nor the spacer takes space in the narrower
            // popup.
            mRecyclerViewPenColor!!.visibility = View.GONE
            recyclerViewColorSpacer.visibility = View.GONE
        }
    }

    /**
     * Wires the four size buttons to their values and click handling, prepares one ConstraintSet
     * per size, and applies the set for the current size.
     */
    private fun initPenSizeList(selectMaxPenSize: Float){
        mClShapeHandWritingPenSize = mRootLayout!!.findViewById<View>(R.id.cl_shape_hand_writing_pen_size) as ConstraintLayout

        val penSizeViewId = intArrayOf(
            R.id.btn_hand_writing_tool_pen_size_small1,
            R.id.btn_hand_writing_tool_pen_size_small2,
            R.id.btn_hand_writing_tool_pen_size_small3,
            R.id.btn_hand_writing_tool_pen_size_small4
        )
        val sizeArray = PenResConfig.penSizeArray

        // count runs from 1 to 4. Each pass tags and registers the button at index count - 1, and
        // the break after the fourth pass keeps that index inside both arrays, so sizeArray needs
        // at least four entries.
        var count = 1
        var penSizeView = mRootLayout!!.findViewById<View>(penSizeViewId[count - 1])
        while (true) {
            val imageView = penSizeView as ImageView
            mPenSizeViewList.add(imageView)

            imageView.setTag(R.id.tag_tool_pen_size, sizeArray[count - 1])
            imageView.setOnClickListener(this)
            if (count > 3) {
                break
            }
            count++
            penSizeView = mRootLayout!!.findViewById(penSizeViewId[count - 1])
        }

        // This set is created only once: because the root view is reused, a later clone would copy
        // whatever size state setPenSize last applied rather than the first one.
        if (mConstraintSetSmall1 == null) {
            mConstraintSetSmall1 = ConstraintSet()
            // Takes the constraints the freshly inflated root layout has as the first size state. The
            // other three come from their own layout files.
            mConstraintSetSmall1?.clone(mClShapeHandWritingPenSize)
        }

        // These three sets are rebuilt from their layout files on every call. Only their
        // constraints are used, and they are applied later to the existing layout.
        mConstraintSetSmall2 = ConstraintSet()
        mConstraintSetSmall2?.clone(
            mContext,
            R.layout.layout_hand_writing_tool_pen_size_small2
        )

        mConstraintSetSmall3 = ConstraintSet()
        mConstraintSetSmall3?.clone(
            mContext,
            R.layout.layout_hand_writing_tool_pen_size_small3
        )

        mConstraintSetSmall4 = ConstraintSet()
        mConstraintSetSmall4?.clone(
            mContext,
            R.layout.layout_hand_writing_tool_pen_size_small4
        )
        // Sets the starting state now that all four sets exist.
        setPenSize(selectMaxPenSize)
    }

    /**
     * Animates the size row to the layout that matches penSize and marks as selected the button
     * whose tag equals it.
     */
    private fun setPenSize(penSize: Float) {
        Log.d(TAG, "setPenSize: penSize=$penSize")
        // Returns early when called before initPenSizeList has found the layout.
        if (mClShapeHandWritingPenSize == null) {
            return
        }
        // beginDelayedTransition must run before applyTo so that the constraint change is animated
        // over 100 ms.
        val transition = AutoTransition()
        transition.setDuration(100)
        TransitionManager.beginDelayedTransition(mClShapeHandWritingPenSize!!, transition)
        val sizeArray = PenResConfig.penSizeArray
        // This is an exact Float comparison. A size that equals none of the four array values
        // applies no set and leaves every button unselected.
        if (penSize == sizeArray[0]) {
            mConstraintSetSmall1?.applyTo(mClShapeHandWritingPenSize)
        } else if (penSize == sizeArray[1]) {
            mConstraintSetSmall2?.applyTo(mClShapeHandWritingPenSize)
        } else if (penSize == sizeArray[2]) {
            mConstraintSetSmall3?.applyTo(mClShapeHandWritingPenSize)
        } else if (penSize == sizeArray[3]) {
            mConstraintSetSmall4?.applyTo(mClShapeHandWritingPenSize)
        }
        mPenSizeViewList.forEach {
            val penSizeTemp = it.getTag(R.id.tag_tool_pen_size) as Float
            it.isSelected = penSizeTemp == penSize
        }
    }

    /**
     * Runs on every dismissal, whether it comes from a pick through dismissPopupWindow or from a
     * touch outside the popup.
     */
    override fun onDismiss() {
        mPenParameterSelectedListener?.onPenPopupWindowShowStateChange(false)
    }

    /**
     * Does nothing if no popup has been created yet.
     */
    fun dismissPopupWindow() {
        mPopupWindow?.dismiss()
    }
}
