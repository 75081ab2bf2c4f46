/*
 * Static helpers that read and write locally stored CollectQuestion records through
 * CollectionQuestionHelper.
 */
package com.xh.gqstu.questiondetail.utils;

import android.text.TextUtils;

import com.xh.common.databaseapi.helper.CollectionQuestionHelper;
import com.xh.common.databaseapi.table.CollectQuestion;
import com.xh.xhcore.common.http.strategy.LogUtils;

/**
 * @function 错题详情公共的数据库方法
 */
public class DetailDbUtils {

    /**
     * A null or empty questionId returns null without a query. A subjectId of 0 is logged and
     * treated as unknown, so the lookup uses the overload that takes only the question id.
     */
    public static CollectQuestion getQuestionById(int subjectId, String questionId){
        if(TextUtils.isEmpty(questionId)) return null;
        if(subjectId==0){
            LogUtils.d("Detail","查询数据时subjectId is 0");
           return CollectionQuestionHelper.getCollectQuestion(questionId);
        }else{
            return CollectionQuestionHelper.getCollectQuestion(subjectId,questionId);
        }
    }

    public static void updateLocalCollection(CollectQuestion questionEntity) {
        // A null entity is ignored; otherwise the record is inserted or replaced.
        if (questionEntity != null) CollectionQuestionHelper.insertOrUpdate(questionEntity);
    }
}
