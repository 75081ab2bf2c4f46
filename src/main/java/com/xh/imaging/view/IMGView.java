/*
 * Keeps one source image in mImage and the version being shown in mDisplay, and draws the shown
 * version through mDisplayMatrix. That matrix is recomputed on every draw and touch to fit the
 * view. Touches are mapped back through the inverse matrix into image-relative coordinates, so
 * edits, stickers and the clip frame survive version switches. Rotation and clipping move them
 * with a matrix instead. Versions come from mCacheBitmap or from TextLnHelper on a worker thread.
 * mProcessing lets only one fetch run at a time, and its result is applied on the main thread only
 * if the image is unchanged.
 */
package com.xh.imaging.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.xh.imaging.call.IMGViewEnhanceListener;
import com.xh.imaging.core.IMGMode;
import com.xh.imaging.core.IMGText;
import com.xh.imaging.help.TextLnHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

/**
 * Image editing view
 * <p>Shows one image fitted into the view and edits it: doodles and mosaics drawn by touch, text
 * stickers, 90° rotation and clipping with a frame. The image can also be shown enhanced (TextIn
 * dewarp), with handwriting erased (TextIn erase) or both; those versions are kept in
 * {@link #getCacheBitmap()} under {@link #CACHE_KEY_ENHANCE}, {@link #CACHE_KEY_NOWRITE} and
 * {@link #CACHE_KEY_ENHANCE_ERASER}, and rotation and clipping apply to all of them.
 * <p>Doodles, mosaics and stickers are kept in coordinates relative to the image (0..1), so they
 * fit whichever version is shown.
 */
public class IMGView extends View {

    /**
     * Cache keys. keyFor picks one from the enhance and nowrite flags, and a null key stands for
     * mImage itself.
     */
    public static final String CACHE_KEY_ENHANCE = "cache_key_enhance";
    public static final String CACHE_KEY_NOWRITE = "CACHE_KEY_NOWRITE";
    public static final String CACHE_KEY_ENHANCE_ERASER = "CACHE_KEY_ENHANCE_ERASER";

    /**
     * Progress scale the listener receives. The combined fetch reports 0..50 for the first step
     * and 50..100 for the second.
     */
    private static final int ENHANCE_MAX = 100;

    private final float mDensity;
    /**
     * The plain image that every version derives from; rotation and clipping replace it.
     */
    private Bitmap mImage;
    /**
     * The bitmap being drawn and saved, either mImage or one cached version.
     */
    private Bitmap mDisplay;
    /**
     * Pixelated copy of mDisplay used for mosaics. It is built on first need and dropped by show
     * whenever the shown bitmap changes.
     */
    private Bitmap mMosaicBitmap;
    private final HashMap<String, Bitmap> mCacheBitmap = new HashMap<>();
    private boolean mIsEnhance;
    private boolean mIsNowrite;
    /**
     * True from the start of a fetch until its result is posted back. update returns at once while
     * it is set, so only one fetch runs.
     */
    private volatile boolean mProcessing;
    private IMGViewEnhanceListener mEnhanceListener;

    private IMGMode mMode = IMGMode.NONE;
    private int mPenColor = Color.RED;
    private final List<Stroke> mDoodles = new ArrayList<>();
    private final List<Stroke> mMosaics = new ArrayList<>();
    private final List<Sticker> mStickers = new ArrayList<>();
    /**
     * The stroke under the finger. It is drawn live but joins neither list until the finger lifts.
     */
    private Stroke mCurrentStroke;
    /**
     * Last touch point in image-relative units. Stroke drawing and clip dragging share it, since
     * only one mode is active at a time.
     */
    private float mLastX, mLastY;

    /** Clip frame relative to the image (0..1) while clipping, otherwise null. */
    private RectF mClipFrame;
    /** Clip area in image pixels to use when clipping starts. */
    private float[] mPendingClipArea;
    /**
     * Bit set of DRAG_ flags. Edges combine, so a top-left corner is LEFT|TOP = 6, and DRAG_MOVE
     * is used only when no edge was hit.
     */
    private int mClipDragType;
    private static final int DRAG_NONE = 0, DRAG_MOVE = 1, DRAG_LEFT = 2, DRAG_TOP = 4, DRAG_RIGHT = 8, DRAG_BOTTOM = 16;

    private final Matrix mDisplayMatrix = new Matrix();
    private final Matrix mInverseMatrix = new Matrix();
    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mShadowPaint = new Paint();

    public IMGView(Context context) {
        this(context, null);
    }

    public IMGView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IMGView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDensity = context.getResources().getDisplayMetrics().density;
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeCap(Paint.Cap.ROUND);
        mStrokePaint.setStrokeJoin(Paint.Join.ROUND);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setColor(Color.WHITE);
        mShadowPaint.setColor(0x99000000);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /* image */

    /**
     * Starts over with a new image: edits, clip state and the cached versions are dropped.
     */
    public void setImageBitmap(Bitmap bitmap) {
        mImage = bitmap;
        mCacheBitmap.clear();
        mIsEnhance = false;
        mIsNowrite = false;
        mDoodles.clear();
        mMosaics.clear();
        mStickers.clear();
        // A clip session that is already running restarts with the full frame. Any area given
        // through setClipArea stays pending for the next time clipping starts.
        if (mMode == IMGMode.CLIP) mClipFrame = new RectF(0, 0, 1, 1);
        show(bitmap);
    }

    public Bitmap getImage() {
        // Returns the shown version, which may be a cached one rather than mImage.
        return mDisplay;
    }

    private void show(Bitmap bitmap) {
        mDisplay = bitmap;
        mMosaicBitmap = null;
        invalidate();
    }

    /**
     * The versions of the image; callers may put results they already have.
     */
    public HashMap<String, Bitmap> getCacheBitmap() {
        // The live map is returned, so entries a caller puts are picked up by currentVersion,
        // update and checkHasCache, and are rotated and clipped with the image.
        return mCacheBitmap;
    }

    /* modes */

    public IMGMode getMode() {
        return mMode;
    }

    /**
     * Entering CLIP starts the frame at the area given by {@link #setClipArea} or at the whole
     * image; leaving CLIP without {@link #doClip()} drops the frame.
     */
    public void setMode(IMGMode mode) {
        // A null mode is treated as NONE.
        if (mode == null) mode = IMGMode.NONE;
        if (mode == IMGMode.CLIP) {
            // Entering CLIP, even from CLIP, restarts the frame and consumes any pending area.
            mClipFrame = pendingOrFullFrame();
        } else {
            mClipFrame = null;
        }
        mMode = mode;
        invalidate();
    }

    private RectF pendingOrFullFrame() {
        RectF frame = new RectF(0, 0, 1, 1);
        float[] area = mPendingClipArea;
        // The pending area is consumed even when it turns out unusable, so it is tried only once.
        mPendingClipArea = null;
        if (area != null && area.length >= 4 && mDisplay != null) {
            float w = mDisplay.getWidth(), h = mDisplay.getHeight();
            // Corners are ordered and divided by the image size. On a 1000x500 image, {800, 100,
            // 200, 400} gives the frame 0.2, 0.2, 0.8, 0.8.
            RectF candidate = new RectF(Math.min(area[0], area[2]) / w, Math.min(area[1], area[3]) / h,
                    Math.max(area[0], area[2]) / w, Math.max(area[1], area[3]) / h);
            // intersect trims the candidate to the image. An area wholly outside the image, or one
            // that collapses to zero width or height, leaves the full frame.
            if (candidate.intersect(0, 0, 1, 1) && candidate.width() > 0 && candidate.height() > 0) {
                frame = candidate;
            }
        }
        return frame;
    }

    /**
     * Clip area in image pixels: left, top, right, bottom. Taken when clipping starts, or at once
     * while clipping.
     */
    public void setClipArea(float[] area) {
        if (area == null || area.length < 4) return;
        // Cloned so later changes to the caller's array do not move the frame.
        mPendingClipArea = area.clone();
        if (mMode == IMGMode.CLIP) {
            mClipFrame = pendingOrFullFrame();
            invalidate();
        }
    }

    /**
     * The clip frame in image pixels (left, top, right, bottom); the whole image when not
     * clipping.
     */
    public float[] saveBmpData() {
        // Without a shown image the result is four zeros.
        if (mDisplay == null) return new float[4];
        float w = mDisplay.getWidth(), h = mDisplay.getHeight();
        RectF frame = mClipFrame == null ? new RectF(0, 0, 1, 1) : mClipFrame;
        // On a 1000x500 image, a frame from 0.1 to 0.9 across and 0 to 1 down gives {100, 0, 900,
        // 500}.
        return new float[]{frame.left * w, frame.top * h, frame.right * w, frame.bottom * h};
    }

    public void cancelClip() {
        mClipFrame = null;
        // Leaves clipping whatever the mode was and does not touch the image. The 24dp clip margin
        // goes away on the next draw.
        mMode = IMGMode.NONE;
        invalidate();
    }

    public void resetClip() {
        if (mMode == IMGMode.CLIP) {
            // Goes back to the whole image, ignoring any pending area.
            mClipFrame = new RectF(0, 0, 1, 1);
            invalidate();
        }
    }

    /**
     * Applies the clip frame to every version of the image and to the edits; false when not
     * clipping.
     */
    public boolean doClip() {
        if (mMode != IMGMode.CLIP || mClipFrame == null || mImage == null) return false;
        RectF frame = new RectF(mClipFrame);
        mClipFrame = null;
        mMode = IMGMode.NONE;
        // A frame within 0.001 of every edge counts as the whole image and skips cropping. It
        // still ends clipping and returns true.
        if (frame.left > 0.001f || frame.top > 0.001f || frame.right < 0.999f || frame.bottom < 0.999f) {
            mImage = crop(mImage, frame);
            for (Map.Entry<String, Bitmap> entry : mCacheBitmap.entrySet()) {
                // setValue replaces each bitmap in place, which keeps the same keys during the
                // iteration.
                entry.setValue(crop(entry.getValue(), frame));
            }
            Matrix matrix = new Matrix();
            // Maps the frame onto 0..1. For a frame from 0.25 to 0.75 across, x = 0.25 goes to 0
            // and x = 0.5 stays 0.5. Widths double (1 / 0.5), because the new image is half as
            // wide.
            matrix.setRectToRect(frame, new RectF(0, 0, 1, 1), Matrix.ScaleToFit.FILL);
            transformEdits(matrix, 1f / frame.width());
            // Shows the cropped version that matches the current flags, or the cropped mImage.
            // show also drops the stale mosaic copy.
            show(currentVersion());
        }
        invalidate();
        return true;
    }

    private static Bitmap crop(Bitmap bitmap, RectF frame) {
        if (bitmap == null || bitmap.isRecycled()) return bitmap;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // Rounded edges are clamped to the bitmap; for example, 0.1 to 0.5 of a 1000px width gives
        // columns 100 to 500, 400 wide.
        int left = Math.max(0, Math.round(frame.left * w));
        int top = Math.max(0, Math.round(frame.top * h));
        int right = Math.min(w, Math.round(frame.right * w));
        int bottom = Math.min(h, Math.round(frame.bottom * h));
        // A frame that rounds to less than one pixel in either direction returns the bitmap
        // uncropped.
        if (right - left < 1 || bottom - top < 1) return bitmap;
        return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
    }

    /**
     * Turns every version of the image and the edits 90° clockwise.
     */
    public void doRotate() {
        if (mImage == null) return;
        mImage = rotate(mImage);
        for (Map.Entry<String, Bitmap> entry : mCacheBitmap.entrySet()) {
            entry.setValue(rotate(entry.getValue()));
        }
        Matrix matrix = new Matrix();
        // (x, y) -> (1 - y, x) in image-relative coordinates
        matrix.setValues(new float[]{0, -1, 1, 1, 0, 0, 0, 0, 1});
        // Read before show replaces mDisplay, so these are the sizes before rotation.
        float oldW = mDisplay == null ? 1 : mDisplay.getWidth();
        float oldH = mDisplay == null ? 1 : mDisplay.getHeight();
        // Widths are relative to the image width, and after the turn the new width is the old
        // height. On an 800x400 image a width of 0.01 (8px) becomes 8 / 400 = 0.02.
        transformEdits(matrix, oldW / oldH);
        // A frame in progress turns with the image, and mapRect keeps its corners ordered.
        if (mClipFrame != null) {
            RectF frame = new RectF();
            matrix.mapRect(frame, mClipFrame);
            mClipFrame = frame;
        }
        show(currentVersion());
    }

    private static Bitmap rotate(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        // Filtering is on for the rotated copy; the result is a new bitmap with width and height
        // swapped.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Maps the edits with the matrix; widthScale turns a width relative to the old image width
     * into one relative to the new width.
     */
    private void transformEdits(Matrix matrix, float widthScale) {
        for (Stroke stroke : mDoodles) stroke.transform(matrix, widthScale);
        for (Stroke stroke : mMosaics) stroke.transform(matrix, widthScale);
        for (Sticker sticker : mStickers) sticker.transform(matrix, widthScale);
    }

    /* doodles, mosaics and stickers */

    public void setPenColor(int color) {
        mPenColor = color;
    }

    public int getPenColor() {
        return mPenColor;
    }

    public void undoDoodle() {
        if (!mDoodles.isEmpty()) {
            // Removes only the most recent doodle. Mosaics have their own list and undo.
            mDoodles.remove(mDoodles.size() - 1);
            invalidate();
        }
    }

    public void undoMosaic() {
        if (!mMosaics.isEmpty()) {
            mMosaics.remove(mMosaics.size() - 1);
            invalidate();
        }
    }

    public boolean isDoodleEmpty() {
        return mDoodles.isEmpty();
    }

    public boolean isMosaicEmpty() {
        return mMosaics.isEmpty();
    }

    /**
     * Puts the text in the middle of the image, each new text a little lower than the last.
     */
    public void addStickerText(IMGText text) {
        if (text == null || text.isEmpty() || mDisplay == null) return;
        // 24dp on screen expressed as a fraction of the image width. At density 2 and view scale
        // 0.5 on a 960px image this is 48 / 0.5 / 960 = 0.1. displayScale reflects the last draw
        // or touch and is 1 before either.
        float size = 24 * mDensity / displayScale() / mDisplay.getWidth();
        // Each new sticker starts 0.08 lower, capped at 0.9. The first sits at 0.5 and the sixth
        // at 0.9, and later ones stack there.
        float y = Math.min(0.9f, 0.5f + mStickers.size() * 0.08f);
        mStickers.add(new Sticker(text.getText(), text.getColor(), 0.5f, y, size));
        invalidate();
    }

    /* enhance and handwriting erase */

    public void setmEnhanceListener(IMGViewEnhanceListener listener) {
        mEnhanceListener = listener;
    }

    public boolean isEnhance() {
        return mIsEnhance;
    }

    public boolean isNowrite() {
        return mIsNowrite;
    }

    private static String keyFor(boolean enhance, boolean nowrite) {
        if (enhance && nowrite) return CACHE_KEY_ENHANCE_ERASER;
        if (enhance) return CACHE_KEY_ENHANCE;
        if (nowrite) return CACHE_KEY_NOWRITE;
        return null;
    }

    private Bitmap currentVersion() {
        String key = keyFor(mIsEnhance, mIsNowrite);
        Bitmap bitmap = key == null ? null : mCacheBitmap.get(key);
        // A missing or recycled cached bitmap falls back to the plain image.
        return bitmap != null && !bitmap.isRecycled() ? bitmap : mImage;
    }

    /**
     * True when the version that switching on the eraser (or the enhancement) would show is
     * already at hand.
     */
    public boolean checkHasCache(boolean isEraser) {
        // For the eraser, the current enhance flag is kept and nowrite is turned on; for
        // enhancement it is the reverse. With enhancement on, checkHasCache(true) looks up
        // CACHE_KEY_ENHANCE_ERASER.
        String key = isEraser ? keyFor(mIsEnhance, true) : keyFor(true, mIsNowrite);
        Bitmap bitmap = key == null ? mImage : mCacheBitmap.get(key);
        return bitmap != null && !bitmap.isRecycled();
    }

    public void updateEnhance(boolean enhance) {
        update(enhance, mIsNowrite);
    }

    public void updateEraser(boolean eraser) {
        update(mIsEnhance, eraser);
    }

    /**
     * Shows the requested version, fetching it from TextIn off the main thread when it is not
     * cached. The listener hears onStart, the progress and onEnd with the state then shown; a
     * failed fetch keeps the previous state.
     */
    private void update(final boolean enhance, final boolean nowrite) {
        // A request made while a fetch runs is dropped without any listener call.
        if (mImage == null || mProcessing) return;
        final String key = keyFor(enhance, nowrite);
        // A null key means the plain image, so turning both flags off never fetches.
        Bitmap cached = key == null ? mImage : mCacheBitmap.get(key);
        final IMGViewEnhanceListener listener = mEnhanceListener;
        // On a cache hit the state changes at once. The listener still gets start, 100 of 100 and
        // end, all synchronously.
        if (cached != null && !cached.isRecycled()) {
            mIsEnhance = enhance;
            mIsNowrite = nowrite;
            show(cached);
            if (listener != null) {
                listener.onStart(ENHANCE_MAX);
                listener.onProgress(ENHANCE_MAX, ENHANCE_MAX);
                listener.onEnd(true, mIsEnhance, mIsNowrite);
            }
            return;
        }
        mProcessing = true;
        // Captured so the posted result can tell whether setImageBitmap replaced the image
        // meanwhile.
        final Bitmap source = mImage;
        // The worker never reads the map; the enhanced version it may reuse is taken here, before
        // the thread starts.
        final Bitmap cachedEnhance = mCacheBitmap.get(CACHE_KEY_ENHANCE);
        if (listener != null) listener.onStart(ENHANCE_MAX);
        new Thread(() -> {
            Bitmap result = null;
            Bitmap enhanced = null;
            try {
                // With both flags on, handwriting is erased from the enhanced image. A cached
                // enhanced version is reused, or one is fetched first, and each step reports half
                // of the progress range.
                if (enhance && nowrite) {
                    enhanced = cachedEnhance != null ? cachedEnhance : fetch(source, true, listener, 0, 50);
                    if (enhanced != null) result = fetch(enhanced, false, listener, 50, 100);
                } else {
                    // One step only: enhance (isRectify true) or erase, working from the plain
                    // image.
                    result = fetch(source, enhance, listener, 0, 100);
                }
            } catch (RuntimeException e) {
                // Any runtime failure in the worker counts as a failed fetch.
                result = null;
            }
            final Bitmap finalResult = result;
            final Bitmap finalEnhanced = enhanced;
            post(() -> {
                mProcessing = false;
                // A new image set meanwhile makes the result stale.
                boolean valid = finalResult != null && source == mImage;
                if (valid) {
                    // The enhanced intermediate from the combined path is stored too, unless the
                    // map already holds that key.
                    if (finalEnhanced != null && !mCacheBitmap.containsKey(CACHE_KEY_ENHANCE)) {
                        mCacheBitmap.put(CACHE_KEY_ENHANCE, finalEnhanced);
                    }
                    mCacheBitmap.put(key, finalResult);
                    mIsEnhance = enhance;
                    mIsNowrite = nowrite;
                    show(finalResult);
                }
                // Sent whether or not the result was used. The flags it carries are the ones now
                // in effect, which stay unchanged after a failure.
                if (listener != null) listener.onEnd(valid, mIsEnhance, mIsNowrite);
            });
        }, "img-enhance").start();
    }

    private static Bitmap fetch(Bitmap source, boolean isRectify, IMGViewEnhanceListener listener, int from, int to) {
        return TextLnHelper.INSTANCE.operate(source, isRectify, progress -> {
            // Scales step progress into from..to; for example, progress 40 in the 50..100 half
            // gives 50 + 50 * 40 / 100 = 70.
            if (listener != null) listener.onProgress(from + (to - from) * progress / 100, ENHANCE_MAX);
            return Unit.INSTANCE;
        });
    }

    /* output */

    /**
     * The shown version with the doodles, mosaics and stickers drawn in, at the image's size; null
     * without an image.
     */
    public Bitmap saveBitmap() {
        Bitmap display = mDisplay;
        if (display == null || display.isRecycled()) return null;
        // Same pixel size as the shown version. No display matrix is applied, so the relative
        // edits scale straight to pixels by w and h.
        Bitmap result = Bitmap.createBitmap(display.getWidth(), display.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        drawImageAndEdits(canvas, display);
        return result;
    }

    private void drawImageAndEdits(Canvas canvas, Bitmap display) {
        canvas.drawBitmap(display, 0, 0, mBitmapPaint);
        float w = display.getWidth(), h = display.getHeight();
        // The mosaic pass also runs for a mosaic stroke in progress, so the pixelation appears
        // while the finger moves.
        if (!mMosaics.isEmpty() || (mCurrentStroke != null && mCurrentStroke.mosaic)) {
            drawMosaics(canvas, display, w, h);
        }
        // Layer order: image, then mosaics, then doodles, then stickers on top.
        for (Stroke stroke : mDoodles) drawStroke(canvas, stroke, w, h, stroke.color);
        if (mCurrentStroke != null && !mCurrentStroke.mosaic) drawStroke(canvas, mCurrentStroke, w, h, mCurrentStroke.color);
        for (Sticker sticker : mStickers) sticker.draw(canvas, w, h);
    }

    private void drawStroke(Canvas canvas, Stroke stroke, float w, float h, int color) {
        // The relative path is copied before scaling, so the stored stroke stays relative for
        // later rotations and clips.
        Path path = new Path(stroke.path);
        Matrix scale = new Matrix();
        scale.setScale(w, h);
        path.transform(scale);
        // Clears any transfer mode so the stroke paints normally; callers pass black when drawing
        // a mosaic mask.
        mStrokePaint.setXfermode(null);
        mStrokePaint.setColor(color);
        // Relative width times the image width, at least one pixel.
        mStrokePaint.setStrokeWidth(Math.max(1f, stroke.width * w));
        canvas.drawPath(path, mStrokePaint);
    }

    /**
     * The mosaic strokes act as a mask through which a coarsely pixelated copy of the image shows.
     */
    private void drawMosaics(Canvas canvas, Bitmap display, float w, float h) {
        if (mMosaicBitmap == null || mMosaicBitmap.isRecycled()) {
            // Shrinks by 24 and scales back up without filtering, which leaves blocks about 24
            // pixels wide. For example, 1200x900 goes to 50x37 and back.
            int sw = Math.max(1, display.getWidth() / 24);
            int sh = Math.max(1, display.getHeight() / 24);
            Bitmap small = Bitmap.createScaledBitmap(display, sw, sh, false);
            mMosaicBitmap = Bitmap.createScaledBitmap(small, display.getWidth(), display.getHeight(), false);
        }
        // Strokes drawn into an offscreen layer form a mask. SRC_IN keeps the pixelated copy only
        // where the mask has pixels, and restoring the layer composites the result over the image.
        int count = canvas.saveLayer(0, 0, w, h, null);
        for (Stroke stroke : mMosaics) drawStroke(canvas, stroke, w, h, Color.BLACK);
        if (mCurrentStroke != null && mCurrentStroke.mosaic) drawStroke(canvas, mCurrentStroke, w, h, Color.BLACK);
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(mMosaicBitmap, 0, 0, paint);
        canvas.restoreToCount(count);
    }

    /* display */

    private float displayScale() {
        float[] values = new float[9];
        mDisplayMatrix.getValues(values);
        // Screen pixels per image pixel, used to turn dp sizes into image fractions. A zero scale
        // is read as 1 so the callers never divide by zero.
        return values[Matrix.MSCALE_X] == 0 ? 1 : values[Matrix.MSCALE_X];
    }

    /**
     * Fits the image into the view with a margin, wider while clipping so the frame's handles fit.
     */
    private void updateDisplayMatrix() {
        mDisplayMatrix.reset();
        // With no image or an unmeasured view, the matrix stays identity.
        if (mDisplay == null || getWidth() == 0 || getHeight() == 0) return;
        float pad = (mMode == IMGMode.CLIP ? 24 : 0) * mDensity;
        RectF src = new RectF(0, 0, mDisplay.getWidth(), mDisplay.getHeight());
        RectF dst = new RectF(pad, pad, getWidth() - pad, getHeight() - pad);
        // A view too small for the 24dp clip margin is fitted without a margin.
        if (dst.width() <= 0 || dst.height() <= 0) dst.set(0, 0, getWidth(), getHeight());
        // CENTER keeps the aspect ratio. A 1000x500 image in a 1080x1920 view scales by 1.08 to
        // 1080x540 and is offset 690 from the top.
        mDisplayMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        // The inverse is kept in step for toImageRelative, which maps touches back to image
        // pixels.
        mDisplayMatrix.invert(mInverseMatrix);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap display = mDisplay;
        if (display == null || display.isRecycled()) return;
        // Recomputed every frame so size changes and the clip margin take effect without a layout
        // callback.
        updateDisplayMatrix();
        int count = canvas.save();
        canvas.concat(mDisplayMatrix);
        // Keeps strokes that run past the image edge from painting on the background.
        canvas.clipRect(0, 0, display.getWidth(), display.getHeight());
        drawImageAndEdits(canvas, display);
        canvas.restoreToCount(count);
        // The frame is drawn after restoring the canvas, in view coordinates, so its line widths
        // stay fixed on screen whatever the image scale.
        if (mMode == IMGMode.CLIP && mClipFrame != null) drawClipFrame(canvas, display);
    }

    private RectF frameInView(Bitmap display) {
        RectF frame = new RectF(mClipFrame.left * display.getWidth(), mClipFrame.top * display.getHeight(),
                mClipFrame.right * display.getWidth(), mClipFrame.bottom * display.getHeight());
        mDisplayMatrix.mapRect(frame);
        return frame;
    }

    private void drawClipFrame(Canvas canvas, Bitmap display) {
        RectF frame = frameInView(display);
        RectF image = new RectF(0, 0, display.getWidth(), display.getHeight());
        mDisplayMatrix.mapRect(image);
        // Four rectangles shade the image around the frame without covering the frame itself.
        canvas.drawRect(image.left, image.top, image.right, frame.top, mShadowPaint);
        canvas.drawRect(image.left, frame.bottom, image.right, image.bottom, mShadowPaint);
        canvas.drawRect(image.left, frame.top, frame.left, frame.bottom, mShadowPaint);
        canvas.drawRect(frame.right, frame.top, image.right, frame.bottom, mShadowPaint);
        mFramePaint.setStrokeWidth(mDensity);
        canvas.drawRect(frame, mFramePaint);
        // thirds
        float tw = frame.width() / 3, th = frame.height() / 3;
        mFramePaint.setStrokeWidth(mDensity / 2);
        for (int i = 1; i < 3; i++) {
            canvas.drawLine(frame.left + tw * i, frame.top, frame.left + tw * i, frame.bottom, mFramePaint);
            canvas.drawLine(frame.left, frame.top + th * i, frame.right, frame.top + th * i, mFramePaint);
        }
        // corner handles
        float len = 16 * mDensity;
        mFramePaint.setStrokeWidth(3 * mDensity);
        drawCorner(canvas, frame.left, frame.top, len, len);
        drawCorner(canvas, frame.right, frame.top, -len, len);
        drawCorner(canvas, frame.right, frame.bottom, -len, -len);
        drawCorner(canvas, frame.left, frame.bottom, len, -len);
    }

    private void drawCorner(Canvas canvas, float x, float y, float dx, float dy) {
        canvas.drawLine(x, y, x + dx, y, mFramePaint);
        canvas.drawLine(x, y, x, y + dy, mFramePaint);
    }

    /* touch */

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDisplay == null || !isEnabled()) return false;
        // Recomputed here as well, so touches use the current fit even before the first draw.
        updateDisplayMatrix();
        switch (mMode) {
            case DOODLE:
            case MOSAIC:
                return onStrokeTouch(event);
            case CLIP:
                return onClipTouch(event);
            default:
                return false;
        }
    }

    private float[] toImageRelative(float x, float y) {
        float[] point = {x, y};
        mInverseMatrix.mapPoints(point);
        // Needs mDisplay to be set, which onTouchEvent checks before any path reaches here.
        point[0] /= mDisplay.getWidth();
        point[1] /= mDisplay.getHeight();
        return point;
    }

    private boolean onStrokeTouch(MotionEvent event) {
        float[] p = toImageRelative(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                boolean mosaic = mMode == IMGMode.MOSAIC;
                // 24dp for mosaic and 6dp for doodle. The width is stored relative to the image
                // width, so it looks that wide at the current fit.
                float widthPx = (mosaic ? 24 : 6) * mDensity;
                mCurrentStroke = new Stroke(mosaic, mPenColor, widthPx / displayScale() / mDisplay.getWidth());
                mCurrentStroke.path.moveTo(p[0], p[1]);
                mLastX = p[0];
                mLastY = p[1];
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                if (mCurrentStroke == null) return false;
                // Curves to the midpoint between the last and the new point, with the last point
                // as control, which smooths the line. The final stretch is finished with lineTo on
                // lift.
                mCurrentStroke.path.quadTo(mLastX, mLastY, (p[0] + mLastX) / 2, (p[1] + mLastY) / 2);
                mLastX = p[0];
                mLastY = p[1];
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancel keeps the stroke just as a lift does.
                if (mCurrentStroke == null) return false;
                mCurrentStroke.path.lineTo(p[0], p[1]);
                (mCurrentStroke.mosaic ? mMosaics : mDoodles).add(mCurrentStroke);
                mCurrentStroke = null;
                invalidate();
                return true;
            default:
                // Other actions, such as extra pointers, are consumed without effect.
                return true;
        }
    }

    private boolean onClipTouch(MotionEvent event) {
        if (mClipFrame == null) return false;
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                RectF frame = frameInView(mDisplay);
                float touch = 24 * mDensity;
                mClipDragType = DRAG_NONE;
                // Each edge grabs touches within 24dp of it along its length plus 24dp at each
                // end. Near a corner two bits are set, so both edges move together.
                if (Math.abs(x - frame.left) < touch && y > frame.top - touch && y < frame.bottom + touch) mClipDragType |= DRAG_LEFT;
                if (Math.abs(x - frame.right) < touch && y > frame.top - touch && y < frame.bottom + touch) mClipDragType |= DRAG_RIGHT;
                if (Math.abs(y - frame.top) < touch && x > frame.left - touch && x < frame.right + touch) mClipDragType |= DRAG_TOP;
                if (Math.abs(y - frame.bottom) < touch && x > frame.left - touch && x < frame.right + touch) mClipDragType |= DRAG_BOTTOM;
                // A touch inside the frame but away from the edges drags the whole frame.
                if (mClipDragType == DRAG_NONE && frame.contains(x, y)) mClipDragType = DRAG_MOVE;
                float[] p = toImageRelative(x, y);
                mLastX = p[0];
                mLastY = p[1];
                // Returning false for touches outside the frame and its edges drops the rest of
                // that gesture.
                return mClipDragType != DRAG_NONE;
            }
            case MotionEvent.ACTION_MOVE: {
                if (mClipDragType == DRAG_NONE) return false;
                float[] p = toImageRelative(x, y);
                moveFrame(p[0] - mLastX, p[1] - mLastY);
                mLastX = p[0];
                mLastY = p[1];
                invalidate();
                return true;
            }
            default:
                // Lift, cancel and any other action end the drag.
                mClipDragType = DRAG_NONE;
                return true;
        }
    }

    /**
     * Moves the dragged edges, keeping the frame inside the image and at least 48dp across.
     */
    private void moveFrame(float dx, float dy) {
        RectF f = mClipFrame;
        // 48dp in view pixels as a fraction of the image size. At density 2 and scale 0.5 on a
        // 1000px-wide image this is 96 / 0.5 / 1000 = 0.192.
        float minW = 48 * mDensity / displayScale() / mDisplay.getWidth();
        float minH = 48 * mDensity / displayScale() / mDisplay.getHeight();
        if (mClipDragType == DRAG_MOVE) {
            // A whole-frame move is clamped so the frame stops at the image edges without changing
            // size.
            dx = Math.max(-f.left, Math.min(1 - f.right, dx));
            dy = Math.max(-f.top, Math.min(1 - f.bottom, dy));
            f.offset(dx, dy);
            return;
        }
        // Each edge stays within 0..1 and at least minW or minH from the opposite edge; a drag
        // past either limit stops there.
        if ((mClipDragType & DRAG_LEFT) != 0) f.left = Math.max(0, Math.min(f.right - minW, f.left + dx));
        if ((mClipDragType & DRAG_RIGHT) != 0) f.right = Math.min(1, Math.max(f.left + minW, f.right + dx));
        if ((mClipDragType & DRAG_TOP) != 0) f.top = Math.max(0, Math.min(f.bottom - minH, f.top + dy));
        if ((mClipDragType & DRAG_BOTTOM) != 0) f.bottom = Math.min(1, Math.max(f.top + minH, f.bottom + dy));
    }

    /**
     * A doodle or mosaic stroke; path and width are relative to the image width and height.
     */
    private static final class Stroke {
        final boolean mosaic;
        final int color;
        float width;
        final Path path = new Path();

        Stroke(boolean mosaic, int color, float width) {
            this.mosaic = mosaic;
            this.color = color;
            this.width = width;
        }

        void transform(Matrix matrix, float widthScale) {
            path.transform(matrix);
            // Width is the only scalar, so one factor suits both rotation and clipping, whose
            // factors are computed by the callers.
            width *= widthScale;
        }
    }

    /**
     * A text placed at a point relative to the image; its size is relative to the image width.
     */
    private static final class Sticker {
        final String text;
        final int color;
        float x, y, size;

        Sticker(String text, int color, float x, float y, float size) {
            this.text = text;
            this.color = color;
            this.x = x;
            this.y = y;
            this.size = size;
        }

        void transform(Matrix matrix, float widthScale) {
            float[] point = {x, y};
            // Only the anchor point is mapped. Text is always drawn upright, so after a rotation a
            // sticker moves position but its glyphs do not turn.
            matrix.mapPoints(point);
            x = point[0];
            y = point[1];
            size *= widthScale;
        }

        void draw(Canvas canvas, float w, float h) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color);
            // Relative size times the image width, at least one pixel. The text is centred on x,
            // with y as its baseline.
            paint.setTextSize(Math.max(1f, size * w));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(text, x * w, y * h, paint);
        }
    }
}
