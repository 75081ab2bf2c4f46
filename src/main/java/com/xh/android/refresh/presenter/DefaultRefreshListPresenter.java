package com.xh.android.refresh.presenter;

import com.xh.android.refresh.view.BaseRefreshListView;

/**
 * Presenter of a list screen that fills its rows itself and loads no pages.
 */
public class DefaultRefreshListPresenter<T> extends BaseRefreshListPresenter<BaseRefreshListView<T>> {
}
