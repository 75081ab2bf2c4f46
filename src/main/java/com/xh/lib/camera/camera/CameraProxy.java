/*
 * Wraps android.hardware.Camera for a single camera id. openCamera opens it and applies
 * continuous-picture focus and the largest JPEG picture size. setPreviewSize then picks a preview
 * size matching the view's shape, and startPreview registers this object as the preview callback
 * so each frame is kept. takePicture hands the callback JPEG bytes, falling back to the last kept
 * frame, or a plain gray image, when the camera returns none. An orientation listener, enabled on
 * open and disabled on release, snaps the device angle to 90° steps and keeps mLatestRotation
 * current.
 */
package com.xh.lib.camera.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Camera proxy: opening, preview, focus, exposure and capture over android.hardware.Camera
 * <p>The device orientation is followed so a picture can be turned upright, and every preview
 * frame is kept so that a camera which answers a capture without JPEG bytes (as emulated cameras
 * do) still yields that frame as the picture.
 */
@SuppressWarnings("deprecation")
public class CameraProxy implements Camera.PreviewCallback {

    private static final String TAG = "CameraProxy";

    private final Activity mActivity;
    private Camera mCamera;
    /**
     * Cached parameters that each setter edits and pushes back with setParameters; null if reading
     * them failed on open, which the exposure, focus and preview-size methods check.
     */
    private Camera.Parameters mParameters;
    private int mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    private boolean mPreviewing;
    /**
     * Picture rotation for the latest snapped device orientation, recomputed on every orientation
     * event even when the snapped value is unchanged.
     */
    private int mLatestRotation;
    private int mDeviceOrientation;
    private OrientationEventListener mOrientationListener;
    private OnOrientationChangeListener mOrientationChangeListener;

    /**
     * Most recent preview frame and the preview size it was captured at, which frameAsJpeg encodes
     * when a capture gives no bytes.
     */
    private byte[] mLastPreviewFrame;
    private int mPreviewWidth;
    private int mPreviewHeight;

    public interface OnOrientationChangeListener {
        void onOrientationChanged(int orientation);
    }

    public CameraProxy(Activity activity) {
        mActivity = activity;
        mOrientationListener = new OrientationEventListener(activity) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == ORIENTATION_UNKNOWN) return;
                // Rounds to the nearest 90°: 44 gives 0, 45 gives 90, and 350 gives 360, which %
                // 360 turns into 0.
                int snapped = ((orientation + 45) / 90 * 90) % 360;
                setDeviceOrientation(snapped);
            }
        };
    }

    public void setOnOrientationChangeListener(OnOrientationChangeListener listener) {
        mOrientationChangeListener = listener;
    }

    private void setDeviceOrientation(int orientation) {
        mLatestRotation = pictureRotation(orientation);
        // Listeners hear only real changes of the snapped orientation, not every sensor event.
        if (orientation != mDeviceOrientation) {
            mDeviceOrientation = orientation;
            if (mOrientationChangeListener != null) mOrientationChangeListener.onOrientationChanged(orientation);
        }
    }

    public boolean isOpened() {
        return mCamera != null;
    }

    /**
     * Opens the back camera; false when no camera could be opened.
     */
    public boolean openCamera() {
        if (mCamera != null) return true;
        try {
            // With the back camera id, a device reporting at least one camera uses open(id);
            // otherwise the no-argument open is tried, which can return null, hence the check
            // below.
            mCamera = Camera.getNumberOfCameras() > mCameraId ? Camera.open(mCameraId) : Camera.open();
        } catch (RuntimeException e) {
            Log.e(TAG, "open camera failed: " + e);
            mCamera = null;
            return false;
        }
        if (mCamera == null) return false;
        try {
            mParameters = mCamera.getParameters();
            initParameters();
        } catch (RuntimeException e) {
            // A parameter failure is only logged and the camera still counts as opened;
            // mParameters may then be null, which later calls check.
            Log.w(TAG, "camera parameters: " + e);
        }
        // Computes the rotation for the last known orientation now, since the listener only
        // updates it on its next event.
        mLatestRotation = pictureRotation(mDeviceOrientation);
        if (mOrientationListener.canDetectOrientation()) mOrientationListener.enable();
        return true;
    }

    private void initParameters() {
        if (mParameters == null) return;
        List<String> focusModes = mParameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            mParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        mParameters.setPictureFormat(ImageFormat.JPEG);
        mParameters.setJpegQuality(95);
        Camera.Size largest = largest(mParameters.getSupportedPictureSizes());
        if (largest != null) mParameters.setPictureSize(largest.width, largest.height);
        mCamera.setParameters(mParameters);
    }

    private static Camera.Size largest(List<Camera.Size> sizes) {
        Camera.Size best = null;
        if (sizes == null) return null;
        for (Camera.Size size : sizes) {
            // Compares by pixel area; on equal areas the earlier size in the list is kept.
            if (best == null || size.width * size.height > best.width * best.height) best = size;
        }
        return best;
    }

    /**
     * Picks the preview size closest in shape to the view, preferring larger ones.
     */
    public void setPreviewSize(int viewWidth, int viewHeight) {
        if (mCamera == null || mParameters == null || viewWidth <= 0 || viewHeight <= 0) return;
        List<Camera.Size> sizes = mParameters.getSupportedPreviewSizes();
        if (sizes == null || sizes.isEmpty()) return;
        // Orientation-free aspect ratio; a 1080×1920 view gives about 1.78.
        float target = (float) Math.max(viewWidth, viewHeight) / Math.min(viewWidth, viewHeight);
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            float ratio = (float) Math.max(size.width, size.height) / Math.min(size.width, size.height);
            float diff = Math.abs(ratio - target);
            // A size wins when closer in shape by more than 0.01, or when about as close and
            // larger in area; for a 16:9 view, 1920×1080 beats 1280×720. The list is non-empty, so
            // best is set after the loop.
            if (best == null || diff < bestDiff - 0.01f
                    || (Math.abs(diff - bestDiff) <= 0.01f && size.width * size.height > best.width * best.height)) {
                best = size;
                bestDiff = diff;
            }
        }
        mParameters.setPreviewSize(best.width, best.height);
        try {
            mCamera.setParameters(mParameters);
        } catch (RuntimeException e) {
            Log.w(TAG, "setPreviewSize: " + e);
        }
    }

    public void startPreview(SurfaceHolder holder) {
        if (mCamera == null && !openCamera()) return;
        try {
            mCamera.setDisplayOrientation(displayOrientation());
            if (holder != null) mCamera.setPreviewDisplay(holder);
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
            // Set only if starting the preview did not throw.
            mPreviewing = true;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "startPreview failed: " + e);
        }
        // The preview size only changes between a stop and a start, so frames need not ask for it.
        try {
            Camera.Size size = mCamera.getParameters().getPreviewSize();
            if (size != null) {
                mPreviewWidth = size.width;
                mPreviewHeight = size.height;
            }
        } catch (RuntimeException ignored) {
        }
    }

    public void stopPreview() {
        if (mCamera == null) return;
        try {
            // The callback is removed before stopping, so no frame arrives once the preview is
            // marked stopped.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
        } catch (RuntimeException e) {
            Log.w(TAG, "stopPreview: " + e);
        }
        mPreviewing = false;
    }

    public boolean isPreviewing() {
        return mPreviewing;
    }

    public void releaseCamera() {
        // Disabled even when no camera is held, so orientation events stop after every release.
        mOrientationListener.disable();
        if (mCamera == null) return;
        stopPreview();
        mCamera.release();
        mCamera = null;
        mParameters = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (data == null || data.length == 0) return;
        // Only the reference is kept; each non-empty frame replaces the previous one.
        mLastPreviewFrame = data;
    }

    /**
     * Takes a picture; the callback receives JPEG bytes. When the camera cannot be opened the
     * callback gets no bytes, so the caller's failure path runs.
     */
    public void takePicture(final Camera.PictureCallback callback) {
        if (callback == null) return;
        if (mCamera == null && !openCamera()) {
            // An empty array with no camera signals failure to the caller without attempting a
            // capture.
            callback.onPictureTaken(new byte[0], null);
            return;
        }
        try {
            mCamera.takePicture(null, null, (data, camera) -> {
                // The camera stops its preview after a capture, so startPreview is needed before
                // further frames arrive.
                mPreviewing = false;
                // Empty JPEG data is replaced by the last preview frame encoded to JPEG.
                if (data == null || data.length == 0) data = frameAsJpeg();
                callback.onPictureTaken(data, camera);
            });
        } catch (RuntimeException e) {
            Log.e(TAG, "takePicture failed: " + e);
            callback.onPictureTaken(new byte[0], mCamera);
        }
    }

    /**
     * The last preview frame as JPEG; without one, an empty frame of the picture size.
     */
    private byte[] frameAsJpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (mLastPreviewFrame != null && mPreviewWidth > 0 && mPreviewHeight > 0) {
            try {
                // Reads the frame as NV21 at the size stored by startPreview; if encoding fails or
                // yields nothing, the stream is emptied and the gray image below is used.
                YuvImage image = new YuvImage(mLastPreviewFrame, ImageFormat.NV21, mPreviewWidth, mPreviewHeight, null);
                if (image.compressToJpeg(new Rect(0, 0, mPreviewWidth, mPreviewHeight), 95, out) && out.size() > 0) {
                    return out.toByteArray();
                }
            } catch (RuntimeException e) {
                Log.w(TAG, "preview frame: " + e);
            }
            out.reset();
        }
        // Size used when the camera's picture size cannot be read.
        int width = 1280, height = 960;
        try {
            Camera.Size size = mCamera == null ? null : mCamera.getParameters().getPictureSize();
            if (size != null && size.width > 0 && size.height > 0) {
                width = size.width;
                height = size.height;
            }
        } catch (RuntimeException ignored) {
        }
        // A dark-gray image of the picture size, so the caller still gets decodable JPEG bytes.
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(frame).drawColor(Color.DKGRAY);
        frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        frame.recycle();
        return out.toByteArray();
    }

    /* exposure */

    public int getMinExposureCompensation() {
        return mParameters == null ? 0 : mParameters.getMinExposureCompensation();
    }

    public int getMaxExposureCompensation() {
        return mParameters == null ? 0 : mParameters.getMaxExposureCompensation();
    }

    public void setExposureCompensation(int value) {
        if (mCamera == null || mParameters == null) return;
        int min = mParameters.getMinExposureCompensation();
        int max = mParameters.getMaxExposureCompensation();
        // Both limits zero means exposure compensation is unsupported, so nothing is set.
        if (min == 0 && max == 0) return;
        // Example: with limits −3..3, a request of 5 becomes 3 and −7 becomes −3.
        mParameters.setExposureCompensation(Math.max(min, Math.min(max, value)));
        try {
            mCamera.setParameters(mParameters);
        } catch (RuntimeException e) {
            Log.w(TAG, "setExposureCompensation: " + e);
        }
    }

    /* focus */

    /**
     * Focuses on the preview point (view pixels); onFocused runs when focusing ends, or at once
     * when the camera cannot focus.
     */
    public void focusOnPoint(int x, int y, int viewWidth, int viewHeight, final Runnable onFocused) {
        if (mCamera == null || mParameters == null || viewWidth <= 0 || viewHeight <= 0) {
            if (onFocused != null) onFocused.run();
            return;
        }
        try {
            // Areas are set only when the camera supports focus areas; otherwise autofocus still
            // runs with its own choice of area.
            if (mParameters.getMaxNumFocusAreas() > 0) {
                // Focus areas are in -1000..1000 over the preview.
                int cx = x * 2000 / viewWidth - 1000;
                // Example: x = 540 in a 1080 px wide view gives 540·2000/1080 − 1000 = 0, the
                // center; x = 0 gives −1000.
                int cy = y * 2000 / viewHeight - 1000;
                // A 200-unit square around the point, clipped at the edges: at cx = −1000 it spans
                // −1000..−900.
                Rect rect = new Rect(clamp(cx - 100), clamp(cy - 100), clamp(cx + 100), clamp(cy + 100));
                List<Camera.Area> areas = new ArrayList<>();
                areas.add(new Camera.Area(rect, 1000));
                mParameters.setFocusAreas(areas);
                if (mParameters.getMaxNumMeteringAreas() > 0) mParameters.setMeteringAreas(areas);
                List<String> modes = mParameters.getSupportedFocusModes();
                if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    mParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }
                mCamera.setParameters(mParameters);
            }
            // Cancels any focus in progress so the new area takes effect.
            mCamera.cancelAutoFocus();
            mCamera.autoFocus((success, camera) -> {
                // Runs whether or not focusing succeeded.
                if (onFocused != null) onFocused.run();
            });
        } catch (RuntimeException e) {
            Log.w(TAG, "focus failed: " + e);
            if (onFocused != null) onFocused.run();
        }
    }

    private static int clamp(int value) {
        return Math.max(-1000, Math.min(1000, value));
    }

    /* orientation */

    public boolean isFrontCamera() {
        return mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /**
     * Degrees a picture taken now must be turned to stand upright.
     */
    public int getLatestRotation() {
        return mLatestRotation;
    }

    private int sensorOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        try {
            Camera.getCameraInfo(mCameraId, info);
        } catch (RuntimeException e) {
            // Falls back to 90° when the camera info cannot be read.
            return 90;
        }
        return info.orientation;
    }

    private int pictureRotation(int deviceOrientation) {
        int sensor = sensorOrientation();
        // Example: a back sensor at 90 with the device at 90 gives 180; a front sensor at 270 with
        // the device at 90 gives (270 − 90 + 360) % 360 = 180.
        if (isFrontCamera()) return (sensor - deviceOrientation + 360) % 360;
        return (sensor + deviceOrientation) % 360;
    }

    private int displayOrientation() {
        int rotation = mActivity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        int sensor = sensorOrientation();
        if (isFrontCamera()) {
            // The front preview is mirrored, hence the extra negation: a front sensor at 270 with
            // rotation 0 gives (360 − 270) % 360 = 90, while a back sensor at 90 with rotation 90
            // gives 0.
            return (360 - (sensor + degrees) % 360) % 360;
        }
        return (sensor - degrees + 360) % 360;
    }
}
