/*
 * A mutable record for one collected question. It holds the question id, scene, collect flag, the
 * answer, timestamps, subject and category ids, upload and download states, type codes, tags,
 * mastery, wrong labels, textbook location and experience data. Apart from the no-arg constructor,
 * almost every member is a plain getter or setter over one field. Two members differ: getTagList
 * substitutes an empty list when none is set, and the modify-all flag is reached through two
 * accessor pairs that share one field. Nothing is validated, and fields keep Java defaults (0,
 * false or null) until a setter runs.
 */
package com.xh.common.databaseapi.table;

import com.xh.common.bean.QuestionExperience;
import com.xh.common.databaseapi.table.bean.AnswerDtoBean;
import com.xh.common.databaseapi.table.bean.WrongLabelDto;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏题
 *
 */
public class CollectQuestion {

    private int scene;

    private String questionId;

    /**
     * Stored as a plain int with no range check; a new instance reports 0 until setCollect is
     * called.
     */
    private int collect;

    /**
     * 作答
     */
    private AnswerDtoBean answerDto;


    /**
     * A boxed Long, so it stays null until set, unlike the primitive timestamps below, which start
     * at 0. For example, a fresh instance gives getId() null but getCreateTime() 0.
     */
    private Long id;

    private long createTime;

    private long updateTime;

    //学科id
    private int subjectId;

    //类目id
    private List<String> categoryIdList;

    /**
     * 答案长度
     */
    private Integer answerSize;

    /**
     * Upload and download states are independent ints with no transitions enforced here; a fresh
     * record reports 0 for both.
     */
    private int uploadState;

    private int downloadState;

    /**
     * 题型 题型（1单选题，2多选题，3填空题，4判断题，5简答题，6计算题,7证明题,8连线题,9计算机编程题）
     */
    private Integer questionSystemType;

    /**
     * 试题标签,1-单选,2-多选,3-填空,4-判断,5-简答,6-计算题,7-证明题,8-连线题,9-计算机编程题,10-试题集,11-单词,12-对话,13-短文,14-完形填空,31.听力判断，32.听力选择，33.听力描述，34.听力填空，35.听力简答，41.材料题,42.你问我答,43.问答,44.话题写作,45.图文转述,46.看图说话,47.情景问答,48.写作 49.口语表达 503-已完成
     */
    private Integer questionUserType;

    /**
     * May be null internally; readers going through getTagList never see that null.
     */
    private List<Integer> tagList;

    // 试题的版本
    private Integer collectVersion;

    /**
     * Shared by both accessor pairs, isModifyAll/setModifyAll and getIsModifyAll/setIsModifyAll,
     * so a value written through either pair is read back by both.
     */
    private boolean isModifyAll;

    /**
     * Primitive int, so an unset mastery reads as 0 rather than null.
     */
    private int masteryId;

    //错误标签
    private List<WrongLabelDto> wrongLabelList;

    //年级 0  小学一年级、145 小学二年级、146 小学三年级、147 小学四年级、148 小学五年级、149 小学六年级 150 初一、151 初二、152  初三 153 高一、154高二、155高三
    private int grade;

    //2:人教版、3:北师大版 4:苏教版 5:北京版
    private int textBookVersion;

    //教材id
    private String bookId;

    //目录名称
    private String catalogName;

    //目录id
    private String catalogId;

    //用户本地创建时间
    private long realCreateTime;

    /**
     * 题目解析经验
     */
    private QuestionExperience questionExperience;

    /**
     * 最近一次在重复学习页面更新的时间
     */
    private long lastRepeatLearnTime;

    /**
     * Returns the stored reference itself, so changes made to the returned bean are changes to
     * this record.
     */
    public AnswerDtoBean getAnswerDto() {
        return answerDto;
    }

    public void setAnswerDto(AnswerDtoBean answerDto) {
        this.answerDto = answerDto;
    }

    public int getCollect() {
        return collect;
    }

    public void setCollect(int collect) {
        this.collect = collect;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public int getScene() {
        return scene;
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    /**
     * Returns the stored list as is, which is null when never set. This differs from getTagList,
     * which hides null.
     */
    public List<String> getCategoryIdList() {
        return categoryIdList;
    }

    public void setCategoryIdList(List<String> categoryIdList) {
        this.categoryIdList = categoryIdList;
    }

    /**
     * Leaves every field at its default; callers fill the record through the setters.
     */
    public CollectQuestion() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return this.updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Boxed Integer, so this may return null; unboxing that result into an int throws
     * NullPointerException.
     */
    public Integer getAnswerSize() {
        return this.answerSize;
    }

    public void setAnswerSize(Integer answerSize) {
        this.answerSize = answerSize;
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

    /**
     * When no list is stored, a new empty ArrayList is returned on each call and is not kept.
     * Adding to it therefore does not change the record, and tags must be attached with
     * setTagList. When a list is stored, that same list is returned, so edits to it are visible
     * here.
     */
    public List<Integer> getTagList() {
        if (tagList == null) {
            return new ArrayList<>();
        }
        return tagList;
    }

    public void setTagList(List<Integer> tagList) {
        this.tagList = tagList;
    }

    /**
     * Boxed, so an unset version is null rather than 0.
     */
    public Integer getCollectVersion() {
        return collectVersion;
    }

    public void setCollectVersion(Integer collectVersion) {
        this.collectVersion = collectVersion;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public int getUploadState() {
        return uploadState;
    }

    public void setUploadState(int uploadState) {
        this.uploadState = uploadState;
    }

    public boolean isModifyAll() {
        return isModifyAll;
    }

    public void setModifyAll(boolean modifyAll) {
        isModifyAll = modifyAll;
    }

    /**
     * Second read path for the same flag that isModifyAll returns.
     */
    public boolean getIsModifyAll() {
        return isModifyAll;
    }

    /**
     * Writes the same field as setModifyAll; either setter's value is seen by both getters.
     */
    public void setIsModifyAll(boolean modifyAll) {
        isModifyAll = modifyAll;
    }

    public int getMasteryId() {
        return masteryId;
    }

    public void setMasteryId(int masteryId) {
        this.masteryId = masteryId;
    }

    /**
     * No default list; returns null until setWrongLabelList is called.
     */
    public List<WrongLabelDto> getWrongLabelList() {
        return wrongLabelList;
    }

    public void setWrongLabelList(List<WrongLabelDto> wrongLabelList) {
        this.wrongLabelList = wrongLabelList;
    }

    /**
     * Returns the stored code unchecked; nothing here ensures it is one of the grade codes listed
     * on the field.
     */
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

    public String getCatalogName() {
        return catalogName;
    }

    public void setCatalogName(String catalogName) {
        this.catalogName = catalogName;
    }

    public String getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    /**
     * Kept separately from createTime; neither value is derived from the other.
     */
    public long getRealCreateTime() {
        return realCreateTime;
    }

    public void setRealCreateTime(long realCreateTime) {
        this.realCreateTime = realCreateTime;
    }

    public QuestionExperience getQuestionExperience() {
        return questionExperience;
    }

    public void setQuestionExperience(QuestionExperience questionExperience) {
        this.questionExperience = questionExperience;
    }

    /**
     * A primitive long, so it reads 0 until a time is set.
     */
    public long getLastRepeatLearnTime() {
        return lastRepeatLearnTime;
    }

    public void setLastRepeatLearnTime(long lastRepeatLearnTime) {
        this.lastRepeatLearnTime = lastRepeatLearnTime;
    }
}
