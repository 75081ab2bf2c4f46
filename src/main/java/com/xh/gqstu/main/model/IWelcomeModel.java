/*
 * Declares the startup request for app configuration, reported through a String-typed API
 * listener.
 */
package com.xh.gqstu.main.model;

import com.xh.common.networkapi.listener.AbstractOnApiListener;

public interface IWelcomeModel {


    /**
     * 请求App的配置信息
     */
    void requestAppConfigs(AbstractOnApiListener<String> listener);
}
