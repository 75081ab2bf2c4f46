// Stand-in for the maker's question-type library (com.xh.questiontype), not to be had here: the
// content of a question (stem, explanation, media, answer areas). The app's question beans extend
// it; it is concrete so that Gson can build it from stored JSON.
package com.xh.questiontype.bean;

import java.io.Serializable;
import java.util.List;

public class QTQuestionContent implements Serializable {

    private static final long serialVersionUID = 1L;

    private String questionId;
    private String parentQuestionId;
    // ids of the child questions, as the backend joins them
    private String sonQuestionIds;
    private String stemContent;
    private int stemContentType;
    private String explainContent;
    private int explainContentType;
    private String fileDrawingUrl;
    private String fileListeningUrl;
    // 1 choice, 2 judge, 3-6 and 21-23 answer areas, 7 compound, 9 listening, 10 multi-section
    private int questionSystemType;
    // 1 proofread by hand, 2 proofread automatically
    private int proofreadType;
    private List<QTQuestionAnswer> answerFileList;
    // size of the drawing image at mdpi
    private int answerImgWidth;
    private int answerImgHeight;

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

    public String getSonQuestionIds() {
        return sonQuestionIds;
    }

    public void setSonQuestionIds(String sonQuestionIds) {
        this.sonQuestionIds = sonQuestionIds;
    }

    public String getStemContent() {
        return stemContent;
    }

    public void setStemContent(String stemContent) {
        this.stemContent = stemContent;
    }

    public int getStemContentType() {
        return stemContentType;
    }

    public void setStemContentType(int stemContentType) {
        this.stemContentType = stemContentType;
    }

    public String getExplainContent() {
        return explainContent;
    }

    public void setExplainContent(String explainContent) {
        this.explainContent = explainContent;
    }

    public int getExplainContentType() {
        return explainContentType;
    }

    public void setExplainContentType(int explainContentType) {
        this.explainContentType = explainContentType;
    }

    public String getFileDrawingUrl() {
        return fileDrawingUrl;
    }

    public void setFileDrawingUrl(String fileDrawingUrl) {
        this.fileDrawingUrl = fileDrawingUrl;
    }

    public String getFileListeningUrl() {
        return fileListeningUrl;
    }

    public void setFileListeningUrl(String fileListeningUrl) {
        this.fileListeningUrl = fileListeningUrl;
    }

    public int getQuestionSystemType() {
        return questionSystemType;
    }

    public void setQuestionSystemType(int questionSystemType) {
        this.questionSystemType = questionSystemType;
    }

    public int getProofreadType() {
        return proofreadType;
    }

    public void setProofreadType(int proofreadType) {
        this.proofreadType = proofreadType;
    }

    public List<QTQuestionAnswer> getAnswerFileList() {
        return answerFileList;
    }

    public void setAnswerFileList(List<QTQuestionAnswer> answerFileList) {
        this.answerFileList = answerFileList;
    }

    public int getAnswerImgWidth() {
        return answerImgWidth;
    }

    public int getAnswerImgHeight() {
        return answerImgHeight;
    }
}
