package com.xh.gqstu.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.tencent.matrix.trace.core.AppMethodBeat;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master object that keeps track of all DAO classes (entities) and creates sessions that provide access to the DAOs.
 * <p>
 * A typical pattern to work with this class is:
 * <p>
 * <pre>{@code DaoMaster master = new DaoMaster(db);
 * DaoSession session = master.newSession();
 * // Use session to get your DAOs}</pre>
 *
 * {@link DevOpenHelper} creates the schema and, on upgrade, drops and recreates all tables
 * (per {@link #createAllTables(Database, boolean)} / {@link #dropAllTables(Database, boolean)}).
 */
public class DaoMaster extends AbstractDaoMaster {
    /** The schema version of the database. */
    public static final int SCHEMA_VERSION = 14;

    /** Creates all tables of the schema in the database. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // Any DAO added to the schema must be listed here, in dropAllTables and in the
        // DaoMaster(Database) constructor. A DAO missing from the constructor list makes
        // DaoSession fail when it looks up that DAO's config.
        AppMethodBeat.i(58494);
        com.xh.gqstu.greendao.AllRelationBeanDao.createTable(db, ifNotExists);
        com.xh.gqstu.greendao.CollectQuestionDao.createTable(db, ifNotExists);
        com.xh.gqstu.greendao.DictionaryBeanDao.createTable(db, ifNotExists);
        com.xh.gqstu.greendao.OffLineQuestionDao.createTable(db, ifNotExists);
        com.xh.gqstu.greendao.QuestionContentDao.createTable(db, ifNotExists);
        com.xh.gqstu.greendao.UserInfoBeanDao.createTable(db, ifNotExists);
        AppMethodBeat.o(58494);
    }

    /** Drops all tables of the schema in the database. */
    public static void dropAllTables(Database db, boolean ifExists) {
        AppMethodBeat.i(58497);
        com.xh.gqstu.greendao.AllRelationBeanDao.dropTable(db, ifExists);
        com.xh.gqstu.greendao.CollectQuestionDao.dropTable(db, ifExists);
        com.xh.gqstu.greendao.DictionaryBeanDao.dropTable(db, ifExists);
        com.xh.gqstu.greendao.OffLineQuestionDao.dropTable(db, ifExists);
        com.xh.gqstu.greendao.QuestionContentDao.dropTable(db, ifExists);
        com.xh.gqstu.greendao.UserInfoBeanDao.dropTable(db, ifExists);
        AppMethodBeat.o(58497);
    }
    
    /** Convenience method using a {@link DevOpenHelper}. */
    public static DaoSession newDevSession(Context context, String name) {
        AppMethodBeat.i(58503);
        // Each call opens a new DevOpenHelper. Any schema version change therefore wipes all
        // stored rows before the session is returned.
        Database db = new DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        DaoSession session = daoMaster.newSession();
        AppMethodBeat.o(58503);
        return session;
    }
    
    /**
     * This wraps the platform database in StandardDatabase and delegates to the Database
     * constructor. The trace calls follow this() because this() must be the first statement.
     */
    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
        AppMethodBeat.i(58506);
        AppMethodBeat.o(58506);
    }
    
    public DaoMaster(Database db) {
        // SCHEMA_VERSION is handed to the base class. Every DAO class registered below gets a
        // DaoConfig in daoConfigMap, which each DaoSession clones.
        super(db, SCHEMA_VERSION);
        AppMethodBeat.i(58510);
        registerDaoClass(com.xh.gqstu.greendao.AllRelationBeanDao.class);
        registerDaoClass(com.xh.gqstu.greendao.CollectQuestionDao.class);
        registerDaoClass(com.xh.gqstu.greendao.DictionaryBeanDao.class);
        registerDaoClass(com.xh.gqstu.greendao.OffLineQuestionDao.class);
        registerDaoClass(com.xh.gqstu.greendao.QuestionContentDao.class);
        registerDaoClass(com.xh.gqstu.greendao.UserInfoBeanDao.class);
        AppMethodBeat.o(58510);
    }
    
    @Override
    public DaoSession newSession() {
        AppMethodBeat.i(58515);
        // Sessions made here default to the Session identity scope. Use
        // newSession(IdentityScopeType) to choose another scope.
        DaoSession session = new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
        AppMethodBeat.o(58515);
        return session;
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        AppMethodBeat.i(58517);
        DaoSession session = new DaoSession(db, type, daoConfigMap);
        AppMethodBeat.o(58517);
        return session;
    }
    
    /**
     * Base helper that creates all tables when the database is created; subclasses decide how to upgrade.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            // Raising SCHEMA_VERSION makes existing databases go through onUpgrade on their next
            // open.
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // This passes false for ifNotExists, since onCreate only runs on a database without
            // tables. A leftover table would make the CREATE statement fail.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            AppMethodBeat.i(76962);
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // This passes true for ifExists, so upgrading from a version that lacked a table still
            // succeeds. Every row in every table is lost before onCreate rebuilds the empty
            // schema.
            dropAllTables(db, true);
            onCreate(db);
            AppMethodBeat.o(76962);
        }
    }

}
