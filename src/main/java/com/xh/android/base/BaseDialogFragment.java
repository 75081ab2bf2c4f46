/*
 * Base dialog for fragment-hosted dialogs: it shows an untitled, transparent-background window,
 * inflates getLayoutId() and binds it with ButterKnife. Once the view exists it runs initView,
 * initListener and initData in that order, and it reports lifecycle events to analytics.
 * show(FragmentManager) commits the dialog while tolerating saved state, and dismiss falls back to
 * dismissAllowingStateLoss on failure. A nested loading dialog is shown through the child fragment
 * manager and tracked in a single field.
 */
package com.xh.android.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.xh.android.dialog.LoaderDialogFragment;

import java.lang.reflect.Field;

/**
 * Dialog 基类
 */
public abstract class BaseDialogFragment extends DialogFragment {
    public Context context;
    protected View rootView;
    private LoaderDialogFragment loaderDialogFragment;
    protected Unbinder unbinder;

    public abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window feature has to be requested before the dialog's content is set, so it is done
        // here before the view is returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        context = getContext();
        rootView = inflater.inflate(getLayoutId(), container, false);
        // The Unbinder is kept so onDestroyView can release the bindings; it is set each time the
        // view is created.
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initListener();
        initData();
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    public void initView() {
    }

    public void initListener() {

    }

    public void initData() {
    }

    @Override
    public void onHiddenChanged(boolean isHidden) {
        super.onHiddenChanged(isHidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, isHidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    public void show(FragmentManager manager) {
        try {
            // An early return stops a second call from adding the same fragment twice.
            if (isShowing() || isAdded()) return;
            // The private mDismissed and mShownByMe fields of DialogFragment are set by
            // reflection, standing in for the bookkeeping that the standard show() does itself.
            // The add is then committed allowing state loss, so it also works after the host has
            // saved its state. If anything here throws, for example when a field is not found, the
            // code falls back to the standard show, and any error from that is printed and
            // swallowed.
            Field dismissed = DialogFragment.class.getDeclaredField("mDismissed");
            dismissed.setAccessible(true);
            dismissed.set(this, false);

            Field shownByMe = DialogFragment.class.getDeclaredField("mShownByMe");
            shownByMe.setAccessible(true);
            shownByMe.set(this, true);
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, getClass().getName());
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                show(manager, getClass().getName());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    public void dismiss() {
        try {
            // If the normal dismiss throws, dismissAllowingStateLoss runs instead, but only while
            // the dialog is showing.
            super.dismiss();
        } catch (Exception e) {
            dismissDialog();
        }
    }

    public void dismissDialog() {
        if (isShowing()) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * getDialog() is null before the dialog is created and after it is destroyed; both cases count
     * as not showing.
     */
    public boolean isShowing() {
        return (getDialog() != null && getDialog().isShowing());
    }

    public void showLoader(String message) {
        // Any previous loader is closed first, so at most one loader is tracked at a time.
        closeLoader();
        loaderDialogFragment = LoaderDialogFragment.newInstance(message);
        // Because the loader uses the child fragment manager, its lifecycle follows this dialog.
        loaderDialogFragment.show(getChildFragmentManager());
    }

    /**
     * 显示loading
     */
    public void showLoader() {
        showLoader(null);
    }

    /**
     * 取消loading
     */
    public void closeLoader() {
        // The loader is closed only while this dialog is showing, and the loaderDialogFragment
        // reference is not cleared afterwards.
        if (loaderDialogFragment != null && isShowing()) {
            loaderDialogFragment.dismissDialog();
        }
    }
}
