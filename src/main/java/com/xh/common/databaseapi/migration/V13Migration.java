/*
 * Adds the AppealStatus column to OFF_LINE_QUESTION as an INTEGER whose default is -1.
 */
package com.xh.common.databaseapi.migration;

import android.database.sqlite.SQLiteDatabase;

import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xh.common.databaseapi.greendao.DBUtil;
import com.xh.gqstu.greendao.OffLineQuestionDao;

/**
 * @Description: 版本13 申诉状态
 */
public class V13Migration implements Migration {
    @Override
    public void migrate(SQLiteDatabase db) {
        AppMethodBeat.i(59594);
        // Rows stored before the column existed get -1 here, not 0 or NULL.
        DBUtil.checkColumnExistAndAdd(db,"OFF_LINE_QUESTION",OffLineQuestionDao.Properties.AppealStatus.columnName,"INTEGER DEFAULT -1");
        AppMethodBeat.o(59594);
    }
}
