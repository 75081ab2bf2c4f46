/*
 * Serializable holder of the filter choices for offline wrong questions. Time type, interval,
 * subject and sort are replaced through setters. The mastery and reason lists have only getters,
 * so callers change the returned lists themselves, and those edits change this bean.
 */
package com.xh.gqstu.main.view.condition.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Description: 筛选 离线错题参数
 */
public class OffLineSelectionsBean implements Serializable {
    //时间选择类型
    private int selectTimeType = SelectionsConstant.TimeConst.NOT_SELECT_TIME;
    //时间区间，毫秒级时间戳；为空或不足两个值时不按时间筛选
    private long[] timeInterval;
    //学科id
    private int subjectId;
    //分类
    private SortBean sortBean;
    //掌握程度
    private List<Integer> masteryIdList = new ArrayList<>();
    //错因
    private List<String> wrongReasonList = new ArrayList<>();

    public int getSelectTimeType() {
        return selectTimeType;
    }

    public void setSelectTimeType(int selectTimeType) {
        this.selectTimeType = selectTimeType;
    }

    /**
     * Returns the stored array itself, so writes to its elements change this bean.
     */
    public long[] getTimeInterval() {
        return timeInterval;
    }

    public void setTimeInterval(long[] timeInterval) {
        this.timeInterval = timeInterval;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public SortBean getSortBean() {
        return sortBean;
    }

    public void setSortBean(SortBean sortBean) {
        this.sortBean = sortBean;
    }

    /**
     * Never null: it starts as an empty list and has no setter.
     */
    public List<Integer> getMasteryIdList() {
        return masteryIdList;
    }

    public List<String> getWrongReasonList() {
        return wrongReasonList;
    }
}
