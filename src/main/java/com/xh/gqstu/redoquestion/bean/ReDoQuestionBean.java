/*
 * Identifies a question to redo, with optional sub-questions in sonQuestionData. That list nests
 * the same type, so the beans form a tree. filterWrongQuestions in DoQuestionUtils reads only
 * questionId from each bean. The class is Serializable, so every field, including the nested list,
 * must stay serializable.
 */
package com.xh.gqstu.redoquestion.bean;

import java.io.Serializable;
import java.util.List;

public class ReDoQuestionBean implements Serializable {

    /**
     * The fixed serialVersionUID lets stored or passed instances still deserialize after
     * compatible edits; changing it stops older instances from being read.
     */
    private static final long serialVersionUID = -5804583117679889786L;
    String questionId;
    String parentQuestionId;
    int questionIndex;
    int scene;
    List<ReDoQuestionBean> sonQuestionData;

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public int getQuestionIndex() {
        return questionIndex;
    }

    public void setQuestionIndex(int questionIndex) {
        this.questionIndex = questionIndex;
    }

    public List<ReDoQuestionBean> getSonQuestionData() {
        return sonQuestionData;
    }

    public void setSonQuestionData(List<ReDoQuestionBean> sonQuestionData) {
        this.sonQuestionData = sonQuestionData;
    }

    public int getScene() {
        return scene;
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    public String getParentQuestionId() {
        return parentQuestionId;
    }

    public void setParentQuestionId(String parentQuestionId) {
        this.parentQuestionId = parentQuestionId;
    }
}
