/*
 * Supplies a pager with one detail fragment per question in an optional list, and maps page
 * positions and question ids in both directions.
 */
package com.xh.gqstu.questiondetail.adapter

import android.text.TextUtils

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.xh.gqstu.collectedquestions.model.bean.QuestionDetailData
import com.xh.gqstu.questiondetail.ui.impl.DetailFragment

import java.util.ArrayList

class QuestionPagerAdapter(fm: FragmentManager, val dataList: ArrayList<QuestionDetailData>?) :
        FragmentStatePagerAdapter(fm) {
    override fun getItem(position: Int): Fragment {
        return DetailFragment.newInstance(dataList?.get(position))
    }

    override fun getCount(): Int {
        // A null list counts as zero pages.
        return dataList?.size ?: 0
    }

    /**
     * Scans the list in order and returns the first matching index. Returns -1 when there is no
     * match or the list is null or empty. TextUtils.equals treats two nulls as equal.
     */
    fun getPositionByTopicId(topicId: String?): Int {
        if (dataList != null && dataList.size > 0) {
            val length = dataList.size
            for (i in 0 until length) {
                if (TextUtils.equals(topicId, dataList[i].questionId)) {
                    return i
                }
            }
        }
        return -1
    }

    /**
     * A negative or too-large position, or a null list, gives an empty string instead of throwing.
     */
    fun getTopicIdByPosition(position: Int): String {
        return if (position < 0 || dataList == null || position >= dataList.size) {
            ""
        } else dataList[position].questionId
    }


}
