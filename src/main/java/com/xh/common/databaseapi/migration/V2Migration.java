/*
 * Adds an INTEGER LayoutType column to QUESTION_CONTENT.
 */
package com.xh.common.databaseapi.migration;

import android.database.sqlite.SQLiteDatabase;

import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xh.common.databaseapi.greendao.DBUtil;
import com.xh.gqstu.greendao.QuestionContentDao;

/**
 * @Description: 版本2迁移
 */
public class V2Migration implements Migration {
    @Override
    public void migrate(SQLiteDatabase db) {
        AppMethodBeat.i(79533);
        // The column has no DEFAULT, so older rows hold NULL here and reading LayoutType on them
        // yields null rather than 0.
        DBUtil.checkColumnExistAndAdd(db,"QUESTION_CONTENT",QuestionContentDao.Properties.LayoutType.columnName,"INTEGER");
        AppMethodBeat.o(79533);
    }
}
