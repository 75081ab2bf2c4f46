package com.xh.common.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.xh.android.bean.RequestFailBean;
import com.xh.android.utils.ToastUtils;
import com.xh.android.utils.Utils;
import com.xh.android.view.DefaultLoaderLayout;

/**
 * Screen of the common module: sets the layout of getLayoutResId(), then runs initView,
 * initListener and initData. While it exists it is on AppManager's stack, so the top one is the
 * current activity there.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected Context context;
    protected View rootView;
    private DefaultLoaderLayout loaderLayout;

    public abstract int getLayoutResId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        rootView = LayoutInflater.from(this).inflate(getLayoutResId(), null);
        setContentView(rootView);
        initView();
        initListener();
        initData();
    }

    protected void initView() {
    }

    protected void initListener() {
    }

    protected void initData() {
    }

    /**
     * Covers the screen with a loading overlay; only the first message is shown.
     */
    public void showProgress(String... messages) {
        if (loaderLayout == null) {
            loaderLayout = new DefaultLoaderLayout(this);
            ViewGroup content = findViewById(android.R.id.content);
            content.addView(loaderLayout, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        loaderLayout.setVisibility(View.VISIBLE);
        loaderLayout.bringToFront();
        if (messages != null && messages.length > 0) {
            loaderLayout.setMessageText(messages[0]);
        }
    }

    public void hideProgress() {
        if (loaderLayout != null) {
            loaderLayout.setVisibility(View.GONE);
        }
    }

    public void showToast(String msg) {
        ToastUtils.showToast(msg);
    }

    public void httpFailed(RequestFailBean requestFailBean) {
        Utils.httpFailed(this, requestFailBean);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().removeActivity(this);
    }
}
