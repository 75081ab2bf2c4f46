/*
 * Maps UserInfoBean objects to and from rows of the USER_INFO_BEAN SQLite table for greenDAO's
 * AbstractDao, keyed by a Long held in the _id column. Properties fixes each field's ordinal and
 * column name. createTable declares the columns in that same order, bindValues fills statement
 * parameters at ordinal plus one, and readEntity reads cursor columns at offset plus ordinal, so
 * adding or reordering a column means changing all of them together. Each method that calls
 * AppMethodBeat.i calls AppMethodBeat.o with the same number on every path out.
 */
package com.xh.gqstu.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xh.common.databaseapi.table.UserInfoBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "USER_INFO_BEAN".
*/
public class UserInfoBeanDao extends AbstractDao<UserInfoBean, Long> {

    /**
     * The quoted table name is also written out literally in the createTable and dropTable SQL, so
     * a rename has to touch all three places.
     */
    public static final String TABLENAME = "USER_INFO_BEAN";

    /**
     * Properties of entity UserInfoBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id;
        public final static Property StudentId;
        public final static Property StudentName;
        public final static Property ClassId;
        public final static Property ClassName;
        public final static Property SchoolId;
        public final static Property SchoolName;
        public final static Property EnrollYear;
        public final static Property EnrollGrade;
        public final static Property ExpireTime;
        public final static Property SubscribeStatus;
        public final static Property SincerityDegree;
        public final static Property Stage;
        public final static Property Grade;
        public final static Property ZheEduHighSchool;
        public final static Property Customer;

        static {
            AppMethodBeat.i(79156);
            // Ordinal 0 is the only property flagged as primary key, and it maps to "_id" rather
            // than an upper-cased field name; every ordinal equals the cursor column offset used
            // in readEntity and the bind index minus one.
            Id = new Property(0, Long.class, "id", true, "_id");
            StudentId = new Property(1, Long.class, "studentId", false, "STUDENT_ID");
            StudentName = new Property(2, String.class, "studentName", false, "STUDENT_NAME");
            // Primitive types such as int.class go with NOT NULL columns and are bound and read
            // without null checks, while boxed types such as Long.class for StudentId go with
            // nullable columns.
            ClassId = new Property(3, int.class, "classId", false, "CLASS_ID");
            ClassName = new Property(4, String.class, "className", false, "CLASS_NAME");
            SchoolId = new Property(5, int.class, "schoolId", false, "SCHOOL_ID");
            SchoolName = new Property(6, String.class, "schoolName", false, "SCHOOL_NAME");
            EnrollYear = new Property(7, int.class, "enrollYear", false, "ENROLL_YEAR");
            EnrollGrade = new Property(8, int.class, "enrollGrade", false, "ENROLL_GRADE");
            ExpireTime = new Property(9, Long.class, "expireTime", false, "EXPIRE_TIME");
            SubscribeStatus = new Property(10, Integer.class, "subscribeStatus", false, "SUBSCRIBE_STATUS");
            SincerityDegree = new Property(11, int.class, "sincerityDegree", false, "SINCERITY_DEGREE");
            Stage = new Property(12, int.class, "stage", false, "STAGE");
            Grade = new Property(13, int.class, "grade", false, "GRADE");
            // Booleans have no SQLite type of their own, so these two are stored as INTEGER 0 or
            // 1.
            ZheEduHighSchool = new Property(14, boolean.class, "zheEduHighSchool", false, "ZHE_EDU_HIGH_SCHOOL");
            Customer = new Property(15, boolean.class, "customer", false, "CUSTOMER");
            AppMethodBeat.o(79156);
        }
    }


    public UserInfoBeanDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session variant gives the base class the DaoSession this DAO belongs to.
     */
    public UserInfoBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        AppMethodBeat.i(54754);
        // With ifNotExists true the statement begins CREATE TABLE IF NOT EXISTS "USER_INFO_BEAN",
        // so it is a no-op when the table already exists; with false, SQLite reports an error in
        // that case.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Declaring _id as INTEGER PRIMARY KEY makes it the SQLite rowid alias, so inserting with
        // a NULL id gets a new row number, which updateKeyAfterInsert then copies back into the
        // entity.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_INFO_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"STUDENT_ID\" INTEGER," + // 1: studentId
                "\"STUDENT_NAME\" TEXT," + // 2: studentName
                "\"CLASS_ID\" INTEGER NOT NULL ," + // 3: classId
                "\"CLASS_NAME\" TEXT," + // 4: className
                "\"SCHOOL_ID\" INTEGER NOT NULL ," + // 5: schoolId
                "\"SCHOOL_NAME\" TEXT," + // 6: schoolName
                "\"ENROLL_YEAR\" INTEGER NOT NULL ," + // 7: enrollYear
                "\"ENROLL_GRADE\" INTEGER NOT NULL ," + // 8: enrollGrade
                "\"EXPIRE_TIME\" INTEGER," + // 9: expireTime
                "\"SUBSCRIBE_STATUS\" INTEGER," + // 10: subscribeStatus
                "\"SINCERITY_DEGREE\" INTEGER NOT NULL ," + // 11: sincerityDegree
                "\"STAGE\" INTEGER NOT NULL ," + // 12: stage
                "\"GRADE\" INTEGER NOT NULL ," + // 13: grade
                "\"ZHE_EDU_HIGH_SCHOOL\" INTEGER NOT NULL ," + // 14: zheEduHighSchool
                "\"CUSTOMER\" INTEGER NOT NULL );"); // 15: customer
        AppMethodBeat.o(54754);
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        AppMethodBeat.i(54759);
        // With ifExists false, dropping a table that is not there fails in SQLite instead of doing
        // nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_INFO_BEAN\"";
        db.execSQL(sql);
        AppMethodBeat.o(54759);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserInfoBean entity) {
        AppMethodBeat.i(54764);
        // Nullable fields are skipped rather than bound, so clearing first is what leaves their
        // parameters NULL; without it a reused statement would keep the previous entity's value at
        // that index.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // An entity with no id leaves parameter 1 NULL, which lets SQLite assign the key on
            // insert.
            stmt.bindLong(1, id);
        }
 
        Long studentId = entity.getStudentId();
        if (studentId != null) {
            stmt.bindLong(2, studentId);
        }
 
        String studentName = entity.getStudentName();
        if (studentName != null) {
            stmt.bindString(3, studentName);
        }
        // Primitive fields are always bound, matching their NOT NULL columns.
        stmt.bindLong(4, entity.getClassId());
 
        String className = entity.getClassName();
        if (className != null) {
            stmt.bindString(5, className);
        }
        stmt.bindLong(6, entity.getSchoolId());
 
        String schoolName = entity.getSchoolName();
        if (schoolName != null) {
            stmt.bindString(7, schoolName);
        }
        stmt.bindLong(8, entity.getEnrollYear());
        stmt.bindLong(9, entity.getEnrollGrade());
 
        Long expireTime = entity.getExpireTime();
        if (expireTime != null) {
            stmt.bindLong(10, expireTime);
        }
 
        Integer subscribeStatus = entity.getSubscribeStatus();
        if (subscribeStatus != null) {
            // The Integer is widened to long, since the statement binds only longs for integer
            // columns.
            stmt.bindLong(11, subscribeStatus);
        }
        stmt.bindLong(12, entity.getSincerityDegree());
        stmt.bindLong(13, entity.getStage());
        stmt.bindLong(14, entity.getGrade());
        // True binds 1 and false binds 0; readEntity reverses this.
        stmt.bindLong(15, entity.getZheEduHighSchool() ? 1L: 0L);
        stmt.bindLong(16, entity.getCustomer() ? 1L: 0L);
        AppMethodBeat.o(54764);
    }

    /**
     * Same mapping as the DatabaseStatement overload but for Android's SQLiteStatement; the two
     * bodies must stay identical or rows would differ by which path wrote them.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, UserInfoBean entity) {
        AppMethodBeat.i(54781);
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long studentId = entity.getStudentId();
        if (studentId != null) {
            stmt.bindLong(2, studentId);
        }
 
        String studentName = entity.getStudentName();
        if (studentName != null) {
            stmt.bindString(3, studentName);
        }
        stmt.bindLong(4, entity.getClassId());
 
        String className = entity.getClassName();
        if (className != null) {
            stmt.bindString(5, className);
        }
        stmt.bindLong(6, entity.getSchoolId());
 
        String schoolName = entity.getSchoolName();
        if (schoolName != null) {
            stmt.bindString(7, schoolName);
        }
        stmt.bindLong(8, entity.getEnrollYear());
        stmt.bindLong(9, entity.getEnrollGrade());
 
        Long expireTime = entity.getExpireTime();
        if (expireTime != null) {
            stmt.bindLong(10, expireTime);
        }
 
        Integer subscribeStatus = entity.getSubscribeStatus();
        if (subscribeStatus != null) {
            stmt.bindLong(11, subscribeStatus);
        }
        stmt.bindLong(12, entity.getSincerityDegree());
        stmt.bindLong(13, entity.getStage());
        stmt.bindLong(14, entity.getGrade());
        stmt.bindLong(15, entity.getZheEduHighSchool() ? 1L: 0L);
        stmt.bindLong(16, entity.getCustomer() ? 1L: 0L);
        AppMethodBeat.o(54781);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        AppMethodBeat.i(54786);
        // The key is the first column of the entity's block, so it is read at offset plus 0,
        // giving null when the column is NULL.
        Long longKey = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        AppMethodBeat.o(54786);
        return longKey;
    }
    
    /** @inheritdoc */
    @Override
    public UserInfoBean readEntity(Cursor cursor, int offset) {
        AppMethodBeat.i(54789);
        // Builds an empty bean and delegates to the filling overload, so the column mapping lives
        // in one place.
        UserInfoBean bean = new UserInfoBean();
        readEntity(cursor, bean, offset);
        AppMethodBeat.o(54789);
        return bean;
    }

    @Override
    public void readEntity(Cursor cursor, UserInfoBean entity, int offset) {
        AppMethodBeat.i(54800);
        // The offset lets an entity be read from a row whose columns do not start at 0; with
        // offset 16, for example, _id is at index 16 and CUSTOMER at index 31.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStudentId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setStudentName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // NOT NULL columns are read directly without an isNull check.
        entity.setClassId(cursor.getInt(offset + 3));
        entity.setClassName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSchoolId(cursor.getInt(offset + 5));
        entity.setSchoolName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setEnrollYear(cursor.getInt(offset + 7));
        entity.setEnrollGrade(cursor.getInt(offset + 8));
        entity.setExpireTime(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setSubscribeStatus(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setSincerityDegree(cursor.getInt(offset + 11));
        entity.setStage(cursor.getInt(offset + 12));
        entity.setGrade(cursor.getInt(offset + 13));
        // Any nonzero stored value becomes true, so 0 is the only value read as false.
        entity.setZheEduHighSchool(cursor.getShort(offset + 14) != 0);
        entity.setCustomer(cursor.getShort(offset + 15) != 0);
        AppMethodBeat.o(54800);
     }
    
    @Override
    protected final Long updateKeyAfterInsert(UserInfoBean entity, long rowId) {
        AppMethodBeat.i(54802);
        // The row id SQLite returned becomes both the entity's id and the key the base class
        // caches.
        entity.setId(rowId);
        AppMethodBeat.o(54802);
        return rowId;
    }
    
    @Override
    public Long getKey(UserInfoBean entity) {
        AppMethodBeat.i(54805);
        // A null entity yields a null key instead of failing.
        if(entity != null) {
            Long id = entity.getId();
            AppMethodBeat.o(54805);
            return id;
        } else {
            AppMethodBeat.o(54805);
            return null;
        }
    }

    @Override
    public boolean hasKey(UserInfoBean entity) {
        AppMethodBeat.i(54808);
        // Unlike getKey this dereferences the entity directly, so callers must pass a non-null
        // entity; a true result means the entity already has a key.
        boolean hasId = entity.getId() != null;
        AppMethodBeat.o(54808);
        return hasId;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that stored entities of this type may be updated in
        // place.
        return true;
    }
    
}
