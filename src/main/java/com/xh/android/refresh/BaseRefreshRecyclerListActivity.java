package com.xh.android.refresh;

import android.os.Bundle;

import com.chu.adapter.IListAdapter;
import com.chu.refresh.core.RefreshRecyclerController;
import com.xh.android.base.BaseActivity;
import com.xh.android.refresh.view.BaseRefreshListView;

import java.util.List;

/**
 * Screen built around one paged list: the layout holds the refresh layout and the RecyclerView
 * the refresh controller drives, and createAdapter supplies the adapter. The controller is set up
 * once initView, initListener and initData have configured it, so its first load runs with the
 * screen's listeners in place.
 */
public abstract class BaseRefreshRecyclerListActivity<T> extends BaseActivity implements BaseRefreshListView<T> {
    protected RefreshRecyclerController<T> refreshController;

    protected abstract IListAdapter<T> createAdapter();

    @Override
    protected void setXHContentView() {
        super.setXHContentView();
        refreshController = new RefreshRecyclerController<>(this, rootView, createAdapter());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        refreshController.initView();
    }

    public RefreshRecyclerController<T> getRefreshController() {
        return refreshController;
    }

    /**
     * For lists loaded whole: called on pull-down and on refreshBegin.
     */
    public void setOnRefreshListener(RefreshRecyclerController.OnRefreshListener listener) {
        refreshController.setOnRefreshListener(listener);
    }

    /**
     * For paged lists: called with the page to load, 1 on refresh and the next page on load-more.
     */
    public void setOnRefreshPageListener(RefreshRecyclerController.OnRefreshPageListener listener) {
        refreshController.setOnRefreshPageListener(listener);
    }

    @Override
    public void refreshBegin() {
        refreshController.refreshBegin();
    }

    @Override
    public void refreshComplete(List<T> list) {
        refreshController.refreshComplete(list);
    }

    @Override
    public void refreshComplete() {
        refreshController.refreshComplete();
    }

    @Override
    public void refreshError(Throwable throwable) {
        refreshController.refreshError(throwable);
    }
}
