/*
 * Adds a last-repeat-learn time column to both OFF_LINE_QUESTION and COLLECT_QUESTION, so both
 * question tables carry the same field. The column is an INTEGER defaulting to 0.
 */
package com.xh.common.databaseapi.migration;

import android.database.sqlite.SQLiteDatabase;

import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xh.common.databaseapi.greendao.DBUtil;
import com.xh.gqstu.greendao.CollectQuestionDao;
import com.xh.gqstu.greendao.OffLineQuestionDao;

/**
 * @Description: 版本12 错题最后一次巩固时间
 */
public class V12Migration implements Migration {

    @Override
    public void migrate(SQLiteDatabase db) {
        AppMethodBeat.i(73360);
        // With DEFAULT 0, rows added before this step read 0 here rather than NULL.
        DBUtil.checkColumnExistAndAdd(db,"OFF_LINE_QUESTION",OffLineQuestionDao.Properties.LastRepeatLearnTime.columnName,"INTEGER DEFAULT 0");
        DBUtil.checkColumnExistAndAdd(db,"COLLECT_QUESTION",CollectQuestionDao.Properties.LastRepeatLearnTime.columnName,"INTEGER DEFAULT 0");
        AppMethodBeat.o(73360);
    }
}
