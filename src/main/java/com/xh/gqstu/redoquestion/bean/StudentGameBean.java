/*
 * Carries one answering session for submission: the exercise, subject, game type, time spent, a
 * local id and the answered questions. With Gson, questionList is written and read under the key
 * questionDto. Renaming the field therefore keeps the wire name, while changing the annotation
 * changes it.
 */
package com.xh.gqstu.redoquestion.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 提交作答的对象
 */
public class StudentGameBean {
    /**
     * 习题Id,这里是对应的习题册的id
     */
    private String exerciseId;
    /**
     * 习题册科目
     */
    private int subjectId;
    /**
     * 练习类型
     */
    private int gameType;
    /**
     * 用户本次作答消耗的总时间
     */
    private long timeConsuming;
    /**
     * 本地game的id，就是当前打包的id
     */
    private String localId;
    /**
     * 本次作答中的题
     */
    @SerializedName("questionDto")
    private List<StudentQuestionBean> questionList;

    public String getExerciseId() {
        return exerciseId;
    }

    public void setExerciseId(String exerciseId) {
        this.exerciseId = exerciseId;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public int getGameType() {
        return gameType;
    }

    public void setGameType(int gameType) {
        this.gameType = gameType;
    }

    public long getTimeConsuming() {
        return timeConsuming;
    }

    public void setTimeConsuming(long timeConsuming) {
        this.timeConsuming = timeConsuming;
    }

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    /**
     * The list is returned as held, not copied, so changes made through it change this object.
     */
    public List<StudentQuestionBean> getQuestionList() {
        return questionList;
    }

    public void setQuestionList(List<StudentQuestionBean> questionList) {
        this.questionList = questionList;
    }


}
