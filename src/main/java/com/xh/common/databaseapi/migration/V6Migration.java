/*
 * Creates the table behind AllRelationBeanDao, then gives both question tables, COLLECT_QUESTION
 * and OFF_LINE_QUESTION, the same five columns. Grade and textbook version are INTEGER defaulting
 * to 0, while book id, catalog name and catalog id are TEXT. The two blocks mirror each other, so
 * each column added to one table has its twin in the other.
 */
package com.xh.common.databaseapi.migration;

import android.database.sqlite.SQLiteDatabase;

import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xh.common.databaseapi.greendao.DBUtil;
import com.xh.gqstu.greendao.AllRelationBeanDao;
import com.xh.gqstu.greendao.CollectQuestionDao;
import com.xh.gqstu.greendao.OffLineQuestionDao;

import org.greenrobot.greendao.database.StandardDatabase;

/**
 * @Description: 版本6 关系表与年级、教材、目录字段
 */
public class V6Migration implements Migration {
    @Override
    public void migrate(SQLiteDatabase db) {
        AppMethodBeat.i(58653);
        // The true flag makes greenDAO use IF NOT EXISTS, so running this step on a database that
        // already has the table does not fail on the create.
        AllRelationBeanDao.createTable(new StandardDatabase(db),true);
        // Grade and TextBookVersion default to 0, so old rows hold 0. The three TEXT columns have
        // no default and hold NULL.
        DBUtil.checkColumnExistAndAdd(db, "COLLECT_QUESTION", CollectQuestionDao.Properties.Grade.columnName, "INTEGER DEFAULT 0");
        DBUtil.checkColumnExistAndAdd(db, "COLLECT_QUESTION", CollectQuestionDao.Properties.TextBookVersion.columnName, "INTEGER DEFAULT 0");
        DBUtil.checkColumnExistAndAdd(db, "COLLECT_QUESTION", CollectQuestionDao.Properties.BookId.columnName, "TEXT");
        DBUtil.checkColumnExistAndAdd(db, "COLLECT_QUESTION", CollectQuestionDao.Properties.CatalogName.columnName, "TEXT");
        DBUtil.checkColumnExistAndAdd(db, "COLLECT_QUESTION", CollectQuestionDao.Properties.CatalogId.columnName, "TEXT");

        // These are the same five columns as above, now on OFF_LINE_QUESTION. Keep their names and
        // types in step with the COLLECT_QUESTION block.
        DBUtil.checkColumnExistAndAdd(db, "OFF_LINE_QUESTION", OffLineQuestionDao.Properties.Grade.columnName, "INTEGER DEFAULT 0");
        DBUtil.checkColumnExistAndAdd(db, "OFF_LINE_QUESTION", OffLineQuestionDao.Properties.TextBookVersion.columnName, "INTEGER DEFAULT 0");
        DBUtil.checkColumnExistAndAdd(db, "OFF_LINE_QUESTION", OffLineQuestionDao.Properties.BookId.columnName, "TEXT");
        DBUtil.checkColumnExistAndAdd(db, "OFF_LINE_QUESTION", OffLineQuestionDao.Properties.CatalogName.columnName, "TEXT");
        DBUtil.checkColumnExistAndAdd(db, "OFF_LINE_QUESTION", OffLineQuestionDao.Properties.CatalogId.columnName, "TEXT");
        AppMethodBeat.o(58653);
    }
}
