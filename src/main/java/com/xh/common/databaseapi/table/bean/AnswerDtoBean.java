/*
 * Carries one homework answer record: ids, a scene value, a category id list and several text
 * fields that may hold either a location or the content itself. Three readers resolve those
 * fields. getAnnotationContent maps a URL to a local save path through FileUtils.
 * getQuestionJsonContent and getCorrectContent read a file when the value names an existing one
 * and gzip-decode base64 text; otherwise they return the raw value. getQuestionIds splits
 * questionIdsString through CommonUtils, and the other getters return fields unchanged.
 */
package com.xh.common.databaseapi.table.bean;

import com.xh.common.utils.CommonUtils;
import com.xh.common.utils.CompressUtil;
import com.xh.common.utils.FileUtils;

import java.util.List;

public class AnswerDtoBean {
    private String studentWorkId;
    private List<String> categoryIdList;
    private String annotationUrl;
    private Integer scene;


    private String homeWorkId;
    private String homeWorkName;

    private String childrenUrl;
    private String correctedUrl;
    private int answerType = 0;
    private String proofsUrl;
    private String questionId;
    private String studentAnswer;
    private int teacherId;
    private String wrongQuestionId;

    /**
     * Holds several question ids as one string, kept apart from the single questionId field;
     * nothing here keeps the two consistent.
     */
    private String questionIdsString;

    public String getAnnotationUrl() {
        return annotationUrl;
    }

    // URL annotations resolve to their local save path
    public String getAnnotationContent() {
        // Any value that FileUtils.checkIsUrl rejects, such as a local path or inline text, is
        // returned unchanged.
        if (FileUtils.checkIsUrl(annotationUrl)) {
            return FileUtils.getAnswerFileSavePath(annotationUrl);
        } else {
            return annotationUrl;
        }
    }

    public void setAnnotationUrl(String annotationUrl) {
        this.annotationUrl = annotationUrl;
    }

    public int getAnswerType() {
        return answerType;
    }

    public void setAnswerType(int answerType) {
        this.answerType = answerType;
    }

    public String getChildrenUrl() {
        return childrenUrl;
    }

    public void setChildrenUrl(String childrenUrl) {
        this.childrenUrl = childrenUrl;
    }

    public String getCorrectedUrl() {
        return correctedUrl;
    }

    public void setCorrectedUrl(String correctedUrl) {
        this.correctedUrl = correctedUrl;
    }

    public String getHomeWorkId() {
        return homeWorkId;
    }

    public void setHomeWorkId(String homeWorkId) {
        this.homeWorkId = homeWorkId;
    }

    public String getHomeWorkName() {
        return homeWorkName;
    }

    public void setHomeWorkName(String homeWorkName) {
        this.homeWorkName = homeWorkName;
    }

    public String getProofsUrl() {
        return proofsUrl;
    }

    public void setProofsUrl(String proofsUrl) {
        this.proofsUrl = proofsUrl;
    }

    public String getQuestionIdsString() {
        return questionIdsString;
    }

    public void setQuestionIdsString(String questionIdsString) {
        this.questionIdsString = questionIdsString;
    }

    public String getStudentAnswer() {
        return studentAnswer;
    }

    public void setStudentAnswer(String studentAnswer) {
        this.studentAnswer = studentAnswer;
    }

    public String getStudentWorkId() {
        return studentWorkId;
    }

    public void setStudentWorkId(String studentWorkId) {
        this.studentWorkId = studentWorkId;
    }

    public int getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(int teacherId) {
        this.teacherId = teacherId;
    }

    public String getWrongQuestionId() {
        return wrongQuestionId;
    }

    public void setWrongQuestionId(String wrongQuestionId) {
        this.wrongQuestionId = wrongQuestionId;
    }

    public List<String> getCategoryIdList() {
        return categoryIdList;
    }

    public void setCategoryIdList(List<String> categoryIdList) {
        this.categoryIdList = categoryIdList;
    }

    public String getQuestionId() {
        // A null questionId reads as "", so callers can compare or concatenate without a null
        // check; setQuestionId(null) is still stored as null.
        return questionId == null ? "" : questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public List<String> getQuestionIds() {
        // Parsed again on every call and not cached, so a later setQuestionIdsString changes the
        // next result.
        return CommonUtils.INSTANCE.string2List(questionIdsString);
    }


    // proofsUrl is a file path or inline content; base64 content is gzip-compressed
    public String getQuestionJsonContent() {
        // The file check runs first, so a value that names an existing file is read as a path even
        // if it also looks like base64. Text read from the file is decoded only if that text is
        // itself base64; plain JSON in the file is returned as read.
        if (FileUtils.isFileExist(proofsUrl)) {
            String content = FileUtils.readString(proofsUrl);
            if (CompressUtil.isBase64(content)) {
                content = CompressUtil.unGzip(content);
            }
            return content;
        } else if (CompressUtil.isBase64(proofsUrl)) {
            return CompressUtil.unGzip(proofsUrl);
        }
        // Reached when proofsUrl is neither an existing file nor base64, for example JSON text
        // that is already stored inline.
        return proofsUrl;
    }

    /**
     * Resolves correctedUrl the same way getQuestionJsonContent resolves proofsUrl: existing file
     * first, then inline base64 through unGzip, otherwise the stored value.
     */
    public String getCorrectContent() {
        if (FileUtils.isFileExist(correctedUrl)) {
            String content = FileUtils.readString(correctedUrl);
            if (CompressUtil.isBase64(content)) {
                content = CompressUtil.unGzip(content);
            }
            return content;
        } else if (CompressUtil.isBase64(correctedUrl)) {
            return CompressUtil.unGzip(correctedUrl);
        }
        return correctedUrl;
    }



    public Integer getScene() {
        return scene;
    }

    public void setScene(Integer scene) {
        this.scene = scene;
    }
}
