/*
 * Maps OffLineQuestion objects to and from rows of the OFF_LINE_QUESTION SQLite table for
 * greenDAO's AbstractDao, keyed by the text questionId. On write, bindValues copies each getter
 * into a prepared statement; on read, readEntity copies cursor columns back through the setters.
 * Six converter fields turn list and object fields into TEXT on the way in and back on the way
 * out. One column order (0 to 22) is shared by Properties, createTable, bindValues (1-based) and
 * readEntity (offset-based), so a change to one of them must be made in all. Each method body is
 * wrapped in AppMethodBeat.i/o calls that share one number, and every return path calls o first.
 */
package com.xh.gqstu.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xh.common.bean.OfflineQuestionAnswer;
import com.xh.common.bean.QuestionExperience;
import com.xh.common.bean.QuestionTag;
import com.xh.common.databaseapi.table.OffLineQuestion;
import com.xh.common.databaseapi.table.convert.OfflineQuestionAnswerToStringConvert;
import com.xh.common.databaseapi.table.convert.QuestionExperienceToStringConvert;
import com.xh.common.databaseapi.table.convert.QuestionTagConverter;
import com.xh.common.databaseapi.table.convert.StringListToStringConvert;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "OFF_LINE_QUESTION".
*/
public class OffLineQuestionDao extends AbstractDao<OffLineQuestion, String> {

    /**
     * Same name that createTable and dropTable quote in their SQL; the two must stay equal.
     */
    public static final String TABLENAME = "OFF_LINE_QUESTION";

    /**
     * The three list-of-String fields each get their own instance of the same converter type; each
     * turns a List<String> into one TEXT column and back.
     */
    private final StringListToStringConvert wrongLabelListConverter;
    private final StringListToStringConvert categoryIdListConverter;
    private final StringListToStringConvert examineFailReasonConverter;
    /**
     * These three converters serialize a single answer object, an experience object and a list of
     * QuestionTag objects to TEXT for columns 20, 21 and 22.
     */
    private final OfflineQuestionAnswerToStringConvert offlineQuestionAnswerConverter;
    private final QuestionExperienceToStringConvert questionExperienceConverter;
    private final QuestionTagConverter tagListConverter;

    /**
     * Properties of entity OffLineQuestion.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column ordinal. Property n is bound at statement index n+1 and
         * read at cursor offset+n; for example OfflineQuestionAnswer (20) is bound at 21 and read
         * at offset+20. Only QuestionId is flagged as the primary key.
         */
        public final static Property QuestionId = new Property(0, String.class, "questionId", true, "QUESTION_ID");
        /**
         * Boxed Long maps to a nullable INTEGER column. Primitive int, long and boolean properties
         * map to NOT NULL columns instead.
         */
        public final static Property CreateTime = new Property(1, Long.class, "createTime", false, "CREATE_TIME");
        public final static Property UpdateTime = new Property(2, Long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property MasteryId = new Property(3, int.class, "masteryId", false, "MASTERY_ID");
        public final static Property OfflineUrl = new Property(4, String.class, "offlineUrl", false, "OFFLINE_URL");
        public final static Property UpdateOfflineUrl = new Property(5, String.class, "updateOfflineUrl", false, "UPDATE_OFFLINE_URL");
        /**
         * Declared as String because the column stores the converter's text, even though the
         * entity field is a List<String>.
         */
        public final static Property WrongLabelList = new Property(6, String.class, "wrongLabelList", false, "WRONG_LABEL_LIST");
        public final static Property SubjectId = new Property(7, int.class, "subjectId", false, "SUBJECT_ID");
        public final static Property CategoryIdList = new Property(8, String.class, "categoryIdList", false, "CATEGORY_ID_LIST");
        public final static Property ExamineStatus = new Property(9, int.class, "examineStatus", false, "EXAMINE_STATUS");
        public final static Property AppealStatus = new Property(10, int.class, "appealStatus", false, "APPEAL_STATUS");
        public final static Property ExamineFailReason = new Property(11, String.class, "examineFailReason", false, "EXAMINE_FAIL_REASON");
        /**
         * A Java boolean stored as INTEGER, written as 1 or 0 and read back as nonzero means true.
         */
        public final static Property Violation = new Property(12, boolean.class, "violation", false, "VIOLATION");
        public final static Property Grade = new Property(13, int.class, "grade", false, "GRADE");
        public final static Property TextBookVersion = new Property(14, int.class, "textBookVersion", false, "TEXT_BOOK_VERSION");
        public final static Property BookId = new Property(15, String.class, "bookId", false, "BOOK_ID");
        public final static Property CatalogName = new Property(16, String.class, "catalogName", false, "CATALOG_NAME");
        public final static Property CatalogId = new Property(17, String.class, "catalogId", false, "CATALOG_ID");
        public final static Property RealCreateTime = new Property(18, long.class, "realCreateTime", false, "REAL_CREATE_TIME");
        public final static Property LastRepeatLearnTime = new Property(19, long.class, "lastRepeatLearnTime", false, "LAST_REPEAT_LEARN_TIME");
        public final static Property OfflineQuestionAnswer = new Property(20, String.class, "offlineQuestionAnswer", false, "OFFLINE_QUESTION_ANSWER");
        public final static Property QuestionExperience = new Property(21, String.class, "questionExperience", false, "QUESTION_EXPERIENCE");
        public final static Property TagList = new Property(22, String.class, "tagList", false, "TAG_LIST");
    }


    /**
     * Used when no DaoSession is given. Both constructors build the same six converters, so a new
     * converted column needs a converter set up in each.
     */
    public OffLineQuestionDao(DaoConfig config) {
        super(config);
        AppMethodBeat.i(57015);
        wrongLabelListConverter = new StringListToStringConvert();
        categoryIdListConverter = new StringListToStringConvert();
        examineFailReasonConverter = new StringListToStringConvert();
        offlineQuestionAnswerConverter = new OfflineQuestionAnswerToStringConvert();
        questionExperienceConverter = new QuestionExperienceToStringConvert();
        tagListConverter = new QuestionTagConverter();
        AppMethodBeat.o(57015);
    }
    
    /**
     * Same converter setup as the single-argument constructor, but the DAO is also tied to a
     * session.
     */
    public OffLineQuestionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        AppMethodBeat.i(57018);
        wrongLabelListConverter = new StringListToStringConvert();
        categoryIdListConverter = new StringListToStringConvert();
        examineFailReasonConverter = new StringListToStringConvert();
        offlineQuestionAnswerConverter = new OfflineQuestionAnswerToStringConvert();
        questionExperienceConverter = new QuestionExperienceToStringConvert();
        tagListConverter = new QuestionTagConverter();
        AppMethodBeat.o(57018);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        AppMethodBeat.i(57019);
        // This prefix is reused for the table and all four indexes, so ifNotExists=true makes the
        // whole call safe to repeat on an existing schema.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns for primitive entity fields are NOT NULL, while boxed, String and converted
        // fields allow NULL, which is how bindValues and readEntity treat them.
        db.execSQL("CREATE TABLE " + constraint + "\"OFF_LINE_QUESTION\" (" + //
                "\"QUESTION_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: questionId
                "\"CREATE_TIME\" INTEGER," + // 1: createTime
                "\"UPDATE_TIME\" INTEGER," + // 2: updateTime
                "\"MASTERY_ID\" INTEGER NOT NULL ," + // 3: masteryId
                "\"OFFLINE_URL\" TEXT," + // 4: offlineUrl
                "\"UPDATE_OFFLINE_URL\" TEXT," + // 5: updateOfflineUrl
                "\"WRONG_LABEL_LIST\" TEXT," + // 6: wrongLabelList
                "\"SUBJECT_ID\" INTEGER NOT NULL ," + // 7: subjectId
                "\"CATEGORY_ID_LIST\" TEXT," + // 8: categoryIdList
                "\"EXAMINE_STATUS\" INTEGER NOT NULL ," + // 9: examineStatus
                "\"APPEAL_STATUS\" INTEGER NOT NULL ," + // 10: appealStatus
                "\"EXAMINE_FAIL_REASON\" TEXT," + // 11: examineFailReason
                "\"VIOLATION\" INTEGER NOT NULL ," + // 12: violation
                "\"GRADE\" INTEGER NOT NULL ," + // 13: grade
                "\"TEXT_BOOK_VERSION\" INTEGER NOT NULL ," + // 14: textBookVersion
                "\"BOOK_ID\" TEXT," + // 15: bookId
                "\"CATALOG_NAME\" TEXT," + // 16: catalogName
                "\"CATALOG_ID\" TEXT," + // 17: catalogId
                "\"REAL_CREATE_TIME\" INTEGER NOT NULL ," + // 18: realCreateTime
                "\"LAST_REPEAT_LEARN_TIME\" INTEGER NOT NULL ," + // 19: lastRepeatLearnTime
                "\"OFFLINE_QUESTION_ANSWER\" TEXT," + // 20: offlineQuestionAnswer
                "\"QUESTION_EXPERIENCE\" TEXT," + // 21: questionExperience
                "\"TAG_LIST\" TEXT);"); // 22: tagList
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_OFF_LINE_QUESTION_UPDATE_OFFLINE_URL ON \"OFF_LINE_QUESTION\"" +
                " (\"UPDATE_OFFLINE_URL\" ASC);");
        // This index and the CATEGORY_ID_LIST index cover the converter's serialized text, so they
        // help only queries that compare the whole stored string.
        db.execSQL("CREATE INDEX " + constraint + "IDX_OFF_LINE_QUESTION_WRONG_LABEL_LIST ON \"OFF_LINE_QUESTION\"" +
                " (\"WRONG_LABEL_LIST\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_OFF_LINE_QUESTION_SUBJECT_ID ON \"OFF_LINE_QUESTION\"" +
                " (\"SUBJECT_ID\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_OFF_LINE_QUESTION_CATEGORY_ID_LIST ON \"OFF_LINE_QUESTION\"" +
                " (\"CATEGORY_ID_LIST\" ASC);");
        AppMethodBeat.o(57019);
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        AppMethodBeat.i(57020);
        // Drops only the table; SQLite removes the table's indexes along with it.
        String sb=new StringBuilder("DROP TABLE ").append(ifExists? "IF EXISTS ": "").append(
                "\"OFF_LINE_QUESTION\"").toString();
        db.execSQL(sb);
        AppMethodBeat.o(57020);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, OffLineQuestion entity) {
        AppMethodBeat.i(57032);
        // The statement is reused across entities and null fields are skipped rather than bound,
        // so without this a previous entity's value would stay at that index instead of NULL.
        stmt.clearBindings();
 
        // Statement indexes are 1-based: index = property ordinal + 1, so questionId (ordinal 0)
        // goes to 1.
        String questionId = entity.getQuestionId();
        if (questionId != null) {
            stmt.bindString(1, questionId);
        }
 
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(2, createTime);
        }
 
        Long updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(3, updateTime);
        }
        // Primitive getters are bound without a null check because the columns are NOT NULL and an
        // int cannot be null.
        stmt.bindLong(4, entity.getMasteryId());
 
        String offlineUrl = entity.getOfflineUrl();
        if (offlineUrl != null) {
            stmt.bindString(5, offlineUrl);
        }
 
        String updateOfflineUrl = entity.getUpdateOfflineUrl();
        if (updateOfflineUrl != null) {
            stmt.bindString(6, updateOfflineUrl);
        }
 
        // A null list leaves column 7 NULL. An empty list still goes through the converter, so
        // what is stored then depends on the converter's output.
        List<String> wrongLabelList = entity.getWrongLabelList();
        if (wrongLabelList != null) {
            stmt.bindString(7, wrongLabelListConverter.convertToDatabaseValue(wrongLabelList));
        }
        stmt.bindLong(8, entity.getSubjectId());
 
        List<String> categoryIdList = entity.getCategoryIdList();
        if (categoryIdList != null) {
            stmt.bindString(9, categoryIdListConverter.convertToDatabaseValue(categoryIdList));
        }
        stmt.bindLong(10, entity.getExamineStatus());
        stmt.bindLong(11, entity.getAppealStatus());
 
        List<String> examineFailReason = entity.getExamineFailReason();
        if (examineFailReason != null) {
            stmt.bindString(12, examineFailReasonConverter.convertToDatabaseValue(examineFailReason));
        }
        // The boolean becomes 1L or 0L, which readEntity turns back with getShort(...) != 0.
        stmt.bindLong(13, entity.getViolation() ? 1L: 0L);
        stmt.bindLong(14, entity.getGrade());
        stmt.bindLong(15, entity.getTextBookVersion());
 
        String bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindString(16, bookId);
        }
 
        String catalogName = entity.getCatalogName();
        if (catalogName != null) {
            stmt.bindString(17, catalogName);
        }
 
        String catalogId = entity.getCatalogId();
        if (catalogId != null) {
            stmt.bindString(18, catalogId);
        }
        stmt.bindLong(19, entity.getRealCreateTime());
        stmt.bindLong(20, entity.getLastRepeatLearnTime());
 
        // Only non-null objects are serialized, so the converters never receive null here.
        OfflineQuestionAnswer offlineQuestionAnswer = entity.getOfflineQuestionAnswer();
        if (offlineQuestionAnswer != null) {
            stmt.bindString(21, offlineQuestionAnswerConverter.convertToDatabaseValue(offlineQuestionAnswer));
        }
 
        QuestionExperience questionExperience = entity.getQuestionExperience();
        if (questionExperience != null) {
            stmt.bindString(22, questionExperienceConverter.convertToDatabaseValue(questionExperience));
        }
 
        // Index 23 is the last column, TAG_LIST, ordinal 22.
        List<QuestionTag> tagList = entity.getTagList();
        if (tagList != null) {
            stmt.bindString(23, tagListConverter.convertToDatabaseValue(tagList));
        }
        AppMethodBeat.o(57032);
    }

    /**
     * Same binding as the DatabaseStatement overload, but for Android's SQLiteStatement. Both must
     * bind the same indexes in the same way, or rows written through one path will read back
     * differently.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, OffLineQuestion entity) {
        AppMethodBeat.i(57049);
        // Needed for the same reason as in the other overload: skipped null fields must not keep
        // earlier values.
        stmt.clearBindings();
 
        String questionId = entity.getQuestionId();
        if (questionId != null) {
            stmt.bindString(1, questionId);
        }
 
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(2, createTime);
        }
 
        Long updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(3, updateTime);
        }
        stmt.bindLong(4, entity.getMasteryId());
 
        String offlineUrl = entity.getOfflineUrl();
        if (offlineUrl != null) {
            stmt.bindString(5, offlineUrl);
        }
 
        String updateOfflineUrl = entity.getUpdateOfflineUrl();
        if (updateOfflineUrl != null) {
            stmt.bindString(6, updateOfflineUrl);
        }
 
        List<String> wrongLabelList = entity.getWrongLabelList();
        if (wrongLabelList != null) {
            stmt.bindString(7, wrongLabelListConverter.convertToDatabaseValue(wrongLabelList));
        }
        stmt.bindLong(8, entity.getSubjectId());
 
        List<String> categoryIdList = entity.getCategoryIdList();
        if (categoryIdList != null) {
            stmt.bindString(9, categoryIdListConverter.convertToDatabaseValue(categoryIdList));
        }
        stmt.bindLong(10, entity.getExamineStatus());
        stmt.bindLong(11, entity.getAppealStatus());
 
        List<String> examineFailReason = entity.getExamineFailReason();
        if (examineFailReason != null) {
            stmt.bindString(12, examineFailReasonConverter.convertToDatabaseValue(examineFailReason));
        }
        // Same 1/0 encoding of violation as the other overload.
        stmt.bindLong(13, entity.getViolation() ? 1L: 0L);
        stmt.bindLong(14, entity.getGrade());
        stmt.bindLong(15, entity.getTextBookVersion());
 
        String bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindString(16, bookId);
        }
 
        String catalogName = entity.getCatalogName();
        if (catalogName != null) {
            stmt.bindString(17, catalogName);
        }
 
        String catalogId = entity.getCatalogId();
        if (catalogId != null) {
            stmt.bindString(18, catalogId);
        }
        stmt.bindLong(19, entity.getRealCreateTime());
        stmt.bindLong(20, entity.getLastRepeatLearnTime());
 
        OfflineQuestionAnswer offlineQuestionAnswer = entity.getOfflineQuestionAnswer();
        if (offlineQuestionAnswer != null) {
            stmt.bindString(21, offlineQuestionAnswerConverter.convertToDatabaseValue(offlineQuestionAnswer));
        }
 
        QuestionExperience questionExperience = entity.getQuestionExperience();
        if (questionExperience != null) {
            stmt.bindString(22, questionExperienceConverter.convertToDatabaseValue(questionExperience));
        }
 
        List<QuestionTag> tagList = entity.getTagList();
        if (tagList != null) {
            stmt.bindString(23, tagListConverter.convertToDatabaseValue(tagList));
        }
        AppMethodBeat.o(57049);
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO's update calls rewrite existing rows of this entity.
        return true;
    }
    
    @Override
    public String readKey(Cursor cursor, int offset) {
        AppMethodBeat.i(57052);
        // The key is column offset+0; a NULL there yields a null key rather than an empty string.
        String str = cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
        AppMethodBeat.o(57052);
        return str;
    }    

    @Override
    public OffLineQuestion readEntity(Cursor cursor, int offset) {
        AppMethodBeat.i(57057);
        // Builds a blank entity and fills it through the three-argument readEntity, so there is
        // one mapping for both new and reused entities.
        OffLineQuestion entity = new OffLineQuestion();
        readEntity(cursor, entity, offset);
        AppMethodBeat.o(57057);
        return entity;
    }

    /**
     * offset is the index of this entity's first column in the cursor, so the same mapping works
     * when the cursor has other columns before it. Reading overwrites every field of the given
     * entity.
     */
    public void readEntity(Cursor cursor, OffLineQuestion entity, int offset) {
        AppMethodBeat.i(57077);
        entity.setQuestionId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setCreateTime(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setUpdateTime(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        // NOT NULL columns are read without an isNull check. For a SQL NULL, Android's getInt
        // returns 0.
        entity.setMasteryId(cursor.getInt(offset + 3));
        entity.setOfflineUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUpdateOfflineUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // The converter runs only for non-NULL text, so a NULL column gives a null list and never
        // reaches convertToEntityProperty.
        entity.setWrongLabelList(cursor.isNull(offset + 6) ? null : wrongLabelListConverter.convertToEntityProperty(cursor.getString(offset + 6)));
        entity.setSubjectId(cursor.getInt(offset + 7));
        entity.setCategoryIdList(cursor.isNull(offset + 8) ? null : categoryIdListConverter.convertToEntityProperty(cursor.getString(offset + 8)));
        entity.setExamineStatus(cursor.getInt(offset + 9));
        entity.setAppealStatus(cursor.getInt(offset + 10));
        entity.setExamineFailReason(cursor.isNull(offset + 11) ? null : examineFailReasonConverter.convertToEntityProperty(cursor.getString(offset + 11)));
        // Reverses the 1L/0L encoding: any nonzero stored value gives true.
        entity.setViolation(cursor.getShort(offset + 12) != 0);
        entity.setGrade(cursor.getInt(offset + 13));
        entity.setTextBookVersion(cursor.getInt(offset + 14));
        entity.setBookId(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setCatalogName(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setCatalogId(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        // realCreateTime and lastRepeatLearnTime are primitive long, unlike the nullable
        // createTime and updateTime read at offsets 1 and 2.
        entity.setRealCreateTime(cursor.getLong(offset + 18));
        entity.setLastRepeatLearnTime(cursor.getLong(offset + 19));
        entity.setOfflineQuestionAnswer(cursor.isNull(offset + 20) ? null : offlineQuestionAnswerConverter.convertToEntityProperty(cursor.getString(offset + 20)));
        entity.setQuestionExperience(cursor.isNull(offset + 21) ? null : questionExperienceConverter.convertToEntityProperty(cursor.getString(offset + 21)));
        // Offset+22 is the last column, matching the 23 columns in createTable.
        entity.setTagList(cursor.isNull(offset + 22) ? null : tagListConverter.convertToEntityProperty(cursor.getString(offset + 22)));
        AppMethodBeat.o(57077);
    }

    @Override
    protected final String updateKeyAfterInsert(OffLineQuestion entity, long rowId) {
        AppMethodBeat.i(57079);
        // Method should return primary key of inserted entity, or null if pk is not assigned
        String pk = entity.getQuestionId();
        AppMethodBeat.o(57079);
        return pk;
    }
    
    @Override
    public String getKey(OffLineQuestion entity) {
        AppMethodBeat.i(57084);
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            String questionId = entity.getQuestionId();
            AppMethodBeat.o(57084);
            return questionId;
        } else {
            AppMethodBeat.o(57084);
            return null;
        }
    }

    @Override
    public boolean hasKey(OffLineQuestion entity) {
        AppMethodBeat.i(57087);
        // The entity is dereferenced, so a null entity is not allowed here, unlike in getKey. True
        // only when questionId is set.
        boolean z = entity.getQuestionId() != null;
        AppMethodBeat.o(57087);
        return z;
    }

}
