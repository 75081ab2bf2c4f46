package com.xh.common.databaseapi.migration;

import android.database.sqlite.SQLiteDatabase;

/**
 * One schema step. GreenDaoOpenHelper runs the steps above the old version in ascending order.
 */
public interface Migration {
    void migrate(SQLiteDatabase db);
}
