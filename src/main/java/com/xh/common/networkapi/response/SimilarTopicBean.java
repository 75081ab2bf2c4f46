/*
 * One recommended question: its id and the id of its parent question. Both are plain strings that
 * stay null until set.
 */
package com.xh.common.networkapi.response;

/**
 * 推荐的一道题
 */
public class SimilarTopicBean {

    private String questionId;
    private String parentQuestionId;

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getParentQuestionId() {
        return parentQuestionId;
    }

    public void setParentQuestionId(String parentQuestionId) {
        this.parentQuestionId = parentQuestionId;
    }
}
