/*
 * Holds one student's profile record: identity, school and class placement, enrollment and grade
 * numbers, subscription and expiry values, flags and subject ids, each read and written through
 * getter and setter pairs. The getters for id, studentName and schoolName replace null with a
 * default and store it, so reading changes the field. getSubjectIdList substitutes an empty list
 * without storing it. Other getters return fields as set, with primitive fields starting at 0 or
 * false.
 */
package com.xh.common.databaseapi.table;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class UserInfoBean {

    @Expose
    private Long id;


    private String studentName;

    private int schoolId;

    private String schoolName;

    private int classId;

    private String className;

    private int enrollYear;

    private Long studentId;

    private int enrollGrade;

    private int sincerityDegree;

    private int stage;
    private int grade;
    private Long expireTime;

    private boolean zheEduHighSchool;
    private boolean customer;

    private Integer subscribeStatus;

    private List<Integer> subjectIdList;


    /**
     * A null id becomes 0L and is written back, so after one call the field is no longer null; for
     * example setId(null) followed by getId() returns 0 and leaves id at 0.
     */
    public Long getId() {
        if (id == null) {
            id = 0L;
        }
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Null becomes "" and is stored, the same as in getSchoolName; getClassName, by contrast,
     * returns null unchanged.
     */
    public String getStudentName() {
        if (studentName == null) {
            studentName = "";
        }
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public int getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(int schoolId) {
        this.schoolId = schoolId;
    }

    public String getSchoolName() {
        if (schoolName == null) {
            schoolName = "";
        }
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public int getEnrollYear() {
        return enrollYear;
    }

    public void setEnrollYear(int enrollYear) {
        this.enrollYear = enrollYear;
    }

    public Long getStudentId() {
        return studentId;
    }

    public void setStudentId(Long studentId) {
        this.studentId = studentId;
    }

    public int getEnrollGrade() {
        return enrollGrade;
    }

    public void setEnrollGrade(int enrollGrade) {
        this.enrollGrade = enrollGrade;
    }

    /**
     * A null field yields a new empty ArrayList on each call, and that list is not kept, so
     * elements added to it are lost; call setSubjectIdList to store a list.
     */
    public List<Integer> getSubjectIdList() {
        if (subjectIdList == null) {
            return new ArrayList<>();
        }
        return subjectIdList;
    }

    public void setSubjectIdList(List<Integer> subjectIdList) {
        this.subjectIdList = subjectIdList;
    }


    public Long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(Long expireTime) {
        this.expireTime = expireTime;
    }

    public Integer getSubscribeStatus() {
        return subscribeStatus;
    }

    public void setSubscribeStatus(Integer subscribeStatus) {
        this.subscribeStatus = subscribeStatus;
    }

    public int getSincerityDegree() {
        return sincerityDegree;
    }

    public void setSincerityDegree(int sincerityDegree) {
        this.sincerityDegree = sincerityDegree;
    }

    public int getStage() {
        return stage;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public boolean isZheEduHighSchool() {
        return zheEduHighSchool;
    }

    public void setZheEduHighSchool(boolean zheEduHighSchool) {
        this.zheEduHighSchool = zheEduHighSchool;
    }

    /**
     * Reads the same field as isZheEduHighSchool, so the two readers always agree.
     */
    public boolean getZheEduHighSchool(){
        return this.zheEduHighSchool;
    }

    public boolean isCustomer() {
        return customer;
    }

    public void setCustomer(boolean customer) {
        this.customer = customer;
    }

    /**
     * Same value as isCustomer.
     */
    public boolean getCustomer(){
        return this.customer;
    }
}
