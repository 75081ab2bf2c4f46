// Stand-in for the maker's question-type library (com.xh.questiontype), not to be had here: the
// result of one answer area (student reply, revisions, teacher marks, proofread result), as the
// app's JSON and beans fill it.
package com.xh.questiontype.bean;

import java.util.List;

public class QTResultEntity {

    private int index;
    private int inputType;
    // keyboard text, choice letters, judge mark, or handwriting strokes / a .hw path or URL
    private String stuReply;
    private String stuReviseData;
    private String tchCorrect;
    private String tchCorrectReviseData;
    // 0 not proofread, 1 right, 2 wrong, 3 half right
    private byte proofreadResult;
    // multi-section questions: the chosen section and its own result, -1 when none
    private int sectionIndex = -1;
    private byte sectionProofreadResult = -1;
    private boolean showProofreadRed;
    private boolean repeatRevise;
    private boolean tchRepeatRevise;
    private boolean showAnswerImg;
    private boolean seekHelp;
    // offset of the drawing image inside the answer area, at mdpi
    private int answerImgLeftMargin;
    private int answerImgTopMargin;
    private double score = -1;
    private String correctScore;
    private List<QTPhotoResultEntity> photoStuReply;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getInputType() {
        return inputType;
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    public String getStuReply() {
        return stuReply;
    }

    public void setStuReply(String stuReply) {
        this.stuReply = stuReply;
    }

    public String getStuReviseData() {
        return stuReviseData;
    }

    public void setStuReviseData(String stuReviseData) {
        this.stuReviseData = stuReviseData;
    }

    public String getTchCorrect() {
        return tchCorrect;
    }

    public void setTchCorrect(String tchCorrect) {
        this.tchCorrect = tchCorrect;
    }

    public String getTchCorrectReviseData() {
        return tchCorrectReviseData;
    }

    public void setTchCorrectReviseData(String tchCorrectReviseData) {
        this.tchCorrectReviseData = tchCorrectReviseData;
    }

    public byte getProofreadResult() {
        return proofreadResult;
    }

    public void setProofreadResult(byte proofreadResult) {
        this.proofreadResult = proofreadResult;
    }

    public int getSectionIndex() {
        return sectionIndex;
    }

    public void setSectionIndex(int sectionIndex) {
        this.sectionIndex = sectionIndex;
    }

    public byte getSectionProofreadResult() {
        return sectionProofreadResult;
    }

    public void setSectionProofreadResult(byte sectionProofreadResult) {
        this.sectionProofreadResult = sectionProofreadResult;
    }

    public boolean isShowProofreadRed() {
        return showProofreadRed;
    }

    // Kotlin callers write both `showProofreadRed` and `isShowProofreadRed`.
    public boolean getShowProofreadRed() {
        return showProofreadRed;
    }

    public void setShowProofreadRed(boolean showProofreadRed) {
        this.showProofreadRed = showProofreadRed;
    }

    public boolean isRepeatRevise() {
        return repeatRevise;
    }

    // Kotlin callers write `repeatRevise`.
    public boolean getRepeatRevise() {
        return repeatRevise;
    }

    public void setRepeatRevise(boolean repeatRevise) {
        this.repeatRevise = repeatRevise;
    }

    public boolean isTchRepeatRevise() {
        return tchRepeatRevise;
    }

    public void setTchRepeatRevise(boolean tchRepeatRevise) {
        this.tchRepeatRevise = tchRepeatRevise;
    }

    public boolean isShowAnswerImg() {
        return showAnswerImg;
    }

    public void setShowAnswerImg(boolean showAnswerImg) {
        this.showAnswerImg = showAnswerImg;
    }

    public boolean isSeekHelp() {
        return seekHelp;
    }

    public void setSeekHelp(boolean seekHelp) {
        this.seekHelp = seekHelp;
    }

    public int getAnswerImgLeftMargin() {
        return answerImgLeftMargin;
    }

    public void setAnswerImgLeftMargin(int answerImgLeftMargin) {
        this.answerImgLeftMargin = answerImgLeftMargin;
    }

    public int getAnswerImgTopMargin() {
        return answerImgTopMargin;
    }

    public void setAnswerImgTopMargin(int answerImgTopMargin) {
        this.answerImgTopMargin = answerImgTopMargin;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public String getCorrectScore() {
        return correctScore;
    }

    public void setCorrectScore(String correctScore) {
        this.correctScore = correctScore;
    }

    public List<QTPhotoResultEntity> getPhotoStuReply() {
        return photoStuReply;
    }
}
