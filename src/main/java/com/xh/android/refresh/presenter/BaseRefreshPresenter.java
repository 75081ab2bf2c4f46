package com.xh.android.refresh.presenter;

import com.xh.android.base.BasePresenter;
import com.xh.android.refresh.view.BaseRefreshView;

/**
 * Presenter of a screen refreshed as a whole.
 */
public abstract class BaseRefreshPresenter<V extends BaseRefreshView> extends BasePresenter<V> {
}
