/*
 * Creates the table behind OffLineQuestionDao through greenDAO. It then adds mastery and
 * wrong-label columns to COLLECT_QUESTION.
 */
package com.xh.common.databaseapi.migration;

import android.database.sqlite.SQLiteDatabase;

import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xh.common.databaseapi.greendao.DBUtil;
import com.xh.gqstu.greendao.CollectQuestionDao;
import com.xh.gqstu.greendao.OffLineQuestionDao;

import org.greenrobot.greendao.database.StandardDatabase;

/**
 * @Description:版本3迁移
 */
public class V3Migration implements Migration {
    @Override
    public void migrate(SQLiteDatabase db) {
        AppMethodBeat.i(85980);
        // StandardDatabase wraps the raw SQLiteDatabase for greenDAO's createTable. The true flag
        // makes it CREATE TABLE IF NOT EXISTS, so a table that is already there is left alone.
        OffLineQuestionDao.createTable(new StandardDatabase(db), true);
        DBUtil.checkColumnExistAndAdd(db, "COLLECT_QUESTION", CollectQuestionDao.Properties.MasteryId.columnName, "INTEGER DEFAULT 0");
        DBUtil.checkColumnExistAndAdd(db,"COLLECT_QUESTION",CollectQuestionDao.Properties.WrongLabelList.columnName,"TEXT");
        AppMethodBeat.o(85980);
    }
}
