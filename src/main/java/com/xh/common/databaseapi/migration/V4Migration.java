/*
 * Adds ExpireTime and SubscribeStatus INTEGER columns to USER_INFO_BEAN, neither with a default.
 */
package com.xh.common.databaseapi.migration;

import android.database.sqlite.SQLiteDatabase;

import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xh.common.databaseapi.greendao.DBUtil;
import com.xh.gqstu.greendao.UserInfoBeanDao;

/**
 * @Description: 版本4 会员相关
 */
public class V4Migration implements Migration {
    @Override
    public void migrate(SQLiteDatabase db) {
        AppMethodBeat.i(53697);
        // Without a DEFAULT clause, both columns read NULL on rows stored before this step.
        DBUtil.checkColumnExistAndAdd(db, "USER_INFO_BEAN", UserInfoBeanDao.Properties.ExpireTime.columnName, "INTEGER");
        DBUtil.checkColumnExistAndAdd(db, "USER_INFO_BEAN", UserInfoBeanDao.Properties.SubscribeStatus.columnName, "INTEGER");
        AppMethodBeat.o(53697);
    }
}
