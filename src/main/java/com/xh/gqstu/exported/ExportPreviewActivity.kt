/*
 * Shows a preview of questions chosen for export and then sends the export request. The export
 * settings come in through the intent, and the question objects come from the shared companion
 * list. initView turns these into adapter rows according to the format code and puts a title row
 * first. Each of the two buttons sets an export way on the same bean and calls requestExport. A
 * successful response opens the mail dialog for the returned export id, and a successful send
 * closes this screen.
 */
package com.xh.gqstu.exported

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.xh.android.base.BaseActivity
import com.xh.android.base.BaseView
import com.xh.android.base.DefaultPresenter
import com.xh.android.bean.RequestFailBean
import com.xh.android.utils.Utils
import com.xh.common.mmkv.MmkvUtils
import com.xh.common.networkapi.ExportApiImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.request.ExportInfo
import com.xh.common.networkapi.request.ExportInfoBean
import com.xh.common.networkapi.response.ExportResponse
import com.xh.gqstu.R
import com.xh.gqstu.exported.adapter.ExportedAdapter
import com.xh.gqstu.exported.bean.QuesBean
import com.xh.gqstu.exported.bean.TitleBean
import com.xh.gqstu.exported.dialog.SendMailDialogFragment
import com.xh.questiontype.bean.QTQuestion
import kotlinx.android.synthetic.main.activity_export_preview.*

class ExportPreviewActivity : BaseActivity() {
/**
 * 导出预览
 */


companion object {
    /**
     * Shared across instances and read by setQuestionList; if it is empty, formats "1" and "2"
     * show only the title row.
     */
    var qtQuestionList: MutableList<QTQuestion> = ArrayList()
}
private var exportInfoBean: ExportInfoBean? = null

val exportedAdapter: ExportedAdapter by lazy { ExportedAdapter() }

override fun initPresenter(): DefaultPresenter<BaseView> {
    return DefaultPresenter()
}

override fun initView() {
    super.initView()
    setTitle("导出预览")
    // Stays null when the extra is missing, which makes the format check fall to null and turns
    // requestExport into a no-op.
    exportInfoBean = intent.getSerializableExtra("bean") as ExportInfoBean?

    recyclerView.adapter = exportedAdapter

    // Format "1" builds questions without answers, "2" builds them with answers, and "4" builds
    // image rows; any other code builds no list.
    val list = when (exportInfoBean?.exportFormat) {
        "1" -> setQuestionList(false)
        "2" -> setQuestionList(true)
        "4" -> {
            // Each export entry becomes an image-only row that uses the first URL in its list.
            exportInfoBean?.exportInfoList?.map<ExportInfo, MultiItemEntity> {
                QuesBean().apply {
                    imgUrl = it.imgUrlList?.get(0)
                }
            }?.toMutableList()
        }
        else -> null
    }

    // Putting the title at index 0 makes it the first row; with a null list the adapter is never
    // filled.
    list?.let {
        val bean = TitleBean()
        bean.subject = exportInfoBean?.subjectName
        it.add(0, bean)
        exportedAdapter.setList(it)
    }
}

/**
 * 设置作答或无作答的题目列表
 * @param showAnswer Boolean
 */
private fun setQuestionList(showAnswer: Boolean): MutableList<MultiItemEntity>? {
    // Questions and sources are matched by position, so the third question takes questionSource
    // from the third entry of exportInfoList.
    return qtQuestionList?.mapIndexed { index, question ->
        val quesBean = QuesBean()

        question?.let {
            it.isShowAnswer = showAnswer
            quesBean.source = exportInfoBean?.exportInfoList?.get(index)?.questionSource
            quesBean.ques = it
        }
        quesBean
    }?.toMutableList() as MutableList<MultiItemEntity>?
}

override fun initListener() {
    super.initListener()

    exportWordText.setOnClickListener {
        // The way is written onto the shared bean before the request, so the request sends
        // whichever button was pressed last.
        exportInfoBean?.exportWay = 1
        requestExport()
    }
    exportPdfText.setOnClickListener {
        exportInfoBean?.exportWay = 2
        requestExport()
    }
}

/**
 * 发送导出请求
 */
private fun requestExport() {
    if (exportInfoBean == null)
        return

    showProgress()
    // The progress indicator is hidden on both success and error.
    ExportApiImpl.instance.doExport(exportInfoBean!!, object : AbstractOnApiListener<ExportResponse>() {
        override fun onSuccess(data: ExportResponse) {
            hideProgress()
            showMailDialog(data.exportId)
        }

        override fun onError(bean: RequestFailBean) {
            hideProgress()
            httpFailed(bean)
        }
    })
}

/**
 * 展示邮件发送弹出框
 * @param exportId String
 */
private fun showMailDialog(exportId: String?) {
    // A null export id shows no dialog.
    exportId?.let {
        val sendMailDialogFragment = SendMailDialogFragment().apply {
            setOnSendSuccessListener(object : SendMailDialogFragment.OnSendSuccessListener {
                override fun onSendSuccess() {
                    runCatching {
                        // The send callback may arrive after the activity is gone, so it only
                        // finishes when the activity is still alive.
                        if (!Utils.isActivityDestroyed(this@ExportPreviewActivity)) {
                            this@ExportPreviewActivity.finish()
                        }
                    }
                }
            })
            // The dialog is prefilled with the first stored address, or null when none is stored.
            setLastMail(if (MmkvUtils.getSendMailList().size > 0) MmkvUtils.getSendMailList().first else null)
            setExportId(it)
        }
        sendMailDialogFragment.show(supportFragmentManager)
    }
}

override fun getLayoutResId() = R.layout.activity_export_preview
}
