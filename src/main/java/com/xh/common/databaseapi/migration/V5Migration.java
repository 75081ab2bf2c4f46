/*
 * Adds ExamineStatus, ExamineFailReason and Violation columns to OFF_LINE_QUESTION and a
 * SincerityDegree column to USER_INFO_BEAN. This one step touches two tables.
 */
package com.xh.common.databaseapi.migration;

import android.database.sqlite.SQLiteDatabase;

import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xh.common.databaseapi.greendao.DBUtil;
import com.xh.gqstu.greendao.OffLineQuestionDao;
import com.xh.gqstu.greendao.UserInfoBeanDao;

/**
 * @Description: 版本5
 */
public class V5Migration implements Migration {
    @Override
    public void migrate(SQLiteDatabase db) {
        AppMethodBeat.i(45623);
        // ExamineStatus defaults to 1, not 0, so earlier rows take 1 once the column exists.
        DBUtil.checkColumnExistAndAdd(db, "OFF_LINE_QUESTION", OffLineQuestionDao.Properties.ExamineStatus.columnName, "INTEGER DEFAULT 1");
        // The fail reason is TEXT with no default, so it stays NULL on old rows. Violation and
        // SincerityDegree default to 0.
        DBUtil.checkColumnExistAndAdd(db, "OFF_LINE_QUESTION", OffLineQuestionDao.Properties.ExamineFailReason.columnName, "TEXT");
        DBUtil.checkColumnExistAndAdd(db, "OFF_LINE_QUESTION", OffLineQuestionDao.Properties.Violation.columnName, "INTEGER DEFAULT 0");
        DBUtil.checkColumnExistAndAdd(db, "USER_INFO_BEAN", UserInfoBeanDao.Properties.SincerityDegree.columnName, "INTEGER DEFAULT 0");
        AppMethodBeat.o(45623);
    }
}
