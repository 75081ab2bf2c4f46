/*
 * Wraps a greenDAO AbstractDao with insert, delete, update and query methods that catch every
 * exception, print it and then call AppManager.appExit. detachAll is the one exception: it only
 * prints. Methods that return a value give a neutral fallback after the exit call: 0 for ids and
 * counts, null for single entities and for the query builder, and an empty list for lists. Table
 * classes pass their generated DAO to the constructor. Some members are aliases: insertOrUpdate(T)
 * makes the same DAO call as insertOrReplace, and query(K) matches load(K).
 */
package com.xh.common.databaseapi.greendao;

import com.xh.common.app.AppManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.QueryBuilder;

public class BaseTable<T, K> {


    /**
     * Typed view of the DAO passed in. Every operation goes through it, and subclasses can reach
     * it directly.
     */
    protected AbstractDao<T, K> mDao;


    /**
     * Takes a raw AbstractDao, so the assignment to mDao is unchecked and T and K are not verified
     * against the DAO.
     */
    public BaseTable(AbstractDao dao) {
        this.mDao = dao;
    }


//----------增-----增增增--------------------------------------------------------------------------------------------------------
    /* 增加单个数据 */
    public long insert(T entity) {
        // Stays 0 when the insert throws, after the exit request has been made.
        long id = 0;
        try {
            id = mDao.insert(entity);
        } catch (Exception e) {
            e.printStackTrace();
            exitApp();
        }
        return id;
    }


    /**
     *
     * <II> 主键重复自动删除旧数据,更新新数据
     */
    public long insertOrReplace(T entity) {
        // Uses SQLite INSERT OR REPLACE, so an existing row with the same primary key is replaced
        // instead of raising a constraint error.
        long id = 0;
        try {
            id = mDao.insertOrReplace(entity);
        } catch (Exception e) {
            e.printStackTrace();
            exitApp();
        }

        return id;
    }


    /**
     * <II> 主键重复自动删除旧数据,更新新数据
     */
    public void insertOrReplaceInTx(Iterable<T> entities) {
        try {
            mDao.insertOrReplaceInTx(entities);
        } catch (Exception e) {
            e.printStackTrace();
            exitApp();
        }


    }







    /**
     * 批量添加
     */
    public void insertInTx(T... entity) {
        // Runs all inserts in one transaction, so one failing entity rolls back the whole batch
        // and leads to the exit path.
        try {
            mDao.insertInTx(entity);

        } catch (Exception e) {
            e.printStackTrace();
            exitApp();
        }
    }


    /**
     * 批量添加
     */
    public void insertInTx(List<T> list) {
        try {
            mDao.insertInTx(list);

        } catch (Exception e) {
            e.printStackTrace();
            exitApp();
        }
    }


    /**
     * 增加单个数据,如果有则覆盖
     */
    public long insertOrUpdate(T entity) {
        long id = 0;
        try {
            // Identical to insertOrReplace: the same DAO call and the same 0 fallback.
            id = mDao.insertOrReplace(entity);
        } catch (Exception e) {
            e.printStackTrace();
            exitApp();
        }
        return id;
    }





    /**
     * 批量添加，如果已经存在则覆盖
     */
    public void insertOrUpdate(T... entity) {
        try {
            mDao.insertOrReplaceInTx(entity);
        } catch (Exception e) {
            e.printStackTrace();
            exitApp();
        }
    }




    /**
     * 批量添加，如果已经存在则覆盖
     */
    public void insertOrUpdate(List<T> list) {
        try {
            mDao.insertOrReplaceInTx(list);
        } catch (Exception e) {
            e.printStackTrace();
            exitApp();
        }
    }



//----------删-----删删删-------------------------------------------------------------------------------------------------------


    /**
     * 主键删除
     */
    public void deleteByKey(K key) {
        try {
            // Deleting a key that has no row is not an SQL error; nothing is removed.
            mDao.deleteByKey(key);
        } catch (Exception e) {
            e.printStackTrace();
            exitApp();
        }
    }



    /**
     * 删除单个条目
     */
    public void delete(T entity) {
        try {
            mDao.delete(entity);
        } catch (Exception e) {
            e.printStackTrace();
            exitApp();
        }
    }



    /**
     * 删除多个条目
     */
    public void deleteInTx(T... entity) {
        try {
            mDao.deleteInTx(entity);
        } catch (Exception e) {
            e.printStackTrace();
            exitApp();
        }
    }



    /**
     * 删除多个条目
     */
    public void deleteInTx(List<T> list) {
        try {
            mDao.deleteInTx(list);
        } catch (Exception e) {
            e.printStackTrace();
            exitApp();
        }
    }



    /**
     * 删除所有条目
     */
    public void deleteAll() {
        try {
            mDao.deleteAll();
        } catch (Exception e) {
            e.printStackTrace();
            exitApp();
        }
    }




//----------改-----改改改--------------------------------------------------------------------------------------------------------

    /**
     * 改
     */
    public void update(T Entity) {
        try {
            mDao.update(Entity);
        } catch (Exception e) {
            e.printStackTrace();
            exitApp();
        }
    }



    /**
     * 改
     */
    public void update(T... Entity) {
        try {
            mDao.updateInTx(Entity);
        } catch (Exception e) {
            e.printStackTrace();
            exitApp();
        }
    }




    /**
     * 改
     */
    public void update(List<T> Entity) {
        try {
            mDao.updateInTx(Entity);
        } catch (Exception e) {
            e.printStackTrace();
            exitApp();
        }
    }




    /**
     * 批量修改
     */

    public void updateInTx(Iterable<T> list) {
        try {
            mDao.updateInTx(list);
        } catch (Exception e) {
            e.printStackTrace();
            exitApp();
        }
    }



    /**
     * 批量修改
     */
    public void updateInTx(T... entities) {
        try {
            mDao.updateInTx(entities);
        } catch (Exception e) {
            e.printStackTrace();
            exitApp();
        }
    }


//----------查-----查查查--------------------------------------------------------------------------------------------------------
    /**
     * 根据主键id查询记录
     */
    public T query(K key) {
        T result;
        try {
            // Same as load(K): null when no row has the key, and null after the exit request if
            // loading throws.
            result = mDao.load(key);
        } catch (Exception e) {
            e.printStackTrace();
            exitApp();
            return null;
        }
        return result;
    }


    /**
     * 查询全部表记录
     */
    public List<T> queryAll() {
        try {
            return mDao.loadAll();
        } catch (Exception e) {
            e.printStackTrace();
            exitApp();
            return new ArrayList<T>();
        }
    }




    /**
     * 查询表记录
     */
    public List<T> query(String where, String... selectionArg) {
        try {
            // greenDAO appends where to its SELECT of all columns. The text must therefore supply
            // its own WHERE keyword, and its ? placeholders are bound from selectionArg in order.
            return mDao.queryRaw(where, selectionArg);
        } catch (Exception e) {
            e.printStackTrace();
            exitApp();
            return new ArrayList<T>();
        }
    }



    /**
     * 统计有多少条数据
     */

    public long count() {
        try {
            return mDao.count();
        } catch (Exception e) {
            e.printStackTrace();
            exitApp();
            return 0;
        }
    }




    /**
     * 从数据库重新加载实体
     */

    public void refresh(T entity) {
        try {
            // Reloads the entity's fields from its row by primary key, overwriting unsaved changes
            // in the object.
            mDao.refresh(entity);
        } catch (Exception e) {
            e.printStackTrace();
            exitApp();
        }
    }



    /**
     * 从数据库缓存中删除实体
     */
    public void detach(T entity) {
        try {
           // Removes the entity from the DAO's identity scope only; the row stays in the database.
           mDao.detach(entity);
        } catch (Exception e) {
            e.printStackTrace();
            exitApp();
        }
    }


    /**
     * 主键查询
     */

    public T load(K key) {
        try {
           return mDao.load(key);
        } catch (Exception e) {
            e.printStackTrace();
            exitApp();
        }
        return null;
    }



    /**
     * 全列表查询
     */
    public List<T> loadAll() {
        try {
            return mDao.loadAll();
        } catch (Exception e) {
            e.printStackTrace();
            exitApp();
            return new ArrayList<T>();
        }
    }


    /**
     * 创建一个QueryBuilder来生成查询
     */

    public QueryBuilder<T> queryBuilder() {
        // Stays null if creation throws, so callers get a null builder after the exit request.
        QueryBuilderWrap<T> queryBuilderWrap = null;
        try {
          queryBuilderWrap = QueryBuilderWrap.internalCreate(mDao);
        } catch (Exception e) {
            e.printStackTrace();
           exitApp();
        }
        return queryBuilderWrap;
    }





    /**
     * 从数据库缓存中删除全部实体
     */
    public void detachAll() {
        // Unlike every other method here, a failure is only printed and the app keeps running.
        try {
            mDao.detachAll();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    /**
     * The common failure path for every method except detachAll. Callers still return a fallback
     * value in case this call returns.
     */
    public void exitApp() {
        AppManager.appExit();
    }



}
