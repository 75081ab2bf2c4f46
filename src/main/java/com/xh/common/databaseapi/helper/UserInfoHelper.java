/*
 * Saves the user record to a local table and reads it back, treating the first row loaded as the
 * current user.
 */
package com.xh.common.databaseapi.helper;

import com.xh.android.utils.Utils;
import com.xh.common.databaseapi.greendao.DBUtil;
import com.xh.common.databaseapi.table.UserInfoBean;

import java.util.List;

public class UserInfoHelper {

    private UserInfoHelper() {

    }

    /**
     * 插入或更新db表数据
     */
    public static void insertOrUpdate(UserInfoBean info) {
        DBUtil.getUserInfoBeanTable().insertOrReplace(info);
    }

    /**
     * 如果数据还未初始化 返回空
     */
    public static UserInfoBean getUserInfo() {
        // loadAll reads every row; only the first is returned, and null when the table has none.
        List<UserInfoBean> userInfoList = DBUtil.getUserInfoBeanTable().loadAll();
        if (!Utils.isListEmpty(userInfoList)) {
            return userInfoList.get(0);
        } else {
            return null;
        }
    }

}
