/*
 * Draft-paper overlay for handwriting scratch work. initView builds one screen-sized
 * HandWritingView, places it in the NestedScrollView draftHandLayout and hides the overlay, and
 * initListener then wires the clear, close and extend-height buttons. A caller shows the overlay
 * with update(questionId), which keeps strokes while the question id stays the same. A caller can
 * link the overlay to a PaintsView with update(paintsView).
 */
package com.xh.gqstu.redoquestion.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.widget.NestedScrollView

import com.syrelix.paintview.PaintsView
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.tencent.matrix.trace.core.AppMethodBeat
import com.xh.android.base.BaseFrameLayout
import com.xh.common.util.ToastUtils
import com.xh.questiontype.constants.QTConstants
import com.xh.questiontype.ext.ViewExt.onClick
import com.xh.xhcore.common.util.DensityUtil
import com.xh.xhcore.common.util.XHScreenUtil
import com.pelnotor.xh_handwriting.HandWritingView
import com.xh.gqstu.R

class DoQuestionHandwritingView(context: Context?, attrs: AttributeSet?) : BaseFrameLayout(context, attrs) {
    override fun layoutId() = R.layout.view_do_question_handwriting

    /**
     * 当前草稿纸对应的题目id
     */
    private var draftQuestionId: String? = null

    /**
     * This is created in initView, and any access before then throws
     * UninitializedPropertyAccessException, so both update methods rely on initView having run.
     */
    private lateinit var handWritingView: HandWritingView

    /**
     * 增加草稿纸层数
     */
    var addCount = 0

    companion object {
        /**
         * 草稿纸一层高度
         */
        val DRAFT_LEVEL_HEIGHT = DensityUtil.dp2px(282F)

        val MAX_ADD_COUNT = 5
    }

    override fun initView() {
        AppMethodBeat.i(4088)
        super.initView()
        handWritingView = HandWritingView(context, XHScreenUtil.getScreenWidth(), XHScreenUtil.getScreenHeight())
        handWritingView.setTag(resources.getString(R.string.tag))
        rootView.findViewById<NestedScrollView>(R.id.draftHandLayout).addView(handWritingView, ViewGroup.LayoutParams(XHScreenUtil.getScreenWidth(), XHScreenUtil.getScreenHeight()))
        visibility = GONE
        AppMethodBeat.o(4088)
    }

    override fun initListener() {
        AppMethodBeat.i(4092)
        super.initListener()
        rootView.findViewById<ImageView>(R.id.ivDraftClear).setOnClickListener {
            handWritingView.clear()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        rootView.findViewById<ImageView>(R.id.ivDraftClose).setOnClickListener {
            visibility = GONE
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        handWritingView.isClickable = true
        handWritingView.setGeometryPaintColor(QTConstants.PenColor.BLUE)
        // Returning true consumes the event, so the handwriting view's own touch handling is
        // skipped while geometry editing is on; when this returns false, touches reach it
        // normally.
        handWritingView.setOnTouchListener { _, _ ->
            handWritingView.isGeometryEditable
        }
        val ivAddHeight = rootView.findViewById<ImageView>(R.id.iv_add_height)
        // Each tap grows the draft by one 282dp level, converted to px. From a screen-height
        // start, five taps give screen height plus 5 × DRAFT_LEVEL_HEIGHT, and the sixth tap only
        // shows the limit toast. Nothing happens if the view has no layoutParams yet.
        ivAddHeight.onClick {
            val layoutParams = handWritingView.layoutParams
            layoutParams?.apply {
                if (addCount < MAX_ADD_COUNT) {
                    height += DRAFT_LEVEL_HEIGHT
                    addCount++
                    handWritingView.layoutParams = this
                } else {
                    ToastUtils.showShort("最多可增加${MAX_ADD_COUNT}次")
                }
            }
        }
        AppMethodBeat.o(4092)
    }

    /**
     * This re-applies the blue geometry pen and the touch rule, then hands this overlay's
     * handwriting view to paintsView and resets paintsView to its defaults.
     */
    fun update(paintsView: PaintsView) {
        AppMethodBeat.i(4096)
        handWritingView.setGeometryPaintColor(QTConstants.PenColor.BLUE)
        handWritingView.setOnTouchListener { _, _ ->
            return@setOnTouchListener handWritingView.isGeometryEditable
        }
        paintsView.setHandWritingView(handWritingView)
        paintsView.onResetDefault()
        AppMethodBeat.o(4096)
    }

    fun update(questionId: String) {
        AppMethodBeat.i(4098)
        // Strokes are cleared only when an earlier, different question id was stored; the first
        // call, with a null id, or a repeat of the same id keeps the existing draft.
        if (!TextUtils.isEmpty(draftQuestionId) && draftQuestionId != questionId) {
            handWritingView.clear()
        }
        draftQuestionId = questionId
        rootView.visibility = View.VISIBLE
        AppMethodBeat.o(4098)
    }
}
