/*
 * Declares the history wrong-question queries. As with the other API interfaces, each result comes
 * back through an AbstractOnApiListener instead of a return value.
 */
package com.xh.common.networkapi;

import com.xh.common.networkapi.listener.AbstractOnApiListener;
import com.xh.common.networkapi.response.CloudHomework;
import com.xh.common.networkapi.response.HistoryWrongQuestionsResponse;

import java.util.List;
import java.util.Map;

/**
 * 历史错题的接口
 */
public interface HistoryWrongQuestionApi {

    /**
     * The filter map is free-form: this interface fixes none of its keys or values.
     */
    void getHistoryWrongQuestionList(Map<String, String> params, AbstractOnApiListener<HistoryWrongQuestionsResponse> listener);

    /**
     * @param timeInterval 开始和结束时间
     */
    void getHistoryQuestionsHomeworks(int subjectId, long[] timeInterval, int pageIndex, int pageSize, AbstractOnApiListener<List<CloudHomework>> listener);
}
