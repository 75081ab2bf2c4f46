/*
 * Maps AllRelationBean entities to the SQLite table AllRelationBean_v1 for greenDAO, with nine
 * columns and a String primary key. createTable and dropTable manage the schema. The bindValues
 * pair writes entity fields into statement parameters 1–9, and readEntity reads them back from
 * cursor columns starting at an offset. The column order in Properties, the CREATE TABLE text,
 * both bindValues methods and readEntity must all match, because every one of them addresses
 * columns by position. The key is the entity's own primaryKeyId, not the SQLite row id.
 */
package com.xh.gqstu.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xh.common.databaseapi.table.AllRelationBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * 将配置信息保存在db数据库的表。映射关系字段 
 * <p/>
 */
/**
 * DAO for table "AllRelationBean_v1".
 */
public class AllRelationBeanDao extends AbstractDao<AllRelationBean, String> {

    /**
     * The same literal is repeated inside the createTable, index and dropTable SQL, so a rename
     * has to change all of them.
     */
    public static final String TABLENAME = "AllRelationBean_v1";

    /**
     * Properties of entity AllRelationBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property PrimaryKeyId;
        public final static Property StageId;
        public final static Property StageName;
        public final static Property SubjectId;
        public final static Property SubjectName;
        public final static Property GradeId;
        public final static Property GradeName;
        public final static Property TextVersionId;
        public final static Property TextVersionName;

        static {
            AppMethodBeat.i(88725);
            // The arguments are ordinal, Java type, field name, primary-key flag and column name.
            // The ordinal is the column position. For example, GradeId ordinal 5 is bound as
            // parameter 6 and read at cursor offset+5.
            PrimaryKeyId = new Property(0, String.class, "primaryKeyId", true, "PRIMARY_KEY_ID");
            StageId = new Property(1, int.class, "stageId", false, "STAGE_ID");
            StageName = new Property(2, String.class, "stageName", false, "STAGE_NAME");
            SubjectId = new Property(3, int.class, "subjectId", false, "SUBJECT_ID");
            SubjectName = new Property(4, String.class, "subjectName", false, "SUBJECT_NAME");
            GradeId = new Property(5, int.class, "gradeId", false, "GRADE_ID");
            GradeName = new Property(6, String.class, "gradeName", false, "GRADE_NAME");
            TextVersionId = new Property(7, int.class, "textVersionId", false, "TEXT_VERSION_ID");
            TextVersionName = new Property(8, String.class, "textVersionName", false, "TEXT_VERSION_NAME");
            AppMethodBeat.o(88725);
        }
    }


    public AllRelationBeanDao(DaoConfig config) {
        super(config);
    }
    
    public AllRelationBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        AppMethodBeat.i(57428);
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Both the table and its unique index get the same prefix. With ifNotExists true, running
        // this again on an existing schema leaves it untouched; with false, SQLite raises an error
        // if the table or index already exists. The four id columns are NOT NULL, while the name
        // columns accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"AllRelationBean_v1\" (" + //
                "\"PRIMARY_KEY_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: primaryKeyId
                "\"STAGE_ID\" INTEGER NOT NULL ," + // 1: stageId
                "\"STAGE_NAME\" TEXT," + // 2: stageName
                "\"SUBJECT_ID\" INTEGER NOT NULL ," + // 3: subjectId
                "\"SUBJECT_NAME\" TEXT," + // 4: subjectName
                "\"GRADE_ID\" INTEGER NOT NULL ," + // 5: gradeId
                "\"GRADE_NAME\" TEXT," + // 6: gradeName
                "\"TEXT_VERSION_ID\" INTEGER NOT NULL ," + // 7: textVersionId
                "\"TEXT_VERSION_NAME\" TEXT);"); // 8: textVersionName
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_AllRelationBean_v1_PRIMARY_KEY_ID_STAGE_ID_SUBJECT_ID_GRADE_ID_TEXT_VERSION_ID ON \"AllRelationBean_v1\"" +
                " (\"PRIMARY_KEY_ID\" ASC,\"STAGE_ID\" ASC,\"SUBJECT_ID\" ASC,\"GRADE_ID\" ASC,\"TEXT_VERSION_ID\" ASC);");
        AppMethodBeat.o(57428);
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        AppMethodBeat.i(57431);
        // With ifExists false, dropping a table that is not there makes SQLite raise an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AllRelationBean_v1\"";
        db.execSQL(sql);
        AppMethodBeat.o(57431);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AllRelationBean entity) {
        AppMethodBeat.i(57438);
        // Bindings are cleared first because null strings are skipped rather than bound. A reused
        // statement then gets NULL for them instead of the previous entity's value.
        stmt.clearBindings();
 
        String primaryKeyId = entity.getPrimaryKeyId();
        if (primaryKeyId != null) {
            // A null key leaves parameter 1 as NULL. Because the column is declared PRIMARY KEY
            // NOT NULL, SQLite rejects such a row.
            stmt.bindString(1, primaryKeyId);
        }
        // The int ids are bound on every call, which matches their NOT NULL columns.
        stmt.bindLong(2, entity.getStageId());
 
        String stageName = entity.getStageName();
        if (stageName != null) {
            stmt.bindString(3, stageName);
        }
        stmt.bindLong(4, entity.getSubjectId());
 
        String subjectName = entity.getSubjectName();
        if (subjectName != null) {
            stmt.bindString(5, subjectName);
        }
        stmt.bindLong(6, entity.getGradeId());
 
        String gradeName = entity.getGradeName();
        if (gradeName != null) {
            stmt.bindString(7, gradeName);
        }
        stmt.bindLong(8, entity.getTextVersionId());
 
        String textVersionName = entity.getTextVersionName();
        if (textVersionName != null) {
            stmt.bindString(9, textVersionName);
        }
        AppMethodBeat.o(57438);
    }

    /**
     * Mirrors the DatabaseStatement overload for the Android SQLiteStatement type, and must be
     * changed in step with it when columns change.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, AllRelationBean entity) {
        AppMethodBeat.i(57445);
        stmt.clearBindings();
 
        String primaryKeyId = entity.getPrimaryKeyId();
        if (primaryKeyId != null) {
            stmt.bindString(1, primaryKeyId);
        }
        stmt.bindLong(2, entity.getStageId());
 
        String stageName = entity.getStageName();
        if (stageName != null) {
            stmt.bindString(3, stageName);
        }
        stmt.bindLong(4, entity.getSubjectId());
 
        String subjectName = entity.getSubjectName();
        if (subjectName != null) {
            stmt.bindString(5, subjectName);
        }
        stmt.bindLong(6, entity.getGradeId());
 
        String gradeName = entity.getGradeName();
        if (gradeName != null) {
            stmt.bindString(7, gradeName);
        }
        stmt.bindLong(8, entity.getTextVersionId());
 
        String textVersionName = entity.getTextVersionName();
        if (textVersionName != null) {
            stmt.bindString(9, textVersionName);
        }
        AppMethodBeat.o(57445);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        AppMethodBeat.i(57449);
        // offset is where this entity's columns begin in the cursor row; the key is the first of
        // them.
        String key = cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
        AppMethodBeat.o(57449);
        return key;
    }    

    @Override
    public AllRelationBean readEntity(Cursor cursor, int offset) {
        AppMethodBeat.i(57452);
        AllRelationBean entity = new AllRelationBean();
        readEntity(cursor, entity, offset);
        AppMethodBeat.o(57452);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, AllRelationBean entity, int offset) {
        AppMethodBeat.i(57464);
        // String columns go through isNull so that SQL NULL becomes a Java null. The int columns
        // are NOT NULL and are read directly with getInt.
        entity.setPrimaryKeyId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setStageId(cursor.getInt(offset + 1));
        entity.setStageName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSubjectId(cursor.getInt(offset + 3));
        entity.setSubjectName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setGradeId(cursor.getInt(offset + 5));
        entity.setGradeName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTextVersionId(cursor.getInt(offset + 7));
        entity.setTextVersionName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        AppMethodBeat.o(57464);
    }
    
    @Override
    protected final String updateKeyAfterInsert(AllRelationBean entity, long rowId) {
        AppMethodBeat.i(57466);
        // rowId is not used, because the key comes from the entity itself and an insert does not
        // change it.
        String key = entity.getPrimaryKeyId();
        AppMethodBeat.o(57466);
        return key;
    }
    
    @Override
    public String getKey(AllRelationBean entity) {
        AppMethodBeat.i(57471);
        // A null entity yields a null key instead of failing.
        if(entity != null) {
            String key = entity.getPrimaryKeyId();
            AppMethodBeat.o(57471);
            return key;
        } else {
            AppMethodBeat.o(57471);
            return null;
        }
    }

    @Override
    public boolean hasKey(AllRelationBean entity) {
        AppMethodBeat.i(57473);
        // True when primaryKeyId is set. Unlike getKey, this method does not accept a null entity.
        boolean hasKey = entity.getPrimaryKeyId() != null;
        AppMethodBeat.o(57473);
        return hasKey;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
