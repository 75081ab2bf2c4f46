/*
 * Builds a full-window dialog whose only content is an image loaded through Glide, with a touch
 * listener that feeds a pinch detector and a click listener that dismisses. The touch listener
 * decides, per gesture, whether the lifting finger counts as a tap: a gesture that included a
 * pinch consumes its ACTION_UP so the click never fires. Dialogs are created only through the
 * static method, which skips null contexts and empty URLs.
 */
package com.xh.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 题目图片对话框
 * Shows a picture of a question (a URL or a local path) centred over a dim background. Pinching
 * zooms it; a tap closes the dialog.
 */
public class QuestionDialog extends Dialog {

    private static final float MAX_SCALE = 4f;

    // Set while a pinch is part of the current touch, so lifting the fingers does not close.
    private boolean scaled;

    private QuestionDialog(Context context, String url) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        FrameLayout root = new FrameLayout(context);
        final ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int margin = (int) (32 * context.getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        // The image fills the window less a 32dp margin on each side.
        lp.setMargins(margin, margin, margin, margin);
        root.addView(imageView, lp);
        Glide.with(context).load(url).fitCenter().into(imageView);

        final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        // Scale is clamped to 1..4: at 2 with a factor of 3 it becomes 4, and
                        // pinching below 1 stops at 1.
                        float scale = Math.max(1f, Math.min(MAX_SCALE, imageView.getScaleX() * detector.getScaleFactor()));
                        imageView.setScaleX(scale);
                        imageView.setScaleY(scale);
                        scaled = true;
                        return true;
                    }
                });
        root.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                scaled = false;
            }
            scaleDetector.onTouchEvent(event);
            // Returning true on ACTION_UP after a pinch keeps the root's own touch handling from
            // seeing the lift, which is where a click would be performed.
            return scaled && event.getActionMasked() == MotionEvent.ACTION_UP;
        });
        root.setOnClickListener(v -> dismiss());
        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#CC000000")));
            // Matching the window to the screen lets the dark background cover everything behind
            // the image.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    /** Opens the picture; an empty URL opens nothing. */
    public static void showPhotoViewCustomCenterDialog(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        new QuestionDialog(context, url).show();
    }
}
