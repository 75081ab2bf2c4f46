/*
 * Builds and starts HTTP calls through the XH OkHttp proxies and passes their outcomes to an
 * AbstractOnApiListener. Request methods either go through brushRequest, which puts a non-null
 * payload in the body, or set up a proxy inline, which puts a non-null map in the query
 * parameters. Either way they attach the interceptors from InterceptorUtils and set the callback
 * before calling request(). Upload and download methods chain setters on their own proxies and
 * forward results when the listener isn't null. The sync variants turn async off and return a bean
 * that their callback fills, and Box downloads fall back to the OkHttp download.
 */
package com.xh.common.networkapi;

import com.xh.android.bean.RequestFailBean;
import com.xh.common.interceptors.InterceptorUtils;
import com.xh.common.manager.UserManager;
import com.xh.common.networkapi.listener.AbstractOnApiListener;
import com.xh.common.networkapi.response.ResponseBean;
import com.xh.common.networkapi.response.UploadResBean;
import com.xh.xhcore.common.http.XHRequestCallBack;
import com.xh.xhcore.common.http.strategy.xh.download.XHDownloadOkHttpProxy;
import com.xh.xhcore.common.http.strategy.xh.download.XHDownloadProxy;
import com.xh.xhcore.common.http.strategy.xh.request.XHRequestOkHttpProxy;
import com.xh.xhcore.common.http.strategy.xh.request.XHRequestProxy;
import com.xh.xhcore.common.http.strategy.xh.upload.XHUploadOkHttpProxy;
import com.xh.xhcore.common.http.strategy.xh.upload.XHUploadProxy;
import com.xh.xhcore.common.util.JsonUtil;
import com.zalnerex.service.box.BoxServer;
import com.zalnerex.service.file.FileServiceCallback;
import com.zalnerex.service.file.FileServiceStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds no fields, so every call builds its own proxy; CollectTypeApiImpl extends this class to
 * reach concrete endpoints through these methods.
 */
public class BaseBrushApiImpl implements BaseBrushApi {

    /**
     * 发起请求，type 为请求方式(GET/POST/PATCH/DELETE)
     */
    private <T> XHRequestOkHttpProxy brushRequest(String serverType, String url, Object data, String type,
                                             boolean exchangeToMainThread, AbstractOnApiListener<T> callback) {
        // A new proxy per call, so the returned instance belongs to this request alone and nothing
        // here keeps a reference to it.
        XHRequestOkHttpProxy proxy = XHRequestProxy.createOkHttp();
        proxy.setServerType(serverType);
        proxy.setUrl(url);
        proxy.setMethod(type);
        proxy.setInterceptors(InterceptorUtils.getInterceptors());
        // Even GET and DELETE put their payload here as body data; only the Map overloads use
        // query parameters.
        if (data != null) {
            proxy.setBodyData(data);
        }
        proxy.setExchangeToMainThread(exchangeToMainThread);
        proxy.setCallback(callback);
        // request() comes last so that method, interceptors, body, thread switch and callback are
        // all set when the call starts.
        proxy.request();
        return proxy;
    }

    @Override
    public <T> XHRequestOkHttpProxy getRequest(String serverType, String url, Object data, AbstractOnApiListener<T> callback) {
        // A Map<String, String> argument, or a bare null, binds at compile time to the more
        // specific Map overload below, so this one only gets other objects or a map typed as
        // Object, which become body data.
        return brushRequest(serverType, url, data, "GET", true, callback);
    }

    @Override
    public <T> XHRequestOkHttpProxy getRequest(String serverType, String url, Map<String, String> headerParams, AbstractOnApiListener<T> callback) {
        XHRequestOkHttpProxy proxy = XHRequestProxy.createOkHttp();
        proxy.setServerType(serverType);
        proxy.setUrl(url);
        proxy.setMethod("GET");
        proxy.setInterceptors(InterceptorUtils.getInterceptors());
        if (headerParams != null) {
            // The map, despite its name headerParams, is set as query parameters, not headers.
            proxy.setQueryParams(headerParams);
        }
        // This overload always delivers results on the main thread; the next one lets the caller
        // choose.
        proxy.setExchangeToMainThread(true);
        proxy.setCallback(callback);
        proxy.request();
        return proxy;
    }

    @Override
    public <T> XHRequestOkHttpProxy getRequest(String serverType, String url, Map<String, String> headerParams, boolean exchangeToMainThread, AbstractOnApiListener<T> callBack) {
        XHRequestOkHttpProxy proxy = XHRequestProxy.createOkHttp();
        proxy.setServerType(serverType);
        proxy.setUrl(url);
        proxy.setMethod("GET");
        proxy.setInterceptors(InterceptorUtils.getInterceptors());
        if (headerParams != null) {
            proxy.setQueryParams(headerParams);
        }
        proxy.setExchangeToMainThread(exchangeToMainThread);
        proxy.setCallback(callBack);
        proxy.request();
        return proxy;
    }

    @Override
    public <T> XHRequestOkHttpProxy postRequest(String serverType, String url, Map<String, String> headerparams, AbstractOnApiListener<T> callback) {
        XHRequestOkHttpProxy proxy = XHRequestProxy.createOkHttp();
        proxy.setServerType(serverType);
        proxy.setUrl(url);
        proxy.setMethod("POST");
        proxy.setInterceptors(InterceptorUtils.getInterceptors());
        if (headerparams != null) {
            // Even for POST, a map given here becomes query parameters; to send a map as the body,
            // cast it to Object so the overload below is chosen.
            proxy.setQueryParams(headerparams);
        }
        proxy.setExchangeToMainThread(true);
        proxy.setCallback(callback);
        proxy.request();
        return proxy;
    }

    @Override
    public <T> XHRequestOkHttpProxy postRequest(String serverType, String url, Object data, AbstractOnApiListener<T> callback) {
        return brushRequest(serverType, url, data, "POST", true, callback);
    }

    @Override
    public <T> XHRequestOkHttpProxy patchRequest(String serverType, String url, Object data, AbstractOnApiListener<T> callback) {
        // Same path as the POST body overload; only the method string differs.
        return brushRequest(serverType, url, data,
                "PATCH", true, callback);
    }

    @Override
    public <T> ResponseBean<T> requestSync(String method,String serverType, String url, Map<String, String> headerMap, Object body, Class<T> resultClazz) {
        XHRequestOkHttpProxy okHttpProxy = XHRequestProxy.createOkHttp();
        okHttpProxy.setServerType(serverType);
        okHttpProxy.setUrl(url);
        okHttpProxy.setMethod(method);
        okHttpProxy.setInterceptors(InterceptorUtils.getInterceptors());
        // With async off, the caller reads responseBean straight after request() returns, and it
        // holds a result only once one of the callbacks below has run.
        okHttpProxy.setIsAsync(false);
        if (body != null) {
            okHttpProxy.setBodyData(body);
        }
        // Unlike the other methods, one request here can carry both body data and query
        // parameters.
        if (headerMap != null) {
            okHttpProxy.setQueryParams(headerMap);
        }
        ResponseBean<T> responseBean = new ResponseBean<>();
        // The listener takes the raw String content so it can be parsed here into resultClazz;
        // with resultClazz Foo.class, a successful call stores the parsed Foo as data.
        okHttpProxy.setCallback(new AbstractOnApiListener<String>() {
            @Override
            public void onSuccess(String content) {
                responseBean.setSuccess(true);
                responseBean.setData((T) JsonUtil.parseObject(content, resultClazz));
            }

            @Override
            public void onError(RequestFailBean requestFailBean) {
                // On failure data is left unset and code and msg come from the fail bean's error
                // code and business error message.
                responseBean.setSuccess(false);
                responseBean.setCode(requestFailBean.getErrorCode());
                responseBean.setMsg(requestFailBean.getBusinessErrorMsg());
            }
        });

        okHttpProxy.request();
        return responseBean;
    }

    @Override
    public <T> XHRequestOkHttpProxy deleteRequest(String serverType, String url, Object data, AbstractOnApiListener<T> callback) {
        return brushRequest(serverType, url, data, "DELETE", true, callback);
    }

    @Override
    public <T> XHRequestOkHttpProxy deleteRequest(String serverType, String url, Map<String, String> headers, AbstractOnApiListener<T> callback) {
        XHRequestOkHttpProxy proxy = XHRequestProxy.createOkHttp();
        proxy.setServerType(serverType);
        proxy.setUrl(url);
        proxy.setMethod("DELETE");
        proxy.setInterceptors(InterceptorUtils.getInterceptors());
        if (headers != null) {
            proxy.setQueryParams(headers);
        }
        proxy.setExchangeToMainThread(true);
        proxy.setCallback(callback);
        proxy.request();
        return proxy;
    }
    /**
     * Not declared in BaseBrushApi, so callers need a BaseBrushApiImpl reference. Success is
     * reported as true whatever value was parsed, errors are forwarded unchanged, and a null
     * callback is tolerated on both paths.
     */
    public XHRequestOkHttpProxy postBooleanRequest(String serverType, String url, Object data, AbstractOnApiListener<Boolean> callback) {
        return brushRequest(serverType, url, data, "POST", true, new AbstractOnApiListener<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onError(RequestFailBean requestFailBean) {
                if (callback != null) {
                    callback.onError(requestFailBean);
                }
            }
        });
    }

    /**
     * 上传(上传控制在最大30秒的超时时间)
     *
     * @param url
     * @param filePath
     * @param callback
     */
    @Override
    public XHUploadOkHttpProxy postFileRequest(String url, String filePath, AbstractOnApiListener<String> callback) {
        // Two-element extra path: a fixed segment, then the current time in milliseconds, so
        // uploads started in different milliseconds get different extra paths.
        List<String> extraPath = new ArrayList<>(2);
        extraPath.add("gqstu");
        extraPath.add("" + System.currentTimeMillis());
        // The casts keep the chain typed as XHUploadOkHttpProxy so the later setters and the
        // return type fit.
        return (XHUploadOkHttpProxy) ((XHUploadOkHttpProxy) ((XHUploadOkHttpProxy) ((XHUploadOkHttpProxy) ((XHUploadOkHttpProxy) XHUploadProxy.createOkHttp()
                .setUrl(url)).setLocalPath(filePath)
                .setRequestJsonParams("{\"timeout\":30000}"))
                .setExchangeToMainThread(true))
                .setAliyunExtraPath(extraPath)
                .setCallback(new XHRequestCallBack.XHUploadCallBack() {
            @Override
            public void success(int progress, String path) {
                // The progress argument is dropped; only the resulting path reaches the listener.
                if (callback != null) {
                    callback.success(path);
                }
            }

            @Override
            public void failed(int statusCode, String errorMsg) {
                if (callback != null) {
                    callback.failed(statusCode, errorMsg);
                }
            }
        })).request();
    }

    /**
     * 上传(上传控制在最大30秒的超时时间) 同步请求
     *
     * @param url
     * @param filePath
     */
    @Override
    public UploadResBean postFileRequestSync(String url, String filePath) {
        List<String> extraPath = new ArrayList<>(2);
        extraPath.add("gqstu");
        extraPath.add("" + System.currentTimeMillis());
        UploadResBean result = new UploadResBean();
        ((XHUploadOkHttpProxy) ((XHUploadOkHttpProxy) ((XHUploadOkHttpProxy) ((XHUploadOkHttpProxy) XHUploadProxy.createOkHttp()
                .setUrl(url)).setLocalPath(filePath)
                .setRequestJsonParams("{\"timeout\":30000}"))
                .setIsAsync(false))//同步请求
                .setAliyunExtraPath(extraPath)
                .setCallback(new XHRequestCallBack.XHUploadCallBack() {

            @Override
            public void success(int progress, String path) {
                // Success is recorded as code 200 with the uploaded path in msg, so callers read
                // the path from getMsg().
                result.setSuccess(true);
                result.setCode(200);
                result.setMsg(path);
            }

            @Override
            public void failed(int statusCode, String errorMsg) {
                result.setSuccess(false);
                result.setCode(statusCode);
                result.setMsg(errorMsg);
            }
        })).request();
        // Returns the bean the callback filled; if neither callback has run, it is still as
        // constructed.
        return result;
    }

    /**
     * 批量文件上传
     *
     * @param url
     * @param filePaths
     * @param callback
     */
    @Override
    public XHUploadOkHttpProxy postFileRequest(String url, List<String> filePaths, AbstractOnApiListener<String> callback) {
        List<String> extraPath = new ArrayList<>(2);
        extraPath.add("gqstu");
        extraPath.add("" + System.currentTimeMillis());
        // Converts to the array setLocalPaths takes; a null list throws NullPointerException here,
        // and an empty list gives an empty array.
        String[] arrayLocalPaths = filePaths.toArray(new String[filePaths.size()]);
        return (XHUploadOkHttpProxy) ((XHUploadOkHttpProxy) ((XHUploadOkHttpProxy) ((XHUploadOkHttpProxy) ((XHUploadOkHttpProxy) XHUploadProxy.createOkHttp()
                .setUrl(url)).setLocalPaths(arrayLocalPaths)
                .setRequestJsonParams("{\"timeout\":30000}"))
                .setExchangeToMainThread(true))
                .setAliyunExtraPath(extraPath)
                .setCallback(new XHRequestCallBack.XHUploadCallBack() {
            @Override
            public void success(int progress, String path) {
                if (callback != null) {
                    callback.success(path);
                }
            }

            @Override
            public void failed(int statusCode, String errorMsg) {
                if (callback != null) {
                    callback.failed(statusCode, errorMsg);
                }
            }
        })).request();
    }

    @Override
    public XHDownloadOkHttpProxy downloadFileRequest(String url, String savePath, AbstractOnApiListener<String> callback) {
        // Passes no JSON options, unlike the uploads, which send a timeout.
        return (XHDownloadOkHttpProxy) ((XHDownloadOkHttpProxy) ((XHDownloadOkHttpProxy) ((XHDownloadOkHttpProxy) ((XHDownloadOkHttpProxy) XHDownloadProxy.createOkHttp()
                .setUrl(url)).setSavePath(savePath)
                .setRequestJsonParams(null))
                .setExchangeToMainThread(true))
                .setCallback(new XHRequestCallBack.XHDownloadCallBack() {
            @Override
            public void success(String path) {
                if (callback != null) {
                    callback.success(path);
                }
            }

            @Override
            public void failed(int statusCode, String errorMsg) {
                if (callback != null) {
                    callback.failed(statusCode, errorMsg);
                }
            }
        })).request();
    }

    @Override
    public void downloadFileRequestWithBox(String url, String savePath, AbstractOnApiListener<String> callback) {
        FileServiceStatus.DownRequest request = new FileServiceStatus.DownRequest(url, savePath);
        // Runs through the Box service first and returns nothing, so callers get no proxy to keep.
        BoxServer.getInstance().download(request, new FileServiceCallback.Download() {
            @Override
            public void success(String localPathUrl) {
                if (callback != null) {
                    callback.success(localPathUrl);
                }
            }

            @Override
            public void failed(int errorCode, String errorMsg) {
                //如果BOX服务失效则使用OKHttp来处理
                downloadFileRequest(url, savePath, callback);
            }

            @Override
            public void beforeStart(boolean isSupportMultiLoad, XHDownloadOkHttpProxy proxy) {
            }
        });
    }

    public String getUserId() {
        return UserManager.getInstance().getUserId();
    }

    @Override
    public boolean checkUserNotEmpty() {
        // Returns true without consulting UserManager; the CollectTypeApiImpl methods check
        // UserManager.isEmpty() themselves.
        return true;
    }

}
