/*
 * Adds a TEXT TagList column to OFF_LINE_QUESTION.
 */
package com.xh.common.databaseapi.migration;

import android.database.sqlite.SQLiteDatabase;

import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xh.common.databaseapi.greendao.DBUtil;
import com.xh.gqstu.greendao.OffLineQuestionDao;

/**
 * @Description: 版本14 错题标签
 */
public class V14Migration implements Migration {
    @Override
    public void migrate(SQLiteDatabase db) {
        AppMethodBeat.i(55335);
        // No DEFAULT is given, so rows already stored read NULL for the tag list.
        DBUtil.checkColumnExistAndAdd(db,"OFF_LINE_QUESTION",OffLineQuestionDao.Properties.TagList.columnName,"TEXT");
        AppMethodBeat.o(55335);
    }
}
