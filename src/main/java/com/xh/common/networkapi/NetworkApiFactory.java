/*
 * Hands out the network API implementations, so callers depend only on these interfaces.
 */
package com.xh.common.networkapi;

/**
 * 网络接口的获取入口
 */
public interface NetworkApiFactory {

    CommonApi getCommonApi();

    HistoryWrongQuestionApi getHistoryWrongQuestionApi();

    DoQuestionApi getDoQuestionApi();

    CollectTypeApi getCollectTypeApi();
}
