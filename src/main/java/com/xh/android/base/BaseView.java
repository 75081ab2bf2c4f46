package com.xh.android.base;

import com.xh.android.bean.RequestFailBean;
import com.xh.xhcore.common.base.IBaseView;

/**
 * View side of the app's presenters: the core view calls plus the report of a failed request.
 */
public interface BaseView extends IBaseView {

    void httpFailed(RequestFailBean requestFailBean);
}
