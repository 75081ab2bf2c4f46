/*
 * Maps DictionaryBean objects to and from a three-column table: integer ID, NAME and PARAM_TYPE.
 * The table has no primary key, so the key type is Void and every key hook returns null or false.
 * createTable and dropTable build and remove the schema, the bindValues overloads write an entity
 * into an insert or update statement, and the readEntity methods rebuild one from a cursor row.
 * Each column's position is fixed by its Property ordinal, which also sets the bind index and the
 * cursor offset.
 */
package com.xh.gqstu.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xh.common.databaseapi.table.DictionaryBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "DICTIONARY_BEAN".
*/
public class DictionaryBeanDao extends AbstractDao<DictionaryBean, Void> {

    public static final String TABLENAME = "DICTIONARY_BEAN";

    /**
     * Properties of entity DictionaryBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id;
        public final static Property Name;
        public final static Property ParamType;

        static {
            AppMethodBeat.i(51894);
            // The arguments are ordinal, Java type, field name, primary-key flag and column name;
            // ID is flagged false even though it is NOT NULL.
            Id = new Property(0, int.class, "id", false, "ID");
            Name = new Property(1, String.class, "name", false, "NAME");
            ParamType = new Property(2, String.class, "paramType", false, "PARAM_TYPE");
            AppMethodBeat.o(51894);
        }
    }


    public DictionaryBeanDao(DaoConfig config) {
        super(config);
    }
    
    public DictionaryBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        AppMethodBeat.i(45314);
        // The same prefix goes on both the table and the index, so with ifNotExists true each
        // statement becomes "CREATE ... IF NOT EXISTS ..." and a repeat call does nothing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DICTIONARY_BEAN\" (" + //
                "\"ID\" INTEGER NOT NULL ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"PARAM_TYPE\" TEXT);"); // 2: paramType
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_DICTIONARY_BEAN_ID" +
                " ON \"DICTIONARY_BEAN\"" +
                " (\"ID\" ASC);");
        AppMethodBeat.o(45314);
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        AppMethodBeat.i(45320);
        // When ifExists is false, dropping a missing table makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DICTIONARY_BEAN\"";
        db.execSQL(sql);
        AppMethodBeat.o(45320);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DictionaryBean entity) {
        AppMethodBeat.i(45326);
        // Statements are reused between rows, and a null field is skipped rather than bound;
        // without clearing, a null name would keep the previous row's value in slot 2 instead of
        // writing NULL.
        stmt.clearBindings();
        // Bind slots count from 1, so each column's slot is its ordinal plus one: id 0 goes to
        // slot 1, name 1 to slot 2, paramType 2 to slot 3.
        stmt.bindLong(1, entity.getId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String paramType = entity.getParamType();
        if (paramType != null) {
            stmt.bindString(3, paramType);
        }
        AppMethodBeat.o(45326);
    }

    /**
     * Same binding as the DatabaseStatement overload, for a raw Android statement; the two must
     * change together or the two write paths will store different data.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DictionaryBean entity) {
        AppMethodBeat.i(45332);
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String paramType = entity.getParamType();
        if (paramType != null) {
            stmt.bindString(3, paramType);
        }
        AppMethodBeat.o(45332);
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // With no key column, no key can be read back from a row.
        return null;
    }    

    @Override
    public DictionaryBean readEntity(Cursor cursor, int offset) {
        AppMethodBeat.i(45336);
        DictionaryBean entity = new DictionaryBean();
        readEntity(cursor, entity, offset);
        AppMethodBeat.o(45336);
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DictionaryBean entity, int offset) {
        AppMethodBeat.i(45340);
        // offset is where this entity's columns start in the cursor, so ID is read at offset+0,
        // NAME at offset+1 and PARAM_TYPE at offset+2. ID has no null check because the column is
        // NOT NULL.
        entity.setId(cursor.getInt(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setParamType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        AppMethodBeat.o(45340);
     }
    
    @Override
    protected final Void updateKeyAfterInsert(DictionaryBean entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    @Override
    public Void getKey(DictionaryBean entity) {
        return null;
    }

    @Override
    public boolean hasKey(DictionaryBean entity) {
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
