/*
 * Shows a question image next to a handwriting pad that can be dragged and resized, for answering
 * a question again offline. initView takes the image URL from the intent and asks the view model
 * to load a bitmap. The observer set in initListener then puts that bitmap into ivQuestion, or
 * shows a toast if it is null. After the first layout pass, the pad is sized to the scroll
 * container's height, and that height becomes its minimum. The add and less buttons then change
 * the pad in steps of KeyConst.LEVEL_HEIGHT, and both the end and exit buttons close the activity.
 */
package com.xh.gqstu.offline.ui

import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView

import com.tencent.matrix.trace.core.AppMethodBeat
import com.xh.common.base.BaseVmActivity
import com.xh.common.consts.KeyConst
import com.xh.common.util.ToastUtils
import com.xh.common.widget.PressEffectTextView
import com.xh.gqstu.R
import com.xh.gqstu.addition.ui.view.BgHandWrittingFrameLayout
import com.xh.gqstu.offline.DragHandViewHelper
import com.xh.gqstu.offline.viewmodel.OfflineReanswerViewModel
import com.xh.handwritetoolview.HandWriteToolView
import com.xh.questiontype.ext.ViewExt.onClick
import com.pelnotor.xh_handwriting.HWGlobalConfig
import com.pelnotor.xh_handwriting.HandScrollView
import com.pelnotor.xh_handwriting.HandWritingView
import com.pelnotor.xh_handwriting.HandWritingViewHelper
import kotlinx.android.synthetic.main.activity_offline_reanswer.hand

/**
 * Class: [OfflineReanswerActivity] 离线重答
 */
class OfflineReanswerActivity : BaseVmActivity<OfflineReanswerViewModel>() {
    /**
     * Minimum pad height, taken from handScroll's height in the one-time layout listener; it stays
     * 0 until that listener runs, so the add and less limits depend on layout having finished.
     */
    private var current: Int = 0
    var addCount: Int = 0
    /**
     * Each view below is looked up with findViewById on first access only, so it must not be read
     * before the content view is set; each lookup is wrapped in a matching AppMethodBeat i/o pair.
     */
    val ivDrag: ImageView by lazy {
        AppMethodBeat.i(3007)
        val imageView =findViewById<ImageView>(R.id.iv_drag)
        AppMethodBeat.o(3007)
        imageView
    }
    val flQuestion: FrameLayout by lazy {
        AppMethodBeat.i(3011)
        val frameLayout =findViewById<FrameLayout>(R.id.fl_question)
        AppMethodBeat.o(3011)
        frameLayout
    }
    val ivQuestion : ImageView by lazy {
        AppMethodBeat.i(3012)
        val imageView =findViewById<ImageView>(com.xh.study_helper.R.id.iv_question)
        AppMethodBeat.o(3012)
        imageView
    }
    val ivLine : ImageView by lazy {
        AppMethodBeat.i(3017)
        val imageView =findViewById<ImageView>(com.syrelix.R.id.line)
        AppMethodBeat.o(3017)
        imageView
    }

    val handWritingTool: HandWriteToolView by lazy {
        AppMethodBeat.i(3015)
        val handWriteToolView =findViewById<HandWriteToolView>(com.xh.study_helper.R.id.tool)
        AppMethodBeat.o(3015)
        handWriteToolView
    }
    val handWritingView: HandWritingView by lazy {
        AppMethodBeat.i(3020)
        val handWritingView =findViewById<HandWritingView>(com.xh.study_helper.R.id.hand)
        AppMethodBeat.o(3020)
        handWritingView
    }
    val ivAdd: ImageView by lazy {
        AppMethodBeat.i(3044)
        val imageView =findViewById<ImageView>(com.xh.study_helper.R.id.iv_add)
        AppMethodBeat.o(3044)
        imageView
    }
    val ivExit: ImageView by lazy {
        AppMethodBeat.i(3047)
        val imageView =findViewById<ImageView>(com.xh.study_helper.R.id.iv_exit)
        AppMethodBeat.o(3047)
        imageView
    }
    val handScroll: HandScrollView by lazy {
        AppMethodBeat.i(3052)
        val handScrollView =findViewById<HandScrollView>(com.xh.study_helper.R.id.scroll)
        AppMethodBeat.o(3052)
        handScrollView
    }
    val ivLess: ImageView by lazy {
        AppMethodBeat.i(3046)
        val imageView =findViewById<ImageView>(R.id.iv_less)
        AppMethodBeat.o(3046)
        imageView
    }
    val tvEnd: PressEffectTextView by lazy {
        AppMethodBeat.i(3062)
        val pressEffectTextView =findViewById<PressEffectTextView>(R.id.tv_end)
        AppMethodBeat.o(3062)
        pressEffectTextView
    }
    val bgHandWrittingFrameLayout: BgHandWrittingFrameLayout by lazy {
        AppMethodBeat.i(3049)
        val bgHandWrittingFrameLayout =findViewById<BgHandWrittingFrameLayout>(com.syrelix.R.id.layout)
        AppMethodBeat.o(3049)
        bgHandWrittingFrameLayout
    }

    /**
     * Built on first use with ivDrag and flQuestion, so it is created only after those two lazy
     * views resolve; initView starts it.
     */
    val dragHandViewHelper by lazy {
        AppMethodBeat.i(3054)
        val dragHandViewHelper = DragHandViewHelper(this, ivDrag, flQuestion)
        AppMethodBeat.o(3054)
        dragHandViewHelper
    }
    companion object {
        /**
         * Intent extra key for the question image URL, read by initView.
         */
        val IMAGE_URL="IMAGE_URL"
    }
    override fun getLayoutResId(): Int {
        return R.layout.activity_offline_reanswer
    }

    override fun initView() {
        AppMethodBeat.i(3035)
        super.initView()
        // 获取题目图片并加载
        IMAGE_URL.apply {
            // With no URL extra nothing is loaded, so bmpResult is never set and ivQuestion stays
            // empty.
            val imgUrl = intent.getStringExtra(IMAGE_URL)
            if (imgUrl != null) {
                mViewModel.loadBmp(imgUrl)
            }
        }
        // 设置手写板
        handWritingTool.setHandWritingView(handWritingView)
        //可拖动的手写板
        dragHandViewHelper.start()
        AppMethodBeat.o(3035)
    }

    override fun initListener() {
        AppMethodBeat.i(3036)
        super.initListener()
        // 获取手写板的高度
        handScroll.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            // Removes itself on its first call, so the height is copied from handScroll once and
            // later relayouts do not reset the pad.
            override fun onGlobalLayout() {
                AppMethodBeat.i(2978)
                handScroll?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                // 获取该高度
                current = handScroll.height
                // 更改手写板的高度
                handWritingView.layoutParams.let {
                    // Assigning layoutParams back makes the view request a new layout with the
                    // changed height.
                    it.height = current
                    handWritingView.layoutParams = it
                }
                AppMethodBeat.o(2978)
            }
        })

        ivLine.setOnClickListener {
            //是否显示线
            ivLine.isSelected = !ivLine.isSelected
            // The selected state doubles as the on/off flag for drawing background lines.
            bgHandWrittingFrameLayout.setDrawBack(ivLine.isSelected)
        }
        //增加手写板高度
        ivAdd.onClick {
            // Growth stops once the pad is five steps above the minimum: with current 1000 and a
            // step of 100, a height of 1500 gives 1500 - 1000 = 500 = 5 × 100, so the request is
            // refused.
            if (hand.getmHeight() - current>= KeyConst.LEVEL_HEIGHT *5) {
                showToast("已达最大高度")
                return@onClick
            }
             changeHandHeight(true)

        }
        // 减小手写板高度
        ivLess.onClick {
            // The pad cannot shrink below the height captured from handScroll.
            if (hand.getmHeight() <= current) {
                showToast("已达最小高度")
                return@onClick
            }
            // 是否有笔记
            val value = hand.strokes
            // When strokes is non-empty, a shrink is allowed only if the new height still covers
            // the ink. For example, if the ink reaches 1150 after subtracting DEF_OTHER_LENGTH,
            // and the pad is 1200 with a step of 100, then 1100 < 1150 and the shrink is refused.
            if ("" != value) {
                // 笔迹占用的高度
                val oldHeight = HandWritingViewHelper.getHeights(value)[1] - HWGlobalConfig.DEF_OTHER_LENGTH

                // 现在的高度,控件变化前的高度
                val curHeight = hand.getmHeight()
                // 可减小的高度，即最新的高度大于或等于笔记的高度
                if (curHeight - KeyConst.LEVEL_HEIGHT < oldHeight) {
                    showToast("操作无效，已有笔迹")
                    return@onClick
                }
            }
            changeHandHeight(false)
        }
        // 结束作答
        tvEnd.onClick {
            finish()
        }
        ivExit.onClick {
            finish()
        }

        // A null bitmap from the view model is shown to the user as a toast instead of clearing
        // the current image.
        mViewModel.bmpResult.observe(this){
            it?.let {
                ivQuestion.setImageBitmap(it)
            }?:ToastUtils.showShort("图片去笔记失败")
        }
        AppMethodBeat.o(3036)

    }
    /**
     * 变化手写板高度
     * @param isAdd 增加或减小
     */
    private fun changeHandHeight(isAdd: Boolean) {
        // Changes the pad by exactly one LEVEL_HEIGHT step in either direction; the callers check
        // the limits beforehand, so this method applies no bounds itself.
        AppMethodBeat.i(3037)
        hand.layoutParams.let {
            // The new height is based on the measured height, while the limit checks use
            // getmHeight.
            it.height = hand.height + if (isAdd) KeyConst.LEVEL_HEIGHT else -KeyConst.LEVEL_HEIGHT
            hand.layoutParams = it
        }
        AppMethodBeat.o(3037)
    }
}
