/*
 * Adds the Customer column of UserInfoBeanDao to USER_INFO_BEAN as an INTEGER with a default of 0.
 */
package com.xh.common.databaseapi.migration;

import android.database.sqlite.SQLiteDatabase;

import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xh.common.databaseapi.greendao.DBUtil;
import com.xh.gqstu.greendao.UserInfoBeanDao;

/**
 * @Description: Db版本10 迁移
 */
public class V10Migration implements Migration {
    @Override
    public void migrate(SQLiteDatabase db) {
        AppMethodBeat.i(69887);
        // The column name comes from the generated DAO property, so it matches the name greenDAO
        // reads. With DEFAULT 0, rows already stored read 0 here rather than NULL.
        DBUtil.checkColumnExistAndAdd(db, "USER_INFO_BEAN", UserInfoBeanDao.Properties.Customer.columnName, "INTEGER DEFAULT 0");
        AppMethodBeat.o(69887);
    }
}
