/*
 * A Context wrapper that redirects database files to the directory returned by
 * FileUtils.getBaseDatabasePath, so a database helper given this context opens its files there.
 * getDatabasePath picks the location and pre-creates the file, and both openOrCreateDatabase
 * overrides open whatever path it returns. It falls back to the base context's default path when
 * external storage is not mounted, when the directory string is empty, or when the file cannot be
 * created.
 */
package com.xh.common.databaseapi.greendao;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;

import com.xh.common.app.AppDatabaseFileObserver;
import com.xh.common.utils.FileUtils;
import com.xh.xhcore.common.http.strategy.LogUtils;

import java.io.File;
import java.io.IOException;

public class GreenDaoContextWrapper extends ContextWrapper {
    public static final String TAG = "GreenDaoContextWrapper";

    public GreenDaoContextWrapper(Context base) {
        super(base);
    }

    /**
     * 重写这个方法是将activity默认创建的数据库默认路径放置到我们自定义的地址
     */
    @Override
    public File getDatabasePath(String name) {


        // Storage state is checked on every call, so the same name can resolve to different paths
        // as the state changes.
        String sdState = Environment.getExternalStorageState();
        //首先判断SD卡是否存在
        if (!Environment.MEDIA_MOUNTED.equals(sdState)) {
            LogUtils.e(TAG, "SD卡不存在，请加载SD卡");
            return super.getDatabasePath(name);
        }
        String dbDir = FileUtils.getBaseDatabasePath();
      if(TextUtils.isEmpty(dbDir)){
          return super.getDatabasePath(name);
      }
        File dirFile = new File(dbDir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }

        // True when the file already exists or createNewFile succeeded. It decides between the
        // custom path and the default path.
        boolean isFileCreateSuccess = false;
        File dbFile =null;
        dbFile = new File(dbDir + File.separator + name);
        if (!dbFile.exists()) {
            try {
                isFileCreateSuccess = dbFile.createNewFile();//创建文件
            } catch (IOException e) {
                LogUtils.d( e);
            }
        } else {
            isFileCreateSuccess = true;
        }

        //为数据库文件设置file观察者
        try {
            // Watching starts on every call, even when the file could not be created and the
            // default path is returned. Failures here are only logged.
            AppDatabaseFileObserver fileObserver = AppDatabaseFileObserver.getInstance(dbFile.getAbsolutePath());
            fileObserver.startWatching();
        } catch (Exception e) {
            LogUtils.d(e);
        }
        if (isFileCreateSuccess) {
            LogUtils.d(TAG, "dbfile=" + dbFile.getAbsolutePath());
            return dbFile;
        } else {
            dbFile = super.getDatabasePath(name);
        }
        return dbFile;
    }

    /**
     * 在自定义路径下打开或创建数据库
     *
     * @see ContextWrapper#openOrCreateDatabase(String, int,
     * SQLiteDatabase.CursorFactory,
     * DatabaseErrorHandler)
     */
    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode,
                                               SQLiteDatabase.CursorFactory factory,
                                               DatabaseErrorHandler errorHandler) {

        File dbFile = getDatabasePath(name);
        // mode, factory and errorHandler are ignored. The file is opened with no cursor factory
        // and default error handling.
        SQLiteDatabase result = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        return result;
    }

    /**
     * 在自定义路径下打开或创建数据库
     *
     * @see ContextWrapper#openOrCreateDatabase(String, int,
     * SQLiteDatabase.CursorFactory)
     */
    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode,
                                               SQLiteDatabase.CursorFactory factory) {

        File dbFile = getDatabasePath(name);
        SQLiteDatabase result = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        return result;
    }
}
