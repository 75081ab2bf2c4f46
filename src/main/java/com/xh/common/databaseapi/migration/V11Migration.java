/*
 * Adds two TEXT columns to OFF_LINE_QUESTION, one for the offline answer and one for the question
 * experience. It also adds a question experience column to COLLECT_QUESTION, naming each column
 * through its generated DAO property.
 */
package com.xh.common.databaseapi.migration;

import android.database.sqlite.SQLiteDatabase;

import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xh.common.databaseapi.greendao.DBUtil;
import com.xh.gqstu.greendao.CollectQuestionDao;
import com.xh.gqstu.greendao.OffLineQuestionDao;

/**
 * @Description: 版本11 错题答案与心得
 */
public class V11Migration implements Migration {
    @Override
    public void migrate(SQLiteDatabase db) {
        AppMethodBeat.i(63383);
        // These columns are TEXT with no DEFAULT, so rows stored before this step read NULL in
        // them.
        DBUtil.checkColumnExistAndAdd(db,"OFF_LINE_QUESTION",OffLineQuestionDao.Properties.OfflineQuestionAnswer.columnName,"TEXT");
        DBUtil.checkColumnExistAndAdd(db,"OFF_LINE_QUESTION",OffLineQuestionDao.Properties.QuestionExperience.columnName,"TEXT");
        DBUtil.checkColumnExistAndAdd(db,"COLLECT_QUESTION",CollectQuestionDao.Properties.QuestionExperience.columnName,"TEXT");
        AppMethodBeat.o(63383);
    }
}
