package com.xh.common.question;

/**
 * The stem side of a stored question: what it is, where it hangs and what it shows.
 */
public interface IQuestionStem {

    String getQuestionId();

    String getParentId();

    String getSonQuestionIds();

    int getQuestionLayoutType();

    int getSystemType();

    int getQuestionUserType();

    String getStemContent();

    int getStemContentType();

    String getExplainContent();

    int getExplainContentType();

    String getListeningUrl();

    String getDrawingUrl();
}
