/*
 * Wraps greenDAO's QueryBuilder so that an error while building or running a query does not reach
 * the caller. Each overridden method calls the superclass version inside a try block and returns
 * its result. On any Exception it prints the stack trace, calls restart(), and returns null, or 0
 * for count(). Instances come from internalCreate or the protected constructors, which only
 * forward the dao and an optional table prefix to QueryBuilder. The AppMethodBeat i/o pairs
 * bracket most methods for Matrix method tracing, with an o call on each return path.
 */
package com.xh.common.databaseapi.greendao;

import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xh.common.app.AppManager;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.DeleteQuery;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public class QueryBuilderWrap<T> extends QueryBuilder<T> {

    /**
     * Static factory that returns the wrapper typed to the dao's entity, so callers get a
     * QueryBuilderWrap without reaching the protected constructor.
     */
    public static <T2> QueryBuilderWrap<T2> internalCreate(AbstractDao<T2, ?> dao) {
        AppMethodBeat.i(73783);
        QueryBuilderWrap<T2> queryBuilder = new QueryBuilderWrap<>(dao);
        AppMethodBeat.o(73783);
        return queryBuilder;
    }

    /**
     * Called from each catch block below. It only calls AppManager.appExit(), and the failing
     * method still returns its fallback value afterwards.
     */
    private void restart() {
        AppMethodBeat.i(73785);
        AppManager.appExit();
        AppMethodBeat.o(73785);
    }

    protected QueryBuilderWrap(AbstractDao<T, ?> dao) {
        super(dao);
    }

    protected QueryBuilderWrap(AbstractDao<T, ?> dao, String tablePrefix) {
        super(dao, tablePrefix);
    }

    @Override
    public T unique() {
        AppMethodBeat.i(73789);
        try {
            T result = super.unique();
            AppMethodBeat.o(73789);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            restart();
            AppMethodBeat.o(73789);
            return null;
        }

    }

    @Override
    public List<T> list() {
        AppMethodBeat.i(73791);
        try {
            List<T> result = super.list();
            AppMethodBeat.o(73791);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            restart();
        }
        AppMethodBeat.o(73791);
        return null;
    }

    @Override
    public long count() {
        AppMethodBeat.i(73792);
        try {
            long count = super.count();
            AppMethodBeat.o(73792);
            return count;
        } catch (Exception e) {
            e.printStackTrace();
            restart();
        }
        AppMethodBeat.o(73792);
        return 0;
    }

    @Override
    public DeleteQuery<T> buildDelete() {
        AppMethodBeat.i(73794);
        try {
            DeleteQuery<T> deleteQuery = super.buildDelete();
            AppMethodBeat.o(73794);
            return deleteQuery;
        } catch (Exception e) {
            e.printStackTrace();
            restart();
        }
        AppMethodBeat.o(73794);
        return null;
    }

    @Override
    public Query<T> build() {
        AppMethodBeat.i(73796);
        try {
            Query<T> query = super.build();
            AppMethodBeat.o(73796);
            return query;
        } catch (Exception e) {
            e.printStackTrace();
            restart();
        }
        AppMethodBeat.o(73796);
        return null;
    }

    @Override
    public QueryBuilder<T> offset(int offset) {
        AppMethodBeat.i(73797);
        try {
            QueryBuilder<T> builder = super.offset(offset);
            AppMethodBeat.o(73797);
            return builder;
        } catch (Exception e) {
            e.printStackTrace();
            restart();
        }
        AppMethodBeat.o(73797);

        return null;
    }

    @Override
    public QueryBuilder<T> limit(int limit) {
        AppMethodBeat.i(73798);
        try {
            QueryBuilder<T> limit1 = super.limit(limit);
            AppMethodBeat.o(73798);
            return limit1;

        } catch (Exception e) {
            e.printStackTrace();
            restart();
        }
        AppMethodBeat.o(73798);
        return null;
    }

    @Override
    public QueryBuilder<T> orderDesc(Property... properties) {
        AppMethodBeat.i(73799);
        try {
            QueryBuilder<T> resultQueryBuilder = super.orderDesc(properties);
            AppMethodBeat.o(73799);
            return resultQueryBuilder;
        } catch (Exception e) {
            e.printStackTrace();
            restart();
        }
        AppMethodBeat.o(73799);
        return null;
    }

    @Override
    public QueryBuilder<T> orderAsc(Property... properties) {
        AppMethodBeat.i(73801);
        try {
            QueryBuilder<T> orderAsc = super.orderAsc(properties);
            AppMethodBeat.o(73801);
            return orderAsc;
        } catch (Exception e) {
            e.printStackTrace();
            restart();
        }
        AppMethodBeat.o(73801);
        return null;
    }

    @Override
    public WhereCondition and(WhereCondition cond1, WhereCondition cond2, WhereCondition... condMore) {
        AppMethodBeat.i(73803);
        try {
            WhereCondition and = super.and(cond1, cond2, condMore);
            AppMethodBeat.o(73803);
            return and;
        } catch (Exception e) {
            e.printStackTrace();
            restart();
        }
        AppMethodBeat.o(73803);
        return null;
    }

    @Override
    public WhereCondition or(WhereCondition cond1, WhereCondition cond2, WhereCondition... condMore) {
        AppMethodBeat.i(73804);
        try {
            WhereCondition or = super.or(cond1, cond2, condMore);
            AppMethodBeat.o(73804);
            return or;
        } catch (Exception e) {
            e.printStackTrace();
            restart();
        }
        AppMethodBeat.o(73804);
        return null;
    }

    @Override
    public QueryBuilder<T> whereOr(WhereCondition cond1, WhereCondition cond2, WhereCondition... condMore) {
        AppMethodBeat.i(73805);
        try {
            QueryBuilder<T> queryBuilder = super.whereOr(cond1, cond2, condMore);
            AppMethodBeat.o(73805);
            return queryBuilder;
        } catch (Exception e) {
            e.printStackTrace();
            restart();
        }
        AppMethodBeat.o(73805);
        return null;
    }

    @Override
    public QueryBuilder<T> where(WhereCondition cond, WhereCondition... condMore) {
        AppMethodBeat.i(73806);
        try {
            QueryBuilder<T> where = super.where(cond, condMore);
            AppMethodBeat.o(73806);
            return where;
        } catch (Exception e) {
            e.printStackTrace();
            restart();
        }
        AppMethodBeat.o(73806);
        return null;
    }
}
