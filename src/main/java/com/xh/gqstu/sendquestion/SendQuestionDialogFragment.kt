/*
 * Shows a question handed over through an in-memory cache and lets the user send a snapshot of it.
 * newInstance stores the bean in CacheHelper and passes only the generated key in the arguments.
 * The fragment reads the key and then the bean lazily, and removes the cache entry in onDestroy.
 * SendQuestionHelper, built around the bean and showStrokeCallback, decides what is rendered: a
 * picture loaded into ivImg, or a heading text and a QTQuestion drawn into qtQuestion.
 */
package com.xh.gqstu.sendquestion

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import com.bumptech.glide.Glide
import com.xh.android.base.BaseDialogFragment
import com.xh.common.util.CacheHelper
import com.xh.common.util.ToastUtils
import com.xh.gqstu.R
import com.xh.questiontype.QTQuestionView
import com.xh.questiontype.bean.QTQuestion
import com.xh.view.ToastUtil
import com.xh.xhcore.common.adaptation.TextViewAdaptationUtil
import com.xh.xhcore.common.util.DensityUtil

/**
 * 发送弹窗
 */
class SendQuestionDialogFragment : BaseDialogFragment() {

    companion object {
        val KEY_BEAN = "KEY_BEAN"

        /**
         * Only a long key goes into the Bundle, so the bean itself is never put into the
         * arguments; it stays in the memory cache until this fragment's onDestroy removes it.
         */
        fun newInstance(bean: Any): SendQuestionDialogFragment {
            val fragment = SendQuestionDialogFragment()
            val key = CacheHelper.getInstance().generateKey()
            CacheHelper.getInstance().addDataToMemory(key, bean)
            val arguments = Bundle()
            arguments.putLong(KEY_BEAN, key)
            fragment.arguments = arguments
            return fragment
        }
    }

    //获取传过来的key
    val keyBean: Long by lazy {
        // When there are no arguments, the key falls back to 0L.
        val value = arguments?.getLong(KEY_BEAN) ?: 0L
        value
    }

    //获取传过来的bean
    val bean: Any? by lazy {
        val value = CacheHelper.getInstance().getDataFromMemCache(keyBean)
        value
    }

    val scrollView: NestedScrollView by lazy {
        val value = rootView.findViewById<NestedScrollView>(R.id.scrollView)
        value
    }

    //题型名称
    val tvQuestionType: TextView by lazy {
        val value = rootView.findViewById<TextView>(com.xh.study_helper.R.id.tv_question_type)
        value
    }

    val qtQuestion: QTQuestionView by lazy {
        val value = rootView.findViewById<QTQuestionView>(com.xh.study_helper.R.id.qt_question)
        value
    }

    val tvSend: TextView by lazy {
        val value = rootView.findViewById<TextView>(R.id.tv_send)
        value
    }

    val tvCancel: TextView by lazy {
        val value = rootView.findViewById<TextView>(com.syrelix.R.id.tv_cancel)
        value
    }

    /**
     * The helper is lazy, so it is built on first use in initData. By then showStrokeCallback,
     * declared further down, has already been initialized by the constructor.
     */
    val helper by lazy {
        val value = SendQuestionHelper(bean, showStrokeCallback)
        value
    }

    /**
     * 显示空间提示
     */
    val llStrokesShow: LinearLayout by lazy {
        val value = rootView.findViewById<LinearLayout>(R.id.ll_send_strokes)
        value
    }

    /**
     * 空间提示check
     */
    val cbShowStrokes: CheckBox by lazy {
        val value = rootView.findViewById<CheckBox>(R.id.cb_send_strokes)
        value
    }

    val ivImg: ImageView by lazy {
        val value = rootView.findViewById<ImageView>(R.id.iv_img)
        value
    }


    override fun onDestroy() {
        super.onDestroy()
        // If keyBean was never read before, it is resolved from the arguments here, so the same
        // key is removed.
        CacheHelper.getInstance().removeDataFromMemory(keyBean)
    }

    override fun initData() {
        super.initData()
        // showStrokesView runs first, so it is the first code to touch helper and triggers its
        // creation.
        showStrokesView()
        bindData()
    }

    private fun showStrokesView() {
        if (helper.checkShowStrokesBtn()) {
            llStrokesShow.visibility = LinearLayout.VISIBLE
            // The listener is attached only when the helper allows the stroke option; each toggle
            // stores the flag on the helper and asks it to redraw.
            cbShowStrokes.setOnCheckedChangeListener { _, isChecked ->
                helper.isShowStrokes = isChecked
                helper.showStrokes(isChecked)
            }
        } else {
            // INVISIBLE hides the row but still keeps its layout space.
            llStrokesShow.visibility = View.INVISIBLE
        }
    }

    override fun initListener() {
        super.initListener()
        tvCancel.setOnClickListener { dismiss() }
        tvSend.setOnClickListener {
            if (helper.checkInstallResponse(requireContext())) {
                // The helper snapshots the scroll view and passes the image path and its width and
                // height on to sendQuestionToResponse.
                helper.viewSnapshot(scrollView) { path: String, width: Int, height: Int ->
                    helper.sendQuestionToResponse(context, path, width, height)
                }
            } else {
                ToastUtils.showShort("未安装响应，请安装后重试")
            }
        }
    }

    private fun bindData() {
        helper.setQuestion { isPicture: Boolean, picUrl: String?, wordTypeText: String? ->
            if (isPicture) {
                // The cast to Context fails if the fragment is not attached.
                Glide.with(context as Context)
                    .load(picUrl)
                    .into(ivImg)
            } else {
                setQuestionHead(wordTypeText ?: "")
            }
        }
    }

    //设置头部题型
    private fun setQuestionHead(title: String) {
        tvQuestionType.text = title
    }

    //绑定题目
    private fun bindQtQuestion(questionBean: QTQuestion, questionView: QTQuestionView) {
        // One branch passes 22 directly, while the other converts 19sp to pixels through
        // DensityUtil.
        questionBean.setTextSize(if (TextViewAdaptationUtil.isNoteCreatedNewVersion()) 22 else DensityUtil.sp2px(19f))
        try {
            questionView.setQuestion(questionBean)
        } catch (e: Exception) {
            // A rendering failure is logged and shown as a long toast with the exception message
            // instead of propagating.
            e.printStackTrace()
            ToastUtil.showLong(questionView.context, e.message)
        }
    }

    //题目空间
    val showStrokeCallback: (question: QTQuestion) -> Unit = { bindQtQuestion(it, qtQuestion) }

    override fun getLayoutId(): Int = R.layout.dialog_send_question

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
