/*
 * Holds the configuration sent to the app: feature switches, the user's permission and grade
 * template, an h5 link, textbook and version lists, recommendation reasons and tags, subject ids,
 * wrong-question tab labels and keyboard type. The accessors only read or replace single fields,
 * and none of them validates or combines fields. Only getSubjectIdList puts a value in place of
 * null. Boolean switches start false and object fields start null, so callers see the off or empty
 * state until something sets them.
 */
package com.xh.common.networkapi.response;

import com.xh.common.bean.Purview;
import com.xh.common.bean.UserDegreeConfig;

import java.util.ArrayList;
import java.util.List;

public class ConfigResponse {
    //获取配置信息开关
    private boolean offlineQuestion = false;//搜题拍照更多的离线题开关
    private Purview purview;//用户权限
    private UserDegreeConfig userDegrees;//用户考试年级模版
    private boolean classTrainPower = false; //是否有体系化课程入口
    private String h5Url;//后台返回的h5链接地址
    private boolean recommendButtonPower = false;//推题按钮权限
    private List<TextBookSchoolTermBean> textBookSchoolTermList;//教材配置
    private List<TextBookVersionCompareBean> textBookVersionCompareDTOS;//版本比较List
    private List<ReasonOption> recommendConfigList;//推题原因

    /**
     * Returns the stored reference, which is null if it was never set, unlike getSubjectIdList.
     * Every other list getter in this class works the same way, so callers must null-check before
     * iterating.
     */
    public List<ReasonOption> getRecommendConfigList() {
        return recommendConfigList;
    }

    public void setRecommendConfigList(List<ReasonOption> recommendConfigList) {
        this.recommendConfigList = recommendConfigList;
    }

    /**
     * Has no initializer, but as a primitive boolean it still starts false; the same applies to
     * recognizeEduQuestionPower.
     */
    private boolean goodQuestionReplyPower;//老师是否有问题回复权限
    private boolean recognizeEduQuestionPower;//试卷拍照自动识别白名单功能权限

    private List<StudentTagDtoResponse> studentTagDtoList;//推题标签

    public List<StudentTagDtoResponse> getStudentTagDtoList() {
        return studentTagDtoList;
    }

    public void setStudentTagDtoList(List<StudentTagDtoResponse> studentTagDtoList) {
        this.studentTagDtoList = studentTagDtoList;
    }

    private List<Integer> subjectIdList;//科目配置信息
    /**
     * The field name and its type differ (wrongQuestionHistoryResponse holds a
     * WrongBookParametersResponse); the getter and setter follow the field's name.
     */
    private WrongBookParametersResponse wrongQuestionHistoryResponse; //错题Tab需要显示的标签
    /**
     * Boxed Integer, so it stays null when not provided; assigning the getter's result to an int
     * would then throw NullPointerException.
     */
    private Integer inputKeyboardType;//键盘类型
    private LabelInfoBean wrongLabelInfo;//错题
    private LabelInfoBean masteryInfo;//掌握

    /**
     * subjectIdList为空时返回空列表
     */
    public List<Integer> getSubjectIdList() {
        // When the field is null, a new empty ArrayList is built on every call and not stored, so
        // items added to it are lost. When the field is set, the stored list itself is returned,
        // and edits to it change this object.
        return subjectIdList == null ? new ArrayList<>() : subjectIdList;
    }

    public void setSubjectIdList(List<Integer> subjectIdList) {
        this.subjectIdList = subjectIdList;
    }

    public WrongBookParametersResponse getWrongQuestionHistoryResponse() {
        return wrongQuestionHistoryResponse;
    }

    public void setWrongQuestionHistoryResponse(WrongBookParametersResponse wrongQuestionHistoryResponse) {
        this.wrongQuestionHistoryResponse = wrongQuestionHistoryResponse;
    }


    public Integer getInputKeyboardType() {
        return inputKeyboardType;
    }

    public LabelInfoBean getWrongLabelInfo() {
        return wrongLabelInfo;
    }

    public void setWrongLabelInfo(LabelInfoBean wrongLabelInfo) {
        this.wrongLabelInfo = wrongLabelInfo;
    }

    public LabelInfoBean getMasteryInfo() {
        return masteryInfo;
    }

    public void setMasteryInfo(LabelInfoBean masteryInfo) {
        this.masteryInfo = masteryInfo;
    }

    public boolean isOfflineQuestion() {
        return offlineQuestion;
    }

    public void setOfflineQuestion(boolean offlineQuestion) {
        this.offlineQuestion = offlineQuestion;
    }

    public Purview getPurview() {
        return purview;
    }

    public void setPurview(Purview purview) {
        this.purview = purview;
    }

    public UserDegreeConfig getUserDegrees() {
        return userDegrees;
    }

    public void setUserDegrees(UserDegreeConfig userDegrees) {
        this.userDegrees = userDegrees;
    }

    public boolean isClassTrainPower() {
        return classTrainPower;
    }

    /**
     * Returned as given, possibly null; nothing here checks its format or scheme.
     */
    public String getH5Url() {
        return h5Url;
    }

    public void setH5Url(String h5Url) {
        this.h5Url = h5Url;
    }

    public boolean isRecommendButtonPower() {
        return recommendButtonPower;
    }

    public void setRecommendButtonPower(boolean recommendButtonPower) {
        this.recommendButtonPower = recommendButtonPower;
    }

    public List<TextBookSchoolTermBean> getTextBookSchoolTermList() {
        return textBookSchoolTermList;
    }

    public void setTextBookSchoolTermList(List<TextBookSchoolTermBean> textBookSchoolTermList) {
        this.textBookSchoolTermList = textBookSchoolTermList;
    }

    public List<TextBookVersionCompareBean> getTextBookVersionCompareDTOS() {
        return textBookVersionCompareDTOS;
    }

    public void setTextBookVersionCompareDTOS(List<TextBookVersionCompareBean> textBookVersionCompareDTOS) {
        this.textBookVersionCompareDTOS = textBookVersionCompareDTOS;
    }

    public boolean isGoodQuestionReplyPower() {
        return goodQuestionReplyPower;
    }

    public void setGoodQuestionReplyPower(boolean goodQuestionReplyPower) {
        this.goodQuestionReplyPower = goodQuestionReplyPower;
    }

    public boolean isRecognizeEduQuestionPower() {
        return recognizeEduQuestionPower;
    }

    public void setRecognizeEduQuestionPower(boolean recognizeEduQuestionPower) {
        this.recognizeEduQuestionPower = recognizeEduQuestionPower;
    }
}
