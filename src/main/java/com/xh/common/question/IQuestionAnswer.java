package com.xh.common.question;

/**
 * One answer area of a stored question, as the database beans hand it over.
 */
public interface IQuestionAnswer {

    int getIndex();

    int getInputType();

    String getAnswerContent();

    int getAnswerContentType();

    int getKeyboard();

    int getOptionsNum();

    double getScore();

    /**
     * Set when the area was merged in from a child question.
     */
    boolean hasOrgQuestionId();

    String getOrgQuestionId();
}
