/*
 * Holds the single DaoSession for the process, built lazily by the holder idiom on the first
 * getInstance call. The database file is named per user: user id 42 gives user_db_42.db. Because
 * the instance is built once, that name stays fixed for the life of the process.
 */
package com.xh.common.databaseapi.greendao;

import com.xh.common.manager.UserManager;
import com.xh.gqstu.greendao.DaoMaster;
import com.xh.gqstu.greendao.DaoSession;
import com.xh.xhcore.common.base.XhBaseApplication;

import org.greenrobot.greendao.database.Database;

public class GreenDaoHelper {


    private DaoSession daoSession;

    public DaoSession getDaoSession() {
        return daoSession;
    }

    private static class GreenDaoHelperHolder {
        private static GreenDaoHelper instance = new GreenDaoHelper();
    }

    public static GreenDaoHelper getInstance() {
        return GreenDaoHelperHolder.instance;
    }

    private GreenDaoHelper() {
        // 每个用户使用单独的数据库文件
        String dbName=String .format("user_db_%s.db", UserManager.getInstance().getUserId());

        GreenDaoOpenHelper helper = new GreenDaoOpenHelper(XhBaseApplication.getXhBaseApplication(), dbName);
        // Opening the writable database here means the first getInstance call does disk I/O on the
        // calling thread.
        Database db =  helper.getWritableDb();
        daoSession = new DaoMaster(db).newSession();
    }


}
