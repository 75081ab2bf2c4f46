/*
 * Holds one recommendation result: a numeric exerciseId plus two lists. One list has plain
 * question id strings; the other has SimilarTopicBean entries that also carry a parent question
 * id.
 */
package com.xh.common.networkapi.response;

import java.util.List;

/**
 * 智能推题结果
 */
public class RecommendResponse {

    /**
     * Primitive, so it reads 0 when never set.
     */
    private long exerciseId;
    private List<String> questionIds;
    private List<SimilarTopicBean> questions;

    public long getExerciseId() {
        return exerciseId;
    }

    public void setExerciseId(long exerciseId) {
        this.exerciseId = exerciseId;
    }

    public List<String> getQuestionIds() {
        return questionIds;
    }

    public void setQuestionIds(List<String> questionIds) {
        this.questionIds = questionIds;
    }

    public List<SimilarTopicBean> getQuestions() {
        return questions;
    }

    public void setQuestions(List<SimilarTopicBean> questions) {
        this.questions = questions;
    }
}
