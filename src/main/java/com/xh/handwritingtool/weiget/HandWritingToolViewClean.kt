/*
 * A configurable handwriting tool bar that drives one or more HandWritingView and
 * ScrollHandWritingView canvases. It offers pen, rubber and graph buttons and a row of extra
 * buttons. The pen buttons and popups change pen color, line type, size and graph shape, and each
 * change is pushed to every attached canvas and reported to an optional config observer. The pen
 * color and size are also saved through HandwritingToolConfigUtil. Call order matters: the
 * constructor only builds the color tables, and initAttributes (or setLayoutStyle) must inflate
 * the layout before any button, adapter or click method runs, because those members are read with
 * !!.
 */
package com.xh.handwritingtool.weiget

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.xh.handtoolview.R
import com.xh.handwritingtool.adapter.OtherToolViewAdapter
import com.xh.handwritingtool.bean.ChoicePenParameterBean
import com.xh.handwritingtool.bean.HandWritingToolConfig
import com.xh.handwritingtool.bean.HandWritingToolMoreConfig
import com.xh.handwritingtool.bean.InitialPenColor
import com.xh.handwritingtool.bean.InitialPenSize
import com.xh.handwritingtool.bean.OtherToolViewParameterBean
import com.xh.handwritingtool.bean.PenColorSelectBean
import com.xh.handwritingtool.bean.PenColorToolBean
import com.xh.handwritingtool.listener.HandToolObserver
import com.xh.handwritingtool.listener.IGraphStateListener
import com.xh.handwritingtool.listener.ILineStateListener
import com.xh.handwritingtool.listener.IRubberStateListener
import com.xh.handwritingtool.uils.HandToolUtils
import com.xh.handwritingtool.uils.HandwritingToolConfigUtil
import com.xh.handwritingtool.uils.PenResConfig
import com.pelnotor.xh_handwriting.DrawType
import com.pelnotor.xh_handwriting.HandWritingView
import com.pelnotor.xh_handwriting.ScrollHandWritingView

/**
 * The class implements the line, rubber and graph popup callbacks and the geometry listeners of
 * both canvas types. The popup managers and canvases are handed `this`, so all of their events
 * come back to this one instance.
 */
class HandWritingToolViewClean : ConstraintLayout, View.OnClickListener,
        IGraphStateListener, ILineStateListener, IRubberStateListener,
        HandWritingView.IGeometryViewListener, ScrollHandWritingView.IGeometryViewListener,
        OnItemClickListener {
    /**
     * These canvases receive every pen, size, color and mode setting. The field stays null until a
     * setHandWritingView(s) overload runs, and onClick does nothing but show a toast while this
     * list and the scroll list are both null.
     */
    var mHandWritingViewList: MutableList<HandWritingView>? = null
    /**
     * This is the scroll-canvas counterpart of mHandWritingViewList; every push method walks both
     * lists.
     */
    var mScrollHandWritingViewList: MutableList<ScrollHandWritingView>? = null

    private var mBtnLineType: HandwritingToolButton? = null

    private var mBtnRubber: HandwritingToolButton? = null

    private var mBtnGraph: HandwritingToolButton? = null

    private var mRecyclerViewOtherToolView: RecyclerView? = null

    private var mChoiceLinePopupManager: ChoiceLinePopupManager? = null

    private var mChoiceRubberClearAllPopupManager: ChoiceRubberClearAllPopupManager? = null

    private var mChoiceGraphPopupManager: ChoiceGraphPopupManager? = null

    private var mOtherToolViewAdapter: OtherToolViewAdapter? = null

    /**
     * Holds the three tool buttons in the order pen, rubber, graph. loadLayout stores each
     * button's position as its tag, and setBtnSelected compares that tag with mSelectedToolIndex,
     * whose TOOL_INDEX_ constants 0, 1 and 2 follow the same order.
     */
    private val mToolViewList: MutableList<View?> = ArrayList()

    private var mScratchPaperBtnVisibility: Boolean = false
    private var mScreenshotBtnVisibility: Boolean = false
    private var mTakePhotoBtnVisibility: Boolean = false
    private var mMicroRecordBtnVisibility: Boolean = false
    private var mCoverBtnVisibility: Boolean = false

    /**
     * Holds the current tool as one of TOOL_INDEX_PEN, TOOL_INDEX_RUBBER or TOOL_INDEX_GRAPH;
     * resetUI sets it back to the pen.
     */
    private var mSelectedToolIndex: Int = 0
    /**
     * Holds the pen the user has picked: its color, line type and the two head drawables shown on
     * the pen button. It is its own copy of mDefaultChoicePenParameterBean, so edits never reach
     * the default.
     */
    private var mSelectChoicePenParameterBean: ChoicePenParameterBean? = null
    /**
     * Holds the graph shape chosen in the graph popup. Null means no shape is chosen, and while
     * the graph tool is selected a null shape makes setHandWritingViewWriteOrRubber and
     * onGraphPopupWindowShowStateChange fall back to the pen.
     */
    private var mSelectedGraphType: DrawType? = null
    private var mSelectedPenSize: Float = 0f

    /**
     * Indexes PenResConfig's pen color resource array. The same value is also passed to
     * HandwritingToolConfigUtil on every read and write of the saved size and color.
     */
    private var mInitialPenColorIndex: Int = 0
    /**
     * Indexes PenResConfig.getPenSizeArray(); an index outside that array throws when the size is
     * loaded.
     */
    private var mInitialPenSizeIndex: Int = 0

    /**
     * These four switches are checked by checkoutIsAllowedPenColor for color list positions 6 to
     * 9, and they are also passed to the line popup.
     */
    private var mWhiteColorIsShow: Boolean = false;
    private var mOrangeColorIsShow: Boolean = false;
    private var mRedColorIsShow: Boolean = false;
    private var mStudentRedColorIsShow: Boolean = false;

    /**
     * Built once in the constructor with one entry per pen color, in PenResConfig order. Positions
     * in this list are the ones checkoutIsAllowedPenColor tests.
     */
    private var mPenColorSelectBeanList: MutableList<PenColorSelectBean> = ArrayList()
    /**
     * Built once in the constructor with one entry per pair of color and line type; it is searched
     * to find the head drawables for the selected pen.
     */
    private var mPenColorToolBeanList: MutableList<PenColorToolBean> = ArrayList()
    private var mDefaultChoicePenParameterBean: ChoicePenParameterBean? = null

    /**
     * When true, tapping the rubber button while it is already selected opens the clear-all popup;
     * otherwise that tap does nothing.
     */
    private var mHasClearFunction: Boolean = false

    private var hasGraphicsArc2 = false

    /**
     * While a popup is open, this map records each canvas's canDraw value so it can be restored
     * when the popup closes; see setHandWritingViewCanDraw.
     */
    private var handWritingViewHashMap: HashMap<HandWritingView, Boolean>? = null

    private var scrollHandWritingViewHashMap: HashMap<ScrollHandWritingView, Boolean>? = null

    private var mIClearStrokesObserver: HandToolObserver.IClearStrokesObserver? = null

    private var mIScreenshotObserver: HandToolObserver.IScreenshotObserver? = null

    private var mITakePhotoObserver: HandToolObserver.ITakePhotoObserver? = null

    private var mIMicroRecordObserver: HandToolObserver.IMicroRecordObserver? = null

    private var mICoverObserver: HandToolObserver.ICoverObserver? = null

    private var mScratchPaperObserver: HandToolObserver.IAddScratchPaperObserver? = null

    private var mToolConfigChangeObserver: HandToolObserver.IToolConfigChangeObserver? = null

    private var mCloseActivityObserver: HandToolObserver.ICloseActivityObserver? = null

    /**
     * When true, the saved size and color are ignored and the XML initial indices are always used.
     */
    private var mUnUseCacheConfig: Boolean = false

    private var mColorSelectListVisibility: Boolean = false

    /**
     * Holds the root returned by inflating with this view as parent, which is this view itself;
     * loadLayout assigns it again on every rebuild.
     */
    protected var mConvertView: View? = null
    /**
     * Layout style: 0 is horizontal, 1 is vertical, 2 is float, and any other value uses the
     * horizontal layout.
     */
    private var mLayoutStyle: Int = 0

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    /**
     * The constructor fills the color tables and the detach hook but inflates nothing. The buttons
     * and the adapter only exist after initAttributes or setLayoutStyle has called loadLayout.
     */
    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr) {
        val penColorDrawableResIdArray = PenResConfig.getPenColorDrawableResIdArray()
        val headTopPenDrawableResIdArray = PenResConfig.getHeadTopPenDrawableResIdArray()
        val headBottomPenDrawableResIdArray = PenResConfig.getHeadBottomPenDrawableResIdArray()
        val penColorResIdArray = PenResConfig.getPenColorResIdArray()
        val penDrawTypeList = PenResConfig.getPenDrawTypeList()

        (penColorResIdArray.indices)
                .asSequence()
                .forEach { i ->
                    val penColor = HandToolUtils.getColor(context, penColorResIdArray[i])
                    // Each pen color gets one select bean that pairs the resource id with its
                    // resolved color and the swatch drawable at the same index.
                    mPenColorSelectBeanList.add(PenColorSelectBean(penColorResIdArray[i], penColor, penColorDrawableResIdArray[i]))
                    (penDrawTypeList.indices)
                            .asSequence()
                            .forEach { j ->
                                mPenColorToolBeanList.add(
                                        PenColorToolBean(
                                                penColorResIdArray[i],
                                                penColor,
                                                penDrawTypeList[j],
                                                headTopPenDrawableResIdArray[i],
                                                headBottomPenDrawableResIdArray[i * penDrawTypeList.size + j]))
                            }
                }

        // Dismissing every popup on detach means no popup stays on screen after the tool bar
        // leaves its window.
        addOnAttachStateChangeListener(object : OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {

            }

            override fun onViewDetachedFromWindow(v: View) {
                dismissPopupWindow()
            }

        })

        // These maps start empty here; setHandWritingViewCanDraw recreates them if they are ever
        // null.
        handWritingViewHashMap = HashMap()
        scrollHandWritingViewHashMap = HashMap()

    }

    /**
     * Reads all styleable values and then calls loadLayout, which builds the buttons and the
     * extra-button list from them. Defaults are pen color index 3, size index 1, layout style 0,
     * hasGraphicsArc2 true and the color select list true; the other switches default to false.
     */
    fun initAttributes(typedArray: TypedArray, isTeacher: Boolean, isBaiFenYunApp: Boolean) {
        mUnUseCacheConfig = typedArray.getBoolean(R.styleable.HandWritingToolView_htv_un_use_cache_config,
                false)
        mInitialPenColorIndex = typedArray.getInt(R.styleable.HandWritingToolView_htv_initial_pen_color,
                3)
        mInitialPenSizeIndex = typedArray.getInt(R.styleable.HandWritingToolView_htv_initial_pen_size,
                1)
        mRedColorIsShow = typedArray.getBoolean(R.styleable.HandWritingToolView_htv_red_color_is_show,
                false)
        // The entry at color position 9 is allowed only when isTeacher is false.
        mStudentRedColorIsShow = !isTeacher
        // The entry at position 7 is always allowed after this call.
        mWhiteColorIsShow = true
        if (!isBaiFenYunApp) {
            mOrangeColorIsShow = true
        }
        mOrangeColorIsShow = typedArray.getBoolean(R.styleable.HandWritingToolView_htv_orange_color_is_show,
                false)
        mHasClearFunction = typedArray.getBoolean(R.styleable.HandWritingToolView_htv_has_clear_function,
                false)
        hasGraphicsArc2 = typedArray.getBoolean(R.styleable.HandWritingToolView_htv_has_graphics_arc2,
                true)
        // The layout style is read before loadLayout so the matching layout file is inflated.
        mLayoutStyle = typedArray.getInt(R.styleable.HandWritingToolView_htv_layout_style,
                0)
        // These flags decide which extra buttons loadLayout puts into the adapter.
        mScratchPaperBtnVisibility = typedArray.getBoolean(R.styleable.HandWritingToolView_htv_scratch_paper_btn_visibility, false)
        mScreenshotBtnVisibility = typedArray.getBoolean(R.styleable.HandWritingToolView_htv_screenshot_btn_visibility, false)
        mTakePhotoBtnVisibility = typedArray.getBoolean(R.styleable.HandWritingToolView_htv_take_photo_btn_visibility, false)
        mMicroRecordBtnVisibility = typedArray.getBoolean(R.styleable.HandWritingToolView_htv_micro_record_btn_visibility, false)
        mCoverBtnVisibility = typedArray.getBoolean(R.styleable.HandWritingToolView_htv_cover_btn_visibility, false)
        mColorSelectListVisibility = typedArray.getBoolean(R.styleable.HandWritingToolView_htv_color_select_list_visibility, true)
        loadLayout()
    }

    /**
     * Rebuilds the view from mLayoutStyle and the visibility flags. It removes the old children,
     * inflates the chosen layout into this view, binds the buttons again, builds a new
     * extra-button adapter, reloads the pen color and size, and resets to the pen tool without
     * notifying the config observer. Every rebuild creates fresh extra-button beans, so selected
     * and click-enable states set earlier on the old beans do not carry over.
     */
    private fun loadLayout() {
        removeAllViews()
        val layoutRes = when (mLayoutStyle) {
            0 -> R.layout.layout_hand_writing_tool_view_horizontal
            1 -> R.layout.layout_hand_writing_tool_view_vertical
            2 -> R.layout.layout_hand_writing_tool_view_float
            else -> R.layout.layout_hand_writing_tool_view_horizontal
        }
        mConvertView = LayoutInflater.from(context).inflate(layoutRes, this)
        // Each cast throws if the inflated layout lacks the id or uses a different view type at
        // that id.
        mBtnLineType = mConvertView?.findViewById<View>(R.id.btn_hand_writing_tool_view_line_type) as HandwritingToolButton
        mBtnRubber = mConvertView?.findViewById<View>(R.id.btn_hand_writing_tool_view_rubber) as HandwritingToolButton
        mBtnGraph = mConvertView?.findViewById<View>(R.id.btn_hand_writing_tool_view_graph) as HandwritingToolButton
        mRecyclerViewOtherToolView = mConvertView?.findViewById<View>(R.id.recycler_view_other_tool_view) as RecyclerView
        // The list is cleared first because loadLayout can run more than once, for example through
        // setLayoutStyle.
        mToolViewList.clear()
        mToolViewList.add(mBtnLineType)
        mToolViewList.add(mBtnRubber)
        mToolViewList.add(mBtnGraph)

        // Every tool button sends its clicks to onClick, and its index tag links it to the
        // TOOL_INDEX_ constants.
        for ((index, view) in mToolViewList.withIndex()) {
            view?.setOnClickListener(this)
            view?.setTag(R.id.tag_tool_index, index)
        }
        // The order of these checks sets the order of the buttons: scratch paper, screenshot, take
        // photo, cover, micro record. Buttons added later through addOrRemoveButtonFromList are
        // appended at the end instead.
        val buttonList = ArrayList<OtherToolViewParameterBean>()

        if (mScratchPaperBtnVisibility) {
            buttonList.add(OtherToolViewParameterBean(OTHER_TOOL_TYPE_SCRATCH_PAPER,
                    false, R.drawable.shape_hand_writing_other_tool_scratch_paper_selector))
        }
        if (mScreenshotBtnVisibility) {
            buttonList.add(OtherToolViewParameterBean(OTHER_TOOL_TYPE_SCREEN_SHOT,
                    false, R.drawable.shape_hand_writing_other_tool_screen_shot_selector))
        }
        if (mTakePhotoBtnVisibility) {
            buttonList.add(OtherToolViewParameterBean(OTHER_TOOL_TYPE_TAKE_PHOTO,
                    false, R.drawable.shape_hand_writing_other_tool_take_photo_selector))
        }

        if (mCoverBtnVisibility) {
            buttonList.add(OtherToolViewParameterBean(OTHER_TOOL_TYPE_COVER,
                    false, R.drawable.shape_hand_writing_other_tool_cover_selector))
        }

        if (mMicroRecordBtnVisibility) {
            buttonList.add(OtherToolViewParameterBean(OTHER_TOOL_TYPE_MICRO_RECORD,
                    false, R.drawable.shape_hand_writing_other_tool_micro_record_selector))
        }
        // The horizontal and float styles share the horizontal item layout and the horizontal
        // orientation; only style 1 is vertical.
        mOtherToolViewAdapter = OtherToolViewAdapter(
                if (mLayoutStyle == 0 || mLayoutStyle == 2)
                    R.layout.layout_item_hand_writing_tool_other_tool_view_h
                else R.layout.layout_item_hand_writing_tool_other_tool_view_v, buttonList, mLayoutStyle)
        mRecyclerViewOtherToolView!!.layoutManager = LinearLayoutManager(context,
                if (mLayoutStyle == 0 || mLayoutStyle == 2)
                    LinearLayoutManager.HORIZONTAL else LinearLayoutManager.VERTICAL, false)
        mRecyclerViewOtherToolView!!.adapter = mOtherToolViewAdapter
        mOtherToolViewAdapter!!.setOnItemClickListener(this)


        // initDefaultPenColorAndSize ends in initToolTypeView, which reads the adapter and the
        // buttons bound above, so this call has to stay after them.
        initDefaultPenColorAndSize()
        // Passing false stops the config observer from being notified while the layout is being
        // built.
        resetUI(false)
    }

    /**
     * Chooses the starting pen size and color. The XML indices are used when caching is off or
     * nothing is saved; otherwise the saved values are used. The saved size is taken unchecked,
     * but the saved color must pass checkoutIsAllowedPenColor. For example, a saved color equal to
     * list position 8 while mRedColorIsShow is false is replaced by the XML color.
     */
    private fun initDefaultPenColorAndSize() {
        val penColor: Int
        val penSizeArray = PenResConfig.getPenSizeArray()
        if (mUnUseCacheConfig) {
            mSelectedPenSize = penSizeArray[mInitialPenSizeIndex]
            penColor = getInitialPenColorResId()
        } else {
            // The lookup passes mInitialPenColorIndex, the same value that onPenColorSelected and
            // onPenSizeSelected pass when saving.
            val handWritingToolConfig = HandwritingToolConfigUtil.getInstance().getHandwritingToolConfig(context, mInitialPenColorIndex)
            if (handWritingToolConfig == null) {
                mSelectedPenSize = penSizeArray[mInitialPenSizeIndex]
                penColor = getInitialPenColorResId()
            } else {
                val penSizeCache = handWritingToolConfig.penSize
                var penColorCache = handWritingToolConfig.penColor
                mSelectedPenSize = penSizeCache
                // The first argument is false because the saved value is already a color int, not
                // a resource id.
                if (checkoutIsAllowedPenColor(false, penColorCache)) {
                    Log.d(TAG, "initDefaultPenColorAndSize: 缓存中的颜色是可以用的")
                } else {
                    penColorCache = getInitialPenColorResId()
                }
                penColor = penColorCache
            }
        }
        initChoicePenParameterBeanList(penColor)
    }

    /**
     * Returns a resolved color int. The XML color index picks a resource id; if that color is not
     * allowed, the color of the fourth list entry is returned without checking any switch. An
     * index outside the resource array throws.
     */
    private fun getInitialPenColorResId(): Int {
        var penColor: Int
        val penColorResId = PenResConfig.getPenColorResIdArray()[mInitialPenColorIndex]
        // The first argument is true because penColorResId is a resource id, which the check
        // resolves to a color itself.
        if (checkoutIsAllowedPenColor(true, penColorResId)) {
            Log.d(TAG, "initDefaultPenColorAndSize: 先去看缓存，但缓存颜色不符合要求，显示xml颜色")
            penColor = HandToolUtils.getColor(context, penColorResId)
        } else {
            Log.d(TAG, "initDefaultPenColorAndSize: 先去看缓存，但缓存颜色不符合要求，xml颜色也不符合要求，默认显示蓝色吧")
            // This fallback reads list position 3, which always exists as long as PenResConfig
            // supplies at least four colors.
            penColor = mPenColorSelectBeanList[3].penColor
        }
        return penColor
    }

    /**
     * Builds the default pen from the given color and the first line type, then copies the head
     * drawables of the tool bean matching both. If the color matches no tool bean, the loop leaves
     * the head drawables unset. The selected pen becomes a copy of this default, and the buttons
     * are repainted.
     */
    private fun initChoicePenParameterBeanList(defaultPenColor: Int) {
        Log.d(TAG, "initChoicePenParameterBeanList: defaultPenColor=" + defaultPenColor)
        val penDrawType = PenResConfig.getPenDrawTypeList()[0]
        mDefaultChoicePenParameterBean =
                ChoicePenParameterBean(defaultPenColor, penDrawType)
        for (bean in mPenColorToolBeanList) {
            if (bean.penColor == defaultPenColor && bean.penDrawType == penDrawType) {
                mDefaultChoicePenParameterBean!!.headTopPenDrawable = bean.headTopPenDrawableResId
                mDefaultChoicePenParameterBean!!.headBottomPenDrawable = bean.headBottomPenDrawableResId
                break
            }
        }
        Log.d(TAG, "initChoicePenParameterBeanList: mDefaultChoicePenParameterBean=" + mDefaultChoicePenParameterBean?.toString())
        // The copy constructor keeps later edits to the selected pen off the default. resetUI only
        // rebuilds from the default when the selected pen is null.
        mSelectChoicePenParameterBean =
                ChoicePenParameterBean(mDefaultChoicePenParameterBean)
        Log.d(TAG, "initChoicePenParameterBeanList: mSelectChoicePenParameterBean=" + mSelectChoicePenParameterBean?.toString())
        initToolTypeView()
    }

    /**
     * After the color or line type changes, finds the tool bean for the new pair and copies its
     * head drawables so the pen button shows the new pen. If no pair matches, the old drawables
     * stay. It then repaints the buttons.
     */
    private fun updateSelectChoicePenParameterBean() {
        val penColor: Int? = mSelectChoicePenParameterBean?.penColor
        val penDrawType = mSelectChoicePenParameterBean?.penDrawType
        for (bean in mPenColorToolBeanList) {
            if (penColor == bean.penColor && bean.penDrawType == penDrawType) {
                mSelectChoicePenParameterBean?.headTopPenDrawable = bean.headTopPenDrawableResId
                mSelectChoicePenParameterBean?.headBottomPenDrawable = bean.headBottomPenDrawableResId
                break
            }
        }
        initToolTypeView()
    }

    /**
     * Only stores the flag; the graph popup reads it the next time it opens.
     */
    fun setHasGraphicsArc2(hasGraphicsArc2: Boolean) {
        this.hasGraphicsArc2 = hasGraphicsArc2
    }

    /**
     * Repaints the three tool buttons for mSelectedToolIndex: the graph button's width, each
     * button's background and each button's head drawables. It changes neither the buttons'
     * selected state nor the canvas modes.
     */
    private fun initToolTypeView() {
        Log.d(TAG, "initToolTypeView: ")
        val itemCount = mOtherToolViewAdapter!!.itemCount
        if (mLayoutStyle == 0 || mLayoutStyle == 2) {
            val layoutParams: ViewGroup.LayoutParams = mBtnGraph!!.layoutParams
            // In the horizontal and float styles, the graph button is 56dp wide with no extra
            // buttons and 48dp wide otherwise.
            layoutParams.width = HandToolUtils.getDimension(context, if (itemCount == 0) R.dimen.dp_56 else R.dimen.dp_48)
            mBtnGraph!!.layoutParams = layoutParams
        }
        // A tool index outside 0 to 2 matches no branch, so the buttons keep their current look.
        when (mSelectedToolIndex) {
            TOOL_INDEX_PEN -> {
                val backgroundRes = when (mLayoutStyle) {
                    0 -> R.drawable.shape_hand_writing_tool_view_pen_tool_view_background_select_h
                    1 -> R.drawable.shape_hand_writing_tool_view_pen_tool_view_background_select_v
                    2 -> R.drawable.shape_hand_writing_tool_view_pen_tool_view_background_select_f
                    else -> R.drawable.shape_hand_writing_tool_view_pen_tool_view_background_select_h
                }
                mBtnLineType!!.setBackgroundResource(backgroundRes)
                mBtnRubber!!.setBackgroundColor(HandToolUtils.getColor(context, R.color.color_00000000))
                mBtnGraph!!.setBackgroundColor(HandToolUtils.getColor(context, R.color.color_00000000))
                mBtnLineType!!.setToolDrawable(mSelectChoicePenParameterBean!!.headTopPenDrawable,
                        mSelectChoicePenParameterBean!!.headBottomPenDrawable)
                mBtnRubber!!.setToolDrawable(R.drawable.hand_writing_tool_head_rubber_normal)
                mBtnGraph!!.setToolDrawable(R.drawable.hand_writing_tool_head_tuxing_normal)
            }
            TOOL_INDEX_RUBBER -> {
                mBtnLineType!!.setBackgroundColor(HandToolUtils.getColor(context, R.color.color_00000000))
                mBtnRubber!!.setBackgroundColor(HandToolUtils.getColor(context, R.color.color_1A000000))
                mBtnGraph!!.setBackgroundColor(HandToolUtils.getColor(context, R.color.color_00000000))
                // Outside the pen tool, the pen button keeps its bottom head drawable, which shows
                // the chosen color and line type, but uses the normal top drawable.
                mBtnLineType!!.setToolDrawable(R.drawable.hand_writing_tool_head_pen_color_normal,
                        mSelectChoicePenParameterBean!!.headBottomPenDrawable)
                mBtnRubber!!.setToolDrawable(R.drawable.hand_writing_tool_head_rubber_select)
                mBtnGraph!!.setToolDrawable(R.drawable.hand_writing_tool_head_tuxing_normal)
            }
            TOOL_INDEX_GRAPH -> {
                // Without extra buttons, the graph highlight uses a background specific to the
                // layout style; with any extra button present, one shared background is used.
                val backgroundRes = if (itemCount == 0) {
                    when (mLayoutStyle) {
                        0 -> R.drawable.shape_hand_writing_tool_view_graph_tool_view_background_select_h
                        1 -> R.drawable.shape_hand_writing_tool_view_graph_tool_view_background_select_v
                        2 -> R.drawable.shape_hand_writing_tool_view_graph_tool_view_background_select_f
                        else -> R.drawable.shape_hand_writing_tool_view_graph_tool_view_background_select_h
                    }
                } else {
                    R.drawable.shape_hand_writing_tool_view_graph_tool_view_background_select
                }
                mBtnGraph!!.setBackgroundResource(backgroundRes)
                mBtnLineType!!.setBackgroundColor(HandToolUtils.getColor(context, R.color.color_00000000))
                mBtnRubber!!.setBackgroundColor(HandToolUtils.getColor(context, R.color.color_00000000))
                mBtnLineType!!.setToolDrawable(R.drawable.hand_writing_tool_head_pen_color_normal,
                        mSelectChoicePenParameterBean!!.headBottomPenDrawable)
                mBtnRubber!!.setToolDrawable(R.drawable.hand_writing_tool_head_rubber_normal)
                if (mSelectedGraphType != null) {
                    val drawTypeList = PenResConfig.getGraphDrawTypeList()
                    val headDrawables = PenResConfig.getHeadGraphDrawableArray()
                    // The comparison uses identity (===). If the selected shape is not in the
                    // list, the loop reaches the last index and shows the generic graph head.
                    for (i in drawTypeList.indices) {
                        if (drawTypeList[i] === mSelectedGraphType) {
                            mBtnGraph!!.setToolDrawable(headDrawables[i])
                            break
                        } else if (i == drawTypeList.size - 1) {
                            mBtnGraph!!.setToolDrawable(R.drawable.hand_writing_tool_head_tuxing_normal)
                        }
                    }
                } else {
                    mBtnGraph!!.setToolDrawable(R.drawable.hand_writing_tool_head_tuxing_normal)
                }
            }
        }
    }

    /**
     * Decides whether a color may be used. When isPenColorResId is true, the value is a resource
     * id: -1 gives false, and any other id is resolved to a color first. The color must then equal
     * some entry of mPenColorSelectBeanList; an unknown color gives false. Only the first matching
     * position counts, so if two entries share a color, the rule of the earlier position decides.
     */
    private fun checkoutIsAllowedPenColor(isPenColorResId: Boolean, defaultColorResId: Int): Boolean {
        var defaultColor = defaultColorResId
        if (isPenColorResId) {
            if (defaultColor == -1) {
                return false
            }
            defaultColor = HandToolUtils.getColor(context, defaultColor)
        }
        val penColors = mPenColorSelectBeanList
        for ((i, selectBean) in penColors.withIndex()) {
            if (selectBean.penColor == defaultColor) {
                // Colors at index 6 to 9 are only allowed when their switch is on
                return when (i) {
                    6 -> {
                        mOrangeColorIsShow
                    }

                    7 -> {
                        mWhiteColorIsShow
                    }
                    8 -> {
                        mRedColorIsShow
                    }
                    9 -> {
                        mStudentRedColorIsShow
                    }
                    else -> {
                        true
                    }
                }
            }
        }
        return false
    }

    /**
     * Needs loadLayout to have run, or the !! throws.
     */
    fun setConvertViewBackground(drawableResId: Int) {
        mConvertView!!.setBackgroundResource(drawableResId)
    }

    /**
     * A new style rebuilds the whole layout through loadLayout, which also resets the tool
     * selection to the pen.
     */
    fun setLayoutStyle(layoutStyle: Int) {
        this.mLayoutStyle = layoutStyle
        loadLayout()
    }

    /**
     * A tap on an unselected tool selects it and switches the canvases to it. A tap on the
     * selected pen opens the line popup, and a tap on the selected rubber opens the clear-all
     * popup only when mHasClearFunction is set. The graph button opens its popup on every tap.
     * Every tool branch clears mSelectedGraphType.
     */
    override fun onClick(view: View) {
        if (mHandWritingViewList == null && mScrollHandWritingViewList == null) {
            Toast.makeText(context, R.string.handwriting_tool_is_not_initialized, Toast.LENGTH_SHORT)
                    .show()
            // The click is reported to the tracking helper even when nothing else happens.
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
            return
        }
        when (view.id) {
            R.id.btn_hand_writing_tool_view_line_type -> {
                if (view.isSelected) {
                    showLineTypePopupWindow()
                } else {
                    setBtnSelected(TOOL_INDEX_PEN)
                    // Switching back to the pen restores its line type on the canvases, which also
                    // takes them out of rubber mode.
                    setHandWritingViewDrawType(mSelectChoicePenParameterBean!!.penDrawType)
                }
                mSelectedGraphType = null
                onToolConfigChange()
            }
            R.id.btn_hand_writing_tool_view_graph -> {
                if (!view.isSelected) {
                    setBtnSelected(TOOL_INDEX_GRAPH)
                }
                // The popup is opened before the shape is cleared, so it receives the previously
                // chosen shape. This branch sends no config report; the graph selection and
                // popup-state callbacks report instead.
                showGraphPopupWindow()
                mSelectedGraphType = null
            }
            R.id.btn_hand_writing_tool_view_rubber -> {
                if (view.isSelected) {
                    if (mHasClearFunction) {
                        showClearAllStrokesPopupWindow()
                    }
                } else {
                    setBtnSelected(TOOL_INDEX_RUBBER)
                    setHandWritingViewToRubber()
                }
                mSelectedGraphType = null
                onToolConfigChange()
            }
            R.id.btn_close_activity -> mCloseActivityObserver?.onCloseActivity(view)
            else -> {
            }
        }
        // Every handled click is reported to the tracking helper after its branch runs.
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    /**
     * The manager is created on first use and reused after that. The popup gets a new list over
     * the same color beans, so adding or removing items there leaves this view's list as it is.
     */
    private fun showLineTypePopupWindow() {
        if (mChoiceLinePopupManager == null) {
            mChoiceLinePopupManager = ChoiceLinePopupManager(context)
        }
        if (mBtnLineType != null) {
            mChoiceLinePopupManager!!.initPopupWindow(
                    mBtnLineType!!,
                    mLayoutStyle == 1,
                    mSelectChoicePenParameterBean!!,
                    mSelectedPenSize,
                    ArrayList(mPenColorSelectBeanList),
                    this,
                    mWhiteColorIsShow,
                    mRedColorIsShow,
                    mStudentRedColorIsShow,
                    mOrangeColorIsShow,
                    mColorSelectListVisibility)
        }
    }

    private fun showClearAllStrokesPopupWindow() {
        if (mChoiceRubberClearAllPopupManager == null) {
            mChoiceRubberClearAllPopupManager = ChoiceRubberClearAllPopupManager(context)
        }
        // Vertical mode is passed as true only for layout style 1.
        mChoiceRubberClearAllPopupManager!!.initPopupWindow(mBtnRubber!!, mLayoutStyle == 1, this)
    }

    private fun showGraphPopupWindow() {
        if (mChoiceGraphPopupManager == null) {
            mChoiceGraphPopupManager = ChoiceGraphPopupManager(context)
        }
        // The graph popup is anchored to the pen button and receives the current shape and the arc
        // switch.
        mChoiceGraphPopupManager!!.initPopupWindow(
                mBtnLineType!!,
                mLayoutStyle == 1, mSelectedGraphType, this, hasGraphicsArc2)
    }

    /**
     * Marks as selected exactly the button whose tag equals toolIndex and clears the others. The
     * view!! and the tag cast require all three buttons to be bound.
     */
    private fun setBtnSelected(toolIndex: Int) {
        Log.d(TAG, "setBtnSelected toolIndex=$toolIndex")
        mSelectedToolIndex = toolIndex
        for (view in mToolViewList) {
            val tag = view!!.getTag(R.id.tag_tool_index) as Int
            view.isSelected = mSelectedToolIndex == tag
        }
        initToolTypeView()
    }

    /**
     * Returns to the pen tool with no graph shape, keeps the current color and size, and applies
     * everything to the canvases again. The default true notifies the config observer; loadLayout
     * passes false.
     */
    fun resetUI(isFromInterior: Boolean = true) {
        Log.d(TAG, "resetUI: mSelectedToolIndex=" + mSelectedToolIndex)
        mSelectedToolIndex = TOOL_INDEX_PEN
        mSelectedGraphType = null
        // The selected pen is rebuilt from the default only when none exists yet, so a chosen
        // color survives resets.
        if (mSelectChoicePenParameterBean == null) {
            mSelectChoicePenParameterBean = ChoicePenParameterBean(mDefaultChoicePenParameterBean)
        }
        Log.d(TAG, "resetUI: mSelectChoicePenParameterBean=" + mSelectChoicePenParameterBean)
        resetHandwritingConfig(isFromInterior)
    }

    /**
     * Color and size are pushed before the button state and the canvas mode.
     * setHandWritingViewWriteOrRubber may itself switch back to the pen when the graph tool has no
     * shape.
     */
    private fun resetHandwritingConfig(isFromInterior: Boolean) {
        setHandWritingViewPenColor()
        setHandWritingViewPenSize()
        setBtnSelected(mSelectedToolIndex)
        setHandWritingViewWriteOrRubber()
        if (isFromInterior) {
            onToolConfigChange()
        }
    }

    /**
     * Only changes the screenshot item's click-enable flag; while it is false, onItemClick ignores
     * taps on that item.
     */
    fun setScreenShotButtonClickEnable(clickEnable: Boolean) {
        setOtherToolViewIsClickEnable(clickEnable, OTHER_TOOL_TYPE_SCREEN_SHOT)
    }

    /**
     * Both the stroke paint and the geometry paint get the same color.
     */
    private fun setHandWritingViewPenColor() {
        val penColor = mSelectChoicePenParameterBean!!.penColor
        if (mHandWritingViewList != null) {
            for (i in mHandWritingViewList!!.indices) {
                mHandWritingViewList!![i].setGeometryPaintColor(penColor)
                mHandWritingViewList!![i].setPenColor(penColor)
            }
        }
        if (mScrollHandWritingViewList != null) {
            for (i in mScrollHandWritingViewList!!.indices) {
                mScrollHandWritingViewList!![i].setGeometryPaintColor(penColor)
                mScrollHandWritingViewList!![i].setPenColor(penColor)
            }
        }
    }

    /**
     * The chosen size is applied to each canvas as its paint size threshold.
     */
    private fun setHandWritingViewPenSize() {
        Log.d(TAG, "setHandWritingViewPenSize: mSelectedPenSize=" + mSelectedPenSize)
        if (mHandWritingViewList != null) {
            for (i in mHandWritingViewList!!.indices) {
                mHandWritingViewList!![i].setPaintSizeThreshold(mSelectedPenSize)
            }
        }
        if (mScrollHandWritingViewList != null) {
            for (i in mScrollHandWritingViewList!!.indices) {
                mScrollHandWritingViewList!![i].setPaintSizeThreshold(mSelectedPenSize)
            }
        }
    }

    /**
     * A null type is ignored. Each canvas is put into writing mode before the type is applied, so
     * this also ends rubber mode.
     */
    private fun setHandWritingViewDrawType(selectedDrawType: DrawType?) {
        if (selectedDrawType == null) {
            return
        }
        if (mHandWritingViewList != null) {
            for (i in mHandWritingViewList!!.indices) {
                mHandWritingViewList!![i].setToWriting()
                mHandWritingViewList!![i].setDrawType(selectedDrawType)
            }
        }
        if (mScrollHandWritingViewList != null) {
            for (i in mScrollHandWritingViewList!!.indices) {
                mScrollHandWritingViewList!![i].setToWriting()
                mScrollHandWritingViewList!![i].setDrawType(selectedDrawType)
            }
        }
    }

    private fun setHandWritingViewToRubber() {
        if (mHandWritingViewList != null) {
            for (i in mHandWritingViewList!!.indices) {
                mHandWritingViewList!![i].setToRubber()
            }
        }
        if (mScrollHandWritingViewList != null) {
            for (i in mScrollHandWritingViewList!!.indices) {
                mScrollHandWritingViewList!![i].setToRubber()
            }
        }
    }


    /**
     * This overload sets the initial size to NORMAL.
     */
    fun setDefaultPenColor(initialPenColor: InitialPenColor) {
        Log.d(TAG, "setDefaultPenColor: 初始颜色index=$mInitialPenColorIndex"
                + " 需设置颜色index=" + initialPenColor.getCode())
        initInitialPenConfig(initialPenColor, InitialPenSize.NORMAL)
    }

    fun setDefaultPenColor(initialPenColor: InitialPenColor,
                           initialPenSize: InitialPenSize) {
        Log.d(TAG, "setDefaultPenColor: 初始颜色index=$mInitialPenColorIndex"
                + " 需设置颜色index=" + initialPenColor.getCode())
        initInitialPenConfig(initialPenColor, initialPenSize)
    }

    /**
     * Replaces both initial indices, reloads the pen from the cache or the XML defaults, and
     * resets to the pen with a config report. Because the cache read passes mInitialPenColorIndex,
     * a new index may load a different saved size and color.
     */
    private fun initInitialPenConfig(initialPenColor: InitialPenColor,
                                     initialPenSize: InitialPenSize) {
        mInitialPenColorIndex = initialPenColor.getCode()
        mInitialPenSizeIndex = initialPenSize.getCode()
        initDefaultPenColorAndSize()
        resetUI(true)
    }

    /**
     * Only the three main buttons are enabled or disabled; the extra buttons keep their own
     * click-enable flags.
     */
    fun setToolButtonsClickEnable(noneFloatingView: Boolean) {
        mBtnLineType!!.isEnabled = noneFloatingView
        mBtnRubber!!.isEnabled = noneFloatingView
        mBtnGraph!!.isEnabled = noneFloatingView
    }

    /**
     * The requested state is the opposite of the item's current selection. Disabled items are
     * ignored before anything is dispatched.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val data = adapter.data[(position)] as OtherToolViewParameterBean
        val otherToolType = data.toolType
        val clickEnable = data.isClickEnable
        val currentSelect = !data.isSelect
        Log.d(TAG, "onItemClick: toolType=" + otherToolType + " clickEnable=" + clickEnable)
        if (!clickEnable) {
            return
        }
        dispatchClickItem(currentSelect, otherToolType)
    }

    /**
     * Only scratch paper updates its own selected flag here. For micro record and cover, the
     * observer gets the toggled value, but the item changes only through setMicroRecordSelected or
     * setCoverSelected. Screenshot and take photo carry no state, and an unknown type does
     * nothing.
     */
    private fun dispatchClickItem(currentSelect: Boolean, otherToolType: Int) {
        when (otherToolType) {
            OTHER_TOOL_TYPE_SCRATCH_PAPER -> {
                setOtherToolViewIsSelect(currentSelect, OTHER_TOOL_TYPE_SCRATCH_PAPER)
                mScratchPaperObserver?.onScratchClicked(currentSelect)
            }
            OTHER_TOOL_TYPE_SCREEN_SHOT -> mIScreenshotObserver?.onScreenshotClicked()
            OTHER_TOOL_TYPE_TAKE_PHOTO -> mITakePhotoObserver?.onTakePhotoClicked()
            OTHER_TOOL_TYPE_MICRO_RECORD -> mIMicroRecordObserver?.onMicroRecordClicked(currentSelect)
            OTHER_TOOL_TYPE_COVER -> mICoverObserver?.onCoverClicked(currentSelect)
        }
    }

    /**
     * Each register method replaces the single stored observer, and passing null removes it; the
     * method returns this so calls can be chained.
     */
    fun registerScratchPaperObserver(observer: HandToolObserver.IAddScratchPaperObserver?): HandWritingToolViewClean {
        mScratchPaperObserver = observer
        return this
    }

    fun registerTakePhotoObserver(observer: HandToolObserver.ITakePhotoObserver?): HandWritingToolViewClean {
        mITakePhotoObserver = observer
        return this
    }

    fun registerMicroRecordObserver(observer: HandToolObserver.IMicroRecordObserver?): HandWritingToolViewClean {
        mIMicroRecordObserver = observer
        return this
    }

    fun registerCoverObserver(observer: HandToolObserver.ICoverObserver?): HandWritingToolViewClean {
        mICoverObserver = observer
        return this
    }

    fun registerScreenshotObserver(observer: HandToolObserver.IScreenshotObserver?): HandWritingToolViewClean {
        mIScreenshotObserver = observer
        return this
    }

    /**
     * A new line type updates the pen head drawables, switches the canvases to writing with that
     * type, and reports the change. Unlike color and size, the line type is not saved through
     * HandwritingToolConfigUtil.
     */
    override fun onPenDrawTypeSelected(selectedPenType: DrawType) {
        mSelectChoicePenParameterBean!!.penDrawType = selectedPenType
        updateSelectChoicePenParameterBean()
        setHandWritingViewDrawType(selectedPenType)
        onToolConfigChange()
    }

    /**
     * The pen button is marked selected directly rather than through setBtnSelected, so
     * mSelectedToolIndex and the other buttons keep their state. The new color is saved together
     * with the current size.
     */
    override fun onPenColorSelected(selectedPenColor: Int) {
        mSelectChoicePenParameterBean!!.penColor = selectedPenColor
        updateSelectChoicePenParameterBean()
        setHandWritingViewPenColor()
        mBtnLineType!!.isSelected = true
        HandwritingToolConfigUtil.getInstance().setHandwritingToolConfig(context,
                mInitialPenColorIndex, HandWritingToolConfig(mSelectedPenSize, mSelectChoicePenParameterBean!!.penColor));
        onToolConfigChange()
    }

    /**
     * The new size is saved together with the current color, under the same index as the color.
     */
    override fun onPenSizeSelected(selectedPenSize: Float) {
        mSelectedPenSize = selectedPenSize
        setHandWritingViewPenSize()
        HandwritingToolConfigUtil.getInstance().setHandwritingToolConfig(context,
                mInitialPenColorIndex, HandWritingToolConfig(mSelectedPenSize, mSelectChoicePenParameterBean!!.penColor))
        onToolConfigChange()
    }


    /**
     * Stores the shape and applies it to the canvases. mSelectedToolIndex is not changed here; the
     * graph button click has already set it.
     */
    override fun onGraphDrawTypeSelected(selectedGraphType: DrawType) {
        mSelectedGraphType = selectedGraphType
        setHandWritingViewDrawType(selectedGraphType)
        initToolTypeView()
        onToolConfigChange()
    }

    /**
     * While the popup is open, its anchor button cannot be clicked and drawing is off on every
     * canvas; both are restored when it closes.
     */
    override fun onPenPopupWindowShowStateChange(isShow: Boolean) {
        mBtnLineType!!.isClickable = !isShow
        Log.d(TAG, "onPenPopupWindowShowStateChange: isShow=$isShow")
        setHandWritingViewCanDraw(!isShow)
    }

    override fun onRubberPopupWindowShowStateChange(isShow: Boolean) {
        mBtnRubber!!.isClickable = !isShow
        Log.d(TAG, "onRubberPopupWindowShowStateChange: isShow=$isShow")
        setHandWritingViewCanDraw(!isShow)
    }

    /**
     * Closing the graph popup with no shape while the graph tool is selected falls back to the
     * pen. For example, a user taps graph, which sets index 2 and clears the shape, then dismisses
     * the popup: the pen is selected again and the canvases return to the pen line type.
     */
    override fun onGraphPopupWindowShowStateChange(isShow: Boolean) {
        mBtnLineType!!.isClickable = !isShow
        if (!isShow && mSelectedGraphType == null && mSelectedToolIndex == TOOL_INDEX_GRAPH) {
            setBtnSelected(TOOL_INDEX_PEN)
            setHandWritingViewDrawType(mSelectChoicePenParameterBean!!.penDrawType)
        }
        Log.d(TAG, "onGraphPopupWindowShowStateChange: isShow=$isShow")
        setHandWritingViewCanDraw(!isShow)
        onToolConfigChange()
    }


    /**
     * On close (true), each recorded canvas gets back its earlier canDraw value, or true if none
     * was stored, and the map is emptied. On open (false), each canvas's current canDraw is
     * recorded and drawing is turned off. Only canvases recorded when the popup opened are
     * restored.
     */
    private fun setHandWritingViewCanDraw(isCanDraw: Boolean) {
        if (isCanDraw) {
            if (handWritingViewHashMap != null) {
                for (handWritingView in handWritingViewHashMap!!.keys) {
                    val canDraw = handWritingViewHashMap!![handWritingView]
                    handWritingView.setCanDraw(canDraw ?: true)
                    Log.d(TAG, "setHandWritingViewCanDraw:恢复 handWritingView=" + handWritingView
                            + " canDraw=" + canDraw)
                }
                handWritingViewHashMap!!.clear()
            }
            if (scrollHandWritingViewHashMap != null) {
                for (handWritingView in scrollHandWritingViewHashMap!!.keys) {
                    val canDraw = scrollHandWritingViewHashMap!![handWritingView]
                    handWritingView.setCanDraw(canDraw ?: true)
                }
                scrollHandWritingViewHashMap!!.clear()
            }
        } else {
            if (mHandWritingViewList != null) {
                if (handWritingViewHashMap == null) {
                    handWritingViewHashMap = HashMap()
                } else {
                    handWritingViewHashMap!!.clear()
                }
                for (handWritingView in mHandWritingViewList!!) {
                    handWritingViewHashMap!![handWritingView] = handWritingView.canDraw
                    Log.d(TAG, "setHandWritingViewCanDraw:记录 handWritingView=" + handWritingView
                            + " canDraw=" + handWritingView.canDraw)
                    handWritingView.setCanDraw(false)
                }
            }
            if (mScrollHandWritingViewList != null) {
                if (scrollHandWritingViewHashMap == null) {
                    scrollHandWritingViewHashMap = HashMap()
                } else {
                    scrollHandWritingViewHashMap!!.clear()
                }
                for (scrollHandWritingView in mScrollHandWritingViewList!!) {
                    scrollHandWritingViewHashMap!![scrollHandWritingView] = scrollHandWritingView.canDraw
                    scrollHandWritingView.setCanDraw(false)
                }
            }

        }
    }


    /**
     * Registers this view as the geometry listener of every canvas in both lists. Each set call
     * repeats this for canvases that were already registered.
     */
    private fun setHandWritingViewListener() {
        Log.d(TAG, "setHandWritingViewListener: ")
        if (mHandWritingViewList != null) {
            for (i in mHandWritingViewList!!.indices) {
                mHandWritingViewList!![i].setGeometryViewListener(this)
            }
        }
        if (mScrollHandWritingViewList != null) {
            for (i in mScrollHandWritingViewList!!.indices) {
                mScrollHandWritingViewList!![i].setGeometryViewListener(this)
            }
        }
    }

    /**
     * Applies the current tool to the canvases. The graph tool with no shape falls back to the pen
     * and selects the pen button again.
     */
    private fun setHandWritingViewWriteOrRubber() {
        if (mSelectedToolIndex == TOOL_INDEX_PEN) {
            setHandWritingViewDrawType(mSelectChoicePenParameterBean!!.penDrawType)
        } else if (mSelectedToolIndex == TOOL_INDEX_GRAPH) {
            if (mSelectedGraphType == null) {
                setBtnSelected(TOOL_INDEX_PEN)
                setHandWritingViewDrawType(mSelectChoicePenParameterBean!!.penDrawType)
            } else {
                setHandWritingViewDrawType(mSelectedGraphType)
            }
        } else {
            setHandWritingViewToRubber()
        }
    }

    /**
     * Called back through the rubber listener interface: it clears every canvas in both lists,
     * then notifies the clear-strokes observer.
     */
    override fun onClearAll() {
        if (mHandWritingViewList != null) {
            for (i in mHandWritingViewList!!.indices) {
                mHandWritingViewList!![i].clear()
            }
        }
        if (mScrollHandWritingViewList != null) {
            for (i in mScrollHandWritingViewList!!.indices) {
                mScrollHandWritingViewList!![i].clear()
            }
        }
        mIClearStrokesObserver?.onClearAll()
    }

    override fun onCancelGeometry(handWritingView: HandWritingView) {

    }

    /**
     * The tool switch is posted so it runs on a later main-thread pass instead of inside the
     * canvas callback. After a shape is saved, the bar returns to the rubber if the canvas is in
     * rubber mode, otherwise to the pen, and reports the change.
     */
    override fun onSaveGeometry(handWritingView: HandWritingView) {
        post {
            if (handWritingView.isRubber()) {
                setBtnSelected(TOOL_INDEX_RUBBER)
                setHandWritingViewToRubber()
            } else {
                setBtnSelected(TOOL_INDEX_PEN)
                setHandWritingViewDrawType(mSelectChoicePenParameterBean!!.penDrawType)
            }
            mSelectedGraphType = null
            onToolConfigChange()
        }
    }

    override fun onCancelGeometry(scrollHandWritingView: ScrollHandWritingView) {

    }

    /**
     * This is the scroll-canvas version of onSaveGeometry, with the same deferred switch back to
     * rubber or pen.
     */
    override fun onSaveGeometry(scrollHandWritingView: ScrollHandWritingView) {
        post {
            if (scrollHandWritingView.isRubber()) {
                setBtnSelected(TOOL_INDEX_RUBBER)
                setHandWritingViewToRubber()
            } else {
                setBtnSelected(TOOL_INDEX_PEN)
                setHandWritingViewDrawType(mSelectChoicePenParameterBean!!.penDrawType)
            }
            mSelectedGraphType = null
            onToolConfigChange()
        }
    }


    /**
     * The flag is stored so a later loadLayout keeps this choice, and the live adapter list is
     * changed in place.
     */
    fun setScreenshotVisibility(visibility: Boolean) {
        this.mScreenshotBtnVisibility = visibility
        addOrRemoveButtonFromList(visibility, OTHER_TOOL_TYPE_SCREEN_SHOT, R.drawable.shape_hand_writing_other_tool_screen_shot_selector)
    }

    fun setScratchPaperBtnVisibility(visibility: Boolean) {
        this.mScratchPaperBtnVisibility = visibility
        addOrRemoveButtonFromList(visibility, OTHER_TOOL_TYPE_SCRATCH_PAPER, R.drawable.shape_hand_writing_other_tool_scratch_paper_selector)
    }

    fun setTakePhotoBtnVisibility(visibility: Boolean) {
        this.mTakePhotoBtnVisibility = visibility
        addOrRemoveButtonFromList(visibility, OTHER_TOOL_TYPE_TAKE_PHOTO, R.drawable.shape_hand_writing_other_tool_take_photo_selector)
    }

    fun setMicroRecordBtnVisibility(visibility: Boolean) {
        this.mMicroRecordBtnVisibility = visibility
        addOrRemoveButtonFromList(visibility, OTHER_TOOL_TYPE_MICRO_RECORD, R.drawable.shape_hand_writing_other_tool_micro_record_selector)
    }

    fun setCoverBtnVisibility(visibility: Boolean) {
        this.mCoverBtnVisibility = visibility
        addOrRemoveButtonFromList(visibility, OTHER_TOOL_TYPE_COVER, R.drawable.shape_hand_writing_other_tool_cover_selector)
    }

    /**
     * Removing drops the first item of that type. Adding appends the type only when it is missing,
     * and an empty list gets it at once. For example, with list [1,3], adding 2 finds no match by
     * the last index and gives [1,3,2], while adding 3 stops at index 1 and adds nothing. The
     * graph button width is then recomputed, but only for layout style 0.
     */
    protected fun addOrRemoveButtonFromList(isAdd: Boolean, otherToolType: Int, drawableRes: Int) {
        val dataList = mOtherToolViewAdapter!!.data
        if (!isAdd) {
            val iterator = dataList.iterator()
            while (iterator.hasNext()) {
                if (iterator.next().toolType == otherToolType) {
                    iterator.remove()
                    mOtherToolViewAdapter!!.notifyDataSetChanged()
                    break
                }
            }
        } else {
            val itemCount = dataList.size;

            if (itemCount == 0) {
                dataList.add(OtherToolViewParameterBean(otherToolType, false, drawableRes))
            } else if (itemCount > 0) {
                // itemCount is fixed before the loop, so an append at the last index does not
                // extend the iteration.
                for (i in 0 until itemCount) {
                    if (dataList[i].toolType == otherToolType) {
                        break
                    }
                    if (i == itemCount - 1) {
                        dataList.add(OtherToolViewParameterBean(otherToolType, false, drawableRes))
                    }
                }
            }
            mOtherToolViewAdapter!!.notifyDataSetChanged()
        }
        val itemCount = mOtherToolViewAdapter!!.itemCount
        if (mLayoutStyle == 0) {
            val layoutParams: ViewGroup.LayoutParams = mBtnGraph!!.layoutParams
            layoutParams.width = HandToolUtils.getDimension(context, if (itemCount == 0) R.dimen.dp_56 else R.dimen.dp_48)
            mBtnGraph!!.layoutParams = layoutParams
        }
    }

    fun setMicroRecordSelected(isSelected: Boolean) {
        setOtherToolViewIsSelect(isSelected, OTHER_TOOL_TYPE_MICRO_RECORD)
    }

    fun setCoverSelected(isSelected: Boolean) {
        setOtherToolViewIsSelect(isSelected, OTHER_TOOL_TYPE_COVER)
    }

    fun setScratchPaperSelected(isSelected: Boolean) {
        setOtherToolViewIsSelect(isSelected, OTHER_TOOL_TYPE_SCRATCH_PAPER)
    }

    /**
     * Sets the flag on every item of that type, refreshing the adapter for each match.
     */
    private fun setOtherToolViewIsClickEnable(clickEnable: Boolean, otherToolType: Int) {
        for (otherToolViewBean in mOtherToolViewAdapter!!.data) {
            if (otherToolViewBean.toolType == otherToolType) {
                otherToolViewBean.isClickEnable = clickEnable
                mOtherToolViewAdapter!!.notifyDataSetChanged()
            }
        }
    }

    /**
     * Only the first item of the given type is updated.
     */
    private fun setOtherToolViewIsSelect(isSelected: Boolean, otherToolType: Int) {
        for (otherToolViewBean in mOtherToolViewAdapter!!.data) {
            if (otherToolViewBean.toolType != otherToolType) {
                continue
            }
            otherToolViewBean.isSelect = isSelected
            mOtherToolViewAdapter!!.notifyDataSetChanged()
            break
        }
    }

    /**
     * This goes through dispatchClickItem. For scratch paper it sets the item's selection and
     * notifies the observer; for the other types it only notifies their observer.
     */
    fun setToolViewIsSelect(isSelected: Boolean, toolType: Int) {
        dispatchClickItem(isSelected, toolType)
    }

    /**
     * Returns false when no item of that type is in the list.
     */
    private fun getOtherToolViewIsSelect(otherToolType: Int): Boolean {
        for (otherToolViewBean in mOtherToolViewAdapter!!.data) {
            if (otherToolViewBean.toolType == otherToolType) {
                return otherToolViewBean.isSelect
            }
        }
        return false
    }

    /**
     * The canvas is only taken out of the list; its mode, listener and canDraw are left as they
     * are.
     */
    fun removeHandWritingView(handWritingView: HandWritingView?) {
        if (mHandWritingViewList != null) {
            mHandWritingViewList!!.remove(handWritingView)
        }
    }

    fun removeHandWritingView(handWritingView: ScrollHandWritingView?) {
        if (mScrollHandWritingViewList != null) {
            mScrollHandWritingViewList!!.remove(handWritingView)
        }
    }

    /**
     * The one-argument form replaces the whole list with this single canvas.
     */
    fun setHandWritingView(handWritingView: HandWritingView) {
        setHandWritingView(handWritingView, true)
    }

    /**
     * In append mode (isClearAlreadyExist false with an existing list), a canvas already present
     * is ignored; otherwise the list is replaced. The current size, color, listener and mode are
     * then pushed to every canvas in the list, not only the new one.
     */
    fun setHandWritingView(handWritingView: HandWritingView, isClearAlreadyExist: Boolean) {
        if (!isClearAlreadyExist && mHandWritingViewList != null) {
            if (mHandWritingViewList!!.contains(handWritingView)) {
                return
            }
            mHandWritingViewList!!.add(handWritingView)
        } else {
            mHandWritingViewList = ArrayList(listOf(handWritingView))
        }
        setHandWritingViewPenSize()
        setHandWritingViewPenColor()
        setHandWritingViewListener()
        setHandWritingViewWriteOrRubber()
    }

    fun setHandWritingViews(handWritingViewList: List<HandWritingView>) {
        setHandWritingViews(handWritingViewList, true)
    }

    /**
     * In append mode there is no duplicate check. The incoming list is copied, so later changes to
     * the caller's list do not affect this one.
     */
    fun setHandWritingViews(handWritingViewList: List<HandWritingView>, isClearAlreadyExist: Boolean) {
        if (!isClearAlreadyExist && mHandWritingViewList != null) {
            mHandWritingViewList!!.addAll(ArrayList(handWritingViewList))
        } else {
            mHandWritingViewList = ArrayList(handWritingViewList)
        }
        setHandWritingViewPenSize()
        setHandWritingViewPenColor()
        setHandWritingViewListener()
        setHandWritingViewWriteOrRubber()
    }

    fun setHandWritingView(handWritingView: ScrollHandWritingView) {
        setHandWritingView(handWritingView, true)
    }

    /**
     * This is the scroll-canvas version of setHandWritingView, with the same duplicate guard in
     * append mode.
     */
    fun setHandWritingView(handWritingView: ScrollHandWritingView, isClearAlreadyExist: Boolean) {
        if (!isClearAlreadyExist && mScrollHandWritingViewList != null) {
            if (mScrollHandWritingViewList!!.contains(handWritingView)) {
                return
            }
            mScrollHandWritingViewList!!.add(handWritingView)
        } else {
            mScrollHandWritingViewList = ArrayList(listOf(handWritingView))
        }
        setHandWritingViewPenSize()
        setHandWritingViewPenColor()
        setHandWritingViewListener()
        setHandWritingViewWriteOrRubber()
    }

    fun setScrollHandWritingViews(handWritingViewList: List<ScrollHandWritingView>) {
        setScrollHandWritingViews(handWritingViewList, true)
    }

    /**
     * This is the scroll-canvas version of setHandWritingViews; append mode here also has no
     * duplicate check.
     */
    fun setScrollHandWritingViews(handWritingViewList: List<ScrollHandWritingView>, isClearAlreadyExist: Boolean) {
        if (!isClearAlreadyExist && mScrollHandWritingViewList != null) {
            mScrollHandWritingViewList!!.addAll(ArrayList(handWritingViewList))
        } else {
            mScrollHandWritingViewList = ArrayList(handWritingViewList)
        }
        setHandWritingViewPenSize()
        setHandWritingViewPenColor()
        setHandWritingViewListener()
        setHandWritingViewWriteOrRubber()
    }


    fun setWhiteColorIsShow(whiteColorIsShow: Boolean) {

    }

    /**
     * Only stores the flag; it takes effect at the next color check and the next time the line
     * popup opens.
     */
    fun setRedColorIsShow(redColorIsShow: Boolean) {
        this.mRedColorIsShow = redColorIsShow;
    }

    fun setOrangeColorIsShow(orangeColorIsShow: Boolean) {
        this.mOrangeColorIsShow = orangeColorIsShow;
    }

    fun registerClearStrokesObserver(observer: HandToolObserver.IClearStrokesObserver?): HandWritingToolViewClean {
        mIClearStrokesObserver = observer
        return this
    }

    fun registerToolConfigChangeObserver(observer: HandToolObserver.IToolConfigChangeObserver?): HandWritingToolViewClean {
        mToolConfigChangeObserver = observer
        return this
    }

    fun registerCloseActivityObserver(observer: HandToolObserver.ICloseActivityObserver?): HandWritingToolViewClean {
        mCloseActivityObserver = observer
        return this
    }

    /**
     * Sends the observer a new snapshot built by getHandWritingConfig; nothing is sent when no
     * observer is registered.
     */
    private fun onToolConfigChange() {
        mToolConfigChangeObserver?.onConfigChange(getHandWritingConfig())
    }

    /**
     * Takes a snapshot of the tool index, line type, graph shape, size, color and scratch-paper
     * selection, with an empty string as the last field. It needs a non-null selected pen.
     */
    fun getHandWritingConfig(): HandWritingToolMoreConfig {
        val config = HandWritingToolMoreConfig(
                mSelectedToolIndex, mSelectChoicePenParameterBean!!.penDrawType,
                mSelectedGraphType, mSelectedPenSize, mSelectChoicePenParameterBean!!.penColor,
                getOtherToolViewIsSelect(OTHER_TOOL_TYPE_SCRATCH_PAPER), "")
        Log.d(TAG, "getHandWritingConfig: handWritingToolMoreConfig=$config")
        return config
    }

    /**
     * A null config is ignored. Otherwise the fields are set, the head drawables are refreshed and
     * everything is applied to the canvases again without a config report. The restored color is
     * not checked against the allowed colors, and a restored graph tool with no shape falls back
     * to the pen.
     */
    fun restoreHandWritingConfig(handWritingToolMoreConfig: HandWritingToolMoreConfig?) {
        Log.d(TAG, "restoreHandWritingConfig: handWritingToolMoreConfig=$handWritingToolMoreConfig")
        if (handWritingToolMoreConfig != null) {
            mSelectedToolIndex = handWritingToolMoreConfig.selectToolIndex
            mSelectedGraphType = handWritingToolMoreConfig.drawGraphicsType
            mSelectedPenSize = handWritingToolMoreConfig.penSize
            setScratchPaperSelected(handWritingToolMoreConfig.scratchPaperIsSelect)
            // The line type and color are restored only into an existing selected pen; otherwise
            // these two values are dropped.
            if (mSelectChoicePenParameterBean != null) {
                mSelectChoicePenParameterBean!!.penDrawType = handWritingToolMoreConfig.drawLineType
            }
            if (mSelectChoicePenParameterBean != null) {
                mSelectChoicePenParameterBean!!.penColor = handWritingToolMoreConfig.penColorRes
            }
            updateSelectChoicePenParameterBean()
            resetHandwritingConfig(false)
        }
    }

    /**
     * Only stored; it is passed to the line popup the next time it opens.
     */
    fun setColorSelectListVisibility(colorSelectListVisibility: Boolean) {
        this.mColorSelectListVisibility = colorSelectListVisibility
    }

    /**
     * Popups whose manager was never created are skipped through the null-safe calls.
     */
    private fun dismissPopupWindow() {
        mChoiceLinePopupManager?.dismissPopupWindow()
        mChoiceGraphPopupManager?.dismissPopupWindow()
        mChoiceRubberClearAllPopupManager?.dismissPopupWindow()
    }

    companion object {
        private val TAG = HandWritingToolViewClean::class.java.simpleName

        /**
         * These values match the order of the buttons in mToolViewList and the tags set in
         * loadLayout.
         */
        private const val TOOL_INDEX_PEN = 0

        private const val TOOL_INDEX_RUBBER = 1

        private const val TOOL_INDEX_GRAPH = 2

        /**
         * Public type codes for the extra buttons. They are used by the adapter beans, by
         * dispatchClickItem and by callers of setToolViewIsSelect.
         */
        const val OTHER_TOOL_TYPE_SCRATCH_PAPER = 1

        const val OTHER_TOOL_TYPE_SCREEN_SHOT = 2

        const val OTHER_TOOL_TYPE_TAKE_PHOTO = 3

        const val OTHER_TOOL_TYPE_MICRO_RECORD = 4

        const val OTHER_TOOL_TYPE_COVER = 5
    }
}
