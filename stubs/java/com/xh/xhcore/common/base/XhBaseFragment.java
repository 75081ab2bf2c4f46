// Stand-in for the maker's core library (com.xh.xhcore), not to be had here: the base fragment of
// the presenter pattern. onCreate reads the arguments and creates and attaches the presenter;
// initView is left to the subclasses, which call it once their views are bound.
package com.xh.xhcore.common.base;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class XhBaseFragment<P extends XhBasePresenter> extends Fragment implements IBaseView {

    protected View mRootView;
    protected P presenter;

    public abstract P initPresenter();

    public abstract int layoutId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getBundleData();
        presenter = initPresenter();
        if (presenter != null) {
            presenter.attach(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(layoutId(), container, false);
        return mRootView;
    }

    protected void getBundleData() {
    }

    public void initView() {
    }

    @Override
    public void showProgress(String... messages) {
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void showToast(String msg) {
        Context context = getContext();
        if (context != null && !TextUtils.isEmpty(msg)) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void requestFailed(String... message) {
        if (message != null && message.length > 0) {
            showToast(message[0]);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detach();
        }
    }
}
