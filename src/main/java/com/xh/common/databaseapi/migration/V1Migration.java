package com.xh.common.databaseapi.migration;

import android.database.sqlite.SQLiteDatabase;

import com.xh.gqstu.greendao.DaoMaster;

import org.greenrobot.greendao.database.StandardDatabase;

/**
 * @Description: 版本1 基础表
 */
public class V1Migration implements Migration {
    @Override
    public void migrate(SQLiteDatabase db) {
        // Creates only the tables that are absent; the later steps add their columns if missing.
        DaoMaster.createAllTables(new StandardDatabase(db), true);
    }
}
