/*
 * Stores one question's answer data and exposes it through the IQuestionAnswer interface, which
 * the overriding getters implement. The nullable Integer fields for keyboard type and option count
 * read as 0 when unset. The int score is widened to double, and hasOrgQuestionId reports whether
 * orgQuestionId refers to a different question.
 */
package com.xh.common.databaseapi.table.bean;

import android.text.TextUtils;

import com.xh.common.networkapi.response.OptionContentFile;
import com.xh.common.question.IQuestionAnswer;

import java.io.Serializable;
import java.util.List;

public class AnswerFilesBean implements IQuestionAnswer, Serializable {
    /**
     * A fixed serialVersionUID lets Java deserialization accept stored instances after compatible
     * class changes. Serializing fails at runtime unless the elements of optionContentFileList are
     * Serializable too.
     */
    private static final long serialVersionUID = -5879591947174048020L;
    private String questionId; //题目id
    private Integer mKeyboardType; //键盘类型
    private List<OptionContentFile> optionContentFileList; //选择题可选项
    private int index; //题目index
    private Integer optionNum; //选择题选项个数
    private int score; //得分
    private String answerContent; //题目作答结果
    private int answerContentType;
    private int inputType; //作答类型
    private String orgQuestionId;
    /**
     * Stays -1 until setOrgIndex is called.
     */
    private int orgIndex = -1;


    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    public void setAnswerContent(String answerContent) {
        this.answerContent = answerContent;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setAnswerContentType(int answerContentType) {
        this.answerContentType = answerContentType;
    }

    public void setOptionNum(Integer optionNum) {
        this.optionNum = optionNum;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public void setKeyboardType(Integer keyboardType) {
        mKeyboardType = keyboardType;
    }

    public List<OptionContentFile> getOptionContentFileList() {
        return optionContentFileList;
    }

    public void setOptionContentFileList(List<OptionContentFile> optionContentFileList) {
        this.optionContentFileList = optionContentFileList;
    }

    public void setOrgQuestionId(String orgQuestionId) {
        this.orgQuestionId = orgQuestionId;
    }

    public int getOrgIndex() {
        return orgIndex;
    }

    public void setOrgIndex(int orgIndex) {
        this.orgIndex = orgIndex;
    }

    @Override
    public int getOptionsNum() {
        // If optionNum was never set or was set to null, this gives 0; setOptionNum(4) gives 4.
        return optionNum == null ? 0 : optionNum;
    }

    @Override
    public int getKeyboard() {
        return mKeyboardType == null ? 0 : mKeyboardType;
    }

    @Override
    public boolean hasOrgQuestionId() {
        // True only when orgQuestionId is non-empty and differs from questionId. With questionId
        // "q1", an orgQuestionId of "q1" gives false, "q0" gives true, and null or "" gives false.
        return !TextUtils.isEmpty(orgQuestionId) && !TextUtils.equals(orgQuestionId, questionId);
    }

    @Override
    public String getOrgQuestionId() {
        return orgQuestionId;
    }

    @Override
    public double getScore() {
        // score is an int, so the returned double is always a whole number; for example, 7 becomes
        // 7.0.
        return score;
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public String getAnswerContent() {
        return answerContent;
    }

    @Override
    public int getAnswerContentType() {
        return answerContentType;
    }

    @Override
    public int getInputType() {
        return inputType;
    }

}
