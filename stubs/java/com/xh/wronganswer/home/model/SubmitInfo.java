// Stand-in for the maker's wrong-answer module (com.xh.wronganswer), not to be had here: a QA-room
// task the student hands wrong questions in to, as the QA-room service describes it.
package com.xh.wronganswer.home.model;

public class SubmitInfo {
    private long qaRoomId;
    private long taskId;
    /** How many questions the task asks for. */
    private int questionNum;
    private int subjectId;
    private int stageId;
    private int termId;
    private int bookVersion;

    public long getQaRoomId() {
        return qaRoomId;
    }

    public long getTaskId() {
        return taskId;
    }

    public int getQuestionNum() {
        return questionNum;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public int getStageId() {
        return stageId;
    }

    public int getTermId() {
        return termId;
    }

    public int getBookVersion() {
        return bookVersion;
    }
}
