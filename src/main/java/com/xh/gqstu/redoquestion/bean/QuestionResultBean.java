/*
 * Holds the two totals that calculateAccuracy in DoQuestionUtils produces: how many counted
 * questions need no proofreading, and how many of those were auto-checked right. formatAccuracy
 * turns such a pair into a percentage.
 */
package com.xh.gqstu.redoquestion.bean;

public class QuestionResultBean {
    int notNeedProofreadRightCount = 0;
    int notNeedProofreadCount = 0;

    public int getNotNeedProofreadRightCount() {
        return notNeedProofreadRightCount;
    }

    public void setNotNeedProofreadRightCount(int notNeedProofreadRightCount) {
        this.notNeedProofreadRightCount = notNeedProofreadRightCount;
    }

    public int getNotNeedProofreadCount() {
        return notNeedProofreadCount;
    }

    public void setNotNeedProofreadCount(int notNeedProofreadCount) {
        this.notNeedProofreadCount = notNeedProofreadCount;
    }
}
