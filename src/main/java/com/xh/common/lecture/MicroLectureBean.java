/*
 * Serializable holder for one micro-lecture entry of a question, with its id, display name, video
 * URL, length, quality flag and uploader name. Every field is a String that starts as null and is
 * set and read only through the matching accessors.
 */
package com.xh.common.lecture;

import java.io.Serializable;

/**
 * One micro-lecture of a question as the lecture list request returns it. lectureLength is the
 * length in seconds as text; fineStatus "1" marks a high-quality lecture.
 */
public class MicroLectureBean implements Serializable {
    private String lectureId;
    private String lectureName;
    private String lectureUrl;
    /**
     * The length is kept as text, so callers must parse it before doing any arithmetic and must
     * allow for null or non-numeric values.
     */
    private String lectureLength;
    /**
     * The flag is a String, so checks must compare it with the text "1", not with a number.
     */
    private String fineStatus;
    private String userName;

    public String getLectureId() {
        return lectureId;
    }

    public void setLectureId(String lectureId) {
        this.lectureId = lectureId;
    }

    public String getLectureName() {
        return lectureName;
    }

    public void setLectureName(String lectureName) {
        this.lectureName = lectureName;
    }

    public String getLectureUrl() {
        return lectureUrl;
    }

    public void setLectureUrl(String lectureUrl) {
        this.lectureUrl = lectureUrl;
    }

    public String getLectureLength() {
        return lectureLength;
    }

    public void setLectureLength(String lectureLength) {
        this.lectureLength = lectureLength;
    }

    public String getFineStatus() {
        return fineStatus;
    }

    public void setFineStatus(String fineStatus) {
        this.fineStatus = fineStatus;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
