/*
 * Builds a dialog that cannot be cancelled and whose only content is a DefaultLoaderLayout made in
 * code rather than inflated from a layout. newInstance puts the message in the arguments and
 * onCreateView reads it back, so the fragment should be created through newInstance.
 */
package com.xh.android.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.xh.android.base.BaseDialogFragment;
import com.xh.android.view.DefaultLoaderLayout;

import butterknife.Unbinder;

/**
 * A spinner with an optional message, shown as a dialog that back and outside taps do not close.
 */
public class LoaderDialogFragment extends BaseDialogFragment {
    private static final String KEY_MESSAGE = "message";

    public static LoaderDialogFragment newInstance(String message) {
        LoaderDialogFragment fragment = new LoaderDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_MESSAGE, message);
        fragment.setArguments(args);
        fragment.setCancelable(false);
        return fragment;
    }

    // The view is built in code, see onCreateView.
    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Removes the title bar from the dialog before the fragment's view is placed in it.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        // A transparent window background leaves the loader's dark box as the only visible frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        context = getContext();
        DefaultLoaderLayout loaderLayout = new DefaultLoaderLayout(context);
        // Replaces the light dim that DefaultLoaderLayout gives itself, so only the dialog's own
        // dimming is shown behind the box.
        loaderLayout.setBackgroundColor(Color.TRANSPARENT);
        // Missing arguments give a null message, which setMessageText treats as empty, so only the
        // spinner is shown.
        loaderLayout.setMessageText(getArguments() != null ? getArguments().getString(KEY_MESSAGE) : null);
        rootView = loaderLayout;
        // Nothing is bound with ButterKnife here, so the field gets Unbinder.EMPTY, whose unbind
        // does nothing.
        unbinder = Unbinder.EMPTY;
        return rootView;
    }
}
