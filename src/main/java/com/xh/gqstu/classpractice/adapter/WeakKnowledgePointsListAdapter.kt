/*
 * Shows one row per NodeAnalyzeInfo in a load-more list. Each row holds the node name, the
 * student's scoring rate, the class average rate and the question text, each written into a
 * FontAdjustTextView from item_rcv_class_practice_wkp.
 */
package com.xh.gqstu.classpractice.adapter

import android.content.Context
import android.view.ViewGroup

import com.chu.adapter.BaseLoadMoreRecyclerViewAdapter
import com.chu.adapter.viewholder.BaseRecyclerViewHolder
import com.xh.android.view.FontAdjustTextView
import com.xh.common.networkapi.response.NodeAnalyzeInfo
import com.xh.gqstu.R

class WeakKnowledgePointsListAdapter(context: Context) : BaseLoadMoreRecyclerViewAdapter<NodeAnalyzeInfo>(context) {


    override fun getViewHolder(viewType: Int): BaseRecyclerViewHolder<NodeAnalyzeInfo> {
        // Every view type gets a TrainHolder. parent is not a parameter of this method and is read
        // from the base adapter.
        return TrainHolder(context, parent)
    }

    class TrainHolder(context: Context, parent: ViewGroup?) : BaseRecyclerViewHolder<NodeAnalyzeInfo>(context, parent) {
        override fun layoutId(): Int {
            return R.layout.item_rcv_class_practice_wkp
        }

        /**
         * Null fields become empty text rather than the word null. Rates get a percent sign only
         * when they are non-empty, so a stuScoringRate of "85" shows as "85%", while null or ""
         * shows nothing. The views are looked up again on every bind.
         */
        override fun update(data: NodeAnalyzeInfo) {
            itemView.apply {
                findViewById<FontAdjustTextView>(R.id.tv_name).text = data.nodeName ?: ""
                findViewById<FontAdjustTextView>(R.id.tv_scoring_rate).text = if (data.stuScoringRate.isNullOrEmpty()) "" else "${data.stuScoringRate}%"
                findViewById<FontAdjustTextView>(R.id.tv_class_scoring_rate).text = if (data.classAvgScoringRate.isNullOrEmpty()) "" else "${data.classAvgScoringRate}%"
                findViewById<FontAdjustTextView>(R.id.tv_question_num).text = (data.qnsShow ?: "")
            }
        }
    }
}
