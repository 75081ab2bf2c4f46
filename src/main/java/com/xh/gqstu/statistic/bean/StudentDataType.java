package com.xh.gqstu.statistic.bean;

/**
 * Kind of score a student's trend shows.
 */
public enum StudentDataType {
    /**
     * 标准分
     */
    TYPE_STANDARD
}
