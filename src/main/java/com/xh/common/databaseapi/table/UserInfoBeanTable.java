/*
 * Gives greenDAO table access to UserInfoBean rows by handing the generated UserInfoBeanDao to
 * BaseTable, with Long keys.
 */
package com.xh.common.databaseapi.table;

import com.xh.common.databaseapi.greendao.BaseTable;
import com.xh.gqstu.greendao.UserInfoBeanDao;

/**
 * Table access for UserInfoBean through UserInfoBeanDao.
 */
public class UserInfoBeanTable extends BaseTable<UserInfoBean, Long> {

    public UserInfoBeanTable(UserInfoBeanDao dao) {
        super(dao);
    }
}
