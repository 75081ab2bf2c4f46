package com.xh.common.question;

import com.question.format.IQTQuestionAnswer;

import java.util.List;
import java.util.Set;

/**
 * A stored question as a whole: its stem, its answer areas and how it is shown.
 */
public interface IQuestionInfo {

    IQuestionStem getStem();

    List<IQTQuestionAnswer> getAnswers();

    Set<String> getChildQuestionIds();

    String getNumber();

    String getUserType();

    String getCatalogId();

    long getScore();

    Boolean isShowAnswer();

    boolean isMatchCase();
}
