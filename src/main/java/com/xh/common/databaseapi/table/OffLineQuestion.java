/*
 * Holds one offline question record: subject, question id, offline and updated URLs, mastery,
 * wrong labels, tags, review status and failure reasons, violation and appeal state, textbook
 * location and timestamps. Most members are plain accessors, but two values are derived.
 * getExamineFailShow exposes only the first failure reason, and isCanChecked is computed from
 * examineStatus. Defaults matter: isChecked starts false, appealStatus starts at -1, and the boxed
 * timestamps start null.
 */
package com.xh.common.databaseapi.table;

import com.xh.common.bean.OfflineQuestionAnswer;
import com.xh.common.bean.QuestionExperience;
import com.xh.common.bean.QuestionTag;

import java.util.List;

/**
 * 题目信息
 *
 */
public class OffLineQuestion {
    //学科
    private int subjectId;
    //题id
    private String questionId;
    //离线url
    private String offlineUrl;
    //更新的离线url
    private String updateOfflineUrl;
    //题目掌握度
    private int masteryId;
    //误选标签
    private List<String> wrongLabelList;
    /**
     * Selection flag read and written only through isChecked and setChecked; it does not depend on
     * examineStatus.
     */
    private boolean isChecked = false;
    /**
     * Boxed Long, null until set, unlike the primitive realCreateTime, which starts at 0.
     */
    private Long createTime;

    private Long updateTime;

    /**
     * List of QuestionTag objects; getTagList returns null when it was never set.
     */
    private List<QuestionTag> tagList;

    /**
     * 新版离线型预览
     */
    private OfflineQuestionAnswer offlineQuestionAnswer;

    /**
     * 审核状态，0：审核中，1：审核成功，2：审核失败
     */
    private int examineStatus;

    /**
     * 审核失败原因
     */
    private List<String> examineFailReason;

    /**
     * 是否支持勾选
     */
    private boolean isCanChecked = false;

    /**
     * 是否违规
     */
    private boolean violation;

    //离线答案包含的知识点分类
    private List<String> categoryIdList;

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
     * 申诉状态（-1：历史离线题 0：未申诉，1：申诉中，2：已解决，3：驳回申诉）
     */
    private int appealStatus = -1;

    /**
     * May return null; unboxing the result into a long throws NullPointerException.
     */
    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public int getMasteryId() {
        return masteryId;
    }

    public void setMasteryId(int masteryId) {
        this.masteryId = masteryId;
    }

    /**
     * The original and updated offline URLs are separate fields, and neither getter falls back to
     * the other when its own value is null.
     */
    public String getOfflineUrl() {
        return offlineUrl;
    }

    public void setOfflineUrl(String offlineUrl) {
        this.offlineUrl = offlineUrl;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getUpdateOfflineUrl() {
        return updateOfflineUrl;
    }

    public void setUpdateOfflineUrl(String updateOfflineUrl) {
        this.updateOfflineUrl = updateOfflineUrl;
    }

    /**
     * Returns the stored list of plain strings, or null if none was set.
     */
    public List<String> getWrongLabelList() {
        return wrongLabelList;
    }

    public void setWrongLabelList(List<String> wrongLabelList) {
        this.wrongLabelList = wrongLabelList;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public List<String> getCategoryIdList() {
        return categoryIdList;
    }

    public void setCategoryIdList(List<String> categoryIdList) {
        this.categoryIdList = categoryIdList;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public boolean isChecked() {
        return this.isChecked;
    }

    public void setChecked(boolean checked) {
        this.isChecked = checked;
    }

    public int getExamineStatus() {
        return examineStatus;
    }

    public void setExamineStatus(int examineStatus) {
        this.examineStatus = examineStatus;
    }

    /**
     * Returns the whole reason list; getExamineFailShow reduces it to a single entry for display.
     */
    public List<String> getExamineFailReason() {
        return examineFailReason;
    }

    public void setExamineFailReason(List<String> examineFailReason) {
        this.examineFailReason = examineFailReason;
    }

    /**
     * Returns null when the reason list is null or empty; otherwise only the first entry is
     * returned. For example, reasons ["A", "B"] give "A".
     */
    public String getExamineFailShow() {
        if (examineFailReason == null || examineFailReason.isEmpty()) {
            return null;
        }
        return examineFailReason.get(0);
    }

    /**
     * Both isViolation and getViolation return this same field.
     */
    public boolean isViolation() {
        return violation;
    }

    // 审核成功的题才可勾选
    public boolean isCanChecked() {
        // Depends only on examineStatus. Under-review (0) and failed (2) both yield false, as does
        // any unlisted value; only 1 yields true.
        return examineStatus == 1;
    }

    /**
     * Second getter for the violation flag, returning the same value as isViolation.
     */
    public boolean getViolation() {
        return violation;
    }

    public void setViolation(boolean violation) {
        this.violation = violation;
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

    public long getRealCreateTime() {
        return realCreateTime;
    }

    public void setRealCreateTime(long realCreateTime) {
        this.realCreateTime = realCreateTime;
    }

    public void setCanChecked(boolean canChecked) {
        isCanChecked = canChecked;
    }

    /**
     * Returns the stored answer object or null; no preview is built here.
     */
    public OfflineQuestionAnswer getOfflineQuestionAnswer() {
        return offlineQuestionAnswer;
    }

    public void setOfflineQuestionAnswer(OfflineQuestionAnswer offlineQuestionAnswer) {
        this.offlineQuestionAnswer = offlineQuestionAnswer;
    }

    public QuestionExperience getQuestionExperience() {
        return questionExperience;
    }

    public List<QuestionTag> getTagList() {
        return tagList;
    }

    public void setTagList(List<QuestionTag> tagList) {
        this.tagList = tagList;
    }

    public void setQuestionExperience(QuestionExperience questionExperience) {
        this.questionExperience = questionExperience;
    }

    public long getLastRepeatLearnTime() {
        return lastRepeatLearnTime;
    }

    public void setLastRepeatLearnTime(long lastRepeatLearnTime) {
        this.lastRepeatLearnTime = lastRepeatLearnTime;
    }

    /**
     * A record that never had setAppealStatus called reads -1, not the 0 that means not appealed.
     */
    public int getAppealStatus() {
        return appealStatus;
    }

    /**
     * Stores the value without checking it against the listed appeal states.
     */
    public void setAppealStatus(int appealStatus) {
        this.appealStatus = appealStatus;
    }
}
