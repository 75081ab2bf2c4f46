/*
 * Maps CollectQuestion objects to rows of the COLLECT_QUESTION SQLite table for greenDAO, keyed by
 * the nullable Long stored in the _id column. createTable and dropTable manage the schema. Each
 * bindValues overload writes an entity into an insert or update statement, and readEntity fills an
 * entity back from a cursor row. Five converter instances turn list and object fields into TEXT
 * and back. Column order must match across Properties, createTable, bindValues and readEntity:
 * bind parameter n always holds column n-1, so editing one without the others moves values into
 * the wrong column.
 */
package com.xh.gqstu.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.xh.common.bean.QuestionExperience;
import com.xh.common.databaseapi.table.CollectQuestion;
import com.xh.common.databaseapi.table.bean.AnswerDtoBean;
import com.xh.common.databaseapi.table.bean.WrongLabelDto;
import com.xh.common.databaseapi.table.convert.AnswerDtoBeanConvert;
import com.xh.common.databaseapi.table.convert.IntListToStringConvert;
import com.xh.common.databaseapi.table.convert.QuestionExperienceToStringConvert;
import com.xh.common.databaseapi.table.convert.StringListToStringConvert;
import com.xh.common.databaseapi.table.convert.WrongLabelDtoConvert;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Entity type is CollectQuestion and the key type is Long; the key lives in the id field, which is
 * null until the row has been inserted.
 */
public class CollectQuestionDao extends AbstractDao<CollectQuestion, Long> {

    /**
     * createTable and dropTable repeat this name as a literal inside their SQL, so renaming the
     * table means changing all three places.
     */
    public static final String TABLENAME = "COLLECT_QUESTION"; // 表名

    /**
     * 字段
     */
    public static class Properties {
        /**
         * The first Property argument is the column ordinal: readEntity reads it at offset +
         * ordinal, and bindValues binds it at ordinal + 1. Only Id is marked as the primary key,
         * and it maps to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property QuestionId = new Property(1, String.class, "questionId", false, "QUESTION_ID");
        public final static Property Collect = new Property(2, int.class, "collect", false, "COLLECT");
        public final static Property Scene = new Property(3, int.class, "scene", false, "SCENE");
        public final static Property SubjectId = new Property(4, int.class, "subjectId", false, "SUBJECT_ID");
        public final static Property CreateTime = new Property(5, long.class, "createTime", false, "CREATE_TIME");
        public final static Property UpdateTime = new Property(6, long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property RealCreateTime = new Property(7, long.class, "realCreateTime", false, "REAL_CREATE_TIME");
        public final static Property LastRepeatLearnTime = new Property(8, long.class, "lastRepeatLearnTime", false, "LAST_REPEAT_LEARN_TIME");
        public final static Property CategoryIdList = new Property(9, String.class, "categoryIdList", false, "CATEGORY_ID_LIST");
        /**
         * Boxed types such as Integer mark nullable columns that may hold NULL, while primitive
         * types match the NOT NULL columns in createTable.
         */
        public final static Property AnswerSize = new Property(10, Integer.class, "answerSize", false, "ANSWER_SIZE");
        public final static Property TagList = new Property(11, String.class, "tagList", false, "TAG_LIST");
        public final static Property QuestionExperience = new Property(12, String.class, "questionExperience", false, "QUESTION_EXPERIENCE");
        public final static Property QuestionSystemType = new Property(13, Integer.class, "questionSystemType", false, "QUESTION_SYSTEM_TYPE");
        public final static Property QuestionUserType = new Property(14, Integer.class, "questionUserType", false, "QUESTION_USER_TYPE");
        public final static Property AnswerDto = new Property(15, String.class, "answerDto", false, "ANSWER_DTO");
        public final static Property CollectVersion = new Property(16, Integer.class, "collectVersion", false, "COLLECT_VERSION");
        public final static Property UploadState = new Property(17, int.class, "uploadState", false, "UPLOAD_STATE");
        /**
         * A boolean has no SQLite type, so it is stored as an INTEGER holding 1 or 0.
         */
        public final static Property IsModifyAll = new Property(18, boolean.class, "isModifyAll", false, "IS_MODIFY_ALL");
        public final static Property MasteryId = new Property(19, int.class, "masteryId", false, "MASTERY_ID");
        public final static Property WrongLabelList = new Property(20, String.class, "wrongLabelList", false, "WRONG_LABEL_LIST");
        public final static Property Grade = new Property(21, int.class, "grade", false, "GRADE");
        public final static Property TextBookVersion = new Property(22, int.class, "textBookVersion", false, "TEXT_BOOK_VERSION");
        public final static Property BookId = new Property(23, String.class, "bookId", false, "BOOK_ID");
        public final static Property CatalogName = new Property(24, String.class, "catalogName", false, "CATALOG_NAME");
        public final static Property CatalogId = new Property(25, String.class, "catalogId", false, "CATALOG_ID");
    }


    /**
     * Each converter serializes one non-scalar field to TEXT. They are used only for non-null
     * values: bindValues skips null fields and readEntity checks isNull first, so a NULL column
     * never reaches a converter.
     */
    private final StringListToStringConvert categoryIdListConverter;
    private final IntListToStringConvert tagListConverter;
    private final QuestionExperienceToStringConvert questionExperienceConverter;
    private final AnswerDtoBeanConvert answerDtoConverter;
    private final WrongLabelDtoConvert wrongLabelListConverter;

    /**
     * Both constructors must create every converter because the fields are final. This one works
     * without a session, while the next one also passes the DaoSession to the base class.
     */
    public CollectQuestionDao(DaoConfig config) {
        super(config);
        categoryIdListConverter = new StringListToStringConvert();
        tagListConverter = new IntListToStringConvert();
        questionExperienceConverter = new QuestionExperienceToStringConvert();
        answerDtoConverter = new AnswerDtoBeanConvert();
        wrongLabelListConverter = new WrongLabelDtoConvert();
    }

    public CollectQuestionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        categoryIdListConverter = new StringListToStringConvert();
        tagListConverter = new IntListToStringConvert();
        questionExperienceConverter = new QuestionExperienceToStringConvert();
        answerDtoConverter = new AnswerDtoBeanConvert();
        wrongLabelListConverter = new WrongLabelDtoConvert();
    }

    /**
     * 创建表及其索引
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix is added to the table and to every index statement, so with ifNotExists
        // true, running this on an existing schema does nothing. With false, each statement fails
        // if its object already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : ""; // 数据库表不存在就创建
        // Declaring _id as INTEGER PRIMARY KEY makes it the SQLite rowid. An insert that binds no
        // id therefore gets a new id, which updateKeyAfterInsert then copies into the entity.
        db.execSQL("CREATE TABLE " + constraint + "\"COLLECT_QUESTION\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"QUESTION_ID\" TEXT," + // 1: questionId
                "\"COLLECT\" INTEGER NOT NULL ," + // 2: collect
                "\"SCENE\" INTEGER NOT NULL ," + // 3: scene
                "\"SUBJECT_ID\" INTEGER NOT NULL ," + // 4: subjectId
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 5: createTime
                "\"UPDATE_TIME\" INTEGER NOT NULL ," + // 6: updateTime
                "\"REAL_CREATE_TIME\" INTEGER NOT NULL ," + // 7: realCreateTime
                "\"LAST_REPEAT_LEARN_TIME\" INTEGER NOT NULL ," + // 8: lastRepeatLearnTime
                "\"CATEGORY_ID_LIST\" TEXT," + // 9: categoryIdList
                "\"ANSWER_SIZE\" INTEGER," + // 10: answerSize
                "\"TAG_LIST\" TEXT," + // 11: tagList
                "\"QUESTION_EXPERIENCE\" TEXT," + // 12: questionExperience
                "\"QUESTION_SYSTEM_TYPE\" INTEGER," + // 13: questionSystemType
                "\"QUESTION_USER_TYPE\" INTEGER," + // 14: questionUserType
                "\"ANSWER_DTO\" TEXT," + // 15: answerDto
                "\"COLLECT_VERSION\" INTEGER," + // 16: collectVersion
                "\"UPLOAD_STATE\" INTEGER NOT NULL ," + // 17: uploadState
                "\"IS_MODIFY_ALL\" INTEGER NOT NULL ," + // 18: isModifyAll
                "\"MASTERY_ID\" INTEGER NOT NULL ," + // 19: masteryId
                "\"WRONG_LABEL_LIST\" TEXT," + // 20: wrongLabelList
                "\"GRADE\" INTEGER NOT NULL ," + // 21: grade
                "\"TEXT_BOOK_VERSION\" INTEGER NOT NULL ," + // 22: textBookVersion
                "\"BOOK_ID\" TEXT," + // 23: bookId
                "\"CATALOG_NAME\" TEXT," + // 24: catalogName
                "\"CATALOG_ID\" TEXT);"); // 25: catalogId
        // 索引
        db.execSQL("CREATE INDEX " + constraint + "IDX_COLLECT_QUESTION_QUESTION_ID ON \"COLLECT_QUESTION\"" +
                " (\"QUESTION_ID\" ASC);");
        // Indexes are kept on QUESTION_ID, SCENE, SUBJECT_ID and CATEGORY_ID_LIST. The last one
        // indexes the converted TEXT form of the list, not its separate elements.
        db.execSQL("CREATE INDEX " + constraint + "IDX_COLLECT_QUESTION_SCENE ON \"COLLECT_QUESTION\"" +
                " (\"SCENE\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_COLLECT_QUESTION_SUBJECT_ID ON \"COLLECT_QUESTION\"" +
                " (\"SUBJECT_ID\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_COLLECT_QUESTION_CATEGORY_ID_LIST ON \"COLLECT_QUESTION\"" +
                " (\"CATEGORY_ID_LIST\" ASC);");
    }

    /**
     * 删除表
     */
    public static void dropTable(Database db, boolean ifExists) {
        // In SQLite, dropping a table also drops its indexes, so the four indexes need no separate
        // DROP statements.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COLLECT_QUESTION\"";
        db.execSQL(sql);
    }

    /**
     * 将实体字段绑定到语句
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, CollectQuestion entity) {
        // The statement is reused from one entity to the next. Clearing it first makes every
        // skipped nullable field bind as NULL. Without it, a value left over from the previous
        // entity would be written instead.
        stmt.clearBindings();
        // When id is null, parameter 1 stays NULL and SQLite assigns the next rowid.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String questionId = entity.getQuestionId();
        if (questionId != null) {
            stmt.bindString(2, questionId);
        }
        // Primitive fields are always bound, because their columns are NOT NULL and a primitive
        // getter cannot return null.
        stmt.bindLong(3, entity.getCollect());
        stmt.bindLong(4, entity.getScene());
        stmt.bindLong(5, entity.getSubjectId());
        stmt.bindLong(6, entity.getCreateTime());
        stmt.bindLong(7, entity.getUpdateTime());
        stmt.bindLong(8, entity.getRealCreateTime());
        stmt.bindLong(9, entity.getLastRepeatLearnTime());

        // A null list leaves parameter 10 as NULL. A non-null list, even an empty one, is passed
        // through the converter and its result is bound as TEXT.
        List<String> categoryIdList = entity.getCategoryIdList();
        if (categoryIdList != null) {
            stmt.bindString(10, categoryIdListConverter.convertToDatabaseValue(categoryIdList));
        }

        Integer answerSize = entity.getAnswerSize();
        if (answerSize != null) {
            stmt.bindLong(11, answerSize);
        }

        List<Integer> tagList = entity.getTagList();
        if (tagList != null) {
            stmt.bindString(12, tagListConverter.convertToDatabaseValue(tagList));
        }

        QuestionExperience questionExperience = entity.getQuestionExperience();
        if (questionExperience != null) {
            stmt.bindString(13, questionExperienceConverter.convertToDatabaseValue(questionExperience));
        }

        Integer questionSystemType = entity.getQuestionSystemType();
        if (questionSystemType != null) {
            stmt.bindLong(14, questionSystemType);
        }

        Integer questionUserType = entity.getQuestionUserType();
        if (questionUserType != null) {
            stmt.bindLong(15, questionUserType);
        }

        AnswerDtoBean answerDto = entity.getAnswerDto();
        if (answerDto != null) {
            stmt.bindString(16, answerDtoConverter.convertToDatabaseValue(answerDto));
        }

        Integer collectVersion = entity.getCollectVersion();
        if (collectVersion != null) {
            stmt.bindLong(17, collectVersion);
        }
        stmt.bindLong(18, entity.getUploadState());
        // true is stored as 1 and false as 0. readEntity turns any non-zero value back into true.
        stmt.bindLong(19, entity.getIsModifyAll() ? 1L : 0L);
        stmt.bindLong(20, entity.getMasteryId());

        // Ordinal 20 is bound at parameter 21; the same ordinal + 1 rule holds for every field in
        // this method.
        List<WrongLabelDto> wrongLabelList = entity.getWrongLabelList();
        if (wrongLabelList != null) {
            stmt.bindString(21, wrongLabelListConverter.convertToDatabaseValue(wrongLabelList));
        }
        stmt.bindLong(22, entity.getGrade());
        stmt.bindLong(23, entity.getTextBookVersion());

        // Example of the rule: BookId has ordinal 23, so it binds at parameter 24 here and is read
        // at offset + 23.
        String bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindString(24, bookId);
        }

        String catalogName = entity.getCatalogName();
        if (catalogName != null) {
            stmt.bindString(25, catalogName);
        }

        String catalogId = entity.getCatalogId();
        if (catalogId != null) {
            stmt.bindString(26, catalogId);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, but for Android's SQLiteStatement. Any
     * change to one overload has to be copied to the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, CollectQuestion entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String questionId = entity.getQuestionId();
        if (questionId != null) {
            stmt.bindString(2, questionId);
        }
        stmt.bindLong(3, entity.getCollect());
        stmt.bindLong(4, entity.getScene());
        stmt.bindLong(5, entity.getSubjectId());
        stmt.bindLong(6, entity.getCreateTime());
        stmt.bindLong(7, entity.getUpdateTime());
        stmt.bindLong(8, entity.getRealCreateTime());
        stmt.bindLong(9, entity.getLastRepeatLearnTime());

        List<String> categoryIdList = entity.getCategoryIdList();
        if (categoryIdList != null) {
            stmt.bindString(10, categoryIdListConverter.convertToDatabaseValue(categoryIdList));
        }

        Integer answerSize = entity.getAnswerSize();
        if (answerSize != null) {
            stmt.bindLong(11, answerSize);
        }

        List<Integer> tagList = entity.getTagList();
        if (tagList != null) {
            stmt.bindString(12, tagListConverter.convertToDatabaseValue(tagList));
        }

        QuestionExperience questionExperience = entity.getQuestionExperience();
        if (questionExperience != null) {
            stmt.bindString(13, questionExperienceConverter.convertToDatabaseValue(questionExperience));
        }

        Integer questionSystemType = entity.getQuestionSystemType();
        if (questionSystemType != null) {
            stmt.bindLong(14, questionSystemType);
        }

        Integer questionUserType = entity.getQuestionUserType();
        if (questionUserType != null) {
            stmt.bindLong(15, questionUserType);
        }

        AnswerDtoBean answerDto = entity.getAnswerDto();
        if (answerDto != null) {
            stmt.bindString(16, answerDtoConverter.convertToDatabaseValue(answerDto));
        }

        Integer collectVersion = entity.getCollectVersion();
        if (collectVersion != null) {
            stmt.bindLong(17, collectVersion);
        }
        stmt.bindLong(18, entity.getUploadState());
        stmt.bindLong(19, entity.getIsModifyAll() ? 1L : 0L);
        stmt.bindLong(20, entity.getMasteryId());

        List<WrongLabelDto> wrongLabelList = entity.getWrongLabelList();
        if (wrongLabelList != null) {
            stmt.bindString(21, wrongLabelListConverter.convertToDatabaseValue(wrongLabelList));
        }
        stmt.bindLong(22, entity.getGrade());
        stmt.bindLong(23, entity.getTextBookVersion());

        String bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindString(24, bookId);
        }

        String catalogName = entity.getCatalogName();
        if (catalogName != null) {
            stmt.bindString(25, catalogName);
        }

        String catalogId = entity.getCatalogId();
        if (catalogId != null) {
            stmt.bindString(26, catalogId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first entity column, read at offset + 0. A NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * 从游标当前行读取一个新实体
     */
    @Override
    public CollectQuestion readEntity(Cursor cursor, int offset) {
        // A new entity is created and filled by the three-argument overload. offset is the cursor
        // column where this entity's columns begin; for a plain select of this table it is 0.
        CollectQuestion entity = new CollectQuestion();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CollectQuestion entity, int offset) {
        // Each field is read at offset + its Property ordinal. Nullable columns are checked with
        // isNull first so they come back as null instead of a converted or default value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setQuestionId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCollect(cursor.getInt(offset + 2));
        entity.setScene(cursor.getInt(offset + 3));
        entity.setSubjectId(cursor.getInt(offset + 4));
        entity.setCreateTime(cursor.getLong(offset + 5));
        entity.setUpdateTime(cursor.getLong(offset + 6));
        entity.setRealCreateTime(cursor.getLong(offset + 7));
        entity.setLastRepeatLearnTime(cursor.getLong(offset + 8));
        // The converter rebuilds the list from the stored TEXT only when the column is not NULL.
        entity.setCategoryIdList(cursor.isNull(offset + 9) ? null : categoryIdListConverter.convertToEntityProperty(cursor.getString(offset + 9)));
        entity.setAnswerSize(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setTagList(cursor.isNull(offset + 11) ? null : tagListConverter.convertToEntityProperty(cursor.getString(offset + 11)));
        entity.setQuestionExperience(cursor.isNull(offset + 12) ? null : questionExperienceConverter.convertToEntityProperty(cursor.getString(offset + 12)));
        entity.setQuestionSystemType(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setQuestionUserType(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setAnswerDto(cursor.isNull(offset + 15) ? null : answerDtoConverter.convertToEntityProperty(cursor.getString(offset + 15)));
        entity.setCollectVersion(cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16));
        entity.setUploadState(cursor.getInt(offset + 17));
        // Any non-zero stored value reads as true, so 1 maps to true and 0 maps to false.
        entity.setIsModifyAll(cursor.getShort(offset + 18) != 0);
        entity.setMasteryId(cursor.getInt(offset + 19));
        entity.setWrongLabelList(cursor.isNull(offset + 20) ? null : wrongLabelListConverter.convertToEntityProperty(cursor.getString(offset + 20)));
        entity.setGrade(cursor.getInt(offset + 21));
        entity.setTextBookVersion(cursor.getInt(offset + 22));
        entity.setBookId(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setCatalogName(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        // CatalogId is the last column, ordinal 25. With offset 0 it is read from cursor column
        // 25, matching bind parameter 26.
        entity.setCatalogId(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
    }

    @Override
    protected final Long updateKeyAfterInsert(CollectQuestion entity, long rowId) {
        // The rowid returned by the insert becomes the entity's id. After this, hasKey returns
        // true and later updates and deletes can find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(CollectQuestion entity) {
        // Returns null for a null entity as well as for an entity that has not been inserted yet.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CollectQuestion entity) {
        // Expects a non-null entity; false means the entity has no id yet, for example before its
        // first insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO refill an existing entity in place through the
        // three-argument readEntity.
        return true;
    }
}
