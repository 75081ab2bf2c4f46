// Stand-in for the maker's core library (com.xh.xhcore), not to be had here: the base screen of
// the presenter pattern. onCreate adapts the density, sets the content view, creates and attaches
// the presenter, then runs initView.
package com.xh.xhcore.common.base;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.xh.xhcore.common.adaptation.TextViewAdaptationUtil;
import com.xh.xhcore.common.config.XHAppConfigProxy;
import com.xh.xhcore.common.util.DensityUtil;

@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class XhBaseActivity<P extends XhBasePresenter> extends AppCompatActivity implements IBaseView {

    protected P presenter;

    public abstract P initPresenter();

    public abstract int getLayoutResId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (XHAppConfigProxy.getInstance().isDensityModeEnable()) {
            DensityUtil.setDefault(this);
        }
        if (TextViewAdaptationUtil.isNoteCreatedNewVersion()) {
            TextViewAdaptationUtil.onActivityCreate(this);
        }
        setXHContentView();
        presenter = initPresenter();
        if (presenter != null) {
            presenter.attach(this);
        }
        initView();
    }

    protected void setXHContentView() {
        setContentView(getLayoutResId());
    }

    public void initView() {
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showProgress(String... messages) {
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void showToast(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the first message as a toast; the others are details that are not shown.
     */
    @Override
    public void requestFailed(String... message) {
        if (message != null && message.length > 0) {
            showToast(message[0]);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detach();
        }
    }
}
