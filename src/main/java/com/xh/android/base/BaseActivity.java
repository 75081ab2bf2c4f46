/*
 * Activity base for screens that implement BaseView: it inflates the layout from getLayoutResId(),
 * binds views with ButterKnife, wires the title bar's back icon, and shows a full-screen loading
 * overlay on top of the content. onCreate stores the context before calling the superclass,
 * registers with EventBus when the subclass opts in, then runs initListener() and initData().
 * EventBus registration and unregistration are paired across onCreate and onDestroy through
 * isRegisterEventBus(). Toasts, HTTP failures and configuration changes are handed to shared
 * utilities.
 */
package com.xh.android.base;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xh.android.bean.RequestFailBean;
import com.xh.android.utils.StatusBarCompat;
import com.xh.android.utils.ToastUtils;
import com.xh.android.utils.Utils;
import com.xh.android.view.DefaultLoaderLayout;
import com.xh.common.R;
import com.xh.xhcore.common.base.XhBaseActivity;
import com.xh.xhcore.common.base.XhBasePresenter;
import com.xh.xhcore.common.util.DensityUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * Base screen for the presenter pattern: subclasses supply their presenter through
 * initPresenter().
 */
public abstract class BaseActivity extends XhBaseActivity<XhBasePresenter>
        implements BaseView {
    protected Context context;
    protected View rootView;
    protected TextView titleText, rightText;
    protected ImageView leftImage;
    private DefaultLoaderLayout loaderLayout;
    private long time;

    @Override
    protected void setXHContentView() {
        // The layout is inflated without a parent and kept in rootView, so showProgress can later
        // reach the frame that setContentView puts it into.
        rootView = LayoutInflater.from(this).inflate(getLayoutResId(), null);
        setContentView(rootView);
        StatusBarCompat.compat(this);
        // Binding runs after setContentView so ButterKnife finds the views in the attached
        // hierarchy.
        ButterKnife.bind(this);
    }

    protected void initData() {
    }

    @Override
    public void initView() {
        titleText = (TextView) findViewById(R.id.titleText);
        leftImage = (ImageView) findViewById(R.id.leftImage);
        rightText = (TextView) findViewById(R.id.rightText);

        // The back click is wired only when enableBackPressed() is true and the layout contains
        // leftImage; otherwise the icon has no handler.
        if(enableBackPressed()){
            if(leftImage != null){
                leftImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The i/o calls bracket the handler with the same id and must stay paired
                        // around the body.
                        AppMethodBeat.i(70420);
                        finish();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        AppMethodBeat.o(70420);
                    }
                });
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The context is set before super.onCreate so code reached during the superclass's
        // onCreate can already use it.
        this.context = this;
        super.onCreate(savedInstanceState);
        // isRegisterEventBus() must return the same value here and in onDestroy, so that each
        // registration is matched by an unregistration.
        if (isRegisterEventBus()) {
            EventBus.getDefault().register(this);
        }
        initListener();
        initData();
    }

    protected void initListener() {
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * @Description 页面初始化标题
     */
    protected void setTitle(String title) {
        if (null != titleText) titleText.setText(title);
    }

    @Override
    public void showProgress(String... messages) {
        // The overlay is created once and reused. It is added to rootView's parent, which is cast
        // to FrameLayout. If rootView is null, the overlay is created but never attached, so later
        // visibility changes show nothing.
        if (loaderLayout == null) {
            loaderLayout = new DefaultLoaderLayout(this);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            loaderLayout.setLayoutParams(layoutParams);
            if (rootView != null) {
                ((FrameLayout) rootView.getParent()).addView(loaderLayout);
            }
        }
        loaderLayout.setVisibility(View.VISIBLE);
        // Only the first message is used. Calling with no arguments keeps whatever text the
        // overlay already shows.
        if (messages != null && messages.length > 0) {
            loaderLayout.setMessageText(messages[0]);
        }
    }

    @Override
    public void hideProgress() {
        // Before the first showProgress, loaderLayout is null and this call does nothing.
        if (loaderLayout != null && loaderLayout.getVisibility() == View.VISIBLE) {
            loaderLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.showToast(msg);
    }

    @Override
    @Deprecated
    public void requestFailed(String... message) {
        super.requestFailed(message);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Density settings are reapplied after every configuration change, such as a rotation.
        DensityUtil.onActivityConfigChange(this);
    }

    @Override
    public void httpFailed(RequestFailBean requestFailBean) {
        Utils.httpFailed(this,requestFailBean);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isRegisterEventBus()) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * @Description 是否有标题时能点击返回按钮
     */
    protected boolean enableBackPressed() {
        // Defaults to true; a subclass overrides it to leave the back icon without a handler.
        return true;
    }

    /**
     * @Description 是否订阅事件
     */
    public boolean isRegisterEventBus() {
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        AppMethodBeat.at(this,hasFocus);
    }

    public void workAfterFilePermission() {}


}
