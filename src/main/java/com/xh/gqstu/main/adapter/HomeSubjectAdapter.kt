/*
 * Shows each SubjectCountDto as one item_home_subject row in a load-more recycler list, using a
 * single holder type whatever the viewType. For each item the holder sets the subject picture, the
 * name, the weekly and total counts, the left margin of the description block and the size of the
 * name text. A click anywhere on the row goes to onItemChildViewClick with tag 1, so the adapter's
 * item-child click handling receives it.
 */
package com.xh.gqstu.main.adapter

import android.content.Context
import android.os.Build
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.chu.adapter.BaseLoadMoreRecyclerViewAdapter
import com.chu.adapter.viewholder.BaseRecyclerViewHolder
import com.xh.common.networkapi.response.SubjectCountDto
import com.xh.gqstu.R
import com.xh.gqstu.main.view.condition.bean.SelectionsConstant
import com.xh.xhcore.common.util.DensityUtil
import kotlinx.android.synthetic.main.item_home_subject.view.*

class HomeSubjectAdapter(context: Context) : BaseLoadMoreRecyclerViewAdapter<SubjectCountDto>(context){
    override fun getViewHolder(viewType: Int): BaseRecyclerViewHolder<SubjectCountDto> {
        return HomeSubjectViewHolder(context,parent)
    }

    class HomeSubjectViewHolder(context: Context,parent: ViewGroup): BaseRecyclerViewHolder<SubjectCountDto>(context,parent){
        override fun layoutId(): Int {
            return R.layout.item_home_subject
        }

        override fun initListener() {
            super.initListener()
            itemView.setOnClickListener {
                // The listener is set once in initListener rather than in update, and tag 1 marks
                // a whole-row click.
                onItemChildViewClick(it,1)
            }
        }

        override fun update(data: SubjectCountDto?) {
            itemView.apply {
                // When data or subjectId is null, 0 is passed to getPicBySubjectId.
                iv_subject.setImageResource(SelectionsConstant.getPicBySubjectId(data?.subjectId ?: 0))
                subjectNameText.text = data?.subjectName
                // Clamps the weekly count to zero or more: -3 shows "0", 7 shows "7", and null
                // data shows "0".
                wrongCountText.text = (data?.thisWeekQuestionCount ?: 0).run {
                    if ((data?.thisWeekQuestionCount ?: 0) < 0){
                        0
                    }else{
                        data?.thisWeekQuestionCount ?: 0
                    }
                }.toString()
                //总错题数
                tv_total_question_count.text = "${(data?.totalQuestionCount ?: 0).run {
                    if ((data?.totalQuestionCount ?: 0) < 0){
                        0
                    }else{
                        data?.totalQuestionCount ?: 0
                    }
                }}题"

                // narrower left margin on P200 firmware builds
                (ll_subject_desc.layoutParams as RelativeLayout.LayoutParams).leftMargin = if(Build.VERSION.INCREMENTAL.contains("P200")){
                    DensityUtil.dp2px(12f)
                }else{
                    DensityUtil.dp2px(24f)
                }
                // Counts characters in the name, giving 0 when data or the name is null.
                val totalLength = data?.subjectName?.length ?: 0
                // Names longer than five characters shrink one step per character: 6 characters
                // give 22f, 8 give 20f; shorter or missing names get 32f.
                if (totalLength > 5){
                    subjectNameText.setTextSize(28f - totalLength)
                }else{
                    subjectNameText.setTextSize(32f)
                }
            }
        }
    }
}
