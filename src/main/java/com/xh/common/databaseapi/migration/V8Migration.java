/*
 * Adds a RealCreateTime INTEGER column to both COLLECT_QUESTION and OFF_LINE_QUESTION.
 */
package com.xh.common.databaseapi.migration;

import android.database.sqlite.SQLiteDatabase;

import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xh.common.databaseapi.greendao.DBUtil;
import com.xh.gqstu.greendao.CollectQuestionDao;
import com.xh.gqstu.greendao.OffLineQuestionDao;

/**
 * @Description: 版本8 增加真实创建时间字段
 */
public class V8Migration implements Migration {
    @Override
    public void migrate(SQLiteDatabase db) {
        AppMethodBeat.i(79876);
        // No DEFAULT is set, so unlike the 0-defaulted columns in other steps, old rows hold NULL
        // here until written.
        DBUtil.checkColumnExistAndAdd(db,"COLLECT_QUESTION",CollectQuestionDao.Properties.RealCreateTime.columnName,"INTEGER");
        DBUtil.checkColumnExistAndAdd(db,"OFF_LINE_QUESTION",OffLineQuestionDao.Properties.RealCreateTime.columnName,"INTEGER");
        AppMethodBeat.o(79876);
    }
}
