package com.xh.common.networkapi;

import com.xh.common.networkapi.listener.AbstractOnApiListener;

/**
 * 做题的接口
 */
public interface DoQuestionApi {

    /**
     * 提交重做结果
     */
    void redoGameSubmit(Object data, AbstractOnApiListener<Boolean> listener);
}
