/*
 * A toolbar view that inflates a fixed layout with a close button, a gesture/handwriting switch,
 * previous and next page buttons, a cover view, two spacers and an inner HandWritingToolViewClean,
 * and passes most setup calls on to that inner view. Construction reads the styled attributes,
 * sets the button visibilities, wires their clicks to onClick and then applies layoutStyle through
 * changeLayoutParams. The field layoutStyle is state shared by several methods: style 2 shows the
 * spacers, uses a taller white bar, recomputes left margins from the current button visibilities
 * and forces handwriting mode whenever the switch visibility is set. Only the close and page
 * observers are kept here; every other observer and setting is handed to the inner view.
 */
package com.xh.handwritingtool.weiget

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.xh.handtoolview.R
import com.xh.handwritingtool.bean.HandWritingToolMoreConfig
import com.xh.handwritingtool.bean.InitialPenColor
import com.xh.handwritingtool.bean.InitialPenSize
import com.xh.handwritingtool.listener.HandToolObserver
import com.pelnotor.xh_handwriting.HandWritingView
import com.pelnotor.xh_handwriting.HandWritingViewHelper
import com.pelnotor.xh_handwriting.ScrollHandWritingView

/**
 * Acts as its own click listener, so onClick tells the buttons apart by view id.
 */
class HandWritingToolView : ConstraintLayout, View.OnClickListener {

    companion object {
        private val TAG = HandWritingToolView::class.java.simpleName
    }

    /**
     * Set by registerCloseActivityObserver and called only from onClick; while it is null, a close
     * click does nothing except the analytics tracking call.
     */
    private var mCloseActivityObserver: HandToolObserver.ICloseActivityObserver? = null
    /**
     * Called from onClick with false for the previous-page button and true for the next-page
     * button.
     */
    private var mTogglePageObserver: HandToolObserver.ITogglePageObserver? = null

    private var mClLayout: ConstraintLayout? = null
    /**
     * Made visible on entering gesture mode and hidden on entering handwriting mode, but only when
     * toggleSwitchGesture runs with checkToolCover true.
     */
    private var mCoverView: View? = null

    // 关闭 Activity 按钮
    private var mBtnCloseActivity: ImageView? = null

    // 手势/手写切换按钮
    private var mLlSwitchToggle: LinearLayout? = null
    private var mTvSwitchToggle: TextView? = null

    // 上一页与下一页按钮
    private var mBtnLastToggle: ImageView? = null
    private var mBtnNextToggle: ImageView? = null

    // 手写工具栏View
    private var mHandWritingToolViewClean: HandWritingToolViewClean? = null

    // 左右占位View
    private var mSpacerLeft: View? = null
    private var mSpacerRight: View? = null


    /**
     * Style 0 gives a horizontal bar 40dp high, 1 a vertical bar 40dp wide, and 2 a horizontal bar
     * 54dp high on white; any other value leaves the layout params unchanged on a transparent
     * background.
     */
    private var layoutStyle = 0

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Constructors that take no flags pass isTeacher = true and isBaiFenYunApp = false down to the
     * inner view's initAttributes.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(context, attrs, defStyleAttr, true, false)

    constructor(context: Context, isTeacher: Boolean, isBaiFenYunApp: Boolean) : this(context, null, 0, isTeacher, isBaiFenYunApp)

    constructor(context: Context, attrs: AttributeSet?, isTeacher: Boolean, isBaiFenYunApp: Boolean) : this(context, attrs, 0, isTeacher, isBaiFenYunApp)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, isTeacher: Boolean, isBaiFenYunApp: Boolean) : super(context, attrs, defStyleAttr) {

        // Inflating with this as the root attaches the layout's children to this view, so the
        // findViewById lookups below search this view.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_hand_writing_tool_view_more, this)

        mClLayout = view.findViewById(R.id.cl_layout)
        mCoverView = view.findViewById(R.id.cover_view_hand_write_tool_view_clean)
        mBtnCloseActivity = view.findViewById(R.id.btn_close_activity)
        mLlSwitchToggle = view.findViewById(R.id.ll_switch_toggle_gesture)
        mTvSwitchToggle = view.findViewById(R.id.tv_switch_toggle_gesture)
        mBtnLastToggle = view.findViewById(R.id.btn_last_page_toggle_gesture)
        mBtnNextToggle = view.findViewById(R.id.btn_next_page_toggle_gesture)
        mHandWritingToolViewClean = view.findViewById(R.id.hand_write_tool_view_clean)
        mSpacerLeft = view.findViewById(R.id.spacer_view_left)
        mSpacerRight = view.findViewById(R.id.spacer_view_right)

        // 获取自定义属性
        val typeArray = context.obtainStyledAttributes(attrs, R.styleable.HandWritingToolView)
        // All three visibility attributes default to false, so each of these buttons is GONE
        // unless the XML turns it on.
        val btnCloseVisibility = typeArray.getBoolean(R.styleable.HandWritingToolView_htv_close_button_visibility, false)
        val toggleGestureVisibility = typeArray.getBoolean(R.styleable.HandWritingToolView_htv_switch_toggle_gesture_visibility, false)
        val changePageVisibility = typeArray.getBoolean(R.styleable.HandWritingToolView_htv_change_page_visibility, false)
        // Must be read before setToggleSwitchVisibility runs below, because that method checks for
        // style 2 and then forces handwriting mode.
        layoutStyle = typeArray.getInt(R.styleable.HandWritingToolView_htv_layout_style, 0)
        // The inner view reads its own attributes from this TypedArray, so the call has to come
        // before recycle.
        mHandWritingToolViewClean!!.initAttributes(typeArray, isTeacher, isBaiFenYunApp)
        typeArray.recycle()

        // Spacer visibility is decided only here from the XML style; setLayoutStyle does not
        // change it.
        mSpacerLeft?.visibility = if (layoutStyle == 2) View.VISIBLE else View.GONE
        mSpacerRight?.visibility = if (layoutStyle == 2) View.VISIBLE else View.GONE

        // The visibilities are set before changeLayoutParams, because in style 2 the left margins
        // are derived from which buttons are GONE.
        setBtnCloseVisibility(btnCloseVisibility)
        setToggleSwitchVisibility(toggleGestureVisibility)
        setChangePageButtonVisibility(changePageVisibility)

        // 关闭按钮
        mBtnCloseActivity?.setOnClickListener(this)
        // 切换手势/手写
        mLlSwitchToggle?.setOnClickListener(this)
        mBtnLastToggle?.setOnClickListener(this)
        mBtnNextToggle?.setOnClickListener(this)

        // Applies the style once the visibilities above are in place.
        changeLayoutParams()
    }

    /**
     * Rewrites the size of the outer layout and the inner view's left margin for the current
     * layoutStyle, then assigns the params back so they take effect.
     */
    private fun changeLayoutParams() {
        val clLayoutChangeParams = mClLayout!!.layoutParams
        val cleanViewChangeParams = mHandWritingToolViewClean!!.layoutParams as MarginLayoutParams
        // Stays transparent unless style 2 replaces it with white.
        var background = R.color.color_transparent
        when (layoutStyle) {
            0 -> { // 水平布局 无左边距
                clLayoutChangeParams.width = LayoutParams.WRAP_CONTENT
                // getDimension returns pixels as a float; toInt drops the fraction.
                clLayoutChangeParams.height = resources.getDimension(R.dimen.dp_40).toInt()
                cleanViewChangeParams.leftMargin = 0
            }
            1 -> { // 垂直布局 无左边距
                clLayoutChangeParams.width = resources.getDimension(R.dimen.dp_40).toInt()
                clLayoutChangeParams.height = LayoutParams.WRAP_CONTENT
                cleanViewChangeParams.leftMargin = 0
            }
            2 -> { // 水平布局 底色白色
                clLayoutChangeParams.width = LayoutParams.WRAP_CONTENT
                clLayoutChangeParams.height = resources.getDimension(R.dimen.dp_54).toInt()
                cleanViewChangeParams.leftMargin = resources.getDimension(R.dimen.dp_20).toInt()
                background = R.color.color_FFFFFF
                // View.getLayoutParams returns the same object that cleanViewChangeParams holds,
                // so the left margin written by changeMarginLeft replaces the dp_20 set just
                // above.
                changeMarginLeft()
            }
        }
        mClLayout!!.layoutParams = clLayoutChangeParams
        mHandWritingToolViewClean!!.layoutParams = cleanViewChangeParams
        mClLayout!!.setBackgroundColor(resources.getColor(background))
    }

    /**
     * Sets the left margins used by style 2 from the visibility of the buttons to their left.
     * Example: close and switch GONE with the page buttons VISIBLE gives the previous button dp_4
     * and the inner view dp_10; when all three are GONE the inner view gets 0.
     */
    private fun changeMarginLeft() {
        val dp4 = resources.getDimension(R.dimen.dp_4).toInt()
        val dp10 = resources.getDimension(R.dimen.dp_10).toInt()
        val btnLastChange = mBtnLastToggle?.layoutParams as MarginLayoutParams
        // dp_4 is used only when the previous-page button is the first visible button in the bar;
        // any other mix, including a hidden previous button, gets dp_10.
        if (mBtnCloseActivity != null && mBtnCloseActivity?.visibility == View.GONE &&
            mLlSwitchToggle != null && mLlSwitchToggle?.visibility == View.GONE &&
            mBtnLastToggle != null && mBtnLastToggle?.visibility == View.VISIBLE
        ) {
            btnLastChange.leftMargin = dp4
        } else {
            btnLastChange.leftMargin = dp10
        }
        mBtnLastToggle?.layoutParams = btnLastChange

        val cleanViewLeftChange = mHandWritingToolViewClean?.layoutParams as MarginLayoutParams
        // The inner view sits flush (margin 0) only when close, switch and previous-page are all
        // GONE; otherwise it is spaced dp_10 from them.
        if (mBtnCloseActivity != null && mBtnCloseActivity?.visibility == View.GONE &&
            mLlSwitchToggle != null && mLlSwitchToggle?.visibility == View.GONE &&
            mBtnLastToggle != null && mBtnLastToggle?.visibility == View.GONE
        ) {
            cleanViewLeftChange.leftMargin = 0
        } else {
            cleanViewLeftChange.leftMargin = dp10
        }
        mHandWritingToolViewClean?.layoutParams = cleanViewLeftChange
    }

    /**
     * 设置关闭按钮的可见性
     *
     * @param isVisibility
     * @return
     */
    fun setBtnCloseVisibility(isVisibility: Boolean): HandWritingToolView {
        // GONE rather than INVISIBLE, so a hidden button takes no space; changeMarginLeft tests
        // for exactly GONE.
        mBtnCloseActivity?.visibility = if (isVisibility) View.VISIBLE else View.GONE
        return this
    }

    /**
     * 设置手势/手写切换按钮的可见性
     *
     * @param isVisibility
     * @return
     */
    fun setToggleSwitchVisibility(isVisibility: Boolean): HandWritingToolView {
        mLlSwitchToggle?.visibility = if (isVisibility) View.VISIBLE else View.GONE
        // In style 2 every call resets the bar to handwriting mode, whatever isVisibility is, and
        // with checkToolCover defaulting to true this also hides the cover view.
        if (layoutStyle == 2) {
            toggleSwitchGesture(false)
        }
        return this
    }

    /**
     * 设置上一页/下一页切换按钮的可见性
     *
     * @param isVisibility
     * @return
     */
    fun setChangePageButtonVisibility(isVisibility: Boolean): HandWritingToolView {
        // The previous and next buttons always share one visibility.
        mBtnLastToggle?.visibility = if (isVisibility) View.VISIBLE else View.GONE
        mBtnNextToggle?.visibility = if (isVisibility) View.VISIBLE else View.GONE
        return this
    }

    /**
     * 设置关闭按钮的样式
     *
     * @param resId
     */
    fun setCloseButtonRes(resId: Int) {
        mBtnCloseActivity!!.setImageResource(resId)
    }

    /**
     * 设置圆弧2图形隐藏显示
     *
     * @param hasGraphicsArc2
     */
    fun setHasGraphicsArc2(hasGraphicsArc2: Boolean) {
        // Passed straight on to the inner view; like the other non-null-asserted delegates it
        // throws if the inner view was not found in the layout.
        mHandWritingToolViewClean!!.setHasGraphicsArc2(hasGraphicsArc2)
    }

    /**
     * 设置转换视图的背景
     *
     * @param drawableResId
     */
    fun setConvertViewBackground(drawableResId: Int) {
        mHandWritingToolViewClean!!.setConvertViewBackground(drawableResId)
    }

    /**
     * 设置布局样式
     *
     * @param layoutStyle
     */
    fun setLayoutStyle(layoutStyle: Int) {
        // The field is set before changeLayoutParams because that method reads it; the inner view
        // is told about the new style afterwards.
        this.layoutStyle = layoutStyle
        changeLayoutParams()
        mHandWritingToolViewClean!!.setLayoutStyle(layoutStyle)
    }

    /**
     * 工具栏按钮点击
     *
     * @param view
     */
    override fun onClick(view: View) {
        // 关闭按钮
        if (view.id == R.id.btn_close_activity) {
            // With no close observer registered, a click on the close button does nothing except
            // the tracking call at the end.
            if (mCloseActivityObserver != null) {
                mCloseActivityObserver!!.onCloseActivity(view)
            }
        } else if (view.id == R.id.ll_switch_toggle_gesture) { // 手势/手写切换
            // The switch's selected state holds the current mode (true means gesture), so each
            // click flips to the other mode.
            toggleSwitchGesture(!mLlSwitchToggle!!.isSelected)
        } else if (view.id == R.id.btn_last_page_toggle_gesture) { // 上一页
            mTogglePageObserver?.onTogglePage(false)
        } else if (view.id == R.id.btn_next_page_toggle_gesture) { // 下一页
            mTogglePageObserver?.onTogglePage(true)
        }
        // Runs for every click, including ids that match none of the branches above.
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    /**
     * 手势/手写切换的方法封装成函数
     *
     * @param isGestureMode true 手势模式；false 手写模式
     */
    @JvmOverloads
    fun toggleSwitchGesture(isGestureMode: Boolean, checkToolCover: Boolean = true) {
        // Gesture mode removes the device model from HandWritingViewHelper's special-device list
        // and handwriting mode adds it back; these calls happen whatever checkToolCover is.
        if (isGestureMode) {
            mTvSwitchToggle?.text = "手势"
            HandWritingViewHelper.removeSpecialDevice(Build.MODEL)
            if (checkToolCover) {
                // 开启手势模式，显示覆盖层
                mCoverView!!.visibility = View.VISIBLE
            }

        } else {
            mTvSwitchToggle?.text = "手写"
            HandWritingViewHelper.addSpecialDevice(Build.MODEL)
            if (checkToolCover) {
                // 开启手写模式，隐藏覆盖层
                mCoverView!!.visibility = View.GONE
            }
        }
        // Stored last, and read back by onClick to work out the next mode.
        mLlSwitchToggle?.isSelected = isGestureMode
    }

    /**
     * 刷新恢复初始状态
     * @param isFromInterior true-内部调用；false-外部调用
     */
    @JvmOverloads
    fun resetUI(isFromInterior: Boolean = true) {
        // The default true marks the call as coming from inside the toolbar.
        mHandWritingToolViewClean!!.resetUI(isFromInterior)
    }

    /**
     * 设置截屏按钮是否可点击
     *
     * @param clickEnable
     */
    fun setScreenShotButtonClickEnable(clickEnable: Boolean) {
        mHandWritingToolViewClean!!.setScreenShotButtonClickEnable(clickEnable)
    }

    /**
     * 获取当前手写View数组
     *
     * @return
     */
    fun getHandWritingViewList(): List<HandWritingView>? {
        // Returns null only when the inner view is absent; otherwise it returns the inner view's
        // list as it stands.
        return if (mHandWritingToolViewClean == null) null else mHandWritingToolViewClean!!.mHandWritingViewList
    }

    /**
     * 获取当前ScrollHandWritingView数组
     * @return List<ScrollHandWritingView>
     */
    fun scrollHandWritingViewList(): List<ScrollHandWritingView> {
        // A null list from the inner view comes back as an empty list, so callers can iterate
        // without a null check.
        return mHandWritingToolViewClean!!.mScrollHandWritingViewList ?: emptyList()
    }

    /**
     * 设置默认手写颜色
     *
     * @param initialPenColor
     */
    fun setDefaultPenColor(initialPenColor: InitialPenColor) {
        mHandWritingToolViewClean!!.setDefaultPenColor(initialPenColor)
    }

    /**
     * 设置默认手写颜色和默认手写画笔
     *
     * @param initialPenColor
     * @param initialPenSize
     */
    fun setDefaultPenColor(
        initialPenColor: InitialPenColor,
        initialPenSize: InitialPenSize
    ) {
        // From here on most delegates check the inner view first, so when it is absent the call is
        // dropped without an error.
        if (mHandWritingToolViewClean != null) {
            mHandWritingToolViewClean!!.setDefaultPenColor(initialPenColor, initialPenSize)
        }
    }

    /**
     *  设置工具按钮是否可用
     *
     * @param noneFloatingView
     */
    fun setToolButtonsClickEnable(noneFloatingView: Boolean) {
        if (mHandWritingToolViewClean != null) {
            mHandWritingToolViewClean!!.setToolButtonsClickEnable(noneFloatingView)
        }
    }

    /**
     * 外部 注册草稿选择的观察者
     *
     * @param observer
     * @return
     */
    fun registerScratchPaperObserver(observer: HandToolObserver.IAddScratchPaperObserver?): HandWritingToolView {
        // Returns this for chaining even when nothing was forwarded.
        if (mHandWritingToolViewClean != null) {
            mHandWritingToolViewClean!!.registerScratchPaperObserver(observer)
        }
        return this
    }

    /**
     * 外部 注册拍照的观察者
     *
     * @param observer
     * @return
     */
    fun registerTakePhotoObserver(observer: HandToolObserver.ITakePhotoObserver?): HandWritingToolView {
        if (mHandWritingToolViewClean != null) {
            mHandWritingToolViewClean!!.registerTakePhotoObserver(observer)
        }
        return this
    }

    /**
     * 注册录制按钮的点击事件
     *
     * @param observer
     * @return
     */
    fun registerMicroRecordObserver(observer: HandToolObserver.IMicroRecordObserver?): HandWritingToolView {
        if (mHandWritingToolViewClean != null) {
            mHandWritingToolViewClean!!.registerMicroRecordObserver(observer)
        }
        return this
    }

    /**
     * 注册蒙层的点击事件
     *
     * @param observer
     * @return
     */
    fun registerCoverObserver(observer: HandToolObserver.ICoverObserver?): HandWritingToolView {
        if (mHandWritingToolViewClean != null) {
            mHandWritingToolViewClean!!.registerCoverObserver(observer)
        }
        return this
    }

    /**
     * 注册截屏的点击事件
     *
     * @param observer
     * @return
     */
    fun registerScreenshotObserver(observer: HandToolObserver.IScreenshotObserver?): HandWritingToolView {
        if (mHandWritingToolViewClean != null) {
            mHandWritingToolViewClean!!.registerScreenshotObserver(observer)
        }
        return this
    }

    /**
     * 注册上/下一页的点击事件
     *
     * @param observer
     * @return
     */
    fun registerTogglePageObserver(observer: HandToolObserver.ITogglePageObserver?): HandWritingToolView {
        // Kept in this view rather than the inner one because the page buttons belong to this
        // layout; passing null stops the page callbacks.
        mTogglePageObserver = observer
        return this
    }

    /**
     * 截屏按钮的可见性
     *
     * @param visibility
     */
    fun setScreenshotVisibility(visibility: Boolean) {
        if (mHandWritingToolViewClean != null) {
            mHandWritingToolViewClean!!.setScreenshotVisibility(visibility)
        }
    }

    /**
     * 草稿选择按钮的可见性
     *
     * @param visibility
     */
    fun setScratchPaperBtnVisibility(visibility: Boolean) {
        if (mHandWritingToolViewClean != null) {
            mHandWritingToolViewClean!!.setScratchPaperBtnVisibility(visibility)
        }
    }

    /**
     * 拍照按钮的可见性
     *
     * @param visibility
     */
    fun setTakePhotoBtnVisibility(visibility: Boolean) {
        if (mHandWritingToolViewClean != null) {
            mHandWritingToolViewClean!!.setTakePhotoBtnVisibility(visibility)
        }
    }

    /**
     * 录制按钮的可见性
     *
     * @param visibility
     */
    fun setMicroRecordBtnVisibility(visibility: Boolean) {
        if (mHandWritingToolViewClean != null) {
            mHandWritingToolViewClean!!.setMicroRecordBtnVisibility(visibility)
        }
    }

    /**
     * 蒙层按钮的可见性
     *
     * @param visibility
     */
    fun setCoverBtnVisibility(visibility: Boolean) {
        if (mHandWritingToolViewClean != null) {
            mHandWritingToolViewClean!!.setCoverBtnVisibility(visibility)
        }
    }


    /**
     * 设置录制按钮是否选中
     *
     * @param isSelected
     */
    fun setMicroRecordSelected(isSelected: Boolean) {
        if (mHandWritingToolViewClean != null) {
            mHandWritingToolViewClean!!.setMicroRecordSelected(isSelected)
        }
    }

    /**
     * 设置蒙版是否选中
     *
     * @param isSelected
     */
    fun setCoverSelected(isSelected: Boolean) {
        if (mHandWritingToolViewClean != null) {
            mHandWritingToolViewClean!!.setCoverSelected(isSelected)
        }
    }

    /**
     * 设置草稿按钮是否选中
     *
     * @param isSelected
     */
    fun setScratchPaperSelected(isSelected: Boolean) {
        if (mHandWritingToolViewClean != null) {
            mHandWritingToolViewClean!!.setScratchPaperSelected(isSelected)
        }
    }

    /**
     * 设置具体哪一个按钮是否选中
     * @param isSelected 是否是被选中状态
     * @param toolType 哪一个按钮
     */
    fun setToolViewIsSelect(isSelected: Boolean, toolType: Int) {
        if (mHandWritingToolViewClean != null) {
            mHandWritingToolViewClean!!.setToolViewIsSelect(isSelected, toolType)
        }
    }

    /**
     * 关联的 handWritingView View 销毁后移除关联关系
     *
     * @param handWritingView
     */
    fun removeHandWritingView(handWritingView: HandWritingView?) {
        if (mHandWritingToolViewClean != null) {
            mHandWritingToolViewClean!!.removeHandWritingView(handWritingView)
        }
    }

    /**
     * 关联的 scrollhandWritingView View 销毁后移除关联关系
     *
     * @param handWritingView
     */
    fun removeHandWritingView(handWritingView: ScrollHandWritingView?) {
        if (mHandWritingToolViewClean != null) {
            mHandWritingToolViewClean!!.removeHandWritingView(handWritingView)
        }
    }

    /**
     * 设置关联的手写View，并清除之前已经存在的
     *
     * @param handWritingView
     */
    fun setHandWritingView(handWritingView: HandWritingView) {
        if (mHandWritingToolViewClean != null) {
            // This overload always passes true, so previously linked views are cleared before the
            // new one is added.
            mHandWritingToolViewClean!!.setHandWritingView(
                handWritingView,
                true
            )
        }
    }

    /**
     * 设置关联的手写View
     *
     * @param handWritingView
     * @param isClearAlreadyExist 为 true,清除存在的
     */
    fun setHandWritingView(
        handWritingView: HandWritingView,
        isClearAlreadyExist: Boolean
    ) {
        if (mHandWritingToolViewClean != null) {
            mHandWritingToolViewClean!!.setHandWritingView(
                handWritingView,
                isClearAlreadyExist
            )
        }
    }

    /**
     * 设置关联的手写View数组，并清除之前已经存在的
     *
     * @param handWritingViewList
     */
    fun setHandWritingViews(handWritingViewList: List<HandWritingView>) {
        if (mHandWritingToolViewClean != null) {
            // Same as the single-view overload: the list replaces any views already linked.
            mHandWritingToolViewClean!!.setHandWritingViews(
                handWritingViewList,
                true
            )
        }
    }

    /**
     * 设置关联的手写View数组
     *
     * @param handWritingViewList
     * @param isClearAlreadyExist 为 true,清除存在的
     */
    fun setHandWritingViews(
        handWritingViewList: List<HandWritingView>,
        isClearAlreadyExist: Boolean
    ) {
        if (mHandWritingToolViewClean != null) {
            mHandWritingToolViewClean!!.setHandWritingViews(
                handWritingViewList,
                isClearAlreadyExist
            )
        }
    }

    /**
     * 设置关联的ScrollHandWritingView，并清除之前已经存在的
     *
     * @param handWritingView
     */
    fun setHandWritingView(handWritingView: ScrollHandWritingView) {
        // The ScrollHandWritingView overloads follow the same rule: without the flag, existing
        // links are cleared.
        if (mHandWritingToolViewClean != null) {
            mHandWritingToolViewClean!!.setHandWritingView(
                handWritingView,
                true
            )
        }
    }

    /**
     * 设置关联的ScrollHandWritingView
     *
     * @param handWritingView
     * @param isClearAlreadyExist 存在是否清除
     */
    fun setHandWritingView(
        handWritingView: ScrollHandWritingView,
        isClearAlreadyExist: Boolean
    ) {
        if (mHandWritingToolViewClean != null) {
            mHandWritingToolViewClean!!.setHandWritingView(
                handWritingView,
                isClearAlreadyExist
            )
        }
    }

    /**
     * 设置关联的ScrollHandWritingView数组，并清除之前已经存在的
     *
     * @param handWritingViewList
     */
    fun setScrollHandWritingViews(handWritingViewList: List<ScrollHandWritingView>) {
        if (mHandWritingToolViewClean != null) {
            mHandWritingToolViewClean!!.setScrollHandWritingViews(
                handWritingViewList,
                true
            )
        }
    }

    /**
     * 设置关联的ScrollHandWritingView数组
     *
     * @param handWritingViewList
     * @param isClearAlreadyExist 为 true,清除存在的
     */
    fun setScrollHandWritingViews(
        handWritingViewList: List<ScrollHandWritingView>,
        isClearAlreadyExist: Boolean
    ) {
        if (mHandWritingToolViewClean != null) {
            mHandWritingToolViewClean!!.setScrollHandWritingViews(
                handWritingViewList,
                isClearAlreadyExist
            )
        }
    }

    /**
     * 设置白色画笔是否显示
     *
     * @param whiteColorIsShow
     */
    fun setWhiteColorIsShow(whiteColorIsShow: Boolean) {
        // The pen-colour visibility switches are all handled by the inner view.
        if (mHandWritingToolViewClean != null) {
            mHandWritingToolViewClean!!.setWhiteColorIsShow(whiteColorIsShow)
        }
    }

    /**
     * 设置红色画笔是否显示
     *
     * @param redColorIsShow
     */
    fun setRedColorIsShow(redColorIsShow: Boolean) {
        if (mHandWritingToolViewClean != null) {
            mHandWritingToolViewClean!!.setRedColorIsShow(redColorIsShow)
        }
    }

    /**
     * 设置橙色画笔是否显示
     *
     * @param orangeColorIsShow
     */
    fun setOrangeColorIsShow(orangeColorIsShow: Boolean) {
        if (mHandWritingToolViewClean != null) {
            mHandWritingToolViewClean!!.setOrangeColorIsShow(orangeColorIsShow)
        }
    }

    /**
     * 注册关闭 Activity 的观察者
     *
     * @param observer
     * @return
     */
    fun registerCloseActivityObserver(observer: HandToolObserver.ICloseActivityObserver?): HandWritingToolView {
        // Passing null clears the observer, and close clicks are then ignored.
        mCloseActivityObserver = observer
        return this
    }

    /**
     * 注册清除笔迹的观察者
     *
     * @param observer
     * @return
     */
    fun registerClearStrokesObserver(observer: HandToolObserver.IClearStrokesObserver?): HandWritingToolView {
        if (mHandWritingToolViewClean != null) {
            mHandWritingToolViewClean!!.registerClearStrokesObserver(observer)
        }
        return this
    }

    /**
     * 注册工具配置变化的观察者
     *
     * @param observer
     * @return
     */
    fun registerToolConfigChangeObserver(observer: HandToolObserver.IToolConfigChangeObserver?): HandWritingToolView {
        if (mHandWritingToolViewClean != null) {
            mHandWritingToolViewClean!!.registerToolConfigChangeObserver(observer)
        }
        return this
    }

    /**
     * 获取手写的各种配置
     *
     * @return
     */
    fun getHandWritingConfig(): HandWritingToolMoreConfig? {
        // Null when the inner view is absent; otherwise the inner view builds the config.
        return if (mHandWritingToolViewClean == null) null else mHandWritingToolViewClean!!.getHandWritingConfig()
    }

    /**
     * 恢复手写配置
     *
     * @param handWritingToolMoreConfig
     */
    fun restoreHandWritingConfig(handWritingToolMoreConfig: HandWritingToolMoreConfig?) {
        if (mHandWritingToolViewClean != null) {
            // A null config is passed on unchanged; how it is handled is up to the inner view.
            mHandWritingToolViewClean!!.restoreHandWritingConfig(handWritingToolMoreConfig)
        }
    }

    /**
     * 手写颜色列表是否可见
     *
     * @param colorSelectListVisibility true:显示，false:隐藏
     */
    fun setColorSelectListVisibility(colorSelectListVisibility: Boolean) {
        if (mHandWritingToolViewClean != null) {
            // true shows the colour list and false hides it.
            mHandWritingToolViewClean!!.setColorSelectListVisibility(colorSelectListVisibility)
        }
    }


}
