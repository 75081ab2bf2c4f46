package com.xh.android.base;

import com.xh.xhcore.common.base.XhBasePresenter;

/**
 * Presenter bound to a BaseView; mView is null before the screen attaches it and after it is
 * destroyed.
 */
public abstract class BasePresenter<V extends BaseView> extends XhBasePresenter<V> {
}
