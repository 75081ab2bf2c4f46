/*
 * Carries one exam's result for a student: class rank, wrong-question and weak-point counts,
 * score, and lists of judged questions, answer images and per-question details. The nested
 * QuestionInfoDto holds the figures for one question, and ImageDto is a screenshot record that can
 * be written to and rebuilt from an Android Parcel. StudentNoteDto is a note tied to a question
 * id, with two long time values. The three outer list getters return an empty list in place of
 * null, and the numeric fields read 0 until set.
 */
package com.xh.common.networkapi.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 考试 题目Bean
 **/
public class ExamQuestionInfoEntity {
    /**
     * As ints and a double, these read 0 when never set, so a rank or count of 0 cannot be told
     * apart from a missing value.
     */
    private int classRank;//本次考试班级排名
    private int wrongQuestionCount;//本次考试错题数
    private int weaknessNodeCount;//本次考试薄弱知识点个数
    private double score;//考试得分
    private List<JudgeQuestion> questionResultList;
    /**
     * Typed as ArrayList, so the getter's empty fallback is also an ArrayList, and callers holding
     * the concrete type need no copy.
     */
    private ArrayList<ImageDto> studentExamImagList;
    private List<QuestionInfoDto> questionInfoDtoList;

    public List<JudgeQuestion> getQuestionResultList() {
        // A null list yields a fresh ArrayList on each call that is not saved back, so adding to
        // it changes nothing here; the two list getters below work the same way.
        return questionResultList == null ? new ArrayList<>() : questionResultList;
    }

    public void setQuestionResultList(List<JudgeQuestion> questionResultList) {
        this.questionResultList = questionResultList;
    }

    public ArrayList<ImageDto> getStudentExamImagList() {
        return studentExamImagList == null ? new ArrayList<>() : studentExamImagList;
    }

    public void setStudentExamImagList(ArrayList<ImageDto> studentExamImagList) {
        this.studentExamImagList = studentExamImagList;
    }

    public List<QuestionInfoDto> getQuestionInfoDtoList() {
        return questionInfoDtoList == null ? new ArrayList<>() : questionInfoDtoList;
    }

    public void setQuestionInfoDtoList(List<QuestionInfoDto> questionInfoDtoList) {
        this.questionInfoDtoList = questionInfoDtoList;
    }

    public int getClassRank() {
        return classRank;
    }

    public void setClassRank(int classRank) {
        this.classRank = classRank;
    }

    public int getWrongQuestionCount() {
        return wrongQuestionCount;
    }

    public void setWrongQuestionCount(int wrongQuestionCount) {
        this.wrongQuestionCount = wrongQuestionCount;
    }

    public int getWeaknessNodeCount() {
        return weaknessNodeCount;
    }

    public void setWeaknessNodeCount(int weaknessNodeCount) {
        this.weaknessNodeCount = weaknessNodeCount;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    /**
     * 获取的是原题的一些信息
     */
    public static class QuestionInfoDto {
        private String questionId;//学生实操值为本题id，其他情况为本题或子题id

        private int right;//-1-错误，0部分正确，1-正确 2-未作答

        /**
         * score is measured against maxScore, for example 3.5 out of 5.0; nothing here keeps score
         * within 0 to maxScore.
         */
        private double maxScore;//本题满分分值

        private double score;//得分

        private int needCapture;//是否需要截图，0：不需要，1：需要

        private int excellentAnswerCount;//当前题目的优秀答案个数

        /**
         * With rightCount 18 and studentCount 30, the class correct rate works out to 18 / 30 =
         * 60%. This class computes no ratio, and a caller that divides must handle a studentCount
         * of 0.
         */
        private int rightCount;//本题本班对答案人数统计

        private int studentCount;//本班当前答本题的人数

        private boolean existLectrue;//是否已存在普通讲解

        private boolean existTeacherNote;//是否已存在教师笔记

        private String parentQuestionId;//学生实操值为“0”，其他情况为本题id

        private List<String> answerUrlList;//学生答案截图

        private List<String> answerList;//答案的各项内容

        private List<String> noteContent;//当前题目的讲题笔记

        private int position;//3-本题新增字段，用于排序，0原题 4:讲题 1:普通 2：优秀答案

        private int status;//0，未完成 1已完成 2比对中，基于这个字段，客户端点击做答详情

        private boolean assignStatus;//是否已布置

        private int layoutType;//记录题型是否卷面题型，0：填空 1：解答 2：选择 3：判断

        public String getParentQuestionId() {
            return parentQuestionId;
        }

        public void setParentQuestionId(String parentQuestionId) {
            this.parentQuestionId = parentQuestionId;
        }

        public String getQuestionId() {
            return questionId;
        }

        public void setQuestionId(String questionId) {
            this.questionId = questionId;
        }

        public int getRight() {
            return right;
        }

        public void setRight(int right) {
            this.right = right;
        }

        public double getMaxScore() {
            return maxScore;
        }

        public void setMaxScore(double maxScore) {
            this.maxScore = maxScore;
        }

        public double getScore() {
            return score;
        }

        public void setScore(double score) {
            this.score = score;
        }

        public int getNeedCapture() {
            return needCapture;
        }

        public void setNeedCapture(int needCapture) {
            this.needCapture = needCapture;
        }

        public int getExcellentAnswerCount() {
            return excellentAnswerCount;
        }

        public void setExcellentAnswerCount(int excellentAnswerCount) {
            this.excellentAnswerCount = excellentAnswerCount;
        }

        public int getRightCount() {
            return rightCount;
        }

        public void setRightCount(int rightCount) {
            this.rightCount = rightCount;
        }

        public int getStudentCount() {
            return studentCount;
        }

        public void setStudentCount(int studentCount) {
            this.studentCount = studentCount;
        }

        public boolean isExistLectrue() {
            return existLectrue;
        }

        public void setExistLectrue(boolean existLectrue) {
            this.existLectrue = existLectrue;
        }

        public boolean isExistTeacherNote() {
            return existTeacherNote;
        }

        public void setExistTeacherNote(boolean existTeacherNote) {
            this.existTeacherNote = existTeacherNote;
        }


        /**
         * Returned as stored and may be null, as is answerList; only the noteContent getter below
         * swaps null for an empty list.
         */
        public List<String> getAnswerUrlList() {
            return answerUrlList;
        }

        public void setAnswerUrlList(List<String> answerUrlList) {
            this.answerUrlList = answerUrlList;
        }

        public List<String> getAnswerList() {
            return answerList;
        }

        public void setAnswerList(List<String> answerList) {
            this.answerList = answerList;
        }

        public List<String> getNoteContent() {
            return noteContent == null ? new ArrayList<>() : noteContent;
        }

        public void setNoteContent(List<String> noteContent) {
            this.noteContent = noteContent;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public boolean isAssignStatus() {
            return assignStatus;
        }

        public void setAssignStatus(boolean assignStatus) {
            this.assignStatus = assignStatus;
        }

        public int getLayoutType() {
            return layoutType;
        }

        public void setLayoutType(int layoutType) {
            this.layoutType = layoutType;
        }
    }

    /**
     * 截图集合
     */
    public static class ImageDto implements Parcelable {
        private String imageUrl;
        /**
         * An unset ImageDto reads 0 for both page and section, which is the answer-box code in
         * each.
         */
        private int page;//页类型,0：答题框，1：第一页，2：第二页
        private int section;//部分作答截图类型,0：答题框，1：得分，2：不得分

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public int getPage() {
            return page;
        }

        public void setPage(int page) {
            this.page = page;
        }

        public int getSection() {
            return section;
        }

        public void setSection(int section) {
            this.section = section;
        }

        @Override
        public int describeContents() {
            // 0 means the parcel carries no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order (string, int, int) must match the reads in ImageDto(Parcel);
            // reordering or adding a field on only one side shifts every later value.
            dest.writeString(this.imageUrl);
            dest.writeInt(this.page);
            dest.writeInt(this.section);
        }

        /**
         * Declaring the Parcel constructor removes Java's implicit no-arg one, so this empty
         * constructor keeps new ImageDto() available.
         */
        public ImageDto() {
        }

        protected ImageDto(Parcel in) {
            // readString returns null when null was written, so a missing imageUrl comes back as
            // null after the round trip.
            this.imageUrl = in.readString();
            this.page = in.readInt();
            this.section = in.readInt();
        }

        /**
         * Android reads this public static CREATOR field to rebuild ImageDto objects from a
         * Parcel; newArray supplies typed arrays when reading arrays.
         */
        public static final Creator<ImageDto> CREATOR = new Creator<ImageDto>() {
            @Override
            public ImageDto createFromParcel(Parcel source) {
                return new ImageDto(source);
            }

            @Override
            public ImageDto[] newArray(int size) {
                return new ImageDto[size];
            }
        };
    }

    /**
     * Plain holder of a question id, note text and two long times. The string getters return an
     * empty string for null, while the times read 0 when unset.
     */
    public static class StudentNoteDto {
        private String questionId;
        private String noteContent;
        private long createTime;//创建时间
        private long updateTime;

        public long getCreateTime() {
            return createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public String getQuestionId() {
            return questionId == null ? "" : questionId;
        }

        public void setQuestionId(String questionId) {
            this.questionId = questionId;
        }

        public long getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(long updateTime) {
            this.updateTime = updateTime;
        }

        public String getNoteContent() {
            return noteContent == null ? "" : noteContent;
        }

        public void setNoteContent(String noteContent) {
            this.noteContent = noteContent;
        }
    }
}
