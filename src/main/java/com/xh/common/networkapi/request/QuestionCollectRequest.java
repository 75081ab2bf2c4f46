/*
 * Request body for collecting a question or cancelling its collection. It holds plain fields with
 * one getter and one setter each, with no checks and no defaults beyond Java's. Boxed fields such
 * as studentId, scene and masteryId start as null, while int and boolean fields start at 0 or
 * false. So an unset grade can't be told apart from an explicit 0.
 */
package com.xh.common.networkapi.request;

import com.xh.common.databaseapi.table.bean.AnswerDtoBean;

import java.util.List;

/**
 * 收藏/取消收藏一道题: collect 1 collects, 2 cancels.
 */
public class QuestionCollectRequest {

    /**
     * A boxed Long in the numeric form UserManager.getLongUserId returns. That method yields 0
     * when the user id isn't numeric.
     */
    private Long studentId;
    private String questionId;
    private int subjectId;
    /**
     * Only 1 and 2 have a stated meaning; the setter stores any other value without complaint.
     */
    private int collect;
    private Integer scene;
    private Integer questionSystemType;
    private Integer questionUserType;
    private Integer masteryId;
    /**
     * The categories to place the question in. defaultType is a separate flag for the default
     * category and doesn't add to this list.
     */
    private List<String> categoryIdList;
    private List<Integer> tagList;
    private List<WrongLabel> wrongLabelDto;
    private AnswerDtoBean answerDto;
    //是否放入默认分类
    private boolean defaultType;
    //入口
    private Integer entrance;
    //是否加入重复学习，1加入
    private Integer repeatLearnJoin;
    /**
     * Where the question sits in a textbook: grade and edition are ints that read 0 when unset,
     * and book and catalog are strings that read null when unset.
     */
    private int grade;
    private int textBookVersion;
    private String bookId;
    private String catalogId;
    private String catalogName;

    public Long getStudentId() {
        return studentId;
    }

    /**
     * Takes a boxed Long, so passing null clears the id again.
     */
    public void setStudentId(Long studentId) {
        this.studentId = studentId;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public int getCollect() {
        return collect;
    }

    public void setCollect(int collect) {
        this.collect = collect;
    }

    public Integer getScene() {
        return scene;
    }

    public void setScene(Integer scene) {
        this.scene = scene;
    }

    public Integer getQuestionSystemType() {
        return questionSystemType;
    }

    public void setQuestionSystemType(Integer questionSystemType) {
        this.questionSystemType = questionSystemType;
    }

    public Integer getQuestionUserType() {
        return questionUserType;
    }

    public void setQuestionUserType(Integer questionUserType) {
        this.questionUserType = questionUserType;
    }

    public Integer getMasteryId() {
        return masteryId;
    }

    public void setMasteryId(Integer masteryId) {
        this.masteryId = masteryId;
    }

    public List<String> getCategoryIdList() {
        return categoryIdList;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show up in
     * this request.
     */
    public void setCategoryIdList(List<String> categoryIdList) {
        this.categoryIdList = categoryIdList;
    }

    public List<Integer> getTagList() {
        return tagList;
    }

    public void setTagList(List<Integer> tagList) {
        this.tagList = tagList;
    }

    public List<WrongLabel> getWrongLabelDto() {
        return wrongLabelDto;
    }

    public void setWrongLabelDto(List<WrongLabel> wrongLabelDto) {
        this.wrongLabelDto = wrongLabelDto;
    }

    public AnswerDtoBean getAnswerDto() {
        return answerDto;
    }

    public void setAnswerDto(AnswerDtoBean answerDto) {
        this.answerDto = answerDto;
    }

    public boolean isDefaultType() {
        return defaultType;
    }

    public void setDefaultType(boolean defaultType) {
        this.defaultType = defaultType;
    }

    public Integer getEntrance() {
        return entrance;
    }

    public void setEntrance(Integer entrance) {
        this.entrance = entrance;
    }

    public Integer getRepeatLearnJoin() {
        return repeatLearnJoin;
    }

    public void setRepeatLearnJoin(Integer repeatLearnJoin) {
        this.repeatLearnJoin = repeatLearnJoin;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public int getTextBookVersion() {
        return textBookVersion;
    }

    public void setTextBookVersion(int textBookVersion) {
        this.textBookVersion = textBookVersion;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    public String getCatalogName() {
        return catalogName;
    }

    public void setCatalogName(String catalogName) {
        this.catalogName = catalogName;
    }
}
