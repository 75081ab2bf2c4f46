/*
 * Static entry point to the greenDAO database. It exposes the DaoSession of the GreenDaoHelper
 * singleton and hands out one lazily built table wrapper per entity. It also offers two raw SQLite
 * helpers, one to clear a table and one to add a missing column. Each table getter builds its
 * wrapper from the session's DAO on the first call and returns the cached one afterwards. The
 * helpers act on an SQLiteDatabase the caller passes in, not on the session.
 */
package com.xh.common.databaseapi.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.xh.common.databaseapi.table.AllRelationBeanTable;
import com.xh.common.databaseapi.table.CollectQuestionTable;
import com.xh.common.databaseapi.table.DictionaryBeanTable;
import com.xh.common.databaseapi.table.OffLineQuestionTable;
import com.xh.common.databaseapi.table.QuestionContentTable;
import com.xh.common.databaseapi.table.UserInfoBeanTable;
import com.xh.gqstu.greendao.DaoSession;

import java.util.Locale;

public class DBUtil {

    public static void upgradeDatabase() {
        // Only triggers construction of the singleton, which opens the writable database; later
        // calls do nothing further.
        GreenDaoHelper.getInstance();
    }


    //清空表数据
    public static void clear(SQLiteDatabase db, String tableName) {
        StringBuilder sb = new StringBuilder();
        // The table name is wrapped in single quotes, and every row is removed. Any SQL error is
        // printed and swallowed.
        sb.append("DELETE FROM '").append(tableName).append("'");
        try {
            db.execSQL(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //检测表中字段是否存在,不存在,就成功添加
    public static void checkColumnExistAndAdd(SQLiteDatabase db, String tableName, String columnName, String columnType) {
        boolean isExist = false;
        Cursor cursor = null;
        try {
            // LIMIT 0 returns no rows but still carries the column names, so the check reads no
            // data.
            cursor = db.rawQuery("SELECT * FROM "
                    + tableName + " LIMIT 0", null);
            if (cursor != null && cursor.getColumnIndex(columnName) != -1) {
                isExist = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }

        // If the probe query throws, isExist stays false and the ALTER is still attempted; its
        // errors are not caught. Example: table USER, column AGE and type INTEGER give alter table
        // USER ADD AGE INTEGER.
        if (!isExist) {
            String sql = String.format(Locale.getDefault(), "alter table %s ADD %s %s", tableName, columnName, columnType);
            db.execSQL(sql);
        }
    }

    /**
     * 获取DaoSession
     **/
    public static DaoSession getDaoSession() {
        return GreenDaoHelper.getInstance().getDaoSession();
    }

    //收藏题
    private static CollectQuestionTable collectQuestionTable;
    private static DictionaryBeanTable dictionaryBeanTable;
    private static AllRelationBeanTable allRelationBeanTable;
    private static OffLineQuestionTable offLineQuestionTable;
    //问题内容
    private static QuestionContentTable questionContentTable;
    //用户信息
    private static UserInfoBeanTable userInfoBeanTable;

    /**
     * The getters are not synchronized, so concurrent first calls can each build a wrapper; all of
     * them wrap the same session DAO.
     */
    public static CollectQuestionTable getCollectQuestionTable() {
        if (collectQuestionTable == null) {
            collectQuestionTable = new CollectQuestionTable(getDaoSession().getCollectQuestionDao());
        }
        return collectQuestionTable;
    }



    public static DictionaryBeanTable getDictionaryBeanTable(){
        if(dictionaryBeanTable == null){
            dictionaryBeanTable = new DictionaryBeanTable(getDaoSession().getDictionaryBeanDao());
        }
        return dictionaryBeanTable;
    }

    public static AllRelationBeanTable getAllRelationBeanTable() {
        if (allRelationBeanTable == null) {
            allRelationBeanTable = new AllRelationBeanTable(getDaoSession().getAllRelationBeanDao());
        }
        return allRelationBeanTable;
    }

    public static OffLineQuestionTable getOffLineQuestionTable() {
        if (offLineQuestionTable == null) {
            offLineQuestionTable = new OffLineQuestionTable(getDaoSession().getOffLineQuestionDao());
        }
        return offLineQuestionTable;
    }

    public static QuestionContentTable getQuestionContentTable() {
        if (questionContentTable == null) {
            questionContentTable = new QuestionContentTable(getDaoSession().getQuestionContentDao());
        }
        return questionContentTable;
    }

    public static UserInfoBeanTable getUserInfoBeanTable() {
        if (userInfoBeanTable == null) {
            userInfoBeanTable = new UserInfoBeanTable(getDaoSession().getUserInfoBeanDao());
        }
        return userInfoBeanTable;
    }

}
