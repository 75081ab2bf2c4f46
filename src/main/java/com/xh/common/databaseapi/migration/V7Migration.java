/*
 * Adds Stage and Grade columns to USER_INFO_BEAN, both INTEGER with a default of 0.
 */
package com.xh.common.databaseapi.migration;

import android.database.sqlite.SQLiteDatabase;

import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xh.common.databaseapi.greendao.DBUtil;
import com.xh.gqstu.greendao.UserInfoBeanDao;

/**
 * @Description: 版本7 添加年级
 */
public class V7Migration implements Migration {
    @Override
    public void migrate(SQLiteDatabase db) {
        AppMethodBeat.i(47664);

        // Both columns take 0 on rows saved earlier, so an old user row reads stage 0 and grade 0.
        DBUtil.checkColumnExistAndAdd(db,"USER_INFO_BEAN",UserInfoBeanDao.Properties.Stage.columnName,"INTEGER DEFAULT 0");

        DBUtil.checkColumnExistAndAdd(db,"USER_INFO_BEAN",UserInfoBeanDao.Properties.Grade.columnName,"INTEGER DEFAULT 0");
        AppMethodBeat.o(47664);
    }
}
