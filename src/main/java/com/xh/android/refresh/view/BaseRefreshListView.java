package com.xh.android.refresh.view;

import com.xh.android.base.BaseView;

import java.util.List;

/**
 * View of a paged list: the presenter starts a refresh and reports each loaded page or the
 * failure.
 */
public interface BaseRefreshListView<T> extends BaseView {

    void refreshBegin();

    /**
     * The rows of the page just loaded.
     */
    void refreshComplete(List<T> list);

    /**
     * Ends the refresh without changing the rows shown.
     */
    void refreshComplete();

    void refreshError(Throwable throwable);
}
