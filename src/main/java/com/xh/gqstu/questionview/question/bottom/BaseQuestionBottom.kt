/*
 * Footer that shows a question's tags in a flow view through a lazily created TagAdapter, and
 * hides the flow view when the question has no tags.
 */
package com.xh.gqstu.questionview.question.bottom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.syrelix.R
import com.xh.android.base.BaseDataFrameLayout
import com.xh.common.adapter.TagAdapter
import com.xh.common.bean.QuestionBean
import com.xh.common.databaseapi.table.bean.StudentTagBean
import com.xh.common.widget.FlowTagView

open class BaseQuestionBottom<T> : BaseDataFrameLayout<Any> {
    private lateinit var flow_tag_view: FlowTagView

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    private var mTagAdapter: TagAdapter<StudentTagBean>? = null
    /**
     * Any bean that is not a QuestionBean fails this cast with ClassCastException.
     */
    override fun update(bean: Any) {
        update(bean as QuestionBean)
    }

    open override fun layoutId(): Int {
        return com.xh.gqstu.R.layout.view_question_bottom_base
    }

    override fun initView() {
        super.initView()
        flow_tag_view = rootView.findViewById(R.id.flow_tag_view)
    }

    open fun update(questionBean: QuestionBean) {
        val tagRelationBeans = questionBean.tagRelationBeans
        // Null or empty tags use INVISIBLE rather than GONE, so the footer keeps the space the tag
        // row would take.
        if (tagRelationBeans?.isEmpty() != false) {
            rootView.findViewById<FlowTagView>(com.xh.gqstu.R.id.flow_tag_view).visibility = View.INVISIBLE
        } else {
            rootView.findViewById<FlowTagView>(com.xh.gqstu.R.id.flow_tag_view).visibility = View.VISIBLE
            // The adapter is created once and reused on later updates; clearAndAddAll replaces its
            // items instead of appending to them.
            if (mTagAdapter == null) {
                mTagAdapter = TagAdapter()
            }
            rootView.findViewById<FlowTagView>(com.xh.gqstu.R.id.flow_tag_view).setAdapter(mTagAdapter)
            mTagAdapter?.clearAndAddAll(questionBean.tagRelationBeans)
        }
    }
}
