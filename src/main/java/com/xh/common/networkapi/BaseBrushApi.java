package com.xh.common.networkapi;

import com.xh.common.networkapi.listener.AbstractOnApiListener;
import com.xh.common.networkapi.response.ResponseBean;
import com.xh.common.networkapi.response.UploadResBean;
import com.xh.xhcore.common.http.strategy.xh.download.XHDownloadOkHttpProxy;
import com.xh.xhcore.common.http.strategy.xh.request.XHRequestOkHttpProxy;
import com.xh.xhcore.common.http.strategy.xh.upload.XHUploadOkHttpProxy;

import java.util.List;
import java.util.Map;

/**
 * 接口请求的超类，包含了GET/POST/PATCH/DELETE等方法的请求
 */
public interface BaseBrushApi {

    /**
     * get 请求
     *
     * @param url                    请求url
     * @param callBack               回调
     * @param <T>
     * @return   返回当前的请求 proxy
     */
    <T> XHRequestOkHttpProxy getRequest(String serverType, String url, Object params, AbstractOnApiListener<T> callBack);

    /**
     * get 请求
     *
     * @param url                    请求url
     * @param headerParams           查询参数
     * @param <T>
     * @return   返回当前的请求 proxy
     */
    <T> XHRequestOkHttpProxy getRequest(String serverType, String url, Map<String, String> headerParams, AbstractOnApiListener<T> callBack);

    /**
     * get 请求
     *
     * @param url                     请求url
     * @param headerParams            查询参数
     * @param exchangeToMainThread    是否将返回结果切换到主线程
     * @param callBack                回调
     * @param <T>
     * @return                        返回当前的请求 proxy
     */
    <T> XHRequestOkHttpProxy getRequest(String serverType, String url, Map<String, String> headerParams, boolean exchangeToMainThread, AbstractOnApiListener<T> callBack);

    /**
     * post 请求
     * @param url
     * @param headerparams
     * @param callback
     */
    <T> XHRequestOkHttpProxy postRequest(String serverType, String url, Map<String, String> headerparams, AbstractOnApiListener<T> callback);

    /**
     * post 请求
     *
     * @param url
     * @param data
     * @param callback
     */
    <T> XHRequestOkHttpProxy postRequest(String serverType, String url, Object data, AbstractOnApiListener<T> callback);

    /**
     * patch 请求
     *
     * @param url
     * @param data
     * @param callback
     * @param <T>
     */
    <T> XHRequestOkHttpProxy patchRequest(String serverType, String url, Object data, AbstractOnApiListener<T> callback);

    /**
     * 阻塞请求
     *  @param method     作用方式(常量)
     * @param serverType 服务
     * @param url        接口 url
     * @param headerMap  查询参数
     * @param body       主体请求参数
     * @param resultClazz
     */
    <T> ResponseBean<T> requestSync(String method, String serverType, String url, Map<String, String> headerMap, Object body, Class<T> resultClazz);

    /**
     * DELETE 请求
     *
     * @param serverType 服务
     * @param url        接口 url
     * @param params     参数
     * @param callback
     * @param <T>
     */
    <T> XHRequestOkHttpProxy deleteRequest(String serverType, String url, Object params, AbstractOnApiListener<T> callback);

    /**
     * DELETE 请求
     *
     * @param serverType 服务
     * @param url        接口 url
     * @param headers    查询参数
     * @param callback   接口回调
     * @param <T>
     */
    <T> XHRequestOkHttpProxy deleteRequest(String serverType, String url, Map<String, String> headers, AbstractOnApiListener<T> callback);

    /**
     * 普通方式 文件上传请求
     *
     * @param url        请求url
     * @param filePath   文件路径
     * @param callback   接口回调
     */
    XHUploadOkHttpProxy postFileRequest(String url, String filePath, AbstractOnApiListener<String> callback);

    /**
     * 批量文件上传请求
     *
     * @param url        请求url
     * @param filePaths   文件路径集合
     * @param callback   接口回调
     */
    XHUploadOkHttpProxy postFileRequest(String url, List<String> filePaths, AbstractOnApiListener<String> callback);

    /**
     * 文件上传(同步请求)
     *
     * @param url        请求url
     * @param filePath   文件路径
     */
    UploadResBean postFileRequestSync(String url, String filePath);

    /**
     * 文件下载(直接调用OKHttp的方法)
     *
     * @param url
     * @param savePath
     * @param callback
     */
    XHDownloadOkHttpProxy downloadFileRequest(String url, String savePath, AbstractOnApiListener<String> callback);

    /**
     * 文件下载(调用box服务)
     *
     * @param url
     * @param savePath
     * @param callback
     */
    void downloadFileRequestWithBox(String url, String savePath, AbstractOnApiListener<String> callback);

    /**
     * 存在用户信息
     */
    boolean checkUserNotEmpty();
}
