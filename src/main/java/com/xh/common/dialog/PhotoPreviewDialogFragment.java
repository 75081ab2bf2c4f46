/*
 * Callers go through open, which puts the picture address in the fragment arguments so it survives
 * re-creation. onCreateDialog drops the title bar. onCreateView builds a bare ImageView that Glide
 * fills. onStart, once the dialog window exists, stretches that window to the full screen on
 * black.
 */
package com.xh.common.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;

/**
 * 图片预览
 * Shows one picture (a URL or a local path) over the whole screen on black; a tap closes it.
 */
public class PhotoPreviewDialogFragment extends DialogFragment {

    private static final String TAG = "PhotoPreviewDialogFragment";
    private static final String KEY_PIC_URL = "pic_url";

    public static void open(String picUrl, FragmentManager manager) {
        // DialogFragment.show commits a fragment transaction, and committing after the state is
        // saved throws IllegalStateException, so in that case, or with no manager, the preview is
        // not shown.
        if (manager == null || manager.isStateSaved()) {
            return;
        }
        PhotoPreviewDialogFragment fragment = new PhotoPreviewDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_PIC_URL, picUrl);
        fragment.setArguments(args);
        fragment.show(manager, TAG);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        ImageView imageView = new ImageView(inflater.getContext());
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // dismissAllowingStateLoss lets a tap close the preview even if it lands after the host's
        // state was saved.
        imageView.setOnClickListener(v -> dismissAllowingStateLoss());
        String picUrl = getArguments() == null ? null : getArguments().getString(KEY_PIC_URL);
        // With a null or empty address nothing is loaded, and the preview stays a plain black
        // screen that still closes on tap.
        if (picUrl != null && !picUrl.isEmpty()) {
            Glide.with(inflater.getContext()).load(picUrl).fitCenter().into(imageView);
        }
        return imageView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
            // Without MATCH_PARENT the dialog window wraps its content at the default dialog size,
            // and the image would not fill the screen.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }
}
