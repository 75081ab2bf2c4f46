/*
 * Adds the ZheEduHighSchool column to USER_INFO_BEAN as an INTEGER with a default of 0.
 */
package com.xh.common.databaseapi.migration;

import android.database.sqlite.SQLiteDatabase;

import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xh.common.databaseapi.greendao.DBUtil;
import com.xh.gqstu.greendao.UserInfoBeanDao;

/**
 * @Description: 版本9 用户信息增加 ZheEduHighSchool 字段
 */
public class V9Migration implements Migration {
    @Override
    public void migrate(SQLiteDatabase db) {
        AppMethodBeat.i(82303);
        // The name is taken from UserInfoBeanDao.Properties so it matches the generated entity.
        // Users stored before this step read 0.
        DBUtil.checkColumnExistAndAdd(db,"USER_INFO_BEAN",UserInfoBeanDao.Properties.ZheEduHighSchool.columnName,"INTEGER DEFAULT 0");
        AppMethodBeat.o(82303);
    }
}
