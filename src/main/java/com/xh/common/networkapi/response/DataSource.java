/*
 * Wraps one response of element type T, which can carry a list, a single item, failure details and
 * a network status text. getDataList and getNetWorkStatus turn null into an empty list or an empty
 * string, while getData and getRequestFailBean return null when unset.
 */
package com.xh.common.networkapi.response;

import com.xh.android.bean.RequestFailBean;

import java.util.ArrayList;
import java.util.List;

public class DataSource<T> {
    private List<T> dataList;
    private T data;

    private RequestFailBean requestFailBean;//标准的错误信息必带

    private String netWorkStatus;//网络状态 可能为空，判空处理

    public List<T> getDataList() {
        // The empty list is new on each call and is not stored, so set a list first if added items
        // must be kept.
        return dataList == null ? new ArrayList<>() : dataList;
    }

    public void setDataList(List<T> dataList) {
        this.dataList = dataList;
    }

    public RequestFailBean getRequestFailBean() {
        return requestFailBean;
    }

    public void setRequestFailBean(RequestFailBean requestFailBean) {
        this.requestFailBean = requestFailBean;
    }

    public String getNetWorkStatus() {
        return netWorkStatus == null ? "" : netWorkStatus;
    }

    public void setNetWorkStatus(String netWorkStatus) {
        this.netWorkStatus = netWorkStatus;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
