package com.xh.android.refresh;

import android.os.Bundle;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.xh.android.base.BaseActivity;
import com.xh.android.refresh.view.BaseRefreshView;
import com.xh.common.R;

/**
 * Screen refreshed as a whole by pulling down the SwipeRefreshLayout with id refreshFrameLayout
 * in its layout. Without such a view the screen still refreshes when code asks it to.
 */
public abstract class BaseRefreshActivity extends BaseActivity implements BaseRefreshView {
    protected RefreshController refreshController;

    @Override
    protected void setXHContentView() {
        super.setXHContentView();
        View refreshView = rootView == null ? null : rootView.findViewById(R.id.refreshFrameLayout);
        refreshController = new RefreshController(
                refreshView instanceof SwipeRefreshLayout ? (SwipeRefreshLayout) refreshView : null);
    }

    /**
     * The screen's first load: one refresh once initListener has set the screen's listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        refreshController.refreshBegin();
    }

    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        refreshController.setOnRefreshListener(listener);
    }

    public RefreshController getRefreshController() {
        return refreshController;
    }

    /**
     * Drives the pull-down indicator and hands refreshes to the screen's listener.
     */
    public static class RefreshController {
        private final SwipeRefreshLayout refreshLayout;
        private SwipeRefreshLayout.OnRefreshListener listener;

        RefreshController(SwipeRefreshLayout refreshLayout) {
            this.refreshLayout = refreshLayout;
            if (refreshLayout != null) {
                refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        if (listener != null) listener.onRefresh();
                    }
                });
            }
        }

        void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
            this.listener = listener;
        }

        public void setPullDownRefreshEnabled(boolean enabled) {
            if (refreshLayout != null) refreshLayout.setEnabled(enabled);
        }

        /**
         * Shows the indicator and refreshes.
         */
        public void refreshBegin() {
            if (refreshLayout != null) refreshLayout.setRefreshing(true);
            if (listener != null) listener.onRefresh();
        }

        public void refreshComplete() {
            if (refreshLayout != null) refreshLayout.setRefreshing(false);
        }
    }
}
