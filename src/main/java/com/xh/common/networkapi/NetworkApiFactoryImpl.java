/*
 * Process-wide factory that hands out one implementation per API interface. The factory itself
 * comes from a nested holder class, and its private constructor stops other code from creating
 * more factories. Each getter builds its implementation on the first call, stores it in a field,
 * and returns that same object on every later call.
 */
package com.xh.common.networkapi;

public class NetworkApiFactoryImpl implements NetworkApiFactory {

    private static class NetworkApiFactoryImplHolder {
        private static NetworkApiFactoryImpl instance = new NetworkApiFactoryImpl();
    }

    public static NetworkApiFactory getInstance() {
        return NetworkApiFactoryImplHolder.instance;
    }

    private NetworkApiFactoryImpl() {
    }

    /**
     * Each field stays null until its getter first runs. The fields are package-private, so other
     * classes in this package can read or replace them directly.
     */
    CommonApi commonApi;
    @Override
    public CommonApi getCommonApi() {
        if(null == commonApi){
            commonApi = new CommonApiImpl();
        }
        return commonApi;
    }

    HistoryWrongQuestionApi historyWrongQuestionApi;
    @Override
    public HistoryWrongQuestionApi getHistoryWrongQuestionApi() {
        if(null == historyWrongQuestionApi){
            historyWrongQuestionApi = new HistoryWrongQuestionApiImpl();
        }
        return historyWrongQuestionApi;
    }

    DoQuestionApi doQuestionApi;
    @Override
    public DoQuestionApi getDoQuestionApi() {
        if(null == doQuestionApi){
            doQuestionApi = new DoQuestionApiImpl();
        }
        return doQuestionApi;
    }

    CollectTypeApi collectTypeApi;
    @Override
    public CollectTypeApi getCollectTypeApi() {
        if(null == collectTypeApi){
            collectTypeApi = new CollectTypeApiImpl();
        }
        return collectTypeApi;
    }
}
