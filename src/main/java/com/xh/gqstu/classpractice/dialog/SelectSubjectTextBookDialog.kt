/*
 * Dialog that asks for one subject and one textbook edition and hands both to a callback.
 * newInstance stores the two lists and the callback, and initView then builds a single-choice
 * SelectRecyclerView for each list. The OK button checks both selections before calling back and
 * closing.
 */
package com.xh.gqstu.classpractice.dialog

import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.xh.android.base.BaseDialogFragment
import com.xh.android.utils.ToastUtils
import com.xh.common.networkapi.response.SelectBean
import com.xh.gqstu.R

/**
 * 描述:   选择科目,教材版本弹窗
 */
class SelectSubjectTextBookDialog : BaseDialogFragment() {

    var subjectList: List<SelectBean> = ArrayList()

    var textBookList: List<SelectBean> = ArrayList()

    var onClickListener: ((SelectBean, SelectBean) -> Unit)? = null

    /**
     * Created on first access, which needs the dialog's view to exist and reads subjectList at
     * that moment, so the lists must be set before initView runs.
     */
    private val subjectSRV: SelectRecyclerView by lazy {
        SelectRecyclerView(view!!.findViewById<RecyclerView>(R.id.subjectRecyclerView), subjectList)
    }

    private val textBookSRV: SelectRecyclerView by lazy {
        SelectRecyclerView(view!!.findViewById<RecyclerView>(R.id.textBookRecyclerView), textBookList)
    }

    private val tvOk: TextView by lazy {
        view!!.findViewById<TextView>(R.id.tvOk)
    }
    private val tvCancel: TextView by lazy {
        view!!.findViewById<TextView>(R.id.tvCancel)
    }

    override fun initView() {
        super.initView()
        // Touching the lazy properties forces both lists to be built and shown when the view is
        // set up, rather than on the first OK tap.
        subjectSRV
        textBookSRV
    }

    override fun initListener() {
        super.initListener()
        tvCancel.setOnClickListener { dismissDialog() }
        tvOk.setOnClickListener {
            val subjectBean = subjectSRV.getSelect()
            // A missing choice shows a toast and leaves the dialog open; the subject is checked
            // before the textbook edition.
            if (subjectBean == null) {
                ToastUtils.showToast("请选择科目")
                return@setOnClickListener
            }
            val textBookBean = textBookSRV.getSelect()
            if (textBookBean == null) {
                ToastUtils.showToast("请选择教材版本")
                return@setOnClickListener
            }

            onClickListener?.invoke(subjectBean, textBookBean)

            dismissDialog()
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_selector_subject
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        @JvmStatic
        fun newInstance(subjectList: List<SelectBean>,
                        textBookList: List<SelectBean>,
                        onClickListener: ((SelectBean, SelectBean) -> Unit)? = null) = SelectSubjectTextBookDialog().apply {
            this.subjectList = subjectList
            this.textBookList = textBookList
            this.onClickListener = onClickListener
        }
    }
}
