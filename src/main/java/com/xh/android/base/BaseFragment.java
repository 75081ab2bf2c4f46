/*
 * Generic fragment base paired with a presenter type. It inflates layoutId(), optionally registers
 * with EventBus, binds views, and passes the root to the superclass's mRootView. After the view is
 * created it runs initView, initListener and initData. Progress calls go to the host activity when
 * that activity is a BaseActivity. Toasts and HTTP failures go to shared utilities.
 */
package com.xh.android.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.xh.android.bean.RequestFailBean;
import com.xh.android.utils.ToastUtils;
import com.xh.android.utils.Utils;
import com.xh.common.R;
import com.xh.xhcore.common.base.XhBaseFragment;
import com.xh.xhcore.common.base.XhBasePresenter;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment<TPresenter extends XhBasePresenter> extends XhBaseFragment<TPresenter> implements BaseView{
    protected Context context;
    protected View rootView;

    protected TextView titleText;
    protected ImageView leftImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // context is the host activity and is null if the fragment is not attached.
        context = this.getActivity();
        rootView = inflater.inflate(layoutId(), container, false);
        // The isRegistered check matters because onCreateView can run again when the view is
        // recreated, while unregistering happens only in onDestroy. Without the check, a second
        // view would register twice.
        if (isRegisterEventBus() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        ButterKnife.bind(this, rootView);
        // The same inflated view is stored in the superclass field mRootView.
        mRootView = rootView;
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initListener();
        initData();
    }

    /**
     * @Description 获取 bundle 数据
     */
    @Override
    protected void getBundleData(){}

    protected void initData(){}

    protected  void initListener(){}

    @Override
    public void initView(){
        // The views are looked up in this fragment's own root. Either may be null if the layout
        // lacks it, and setTitle allows for that.
        titleText = (TextView) rootView.findViewById(R.id.titleText);
        leftImage = (ImageView) rootView.findViewById(R.id.leftImage);
    }

    /**
     * @Description : fragment title
     */
    protected void setTitle(String title) {
        if(null != titleText){
            titleText.setText(title);
        }
    }

    @Override
    public void showProgress(String... message) {
        try {
            // With any other host activity nothing is shown. Exceptions are printed and swallowed,
            // so a progress call never propagates an error.
            if (getActivity() instanceof BaseActivity) {
                ((BaseActivity) getActivity()).showProgress(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void hideProgress() {
        try {
            if (getActivity() instanceof BaseActivity) {
                ((BaseActivity) getActivity()).hideProgress();
            }
        } catch (Exception e) {
            e.printStackTrace();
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
    public void httpFailed(RequestFailBean requestFailBean) {
        // The host activity is assumed to be an AppCompatActivity. When the fragment is detached,
        // the failure is silently ignored.
        if(getActivity() != null){
            Utils.httpFailed((AppCompatActivity) getActivity(),requestFailBean);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering happens in onDestroy, not onDestroyView, to match registration that may
        // repeat on each view creation.
        if (isRegisterEventBus()) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * @Description 是否订阅事件
     */
    public boolean isRegisterEventBus() {
        return false;
    }

}
