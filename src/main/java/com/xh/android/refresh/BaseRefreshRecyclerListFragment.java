package com.xh.android.refresh;

import android.os.Bundle;
import android.view.View;

import com.chu.adapter.IListAdapter;
import com.chu.refresh.core.RefreshRecyclerController;
import com.xh.android.base.BaseFragment;
import com.xh.android.refresh.presenter.BaseRefreshListPresenter;
import com.xh.android.refresh.view.BaseRefreshListView;

import java.util.List;

/**
 * Fragment built around one paged list of T, loaded by a presenter of type TPresenter. The
 * refresh controller is set up once initView, initListener and initData have configured it.
 */
public abstract class BaseRefreshRecyclerListFragment<T, TPresenter extends BaseRefreshListPresenter>
        extends BaseFragment<TPresenter> implements BaseRefreshListView<T> {
    protected RefreshRecyclerController<T> refreshController;

    protected abstract IListAdapter<T> createAdapter();

    /**
     * Subclasses set up what createAdapter() hands over before calling this, and configure the
     * controller after it.
     */
    @Override
    public void initView() {
        super.initView();
        refreshController = new RefreshRecyclerController<>(context, rootView, createAdapter());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshController.initView();
    }

    public RefreshRecyclerController<T> getRefreshController() {
        return refreshController;
    }

    public void setOnRefreshListener(RefreshRecyclerController.OnRefreshListener listener) {
        refreshController.setOnRefreshListener(listener);
    }

    public void setOnRefreshPageListener(RefreshRecyclerController.OnRefreshPageListener listener) {
        refreshController.setOnRefreshPageListener(listener);
    }

    @Override
    public void refreshBegin() {
        refreshController.refreshBegin();
    }

    /**
     * Starts a refresh of the given type (read back through the controller's refreshType).
     */
    public void refreshBegin(int refreshType) {
        refreshController.refreshBegin(refreshType);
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
