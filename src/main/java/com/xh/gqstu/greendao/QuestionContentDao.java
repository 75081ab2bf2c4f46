/*
 * Maps QuestionContent objects to rows of the QUESTION_CONTENT table and back, as a DAO for the
 * greenDAO library. Each Property's ordinal is both its column's position in createTable and its
 * cursor offset in readEntity; its SQL bind index is that ordinal plus one. Writes go through
 * bindValues, reads through readEntity, and the two list-valued fields pass through converters
 * that turn them into text and back. The primary key is a nullable Long "_id": left NULL on
 * insert, it is filled from SQLite's row id by updateKeyAfterInsert. Adding or reordering a column
 * means changing Properties, createTable, both bindValues overloads and readEntity the same way.
 */
package com.xh.gqstu.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xh.common.databaseapi.table.QuestionContent;
import com.xh.common.databaseapi.table.bean.StudentTagBean;
import com.xh.common.databaseapi.table.convert.AnswerFilesBeanConvert;
import com.xh.common.databaseapi.table.convert.StudentTagBeanConverter;
import com.xh.questiontype.bean.QTQuestionAnswer;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "QUESTION_CONTENT".
*/
public class QuestionContentDao extends AbstractDao<QuestionContent, Long> {

    /**
     * Table name as created and dropped below; the SQL strings there spell it out again rather
     * than using this constant, so a rename has to touch them too.
     */
    public static final String TABLENAME = "QUESTION_CONTENT";

    /**
     * Properties of entity QuestionContent.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * First argument is the ordinal: readEntity reads this column at cursor offset + 0 and
         * bindValues binds it at index 1. For QuestionId, ordinal 1 means bindString(2, ...) on
         * write and cursor offset + 1 on read. The true flag marks the primary key, whose column
         * is "_id" rather than an upper-case name.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property QuestionId = new Property(1, String.class, "questionId", false, "QUESTION_ID");
        public final static Property TagCodes = new Property(2, String.class, "tagCodes", false, "TAG_CODES");
        /**
         * Properties typed int match columns declared INTEGER NOT NULL and are always bound;
         * String and Long properties match nullable columns and are bound only when non-null.
         */
        public final static Property QuestionSystemType = new Property(3, int.class, "questionSystemType", false, "QUESTION_SYSTEM_TYPE");
        public final static Property QuestionUserType = new Property(4, int.class, "questionUserType", false, "QUESTION_USER_TYPE");
        public final static Property ParentQuestionId = new Property(5, String.class, "parentQuestionId", false, "PARENT_QUESTION_ID");
        public final static Property SonQuestionIds = new Property(6, String.class, "sonQuestionIds", false, "SON_QUESTION_IDS");
        public final static Property ListeningUrl = new Property(7, String.class, "listeningUrl", false, "LISTENING_URL");
        public final static Property ListeningName = new Property(8, String.class, "listeningName", false, "LISTENING_NAME");
        public final static Property DrawingUrl = new Property(9, String.class, "drawingUrl", false, "DRAWING_URL");
        public final static Property StemContentType = new Property(10, int.class, "stemContentType", false, "STEM_CONTENT_TYPE");
        public final static Property StemContent = new Property(11, String.class, "stemContent", false, "STEM_CONTENT");
        public final static Property ExplainContentType = new Property(12, int.class, "explainContentType", false, "EXPLAIN_CONTENT_TYPE");
        public final static Property ExplainContent = new Property(13, String.class, "explainContent", false, "EXPLAIN_CONTENT");
        public final static Property CheckType = new Property(14, int.class, "checkType", false, "CHECK_TYPE");
        public final static Property LockInputType = new Property(15, int.class, "lockInputType", false, "LOCK_INPUT_TYPE");
        public final static Property VerifyStatus = new Property(16, int.class, "verifyStatus", false, "VERIFY_STATUS");
        public final static Property TotalScores = new Property(17, int.class, "totalScores", false, "TOTAL_SCORES");
        public final static Property PublishStatus = new Property(18, int.class, "publishStatus", false, "PUBLISH_STATUS");
        public final static Property SourceBookId = new Property(19, String.class, "sourceBookId", false, "SOURCE_BOOK_ID");
        public final static Property SourceCatalogId = new Property(20, String.class, "sourceCatalogId", false, "SOURCE_CATALOG_ID");
        public final static Property SystemCatalogId = new Property(21, String.class, "systemCatalogId", false, "SYSTEM_CATALOG_ID");
        public final static Property Difficulty = new Property(22, int.class, "difficulty", false, "DIFFICULTY");
        public final static Property ErrorRate = new Property(23, int.class, "errorRate", false, "ERROR_RATE");
        public final static Property SourceBookName = new Property(24, String.class, "sourceBookName", false, "SOURCE_BOOK_NAME");
        public final static Property SubjectId = new Property(25, int.class, "subjectId", false, "SUBJECT_ID");
        public final static Property CreateUserId = new Property(26, int.class, "createUserId", false, "CREATE_USER_ID");
        public final static Property ModifyUserId = new Property(27, int.class, "modifyUserId", false, "MODIFY_USER_ID");
        public final static Property QuestionIndex = new Property(28, int.class, "questionIndex", false, "QUESTION_INDEX");
        public final static Property Description = new Property(29, String.class, "description", false, "DESCRIPTION");
        /**
         * Source, CostTime, SchoolId and ModifyTime are boxed Longs, so they can be null; a null
         * leaves the column SQL NULL and reads back as null, not 0.
         */
        public final static Property Source = new Property(30, Long.class, "source", false, "SOURCE");
        public final static Property CostTime = new Property(31, Long.class, "costTime", false, "COST_TIME");
        public final static Property SchoolId = new Property(32, Long.class, "schoolId", false, "SCHOOL_ID");
        /**
         * Typed String because the column holds the text made by answerFilesConverter, while the
         * entity itself holds a List of QTQuestionAnswer. Query conditions on this property
         * therefore compare against that stored text.
         */
        public final static Property AnswerFiles = new Property(33, String.class, "answerFiles", false, "ANSWER_FILES");
        public final static Property NewQuestionId = new Property(34, String.class, "newQuestionId", false, "NEW_QUESTION_ID");
        public final static Property ModifyTime = new Property(35, Long.class, "modifyTime", false, "MODIFY_TIME");
        /**
         * Same pattern as AnswerFiles: the entity holds a List of StudentTagBean, stored as text
         * produced by nodesConverter.
         */
        public final static Property Nodes = new Property(36, String.class, "nodes", false, "NODES");
        /**
         * Highest ordinal, 37, so the last bind index used is 38 and the last cursor offset is
         * offset + 37.
         */
        public final static Property LayoutType = new Property(37, int.class, "layoutType", false, "LAYOUT_TYPE");
    }

    /**
     * One converter instance per DAO, shared by both bindValues overloads for writing and by
     * readEntity for reading the ANSWER_FILES column.
     */
    private final AnswerFilesBeanConvert answerFilesConverter = new AnswerFilesBeanConvert();
    /**
     * Handles the NODES column in the same way as answerFilesConverter handles ANSWER_FILES.
     */
    private final StudentTagBeanConverter nodesConverter = new StudentTagBeanConverter();

    public QuestionContentDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Passes the session on to AbstractDao, which keeps it alongside the config.
     */
    public QuestionContentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // One prefix is used for both the table and the index, so with ifNotExists true, calling
        // this on an existing schema skips both statements instead of failing on either.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match the Property ordinals. "_id INTEGER PRIMARY KEY" makes the
        // key an alias of SQLite's rowid, so inserting with the id left NULL gets a new id
        // assigned automatically. Every primitive int field is NOT NULL, because bindValues always
        // binds it.
        db.execSQL("CREATE TABLE " + constraint + "\"QUESTION_CONTENT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"QUESTION_ID\" TEXT," + // 1: questionId
                "\"TAG_CODES\" TEXT," + // 2: tagCodes
                "\"QUESTION_SYSTEM_TYPE\" INTEGER NOT NULL ," + // 3: questionSystemType
                "\"QUESTION_USER_TYPE\" INTEGER NOT NULL ," + // 4: questionUserType
                "\"PARENT_QUESTION_ID\" TEXT," + // 5: parentQuestionId
                "\"SON_QUESTION_IDS\" TEXT," + // 6: sonQuestionIds
                "\"LISTENING_URL\" TEXT," + // 7: listeningUrl
                "\"LISTENING_NAME\" TEXT," + // 8: listeningName
                "\"DRAWING_URL\" TEXT," + // 9: drawingUrl
                "\"STEM_CONTENT_TYPE\" INTEGER NOT NULL ," + // 10: stemContentType
                "\"STEM_CONTENT\" TEXT," + // 11: stemContent
                "\"EXPLAIN_CONTENT_TYPE\" INTEGER NOT NULL ," + // 12: explainContentType
                "\"EXPLAIN_CONTENT\" TEXT," + // 13: explainContent
                "\"CHECK_TYPE\" INTEGER NOT NULL ," + // 14: checkType
                "\"LOCK_INPUT_TYPE\" INTEGER NOT NULL ," + // 15: lockInputType
                "\"VERIFY_STATUS\" INTEGER NOT NULL ," + // 16: verifyStatus
                "\"TOTAL_SCORES\" INTEGER NOT NULL ," + // 17: totalScores
                "\"PUBLISH_STATUS\" INTEGER NOT NULL ," + // 18: publishStatus
                "\"SOURCE_BOOK_ID\" TEXT," + // 19: sourceBookId
                "\"SOURCE_CATALOG_ID\" TEXT," + // 20: sourceCatalogId
                "\"SYSTEM_CATALOG_ID\" TEXT," + // 21: systemCatalogId
                "\"DIFFICULTY\" INTEGER NOT NULL ," + // 22: difficulty
                "\"ERROR_RATE\" INTEGER NOT NULL ," + // 23: errorRate
                "\"SOURCE_BOOK_NAME\" TEXT," + // 24: sourceBookName
                "\"SUBJECT_ID\" INTEGER NOT NULL ," + // 25: subjectId
                "\"CREATE_USER_ID\" INTEGER NOT NULL ," + // 26: createUserId
                "\"MODIFY_USER_ID\" INTEGER NOT NULL ," + // 27: modifyUserId
                "\"QUESTION_INDEX\" INTEGER NOT NULL ," + // 28: questionIndex
                "\"DESCRIPTION\" TEXT," + // 29: description
                "\"SOURCE\" INTEGER," + // 30: source
                "\"COST_TIME\" INTEGER," + // 31: costTime
                "\"SCHOOL_ID\" INTEGER," + // 32: schoolId
                "\"ANSWER_FILES\" TEXT," + // 33: answerFiles
                "\"NEW_QUESTION_ID\" TEXT," + // 34: newQuestionId
                "\"MODIFY_TIME\" INTEGER," + // 35: modifyTime
                "\"NODES\" TEXT," + // 36: nodes
                "\"LAYOUT_TYPE\" INTEGER NOT NULL );"); // 37: layoutType
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_QUESTION_CONTENT_QUESTION_ID ON \"QUESTION_CONTENT\"" +
                " (\"QUESTION_ID\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // SQLite drops the table's indexes together with the table, so
        // IDX_QUESTION_CONTENT_QUESTION_ID needs no separate statement.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"QUESTION_CONTENT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, QuestionContent entity) {
        // A null field is stored by leaving its parameter unbound, which SQLite treats as NULL.
        // Without clearing, a statement reused for a second entity would keep the first entity's
        // value wherever the second has null.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id stays unbound, so the insert writes NULL into the rowid alias and SQLite picks
        // the key; updateKeyAfterInsert then copies it back into the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String questionId = entity.getQuestionId();
        if (questionId != null) {
            stmt.bindString(2, questionId);
        }
 
        String tagCodes = entity.getTagCodes();
        if (tagCodes != null) {
            stmt.bindString(3, tagCodes);
        }
        // int fields are bound unconditionally and widened to long; there is no null case for
        // them.
        stmt.bindLong(4, entity.getQuestionSystemType());
        stmt.bindLong(5, entity.getQuestionUserType());
 
        String parentQuestionId = entity.getParentQuestionId();
        if (parentQuestionId != null) {
            stmt.bindString(6, parentQuestionId);
        }
 
        String sonQuestionIds = entity.getSonQuestionIds();
        if (sonQuestionIds != null) {
            stmt.bindString(7, sonQuestionIds);
        }
 
        String listeningUrl = entity.getListeningUrl();
        if (listeningUrl != null) {
            stmt.bindString(8, listeningUrl);
        }
 
        String listeningName = entity.getListeningName();
        if (listeningName != null) {
            stmt.bindString(9, listeningName);
        }
 
        String drawingUrl = entity.getDrawingUrl();
        if (drawingUrl != null) {
            stmt.bindString(10, drawingUrl);
        }
        // Content-type ints are interleaved with their text columns, so bind indexes follow
        // ordinal order exactly, not grouped by type.
        stmt.bindLong(11, entity.getStemContentType());
 
        String stemContent = entity.getStemContent();
        if (stemContent != null) {
            stmt.bindString(12, stemContent);
        }
        stmt.bindLong(13, entity.getExplainContentType());
 
        String explainContent = entity.getExplainContent();
        if (explainContent != null) {
            stmt.bindString(14, explainContent);
        }
        stmt.bindLong(15, entity.getCheckType());
        stmt.bindLong(16, entity.getLockInputType());
        stmt.bindLong(17, entity.getVerifyStatus());
        stmt.bindLong(18, entity.getTotalScores());
        stmt.bindLong(19, entity.getPublishStatus());
 
        String sourceBookId = entity.getSourceBookId();
        if (sourceBookId != null) {
            stmt.bindString(20, sourceBookId);
        }
 
        String sourceCatalogId = entity.getSourceCatalogId();
        if (sourceCatalogId != null) {
            stmt.bindString(21, sourceCatalogId);
        }
 
        String systemCatalogId = entity.getSystemCatalogId();
        if (systemCatalogId != null) {
            stmt.bindString(22, systemCatalogId);
        }
        stmt.bindLong(23, entity.getDifficulty());
        stmt.bindLong(24, entity.getErrorRate());
 
        String sourceBookName = entity.getSourceBookName();
        if (sourceBookName != null) {
            stmt.bindString(25, sourceBookName);
        }
        stmt.bindLong(26, entity.getSubjectId());
        stmt.bindLong(27, entity.getCreateUserId());
        stmt.bindLong(28, entity.getModifyUserId());
        stmt.bindLong(29, entity.getQuestionIndex());
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(30, description);
        }
 
        // Boxed Long fields get the same null check as strings; bindLong unboxes only after the
        // check, so a null never reaches it.
        Long source = entity.getSource();
        if (source != null) {
            stmt.bindLong(31, source);
        }
 
        Long costTime = entity.getCostTime();
        if (costTime != null) {
            stmt.bindLong(32, costTime);
        }
 
        Long schoolId = entity.getSchoolId();
        if (schoolId != null) {
            stmt.bindLong(33, schoolId);
        }
 
        // The list is turned into one string by the converter and stored in ANSWER_FILES at index
        // 34; a null list leaves the column NULL. What an empty list becomes depends on the
        // converter.
        List<QTQuestionAnswer> answerFiles = entity.getAnswerFiles();
        if (answerFiles != null) {
            stmt.bindString(34, answerFilesConverter.convertToDatabaseValue(answerFiles));
        }
 
        String newQuestionId = entity.getNewQuestionId();
        if (newQuestionId != null) {
            stmt.bindString(35, newQuestionId);
        }
 
        Long modifyTime = entity.getModifyTime();
        if (modifyTime != null) {
            stmt.bindLong(36, modifyTime);
        }
 
        // Same conversion for the tag list into NODES at index 37, so ordinal 36.
        List<StudentTagBean> nodes = entity.getNodes();
        if (nodes != null) {
            stmt.bindString(37, nodesConverter.convertToDatabaseValue(nodes));
        }
        // Index 38 equals LayoutType's ordinal 37 plus one, closing the 38 parameters the insert
        // statement expects.
        stmt.bindLong(38, entity.getLayoutType());
    }

    /**
     * Same bindings as the DatabaseStatement overload, but for the platform SQLiteStatement; the
     * two bodies must stay identical in indexes and null handling, or rows will differ depending
     * on which path wrote them.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, QuestionContent entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String questionId = entity.getQuestionId();
        if (questionId != null) {
            stmt.bindString(2, questionId);
        }
 
        String tagCodes = entity.getTagCodes();
        if (tagCodes != null) {
            stmt.bindString(3, tagCodes);
        }
        stmt.bindLong(4, entity.getQuestionSystemType());
        stmt.bindLong(5, entity.getQuestionUserType());
 
        String parentQuestionId = entity.getParentQuestionId();
        if (parentQuestionId != null) {
            stmt.bindString(6, parentQuestionId);
        }
 
        String sonQuestionIds = entity.getSonQuestionIds();
        if (sonQuestionIds != null) {
            stmt.bindString(7, sonQuestionIds);
        }
 
        String listeningUrl = entity.getListeningUrl();
        if (listeningUrl != null) {
            stmt.bindString(8, listeningUrl);
        }
 
        String listeningName = entity.getListeningName();
        if (listeningName != null) {
            stmt.bindString(9, listeningName);
        }
 
        String drawingUrl = entity.getDrawingUrl();
        if (drawingUrl != null) {
            stmt.bindString(10, drawingUrl);
        }
        stmt.bindLong(11, entity.getStemContentType());
 
        String stemContent = entity.getStemContent();
        if (stemContent != null) {
            stmt.bindString(12, stemContent);
        }
        stmt.bindLong(13, entity.getExplainContentType());
 
        String explainContent = entity.getExplainContent();
        if (explainContent != null) {
            stmt.bindString(14, explainContent);
        }
        stmt.bindLong(15, entity.getCheckType());
        stmt.bindLong(16, entity.getLockInputType());
        stmt.bindLong(17, entity.getVerifyStatus());
        stmt.bindLong(18, entity.getTotalScores());
        stmt.bindLong(19, entity.getPublishStatus());
 
        String sourceBookId = entity.getSourceBookId();
        if (sourceBookId != null) {
            stmt.bindString(20, sourceBookId);
        }
 
        String sourceCatalogId = entity.getSourceCatalogId();
        if (sourceCatalogId != null) {
            stmt.bindString(21, sourceCatalogId);
        }
 
        String systemCatalogId = entity.getSystemCatalogId();
        if (systemCatalogId != null) {
            stmt.bindString(22, systemCatalogId);
        }
        stmt.bindLong(23, entity.getDifficulty());
        stmt.bindLong(24, entity.getErrorRate());
 
        String sourceBookName = entity.getSourceBookName();
        if (sourceBookName != null) {
            stmt.bindString(25, sourceBookName);
        }
        stmt.bindLong(26, entity.getSubjectId());
        stmt.bindLong(27, entity.getCreateUserId());
        stmt.bindLong(28, entity.getModifyUserId());
        stmt.bindLong(29, entity.getQuestionIndex());
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(30, description);
        }
 
        Long source = entity.getSource();
        if (source != null) {
            stmt.bindLong(31, source);
        }
 
        Long costTime = entity.getCostTime();
        if (costTime != null) {
            stmt.bindLong(32, costTime);
        }
 
        Long schoolId = entity.getSchoolId();
        if (schoolId != null) {
            stmt.bindLong(33, schoolId);
        }
 
        List<QTQuestionAnswer> answerFiles = entity.getAnswerFiles();
        if (answerFiles != null) {
            stmt.bindString(34, answerFilesConverter.convertToDatabaseValue(answerFiles));
        }
 
        String newQuestionId = entity.getNewQuestionId();
        if (newQuestionId != null) {
            stmt.bindString(35, newQuestionId);
        }
 
        Long modifyTime = entity.getModifyTime();
        if (modifyTime != null) {
            stmt.bindLong(36, modifyTime);
        }
 
        List<StudentTagBean> nodes = entity.getNodes();
        if (nodes != null) {
            stmt.bindString(37, nodesConverter.convertToDatabaseValue(nodes));
        }
        stmt.bindLong(38, entity.getLayoutType());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset allows this entity's columns to start later in a wider cursor row, for
        // example after another entity's columns; the key always sits at the first of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public QuestionContent readEntity(Cursor cursor, int offset) {
        // Builds an empty entity and fills it through the three-argument overload, so both reading
        // paths share one column mapping.
        QuestionContent entity = new QuestionContent();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, QuestionContent entity, int offset) {
        // Nullable columns are checked with isNull first, because getLong or getString on a NULL
        // would otherwise produce 0 or null depending on type, losing the difference between NULL
        // and zero.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setQuestionId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTagCodes(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // Columns declared NOT NULL are read directly with getInt, with no null check.
        entity.setQuestionSystemType(cursor.getInt(offset + 3));
        entity.setQuestionUserType(cursor.getInt(offset + 4));
        entity.setParentQuestionId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSonQuestionIds(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setListeningUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setListeningName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setDrawingUrl(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setStemContentType(cursor.getInt(offset + 10));
        entity.setStemContent(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setExplainContentType(cursor.getInt(offset + 12));
        entity.setExplainContent(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setCheckType(cursor.getInt(offset + 14));
        entity.setLockInputType(cursor.getInt(offset + 15));
        entity.setVerifyStatus(cursor.getInt(offset + 16));
        entity.setTotalScores(cursor.getInt(offset + 17));
        entity.setPublishStatus(cursor.getInt(offset + 18));
        entity.setSourceBookId(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setSourceCatalogId(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setSystemCatalogId(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setDifficulty(cursor.getInt(offset + 22));
        entity.setErrorRate(cursor.getInt(offset + 23));
        entity.setSourceBookName(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setSubjectId(cursor.getInt(offset + 25));
        entity.setCreateUserId(cursor.getInt(offset + 26));
        entity.setModifyUserId(cursor.getInt(offset + 27));
        entity.setQuestionIndex(cursor.getInt(offset + 28));
        entity.setDescription(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        // Reading with getLong keeps the full 64-bit range that bindLong wrote; these columns are
        // not narrowed to int like the NOT NULL ones.
        entity.setSource(cursor.isNull(offset + 30) ? null : cursor.getLong(offset + 30));
        entity.setCostTime(cursor.isNull(offset + 31) ? null : cursor.getLong(offset + 31));
        entity.setSchoolId(cursor.isNull(offset + 32) ? null : cursor.getLong(offset + 32));
        // The stored text is parsed back into a list by the same converter that wrote it; a NULL
        // column gives a null list and skips the converter entirely.
        entity.setAnswerFiles(cursor.isNull(offset + 33) ? null : answerFilesConverter.convertToEntityProperty(cursor.getString(offset + 33)));
        entity.setNewQuestionId(cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34));
        entity.setModifyTime(cursor.isNull(offset + 35) ? null : cursor.getLong(offset + 35));
        // Reads NODES at offset + 36 and rebuilds the tag list only when the column is not NULL.
        entity.setNodes(cursor.isNull(offset + 36) ? null : nodesConverter.convertToEntityProperty(cursor.getString(offset + 36)));
        // Last column, offset + 37, matching LayoutType's ordinal and bind index 38.
        entity.setLayoutType(cursor.getInt(offset + 37));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(QuestionContent entity, long rowId) {
        // Because "_id" aliases the rowid, the row id SQLite returns is the primary key. An entity
        // inserted with a null id that lands in row 5 gets id 5 here, and the same value is
        // returned to AbstractDao.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(QuestionContent entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(QuestionContent entity) {
        // Unlike getKey this dereferences entity directly, so callers pass a non-null entity; a
        // false result means the row has not been inserted yet or was built without an id.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Reports that the entity has setters, so the three-argument readEntity can overwrite an
        // existing instance in place instead of creating a new one.
        return true;
    }
    
}
