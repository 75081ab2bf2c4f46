/*
 * Holds one row of the relation between stage, subject, grade and textbook version.
 * generatePrimaryKeyId builds a string key from the four ids, but the class never stores it
 * itself: a caller must pass the result to setPrimaryKeyId. sourceId and name are transient, so
 * Gson skips them by default.
 */
package com.xh.common.databaseapi.table;

/**
 * 学段、学科、年级、教材版本的对应关系
 */
public class AllRelationBean {

    /**
     * Stays null until setPrimaryKeyId is called. Nothing here keeps it in step with the ids if
     * they change later.
     */
    private String primaryKeyId;
    private int stageId;
    private String stageName;
    private int subjectId;
    private String subjectName;
    private int gradeId;
    private String gradeName;
    private int textVersionId;
    private String textVersionName;

    /**
     * Not stored: list items built in code (e.g. the source choices) carry only an id and a name.
     */
    private transient int sourceId;
    private transient String name;

    public AllRelationBean() {
    }

    /**
     * The key joins the four ids, so one stage, subject, grade and version give one row.
     */
    public String generatePrimaryKeyId() {
        // E.g. stage 3, subject 2, grade 7 and version 11 give "3_2_7_11". The separators keep ids
        // 1 and 12 apart from 11 and 2. Unset ids show as 0, so the method always returns a key.
        return stageId + "_" + subjectId + "_" + gradeId + "_" + textVersionId;
    }

    public String getPrimaryKeyId() {
        return primaryKeyId;
    }

    public void setPrimaryKeyId(String primaryKeyId) {
        this.primaryKeyId = primaryKeyId;
    }

    public int getStageId() {
        return stageId;
    }

    public void setStageId(int stageId) {
        this.stageId = stageId;
    }

    public String getStageName() {
        return stageName;
    }

    public void setStageName(String stageName) {
        this.stageName = stageName;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public int getGradeId() {
        return gradeId;
    }

    public void setGradeId(int gradeId) {
        this.gradeId = gradeId;
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public int getTextVersionId() {
        return textVersionId;
    }

    public void setTextVersionId(int textVersionId) {
        this.textVersionId = textVersionId;
    }

    public String getTextVersionName() {
        return textVersionName;
    }

    public void setTextVersionName(String textVersionName) {
        this.textVersionName = textVersionName;
    }

    public int getSourceId() {
        return sourceId;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
