/*
 * Footer for the history screen that uses its own layout and adds an explanation panel and a
 * report-error button to the tag row of the base footer. Its update replaces the base update
 * instead of calling it. It first shows the first question's explanation text when there is one,
 * then fills the tag row. Taps on the report-error text are forwarded with id 7.
 */
package com.xh.gqstu.questionview.question.bottom

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.xh.common.adapter.TagAdapter
import com.xh.common.bean.QuestionBean
import com.xh.common.databaseapi.table.bean.StudentTagBean
import com.xh.common.utils.CommonUtils
import com.xh.common.widget.FlowTagView
import com.xh.study_helper.R

class HistoryQuestionBottom(context: Context) : BaseQuestionBottom<Any>(context) {
    private lateinit var ll_explain: FrameLayout
    private lateinit var flow_tag_view: FlowTagView
    private lateinit var tv_report_error: TextView
    private var mTagAdapter: TagAdapter<StudentTagBean>? = null

    override fun layoutId(): Int {
        return com.xh.gqstu.R.layout.layout_history_question_bottom
    }

    override fun update(bean: Any) {
        update(bean as QuestionBean)
    }

    override fun initView() {
        // super.initView also runs, so the base class looks up flow_tag_view in this layout for
        // its own field; this class keeps a separate field of the same name.
        super.initView()
        tv_report_error = rootView.findViewById(R.id.tv_report_error)
        ll_explain = rootView.findViewById(R.id.ll_explain)
        flow_tag_view = rootView.findViewById(com.syrelix.R.id.flow_tag_view)

    }

    override fun initListener() {
        super.initListener()
        // Forwards id 7 to the click listener first, then records the click with the Sensors
        // Analytics auto-track helper.
        rootView.findViewById<TextView>(com.xh.gqstu.R.id.tv_report_error).setOnClickListener { v ->
            onChildViewClick(v, 7)
            SensorsDataAutoTrackHelper.trackViewOnClick(v)

        }
    }

    override fun update(questionBean: QuestionBean) {
        val qtQuestionList = questionBean.qtQuestionList

        val qtQuestion = qtQuestionList?.firstOrNull()

        val explainContent = qtQuestion?.qtQuestionEntity?.questionContent?.explainContent

        // The panel gets GONE when the question list is null or empty or the first question has no
        // explanation text. Otherwise updateExplain fills tv_explain before the panel is made
        // visible.
        rootView.findViewById<FrameLayout>(com.xh.gqstu.R.id.ll_explain).visibility = if (explainContent?.isEmpty() != false)
            View.GONE
        else {
            CommonUtils.updateExplain(context, rootView.findViewById<TextView>(com.xh.gqstu.R.id.tv_explain), explainContent)
            View.VISIBLE
        }
        val tagRelationBeans = questionBean.tagRelationBeans
        // Same tag handling as the base footer, but it uses this class's own adapter field, so the
        // base adapter is never created for this view.
        if (tagRelationBeans?.isEmpty() != false) {
            rootView.findViewById<FlowTagView>(com.xh.gqstu.R.id.flow_tag_view).visibility = View.INVISIBLE
        } else {
            rootView.findViewById<FlowTagView>(com.xh.gqstu.R.id.flow_tag_view).visibility = View.VISIBLE
            if (mTagAdapter == null) {
                mTagAdapter = TagAdapter()
            }
            rootView.findViewById<FlowTagView>(com.xh.gqstu.R.id.flow_tag_view).setAdapter(mTagAdapter)
            mTagAdapter?.clearAndAddAll(questionBean.tagRelationBeans)
        }
    }
}
