// Stand-in for the maker's refresh library (com.chu.refresh), not to be had here:
// drives a RecyclerView list page by page: pull-down refresh, load more at the end, empty and
// error views.
package com.chu.refresh.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chu.adapter.BaseLoadMoreRecyclerViewAdapter;
import com.chu.adapter.IListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Works on the RecyclerView of the root view (the one in a SwipeRefreshLayout if there is one,
 * else the first) and on the SwipeRefreshLayout around it.
 * A refresh asks the listeners for page 1; reaching the end of the list asks for the next
 * page when load more is enabled for the adapter's class (see {@link #registerAdapterLoadMore}).
 * {@link #refreshComplete(List)} replaces the list on page 1 and appends on later pages; an empty
 * later page ends loading more until the next refresh.
 */
public class RefreshRecyclerController<T> {

    public interface OnRefreshPageListener {
        void onRefreshPage(int pageIndex);
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    /** Refresh started by the user or by {@link #refreshBegin()}. */
    public static final int REFRESH_TYPE_PULL_DOWN = 0;

    private final View rootView;
    private IListAdapter<T> listAdapter;
    private RecyclerView contentView;
    private SwipeRefreshLayout refreshLayout;
    private View emptyView;
    private View errorView;
    private OnRefreshPageListener onRefreshPageListener;
    private OnRefreshListener onRefreshListener;
    private final Map<Class<?>, Boolean> loadMoreAdapters = new HashMap<>();
    private boolean autoPullDownRefresh = true;
    private boolean pullDownRefreshEnabled = true;
    private boolean loadMoreEnable = true;
    private boolean hasMore = true;
    private boolean refreshing;
    private boolean moreLoading;
    // A refresh begun before any listener was set; it is sent when one is set.
    private boolean pendingRefresh;
    private int pageIndex = 1;
    private int refreshType = REFRESH_TYPE_PULL_DOWN;
    private int moreViewBackgroundResource;

    public RefreshRecyclerController(Context context, View rootView, IListAdapter<T> listAdapter) {
        this.rootView = rootView;
        this.listAdapter = listAdapter;
        this.contentView = findListView(rootView);
    }

    /** Hooks the list and the refresh layout up; refreshes at once if auto refresh is on and none is under way. */
    public void initView() {
        if (contentView == null) {
            contentView = findListView(rootView);
        }
        if (contentView == null) {
            return;
        }
        if (contentView.getParent() instanceof SwipeRefreshLayout) {
            refreshLayout = (SwipeRefreshLayout) contentView.getParent();
            refreshLayout.setEnabled(pullDownRefreshEnabled);
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshBegin(REFRESH_TYPE_PULL_DOWN);
                }
            });
            // a refresh begun before the list was hooked up shows from now on
            if (refreshing) {
                refreshLayout.setRefreshing(true);
            }
        }
        attachAdapter();
        contentView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0 || dx > 0) {
                    checkLoadMore();
                }
            }
        });
        // a refresh already under way (begun before the list was hooked up) stands for the auto one
        if (autoPullDownRefresh && !refreshing) {
            refreshBegin();
        }
    }

    public RecyclerView getContentView() {
        return contentView;
    }

    public void setListAdapter(IListAdapter<T> listAdapter) {
        this.listAdapter = listAdapter;
        hasMore = true;
        attachAdapter();
    }

    /** Turns loading more on or off for adapters of the given class. */
    public void registerAdapterLoadMore(Class<?> adapterClass, boolean loadMore) {
        loadMoreAdapters.put(adapterClass, loadMore);
    }

    public void setLoadMoreEnable(boolean loadMoreEnable) {
        this.loadMoreEnable = loadMoreEnable;
        if (loadMoreEnable) {
            hasMore = true;
        }
    }

    public boolean getAutoPullDownRefresh() {
        return autoPullDownRefresh;
    }

    public void setAutoPullDownRefresh(boolean autoPullDownRefresh) {
        this.autoPullDownRefresh = autoPullDownRefresh;
    }

    public void setPullDownRefreshEnabled(boolean enabled) {
        this.pullDownRefreshEnabled = enabled;
        if (refreshLayout != null) {
            refreshLayout.setEnabled(enabled);
        }
    }

    public void setMoreViewBackgroundResource(int resId) {
        this.moreViewBackgroundResource = resId;
        if (listAdapter instanceof BaseLoadMoreRecyclerViewAdapter) {
            ((BaseLoadMoreRecyclerViewAdapter<?>) listAdapter).setMoreViewBackgroundResource(resId);
        }
    }

    public void setOnRefreshPageListener(OnRefreshPageListener listener) {
        this.onRefreshPageListener = listener;
        dispatchPendingRefresh();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
        dispatchPendingRefresh();
    }

    /** 0 after a pull-down refresh or refreshBegin(); otherwise the type given to refreshBegin(int). */
    public int getRefreshType() {
        return refreshType;
    }

    public boolean isMoreLoading() {
        return moreLoading;
    }

    public void refreshBegin() {
        refreshBegin(REFRESH_TYPE_PULL_DOWN);
    }

    /** Asks for page 1 again; the type can be read back through {@link #getRefreshType()}. */
    public void refreshBegin(int refreshType) {
        this.refreshType = refreshType;
        refreshing = true;
        pageIndex = 1;
        hasMore = true;
        setMoreLoading(false);
        if (refreshLayout != null && !refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(true);
        }
        pendingRefresh = true;
        dispatchPendingRefresh();
    }

    private void dispatchPendingRefresh() {
        if (!pendingRefresh || (onRefreshPageListener == null && onRefreshListener == null)) {
            return;
        }
        pendingRefresh = false;
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
        if (onRefreshPageListener != null) {
            onRefreshPageListener.onRefreshPage(1);
        }
    }

    /** Ends the running refresh or load without new data. */
    public void refreshComplete() {
        setMoreLoading(false);
        endRefresh(false);
    }

    /** Puts a loaded page into the list: page 1 replaces it, later pages are appended. */
    public void refreshComplete(List<T> list) {
        if (listAdapter == null) {
            refreshComplete();
            return;
        }
        if (moreLoading) {
            setMoreLoading(false);
            if (list == null || list.isEmpty()) {
                hasMore = false;
            } else {
                listAdapter.addList(list);
            }
        } else {
            pageIndex = 1;
            listAdapter.setList(list == null ? new ArrayList<T>() : new ArrayList<>(list));
            hasMore = list != null && !list.isEmpty();
        }
        endRefresh(false);
        // A page that does not fill the list leaves nothing to scroll, so the next one is asked
        // for after the rows are laid out.
        if (contentView != null && hasMore) {
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    checkLoadMore();
                }
            });
        }
    }

    /** Ends the running refresh or load; a failed load more gives back its page number. */
    public void refreshError(Throwable throwable) {
        if (moreLoading) {
            setMoreLoading(false);
            pageIndex = Math.max(1, pageIndex - 1);
        }
        endRefresh(true);
    }

    private void endRefresh(boolean failed) {
        refreshing = false;
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        updateStateViews(failed);
    }

    /** Shown in place of the list while it is empty. */
    public void setEmptyView(View emptyView) {
        this.emptyView = replaceStateView(this.emptyView, emptyView);
        updateStateViews(false);
    }

    /** Shown in place of the list when loading page 1 failed and the list is empty. */
    public void setErrorView(View errorView) {
        this.errorView = replaceStateView(this.errorView, errorView);
    }

    private void attachAdapter() {
        if (contentView == null || !(listAdapter instanceof RecyclerView.Adapter)) {
            return;
        }
        if (listAdapter instanceof BaseLoadMoreRecyclerViewAdapter && moreViewBackgroundResource != 0) {
            ((BaseLoadMoreRecyclerViewAdapter<?>) listAdapter).setMoreViewBackgroundResource(moreViewBackgroundResource);
        }
        if (contentView.getAdapter() != listAdapter) {
            contentView.setAdapter((RecyclerView.Adapter<?>) listAdapter);
        }
    }

    private boolean canLoadMore() {
        if (listAdapter == null || !loadMoreEnable || !hasMore || refreshing || moreLoading) {
            return false;
        }
        if (!(listAdapter instanceof BaseLoadMoreRecyclerViewAdapter)) {
            return false;
        }
        Boolean registered = loadMoreAdapters.get(listAdapter.getClass());
        return registered != null && registered && !listAdapter.getList().isEmpty();
    }

    private void checkLoadMore() {
        if (contentView == null || !canLoadMore()) {
            return;
        }
        // The end is reached when the list can scroll no further down (or right).
        if (contentView.canScrollVertically(1) || contentView.canScrollHorizontally(1)) {
            return;
        }
        pageIndex++;
        setMoreLoading(true);
        if (onRefreshPageListener != null) {
            onRefreshPageListener.onRefreshPage(pageIndex);
        } else {
            setMoreLoading(false);
        }
    }

    private void setMoreLoading(boolean moreLoading) {
        this.moreLoading = moreLoading;
        if (listAdapter instanceof BaseLoadMoreRecyclerViewAdapter) {
            ((BaseLoadMoreRecyclerViewAdapter<?>) listAdapter).setLoadingMore(moreLoading);
        }
    }

    private void updateStateViews(boolean failed) {
        boolean empty = listAdapter == null || listAdapter.getList() == null || listAdapter.getList().isEmpty();
        View showing = null;
        if (empty && !refreshing) {
            showing = failed && errorView != null ? errorView : emptyView;
        }
        if (emptyView != null) {
            emptyView.setVisibility(showing == emptyView ? View.VISIBLE : View.GONE);
        }
        if (errorView != null) {
            errorView.setVisibility(showing == errorView ? View.VISIBLE : View.GONE);
        }
        View container = listContainer();
        if (container != null && container.getParent() instanceof LinearLayout) {
            // In a linear layout the state view takes the list's place.
            container.setVisibility(showing != null ? View.GONE : View.VISIBLE);
        }
    }

    private View listContainer() {
        if (contentView == null) {
            return null;
        }
        return refreshLayout != null ? refreshLayout
                : contentView.getParent() instanceof SwipeRefreshLayout ? (View) contentView.getParent() : contentView;
    }

    /**
     * Puts the state view beside the list (or its refresh layout) with the same layout params, so
     * it covers the list's place; drawn later, it lies on top.
     */
    private View replaceStateView(View old, View view) {
        if (old != null && old.getParent() instanceof ViewGroup) {
            ((ViewGroup) old.getParent()).removeView(old);
        }
        if (view == null) {
            return null;
        }
        view.setVisibility(View.GONE);
        View container = listContainer();
        ViewParent parent = container == null ? null : container.getParent();
        if (!(parent instanceof ViewGroup)) {
            return view;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        ViewGroup host = (ViewGroup) parent;
        host.addView(view, host.indexOfChild(container) + 1, copyLayoutParams(host, container.getLayoutParams()));
        return view;
    }

    private static ViewGroup.LayoutParams copyLayoutParams(ViewGroup host, ViewGroup.LayoutParams lp) {
        if (lp instanceof ConstraintLayout.LayoutParams) {
            return new ConstraintLayout.LayoutParams((ConstraintLayout.LayoutParams) lp);
        }
        if (lp instanceof RelativeLayout.LayoutParams) {
            return new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) lp);
        }
        if (lp instanceof LinearLayout.LayoutParams) {
            return new LinearLayout.LayoutParams((LinearLayout.LayoutParams) lp);
        }
        if (lp instanceof FrameLayout.LayoutParams) {
            return new FrameLayout.LayoutParams((FrameLayout.LayoutParams) lp);
        }
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            return new ViewGroup.MarginLayoutParams((ViewGroup.MarginLayoutParams) lp);
        }
        if (lp != null) {
            return new ViewGroup.LayoutParams(lp);
        }
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /** The RecyclerView inside a SwipeRefreshLayout, else the first RecyclerView. */
    private static RecyclerView findListView(View root) {
        RecyclerView inRefreshLayout = findRecyclerView(root, true);
        return inRefreshLayout != null ? inRefreshLayout : findRecyclerView(root, false);
    }

    private static RecyclerView findRecyclerView(View view, boolean inRefreshLayout) {
        if (view == null) {
            return null;
        }
        if (view instanceof RecyclerView
                && (!inRefreshLayout || view.getParent() instanceof SwipeRefreshLayout)) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findRecyclerView(group.getChildAt(i), inRefreshLayout);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
