package com.xh.android.refresh.presenter;

import com.xh.android.base.BasePresenter;
import com.xh.android.refresh.view.BaseRefreshListView;

/**
 * Presenter of a paged list. The screen calls onRefresh with the page to load; the presenter
 * answers through the view's refreshComplete or refreshError.
 */
public abstract class BaseRefreshListPresenter<V extends BaseRefreshListView> extends BasePresenter<V> {

    /**
     * Loads the page pageIndex (1 is the first page). Presenters whose screen fills the list
     * itself keep this empty.
     */
    public void onRefresh(int pageIndex) {
    }
}
