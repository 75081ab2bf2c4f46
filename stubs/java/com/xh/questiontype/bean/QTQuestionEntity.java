// Stand-in for the maker's question-type library (com.xh.questiontype), not to be had here: one
// question as the views show it: its content and the results of its stem, its answer areas (keyed
// by answer index) and its revise area.
package com.xh.questiontype.bean;

import android.util.SparseArray;

public class QTQuestionEntity {

    private QTQuestionContent questionContent;
    private SparseArray<QTResultEntity> resultDataSparse;
    private QTResultEntity reviseData;
    private QTResultEntity stemData;
    private int selectedIndex;

    public QTQuestionContent getQuestionContent() {
        return questionContent;
    }

    /**
     * The same content as {@link #getQuestionContent()}; callers use both names.
     */
    public QTQuestionContent getQuestionContent_2() {
        return questionContent;
    }

    public void setQuestionContent(QTQuestionContent questionContent) {
        this.questionContent = questionContent;
    }

    /**
     * Null until results are stored.
     */
    public SparseArray<QTResultEntity> getResultDataSparse() {
        return resultDataSparse;
    }

    public void setResultDataSparse(SparseArray<QTResultEntity> resultDataSparse) {
        this.resultDataSparse = resultDataSparse;
    }

    /**
     * The revise area's result; an empty one is created on first read, so writers always have one.
     */
    public QTResultEntity getReviseData() {
        if (reviseData == null) {
            reviseData = new QTResultEntity();
        }
        return reviseData;
    }

    public void setReviseData(QTResultEntity reviseData) {
        this.reviseData = reviseData;
    }

    /**
     * The stem's result (marks made on the stem); created empty on first read like the revise data.
     */
    public QTResultEntity getStemData() {
        if (stemData == null) {
            stemData = new QTResultEntity();
        }
        return stemData;
    }

    public void setStemData(QTResultEntity stemData) {
        this.stemData = stemData;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
}
