// Stand-in for the maker's question-type library (com.xh.questiontype), not to be had here: one
// answer area of a question (a blank, a choice, a handwriting box), as the app's beans, JSON and
// greenDAO converters fill it.
package com.xh.questiontype.bean;

import com.question.format.IQTQuestionAnswer;

import java.io.Serializable;

public class QTQuestionAnswer implements IQTQuestionAnswer, Serializable {

    private static final long serialVersionUID = 1L;

    // 0-based number of the answer area
    private int index;
    // 3 handwriting, 2/5/6 keyboard; other values follow the question type (choice, judge)
    private int inputType;
    // right answer: option letters for choice, √/× (or a code of them) for judge
    private String answerContent;
    // 7 means LaTeX
    private byte answerContentType;
    private Integer keyboardType;
    // number of options of a choice
    private Integer optionsNum;
    private double score;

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

    public String getAnswerContent() {
        return answerContent;
    }

    public void setAnswerContent(String answerContent) {
        this.answerContent = answerContent;
    }

    public byte getAnswerContentType() {
        return answerContentType;
    }

    public void setAnswerContentType(byte answerContentType) {
        this.answerContentType = answerContentType;
    }

    public Integer getKeyboardType() {
        return keyboardType;
    }

    public void setKeyboardType(Integer keyboardType) {
        this.keyboardType = keyboardType;
    }

    public Integer getOptionsNum() {
        return optionsNum;
    }

    public void setOptionsNum(Integer optionsNum) {
        this.optionsNum = optionsNum;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }
}
