/*
 * Static access to a local table of questions kept for offline use. It offers single and batch
 * upserts and lookup by question id. It also lists a subject's entries whose repeat-learn time is
 * still in the future, and gives the newest update time. Deletes take either a given list or every
 * question of a subject tagged with one category id. Every multi-row write uses greenDAO's InTx
 * methods, so each batch runs as one transaction.
 */
package com.xh.common.databaseapi.helper;

import android.text.TextUtils;

import com.xh.android.utils.Utils;
import com.xh.common.databaseapi.greendao.DBUtil;
import com.xh.common.databaseapi.table.OffLineQuestion;
import com.xh.gqstu.greendao.OffLineQuestionDao;

import java.util.List;

public class OffLineQuestionHelper {

    private OffLineQuestionHelper() {

    }

    /**
     * 插入或更新db表数据
     */
    public static void insertOrUpdate(OffLineQuestion question) {
        // Replaces any stored row that has the same key.
        DBUtil.getOffLineQuestionTable().insertOrReplace(question);
    }

    /**
     * 插入或更新db表数据
     */
    public static void insertOrUpdateList(List<OffLineQuestion> offLineQuestions) {
        DBUtil.getOffLineQuestionTable().insertOrReplaceInTx(offLineQuestions);
    }

    /**
     * 获取 单个信息
     */
    public static OffLineQuestion getOffLineQuestion(String questionId) {
        // Returns the first row with this question id, or null when there is none.
        List<OffLineQuestion> offLineQuestionList = DBUtil.getOffLineQuestionTable().queryBuilder().where(OffLineQuestionDao.Properties.QuestionId.eq(questionId)).list();
        if (!Utils.isListEmpty(offLineQuestionList)) {
            return offLineQuestionList.get(0);
        } else {
            return null;
        }
    }

    /**
     * 根据筛选条件
     */
    public static List<OffLineQuestion> getAllOffLineQuestions(int subjectId) {
        // Keeps the subject's questions whose LastRepeatLearnTime, compared as epoch milliseconds,
        // is after now. They are sorted newest RealCreateTime first, and CreateTime breaks ties.
        List<OffLineQuestion> offLineQuestionList = DBUtil.getOffLineQuestionTable().queryBuilder().where(OffLineQuestionDao.Properties.SubjectId.eq(subjectId))
                .where(OffLineQuestionDao.Properties.LastRepeatLearnTime.gt(System.currentTimeMillis()))
                .orderDesc(OffLineQuestionDao.Properties.RealCreateTime)
                .orderDesc(OffLineQuestionDao.Properties.CreateTime).list();
        // Returns null rather than an empty list when nothing matches.
        if (!Utils.isListEmpty(offLineQuestionList)) {
            return offLineQuestionList;
        } else {
            return null;
        }
    }

    /**
     * 获取  离线最大修改时间
     */
    public static long getMaxUpdateTime() {
        // Sorting by UpdateTime descending and taking one row yields the largest value; an empty
        // table gives 0.
        OffLineQuestion offLineQuestion = DBUtil.getOffLineQuestionTable().queryBuilder().orderDesc(OffLineQuestionDao.Properties.UpdateTime).limit(1).unique();
        long maxTime = offLineQuestion == null ? 0 : offLineQuestion.getUpdateTime();
        return maxTime;
    }

    /**
     * 删除过期题目
     */
    public static void deleteOffQuestionList(List<OffLineQuestion> offLineQuestionList) {
        DBUtil.getOffLineQuestionTable().deleteInTx(offLineQuestionList);
    }

    /**
     * 删除收藏科目或 删除过期知识点题目
     */
    public static void deleteOffQuestion(int subjectId, String categoryId) {
        // An empty categoryId deletes nothing.
        if (!TextUtils.isEmpty(categoryId)) {
            // The list is stored as JSON, so the quoted id matches that element only.
            List<OffLineQuestion> offLineQuestionList = DBUtil.getOffLineQuestionTable().queryBuilder().where(OffLineQuestionDao.Properties.CategoryIdList.like("%\"" + categoryId + "\"%")
                    , OffLineQuestionDao.Properties.SubjectId.eq(subjectId)).build().list();
            // Nothing matched, so no delete call is made.
            if (Utils.isListEmpty(offLineQuestionList)) {
                return;
            }
            DBUtil.getOffLineQuestionTable().deleteInTx(offLineQuestionList);
        }
    }
}
