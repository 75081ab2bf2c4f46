/*
 * A data holder for one question that extends the inherited question content with per-question
 * state such as ordering indexes, timing, difficulty, collection and correction status, tags,
 * lecture and drawing URLs, exam marks and a note. Some setters return this so calls can be
 * chained, and the rest return void. The getters for sourceBookId, newQuestionId, questionSource,
 * note and typeId turn null into an empty string, and the tag-relation getter turns null into an
 * empty list, so callers of those getters need no null checks. The boxed Boolean, Integer and
 * Double fields and the object-typed fields can still come back null.
 */
package com.xh.common.networkapi.response;

import com.xh.common.databaseapi.table.bean.TagRelationBean;
import com.xh.questiontype.bean.QTQuestionContent;

import java.util.ArrayList;
import java.util.List;

public class QuestionBean extends QTQuestionContent {

    //老题id
    private List<String> oldQuestionIdList;
    /**
     * Primitive booleans, so both read false until a setter is called.
     */
    private boolean showOriginQuestion;
    private boolean showQuestionRevised;

    /**
     * Boxed Boolean, so it has a third, null state distinct from false, and getAppeal returns that
     * null unchanged.
     */
    private Boolean appeal;

    public Boolean getAppeal() {
        return appeal;
    }

    public void setAppeal(Boolean appeal) {
        this.appeal = appeal;
    }

    public List<String> getOldQuestionIdList() {
        return oldQuestionIdList;
    }

    public void setOldQuestionIdList(List<String> oldQuestionIdList) {
        this.oldQuestionIdList = oldQuestionIdList;
    }

    public boolean isShowOriginQuestion() {
        return showOriginQuestion;
    }

    public void setShowOriginQuestion(boolean showOriginQuestion) {
        this.showOriginQuestion = showOriginQuestion;
    }

    public boolean isShowQuestionRevised() {
        return showQuestionRevised;
    }

    public void setShowQuestionRevised(boolean showQuestionRevised) {
        this.showQuestionRevised = showQuestionRevised;
    }

    private String introduction;
    /**
     * Primitive ints read 0 until set, so a 0 index cannot be told apart from an index that was
     * never assigned.
     */
    private int parentIndex;
    private int questionUserType;
    private int index;
    private int costTime;
    private int difficulty;
    private int collectType;
    private String sourceBookId;
    private String newQuestionId;
    private boolean isCloseAnswer;
    private boolean isTopicDoing;
    private boolean hasMicroLecture;
    /**
     * Untyped holder: getTag returns exactly what setTag stored, and callers must cast it back to
     * the type they put in.
     */
    private Object tag;
    private String lectureUrl;
    private String localDrawingUrl;
    /**
     * No null default is applied, so getQuestionInfoDto returns null until it is set.
     */
    private ExamQuestionInfoEntity.QuestionInfoDto questionInfoDto;
    private Double examMarks;
    private int picStatus;
    private String questionSource;
    /**
     * These Integer statuses and scene may be null; unboxing one straight into an int throws
     * NullPointerException.
     */
    private Integer conquerStatus;
    private Integer correctStatus;
    private String note;
    private Integer scene;
    private String typeId;

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public int getParentIndex() {
        return parentIndex;
    }

    public void setParentIndex(int parentIndex) {
        this.parentIndex = parentIndex;
    }

    public int getQuestionUserType() {
        return questionUserType;
    }

    /**
     * Returns this so setters can be chained, e.g. new QuestionBean().setIndex(3).setDifficulty(2)
     * leaves index 3 and difficulty 2.
     */
    public QuestionBean setQuestionUserType(int questionUserType) {
        this.questionUserType = questionUserType;
        return this;
    }

    public int getIndex() {
        return index;
    }

    public QuestionBean setIndex(int index) {
        this.index = index;
        return this;
    }

    public String getLectureUrl() {
        return lectureUrl;
    }

    public QuestionBean setLectureUrl(String lectureUrl) {
        this.lectureUrl = lectureUrl;
        return this;
    }

    public String getLocalDrawingUrl() {
        return localDrawingUrl;
    }

    public QuestionBean setLocalDrawingUrl(String localDrawingUrl) {
        this.localDrawingUrl = localDrawingUrl;
        return this;
    }

    public int getCollectType() {
        return collectType;
    }

    public QuestionBean setCollectType(int collectType) {
        this.collectType = collectType;
        return this;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public QuestionBean setDifficulty(int difficulty) {
        this.difficulty = difficulty;
        return this;
    }
    public String getSourceBookId() {
        // Null is mapped to "", so after setSourceBookId(null) a call such as
        // getSourceBookId().equals(id) does not throw.
        return sourceBookId == null ? "" : sourceBookId;
    }

    public void setSourceBookId(String sourceBookId) {
        this.sourceBookId = sourceBookId;
    }

    public int getCostTime() {
        return costTime;
    }

    public QuestionBean setCostTime(int costTime) {
        this.costTime = costTime;
        return this;
    }

    public Object getTag() {
        return tag;
    }

    public QuestionBean setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public String getNewQuestionId() {
        return newQuestionId == null ? "" : newQuestionId;
    }

    public void setNewQuestionId(String newQuestionId) {
        this.newQuestionId = newQuestionId;
    }

    public boolean isCloseAnswer() {
        return isCloseAnswer;
    }

    public void setCloseAnswer(boolean closeAnswer) {
        isCloseAnswer = closeAnswer;
    }

    public boolean isTopicDoing() {
        return isTopicDoing;
    }

    public void setTopicDoing(boolean topicDoing) {
        isTopicDoing = topicDoing;
    }

    public boolean hasMicroLecture() {
        return hasMicroLecture;
    }

    public void setHasMicroLecture(boolean hasMicroLecture) {
        this.hasMicroLecture = hasMicroLecture;
    }

    private List<TagRelationBean> tagRelationBeans;

    /**
     * When unset, each call builds a new empty list that is not stored, so items added to it are
     * lost unless the caller passes that list to setTagRelationBeans; once a list is set, that
     * same list is returned and changes to it change this bean.
     */
    public List<TagRelationBean> getTagRelationBeans() {
        if(tagRelationBeans == null)
            return new ArrayList<>();
        else
            return tagRelationBeans;
    }

    public void setTagRelationBeans(List<TagRelationBean> tagRelationBeans) {
        this.tagRelationBeans = tagRelationBeans;
    }

    public ExamQuestionInfoEntity.QuestionInfoDto getQuestionInfoDto() {
        return questionInfoDto;
    }

    public void setQuestionInfoDto(ExamQuestionInfoEntity.QuestionInfoDto questionInfoDto) {
        this.questionInfoDto = questionInfoDto;
    }

    /**
     * Boxed Double, so a question with no marks yields null rather than 0.0.
     */
    public Double getExamMarks() {
        return examMarks;
    }

    public void setExamMarks(Double examMarks) {
        this.examMarks = examMarks;
    }

    public int getPicStatus() {
        return picStatus;
    }

    public void setPicStatus(int picStatus) {
        this.picStatus = picStatus;
    }

    public String getQuestionSource() {
        return questionSource == null ? "" : questionSource;
    }

    public void setQuestionSource(String questionSource) {
        this.questionSource = questionSource;
    }

    public Integer getConquerStatus() {
        return conquerStatus;
    }

    public void setConquerStatus(Integer conquerStatus) {
        this.conquerStatus = conquerStatus;
    }

    public Integer getCorrectStatus() {
        return correctStatus;
    }

    public void setCorrectStatus(Integer correctStatus) {
        this.correctStatus = correctStatus;
    }

    public String getNote() {
        return note == null ? "" : note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Integer getScene() {
        return scene;
    }

    public void setScene(Integer scene) {
        this.scene = scene;
    }

    public String getTypeId() {
        return typeId == null ? "" : typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }
}
