/*
 * Shows a saved export again using its export id. The id from the intent is passed to the view
 * model's detail request, and the observer builds the rows once previewResult emits. Rows are
 * built the same way as in the live preview, but the format code is an integer here. The title row
 * takes its file name and creation time from the response instead of a subject.
 */
package com.xh.gqstu.exported

import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.xh.common.base.BaseVmActivity
import com.xh.gqstu.R
import com.xh.gqstu.exported.adapter.ExportedDetailAdapter
import com.xh.gqstu.exported.bean.ExportDetailResBean
import com.xh.gqstu.exported.bean.ExportInfo
import com.xh.gqstu.exported.bean.QuesBean
import com.xh.gqstu.exported.bean.TitleBean
import com.xh.gqstu.exported.viewmodel.ExportRecordReviewViewModel

class ExportRecordPreviewActivity: BaseVmActivity<ExportRecordReviewViewModel>() {

    val recyclerView: RecyclerView by lazy { findViewById(com.syrelix.R.id.recyclerView) }

    val exportedAdapter: ExportedDetailAdapter by lazy { ExportedDetailAdapter() }


    override fun initView() {
        super.initView()
        setTitle("导出预览")

        // The id goes straight to the view model, and the observer below fills the adapter when
        // the detail arrives.
        val exportId: String = intent.getStringExtra("exportId")
        mViewModel.getPreviewDetail(exportId)
        recyclerView.adapter = exportedAdapter

        mViewModel.previewResult.observe(this, androidx.lifecycle.Observer {
            // A null result or an unrecognised format gives a null list, so the adapter is not
            // updated.
            val list = when (it?.exportFormat) {
                1 -> setQuestionList(it, false)
                2 -> setQuestionList(it, true)
                4 -> {
                    it.exportInfoList.map<ExportInfo, MultiItemEntity> { exportInfo ->
                        QuesBean().apply {
                            // Takes the first image URL of each entry as the row image.
                            imgUrl = exportInfo.imgUrlList[0]
                        }
                    }.toMutableList()
                }
                else -> null
            }
            list?.let {list->
                val bean = TitleBean()
                // Inside this block, it refers to the detail response and list refers to the rows,
                // so the title takes its values from the response.
                bean.subject = it?.fileName
                bean.createTime = it?.createTime
                list.add(0, bean)
                exportedAdapter.setList(list)
            }
        })
    }
    /**
     * 设置作答或无作答的题目列表
     * @param showAnswer Boolean
     */
    private fun setQuestionList(
        exportInfoBean: ExportDetailResBean,
        showAnswer: Boolean
    ): MutableList<MultiItemEntity>? {
        // Each source is looked up at the question's own index in exportInfoList, so both lists
        // must keep the same order.
        return exportInfoBean.qtQuestionList?.mapIndexed { index, question ->
            val quesBean = QuesBean()

            question?.let {
                it.isShowAnswer = showAnswer
                quesBean.source = exportInfoBean?.exportInfoList?.get(index)?.questionSource

                quesBean.ques = it
                // Every question shown in this screen gets sceneType 6, which is set here after
                // its answer flag and source.
                it.sceneType = 6
            }
            quesBean
        }?.toMutableList() as MutableList<MultiItemEntity>?
    }

    override fun getLayoutResId() = R.layout.activity_export_record_preview

}
