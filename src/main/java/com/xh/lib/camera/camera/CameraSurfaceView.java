/*
 * Shows a camera preview on this view's surface and turns touches into camera actions. The camera
 * is opened through a CameraProxy on attach or on surface creation, whichever finds it closed.
 * mSurfaceReady lets the preview start only once a surface exists. A tap asks the proxy to focus,
 * a vertical drag reports exposure steps, and feedback goes to the hosting activity only when it
 * implements the matching interface.
 */
package com.xh.lib.camera.camera;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewConfiguration;

import com.xh.lib.camera.dao.IPoint;
import com.xh.lib.camera.dao.IRotateChange;

/**
 * Camera preview view
 * <p>Opens the camera when attached and previews on its surface. A tap focuses there, a vertical
 * drag adjusts the exposure; both are reported to the hosting activity when it implements
 * {@link IPoint}, and rotation changes when it implements {@link IRotateChange}.
 */
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private final CameraProxy mCameraProxy;
    private final int mTouchSlop;
    private float mDownX, mDownY, mLastY;
    private boolean mDragging;
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed, so onAttachedToWindow starts the
     * preview only when a surface already exists.
     */
    private boolean mSurfaceReady;

    public CameraSurfaceView(Context context) {
        this(context, null);
    }

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // findActivity throws IllegalArgumentException here when the context wraps no Activity, so
        // this view cannot be built from an application context.
        mCameraProxy = new CameraProxy(findActivity(context));
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        getHolder().addCallback(this);
        mCameraProxy.setOnOrientationChangeListener(orientation -> {
            Activity activity = findActivity(getContext());
            if (activity instanceof IRotateChange) ((IRotateChange) activity).rotate(orientation);
        });
    }

    private static Activity findActivity(Context context) {
        Context current = context;
        // Walks the ContextWrapper chain through getBaseContext until it reaches an Activity; a
        // context that is not a ContextWrapper ends the walk.
        while (current instanceof ContextWrapper) {
            if (current instanceof Activity) return (Activity) current;
            current = ((ContextWrapper) current).getBaseContext();
        }
        throw new IllegalArgumentException("CameraSurfaceView needs an Activity context");
    }

    public CameraProxy getCameraProxy() {
        return mCameraProxy;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mCameraProxy.openCamera()) {
            notifyExposureRange();
            // When the surface does not exist yet, surfaceCreated starts the preview instead.
            if (mSurfaceReady) mCameraProxy.startPreview(getHolder());
        }
    }

    private void notifyExposureRange() {
        Activity activity = findActivity(getContext());
        if (activity instanceof IPoint) {
            ((IPoint) activity).initExposure(mCameraProxy.getMinExposureCompensation(),
                    mCameraProxy.getMaxExposureCompensation());
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        // Opens the camera only if attaching did not already, so the exposure range is not
        // reported twice for one open.
        if (!mCameraProxy.isOpened() && mCameraProxy.openCamera()) notifyExposureRange();
        mCameraProxy.startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The preview is stopped before the new surface width and height are applied, then
        // restarted.
        mCameraProxy.stopPreview();
        mCameraProxy.setPreviewSize(width, height);
        mCameraProxy.startPreview(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
        mCameraProxy.stopPreview();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Activity activity = findActivity(getContext());
        IPoint point = activity instanceof IPoint ? (IPoint) activity : null;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mLastY = mDownY;
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // A move becomes a drag once the finger is farther than the touch slop vertically
                // from the down point; horizontal motion alone never starts one.
                if (!mDragging && Math.abs(event.getY() - mDownY) > mTouchSlop) mDragging = true;
                if (mDragging && point != null) {
                    // Upward drags raise the exposure.
                    int offset = Math.round(mLastY - event.getY());
                    // mLastY only advances when a whole step was reported, so slow moves add up:
                    // from 300, a move to 299.7 rounds to 0 and is held back, and 299.4 then gives
                    // an offset of 1.
                    if (offset != 0) {
                        point.move(offset);
                        mLastY = event.getY();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Any gesture that never became a drag counts as a tap; its coordinates are
                // rounded to pixels and passed to the proxy with the view size.
                if (!mDragging) {
                    int x = Math.round(event.getX());
                    int y = Math.round(event.getY());
                    if (point != null) point.point(x, y);
                    mCameraProxy.focusOnPoint(x, y, getWidth(), getHeight(), () -> {
                        // The finish callback is posted to the view's message queue before
                        // IPoint.focus is called.
                        if (point != null) post(point::focus);
                    });
                    performClick();
                }
                mDragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                return true;
            default:
                // Every action returns true so the view keeps receiving the rest of the gesture.
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
