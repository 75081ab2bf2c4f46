/*
 * Describes one answered question or sub-question for submission, as filled by
 * storeStudentQuestionBean in DoQuestionUtils. studentAnswer is a JSON array of QTResultEntity,
 * one per blank. For answer type 1, each entry's stuReply is the path of the question's
 * handwriting file; needUploadPaths collects these paths and convertPathsToUrls later replaces
 * them with URLs. count and right come from the same entries, so as filled there right cannot
 * exceed count.
 */
package com.xh.gqstu.redoquestion.bean;

/**
 * 本次作答的题的对象
 */
public class StudentQuestionBean {
    /**
     * 若是子题，此为子题id
     */
    private String questionId;
    /**
     * 若是子题，此为大题的id
     */
    private String parentQuestionId;

    /**
     * 对应的题的用户作答，QTResultEntity 列表的 json数据，QTResultEntity 是每个空的信息。
     */
    private String studentAnswer;

    /**
     * 标记答案类型：1为手写文件(需要批改)，2为文本(无需批改)
     */
    private int answerType;
    /**
     * 自动批改正确的空数
     */
    private int right;
    /**
     * 正确率
     */
    private float accuracy;
    /**
     * QuestionBean中的QuestionUserType
     */
    private int questionUserType;
    /**
     * QuestionBean中的QuestionSystemType
     */
    private int questionSystemType;
    /**
     * 作答结果(空)的数量
     */
    private int count;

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

    /**
     * The JSON may be rewritten in place by convertPathsToUrls, so its stuReply values can be
     * local paths before that call and URLs after it.
     */
    public String getStudentAnswer() {
        return studentAnswer;
    }

    public void setStudentAnswer(String studentAnswer) {
        this.studentAnswer = studentAnswer;
    }

    public int getRight() {
        return right;
    }

    public void setRight(int right) {
        this.right = right;
    }

    /**
     * Set to 1 or 2 by storeStudentQuestionBean, according to isNotNeedProofread for the
     * question's type.
     */
    public int getAnswerType() {
        return answerType;
    }

    public void setAnswerType(int answerType) {
        this.answerType = answerType;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public int getQuestionUserType() {
        return questionUserType;
    }

    public void setQuestionUserType(int questionUserType) {
        this.questionUserType = questionUserType;
    }

    public int getQuestionSystemType() {
        return questionSystemType;
    }

    public void setQuestionSystemType(int questionSystemType) {
        this.questionSystemType = questionSystemType;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
