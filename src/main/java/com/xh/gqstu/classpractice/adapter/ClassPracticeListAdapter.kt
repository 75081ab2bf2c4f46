/*
 * Binds a load-more list of Train records, with each TrainHolder row showing name, subject,
 * source, a coloured type tag, date and score. Rows alternate between white and a light tint by
 * adapter position. A type of 1 selects the exam colours, and any other value selects the other
 * colours. Tapping a row is forwarded through onItemChildViewClick.
 */
package com.xh.gqstu.classpractice.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import com.chu.adapter.BaseLoadMoreRecyclerViewAdapter
import com.chu.adapter.viewholder.BaseRecyclerViewHolder
import com.xh.android.view.FontAdjustTextView
import com.xh.common.ext.shakeClickNoMsg
import com.xh.common.networkapi.response.Train
import com.xh.gqstu.R

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ClassPracticeListAdapter(context: Context) : BaseLoadMoreRecyclerViewAdapter<Train>(
    context
) {
    override fun getViewHolder(viewType: Int): BaseRecyclerViewHolder<Train> {
        // Every viewType gets the same TrainHolder; parent comes from the base adapter.
        return TrainHolder(
            context,
            parent
        )
    }

    class TrainHolder(context: Context, parent: ViewGroup?) :
        BaseRecyclerViewHolder<Train>(
            context,
            parent
        ) {

        /**
         * Two-digit year, month and day in the device's default locale and time zone. Each holder
         * keeps its own instance.
         */
        val examTimeFormat = SimpleDateFormat(
            "yy-MM-dd",
            Locale.getDefault()
        )

        /**
         * 格式考试时间
         */
        @SuppressLint("SimpleDateFormat")
        private fun formatExamTime(time: Long?): String {
            // The value is read as epoch milliseconds; a null time shows an empty string.
            return time?.let {
                examTimeFormat.format(Date(it))
            } ?: ""
        }

        /**
         * 格式分数
         */
        private fun formatExamScore(score: Double?): String {
            return score?.let {
                // One decimal place followed by the 分 suffix, so 92.0 gives "92.0分" and a null
                // score gives "/". The decimal separator follows the default locale.
                String.format("%.1f分",it)
            } ?: "/"
        }

        override fun layoutId(): Int {
            return R.layout.item_rcv_class_practice
        }

        override fun initListener() {
            super.initListener()
            itemView.shakeClickNoMsg {
                // The whole row is the click target, forwarded as a child-view click with -1 as
                // the second argument.
                onItemChildViewClick(it, -1)
            }
        }

        @SuppressLint("SetTextI18n")
        override fun update(data: Train) {
            itemView.apply {
               // Even positions are white and odd positions are tinted, so rows 0, 1, 2 read
               // white, tint, white.
               setBackgroundResource(
                  if (adapterPosition % 2 == 0) R.color.color_white else R.color.color_FFF4F8FF
               )

                val examName = findViewById<FontAdjustTextView>(R.id.tv_name)
                // Null text fields are shown as empty rather than as the word null.
                examName.text = data.examName ?: ""

                val subjectName = findViewById<FontAdjustTextView>(R.id.tv_subject_name)
                subjectName.text = data.subjectName ?: ""

                val source = findViewById<FontAdjustTextView>(R.id.tv_source)
                source.text = data.sourceName ?: ""

                val type = findViewById<FontAdjustTextView>(R.id.tv_type)
                type.text = data.typeName ?:""

                // Both the colour and the background are set on each branch, so a recycled row
                // never keeps the previous item's tag style.
                if (data.type == 1) {
                    type.setTextColor(ContextCompat.getColor(
                        type.context,
                        R.color.color_class_practice_type_exam
                    ))
                    type.setBackgroundResource(R.drawable.bg_class_practice_type_exam)
                } else {
                    type.setTextColor(ContextCompat.getColor(
                        type.context,
                        R.color.color_class_practice_type_other
                    ))
                    type.setBackgroundResource(R.drawable.bg_class_practice_type_other)
                }

                val time = findViewById<FontAdjustTextView>(R.id.tv_time)
                time.text = formatExamTime(data.examTime)

                val score = findViewById<FontAdjustTextView>(R.id.tv_score)
                score.text = formatExamScore(data.score)
            }

        }
    }

}
