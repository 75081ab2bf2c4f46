/*
 * Keeps the user's paths in content pixels, draws them with drawables from a factory chosen by
 * HWGlobalConfig.sCurveDrawableVersion into a HandWritingCanvas bitmap, and copies that bitmap to
 * the screen in onDraw. Touch events pass through handleTouchEvent into down, move and up handlers
 * that branch on the action type: freehand strokes are drawn while the pointer moves, while lines,
 * shapes and area rectangles are only previewed and are committed on release. Committed edits
 * record before and after lists through pushAction for undo and redo, and onStrokesChanged marks
 * the strokes changed and rewrites the local cache in local mode. mDrawnCanvas tracks which canvas
 * holds the current drawing, so a new canvas triggers a full redraw. Strings go through
 * HWStrokesCodec, and restored paths through HWStrokeCallbackInner, before applyLocal replaces or
 * extends the list.
 */
package com.pelnotor.xh_handwriting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.pelnotor.xh_handwriting.core.drawable.HWAbsBaseDrawable;
import com.pelnotor.xh_handwriting.core.drawable.HWAbsBaseEditDrawable;
import com.pelnotor.xh_handwriting.core.drawable.HWArcDrawable;
import com.pelnotor.xh_handwriting.core.drawable.HWDrawableConfig;
import com.pelnotor.xh_handwriting.core.factory.AbsHWDrawableFactory;
import com.pelnotor.xh_handwriting.core.factory.HWDrawableOptCurveOldFactory;
import com.pelnotor.xh_handwriting.core.factory.HWDrawableOptCurveV1Factory;
import com.pelnotor.xh_handwriting.core.factory.HWDrawableOptCurveV2Factory;
import com.pelnotor.xh_handwriting.core.factory.HWDrawableOptCurveV3Factory;
import com.pelnotor.xh_handwriting.core.factory.HWDrawableOptCurveV4Factory;
import com.pelnotor.xh_handwriting.core.factory.HWDrawableSingletonFactory;
import com.pelnotor.xh_handwriting.inner.ArcPathInfo;
import com.pelnotor.xh_handwriting.inner.GeometryEditPathInfo;
import com.pelnotor.xh_handwriting.inner.PathInfo;
import com.pelnotor.xh_handwriting.inner.PointInfo;
import com.pelnotor.xh_handwriting.listener.IEditableListener;
import com.pelnotor.xh_handwriting.utils.HWLogUtils;
import com.pelnotor.xh_handwriting.utils.HandWritingCacheUtils;
import com.pelnotor.xh_handwriting.utils.PaintUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Core handwriting view
 * <p>Records touch strokes as paths, draws them onto a stroke bitmap (HandWritingCanvas) and
 * shows it. Besides freehand writing it draws straight lines and geometry shapes (handed to the
 * editable listener for editing), erases whole paths, selects areas for deleting, copying or
 * cutting, keeps an undo history, and turns its paths into a stroke string and back.
 * <p>Action types: 0 writing, 1 rubber, 2 delete an area, 3 copy an area, 4 cut an area.
 * Coordinates of paths are content coordinates: touch coordinates less the event offset, which
 * subclasses use for scrolling.
 */
public class HandWritingCoreView extends View {

    private static final String TAG = "HandWritingCoreView";

    /**
     * setActionType accepts only this range; the touch handlers treat 2, 3 and 4 alike as area
     * selections, and finishArea tells delete apart from copy and cut.
     */
    public static final int ACTION_TYPE_WRITING = 0;
    public static final int ACTION_TYPE_RUBBER = 1;
    public static final int ACTION_TYPE_AREA_DELETE = 2;
    public static final int ACTION_TYPE_AREA_COPY = 3;
    public static final int ACTION_TYPE_AREA_CUT = 4;

    /** Points closer than this to the previous one are not recorded. */
    private static final float MIN_POINT_DISTANCE = 0.5f;

    /**
     * Replaced on every size change; subclasses may create it with a base offset in initCreateHWC.
     */
    protected HandWritingCanvas mHandWritingCanvas;
    /** The canvas the paths were last drawn into; a new canvas gets all paths redrawn. */
    private HandWritingCanvas mDrawnCanvas;
    /** Local pixels per stored unit when strokes are written. */
    protected final HWUnitHelper mHelper = new HWUnitHelper(HWGlobalConfig.getDensity());

    /**
     * Local mode: strokes are read from a cache file on attach and written after each change.
     */
    private final boolean mIsLocalMode;
    /**
     * Async: restored strings are parsed on the shared restore thread.
     */
    private final boolean mIsAsync;
    /**
     * Fixed size from construction, -1 when none; used until the view is laid out.
     */
    private final int mFixedWidth;
    private final int mFixedHeight;

    /**
     * The user's paths in drawing order; later paths are drawn over earlier ones.
     */
    private final List<PathInfo> mPathInfos = new ArrayList<>();
    /**
     * Background paths: drawn first on every full redraw, never erased, selected or written out.
     */
    private final List<PathInfo> mBgPathInfos = new ArrayList<>();
    /** Undo entries ("forward" in the view's terms) and redo entries ("backward"). */
    private final LinkedList<HWAction> mForwardStack = new LinkedList<>();
    /**
     * Both stacks push at the front, so the newest step comes first.
     */
    private final LinkedList<HWAction> mBackwardStack = new LinkedList<>();
    /**
     * Older undo steps fall off the end once there are more than this many.
     */
    private static final int MAX_HISTORY = 50;

    /**
     * Chosen once in the constructor, so a later change to sCurveDrawableVersion affects only
     * views built afterwards.
     */
    private final AbsHWDrawableFactory mDrawableFactory;
    /**
     * Gives drawables the host below, through which they read the canvas, shape limits, axis unit
     * and default pen width.
     */
    private final HWDrawableConfig mDrawableConfig;

    private DrawType mDrawType = DrawType.CURVE;
    private int mActionType = ACTION_TYPE_WRITING;
    private int mPenColor = Color.BLACK;
    /**
     * Pen width in local pixels; geometry paths take at least 1.5 dp.
     */
    private float mPaintSize = HWGlobalConfig.DEF_PAINT_SIZE;
    private int mGeometryColor = Color.BLACK;
    private Paint.Style mGeometryPaintStyle = Paint.Style.STROKE;
    private int mAxisUnit;
    /**
     * Upper bound for pinch zoom; zoom never goes below 1.
     */
    private float mMaxScale = 3f;
    private boolean mCanDraw = true;
    /**
     * Set on each stroke change; cleared only when a restore replaces the strokes.
     */
    private boolean mStrokeChanged;
    /**
     * How many of the newest paths getRecentStrokes writes; values below 1 act as 1.
     */
    private int mStrokesThreshold = 1;
    /**
     * Extra factor applied to restored paths; 1 means none.
     */
    private float mStrokesScaleOffset = 1f;
    private boolean mDebug;
    /**
     * Set by destroy; afterwards touches, size changes and restores are ignored.
     */
    private boolean mReleased;
    /**
     * When null, getCacheFilePath derives a path from the container's id.
     */
    private String mCacheFilePath;

    /**
     * Stroke extent in local pixels: furthest right and bottom reach of the paths plus half the
     * pen width. It only grows until a replacing restore or clear resets it.
     */
    protected int mStrokeWidth;
    protected int mStrokeHeight;

    private IEditableListener mEditableListener;
    private HandWritingView.IAreaActionListener mAreaActionListener;
    private MotionEventCallback mMotionEventCallback;
    /**
     * Shown while a touch is down and hidden again on release.
     */
    private View mActionDownView;
    /**
     * A rubber image widens the rubber to half its width when that is larger than the default
     * size.
     */
    private Bitmap mRubberBitmap;
    private final Paint mRubberIndicatorPaint = PaintUtils.getNewPathPaint(Color.GRAY);

    /* touch state */
    private boolean mTouching;
    /**
     * Down point and current point in content coordinates; lines, shapes and area rectangles are
     * built from these two.
     */
    private float mDownX, mDownY, mCurX, mCurY;
    /**
     * Non-null only while a freehand or dashed stroke is being written.
     */
    private PathInfo mCurPath;
    private Paint mCurPaint;
    private HWAbsBaseDrawable mCurDrawable;
    /**
     * The two previous recorded points, passed to the drawable with each new point; -1 marks that
     * there is no point before the previous one yet.
     */
    private float mPrePreX, mPrePreY, mPreX, mPreY;
    /**
     * Snapshot of the paths at rubber down; a different size at release means something was
     * erased, and one undo step covers the whole sweep.
     */
    private List<PathInfo> mEraseBefore;
    /**
     * Last rubber position, the start of the next swept segment.
     */
    private float mLastEraseX, mLastEraseY;

    /* geometry edit */
    private GeometryEditPathInfo mEditPathInfo;
    /**
     * Paint handed to the editable listener together with the pending shape.
     */
    private Paint mGeometryPaint;

    /* area edit */
    private List<PathInfo> mAreaPaths;
    /**
     * Paths as they were when the area edit began: the undo step's before list, and what a
     * cancelled cut puts back.
     */
    private List<PathInfo> mAreaBefore;
    /**
     * Bounds of the selected paths with a 2 px margin; the floating area's movement is measured
     * from its corner.
     */
    private RectF mAreaRealRect;
    /**
     * -1 when no area edit is pending.
     */
    private int mAreaActionType = -1;
    /**
     * Offset from the selection's original place to the floating area's current place.
     */
    private float mAreaOffsetX, mAreaOffsetY;

    /* scaling */
    private boolean mScaling;
    /**
     * Pinch state: finger distance and zoom when the second finger went down, and the current
     * zoom.
     */
    private float mScaleStartDistance, mScaleStartValue = 1f, mScaleValue = 1f;
    /**
     * Finger midpoint in screen coordinates and the container position at pinch start; the
     * container later moves by how far the midpoint moved.
     */
    private float mScaleStartMidX, mScaleStartMidY, mScaleStartX, mScaleStartY;

    /**
     * Restores parsed off the main thread are applied through this handler.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /** Parses restored strokes one after another, so results are posted in call order. */
    private static final ExecutorService sRestoreExecutor =
            Executors.newSingleThreadExecutor(r -> new Thread(r, "hw-restore"));

    /**
     * The fixed size lets the canvas exist before layout, so strokes can be drawn and read back
     * without attaching the view; local and async modes come from the global defaults.
     */
    public HandWritingCoreView(Context context, int width, int height) {
        this(context, null, 0, HWGlobalConfig.isDefLocalMode(), HWGlobalConfig.isDefAsync(), width, height);
    }

    public HandWritingCoreView(Context context, boolean isLocalMode, boolean isAsync) {
        this(context, null, 0, isLocalMode, isAsync);
    }

    public HandWritingCoreView(Context context, AttributeSet attrs, int defStyleAttr, boolean isLocalMode,
                               boolean isAsync) {
        // -1 means no fixed size: the canvas waits for the first layout.
        this(context, attrs, defStyleAttr, isLocalMode, isAsync, -1, -1);
    }

    private HandWritingCoreView(Context context, AttributeSet attrs, int defStyleAttr, boolean isLocalMode,
                                boolean isAsync, int fixedWidth, int fixedHeight) {
        super(context, attrs, defStyleAttr);
        mIsLocalMode = isLocalMode;
        mIsAsync = isAsync;
        mFixedWidth = fixedWidth;
        mFixedHeight = fixedHeight;
        // The host is an inner class, so drawables read this view's current canvas and limits at
        // each call.
        mDrawableConfig = new HWDrawableConfig(new DrawableHost());
        mDrawableFactory = createDrawableFactory();
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    private static AbsHWDrawableFactory createDrawableFactory() {
        // -1 old pen, 1 to 4 the optimised pens; 0 and any other value fall to the default
        // factory.
        switch (HWGlobalConfig.sCurveDrawableVersion) {
            case -1:
                return new HWDrawableOptCurveOldFactory();
            case 1:
                return new HWDrawableOptCurveV1Factory();
            case 2:
                return new HWDrawableOptCurveV2Factory();
            case 3:
                return new HWDrawableOptCurveV3Factory();
            case 4:
                return new HWDrawableOptCurveV4Factory();
            default:
                return new HWDrawableSingletonFactory();
        }
    }

    /* hooks for subclasses */

    /**
     * Creates the stroke canvas for the given view size.
     */
    protected void initCreateHWC(int width, int height) {
        // The base view uses a bitmap the size of the view with no offset; subclasses can override
        // this to cover a larger content area.
        mHandWritingCanvas = new HandWritingCanvas(width, height, 0, 0);
    }

    /**
     * Subclasses can return their own callback to change how restored paths are converted.
     */
    protected HWStrokeCallbackInner initStrokeCallback(boolean isAppend) {
        return new HWStrokeCallbackInner(isAppend);
    }

    /**
     * Offset from content to view coordinates.
     */
    protected float eventOffsetX() {
        // Subtracted from touch coordinates and added back in onDraw; 0 here, as the base view
        // does not scroll.
        return 0;
    }

    protected float eventOffsetY() {
        return 0;
    }

    /**
     * Version written into stroke strings.
     */
    protected float strokeVersion() {
        return 1f;
    }

    /* size and canvas */

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero size keeps the old canvas.
        if (w <= 0 || h <= 0 || mReleased) return;
        HandWritingCanvas old = mHandWritingCanvas;
        initCreateHWC(w, h);
        // The old bitmap is freed only after the new canvas exists, and only if a different object
        // was made.
        if (old != null && old != mHandWritingCanvas) old.releaseCanvas();
        // A new canvas starts empty, so everything is redrawn; this also records it as drawn.
        redrawAll();
    }

    /**
     * A view built with a fixed size gets its canvas before it is laid out, so strokes can be
     * drawn and read back as a bitmap without attaching it.
     */
    private void ensureCanvas() {
        if (mReleased) return;
        if (mHandWritingCanvas == null) {
            // The laid-out size wins over the fixed size.
            int w = getWidth() > 0 ? getWidth() : mFixedWidth;
            int h = getHeight() > 0 ? getHeight() : mFixedHeight;
            // Without either size no canvas is made, and drawing waits for layout.
            if (w > 0 && h > 0) initCreateHWC(w, h);
        }
        // A canvas that has not yet received the paths, new or recreated, is filled now.
        if (mHandWritingCanvas != null && mHandWritingCanvas != mDrawnCanvas) {
            redrawAll();
        }
    }

    public boolean isHWCInitFinished() {
        return mHandWritingCanvas != null && mHandWritingCanvas.hasBitmap();
    }

    /**
     * Clears the stroke canvas and draws the background strokes and every path again.
     */
    private void redrawAll() {
        HandWritingCanvas canvas = mHandWritingCanvas;
        if (canvas == null) return;
        // Marked as drawn even without a bitmap, so this canvas does not trigger a redraw on every
        // call.
        mDrawnCanvas = canvas;
        if (!canvas.hasBitmap()) return;
        canvas.clearCanvas();
        // Background first, so the user's strokes lie on top.
        for (PathInfo pathInfo : mBgPathInfos) {
            drawPathToCanvas(canvas, pathInfo);
        }
        for (PathInfo pathInfo : mPathInfos) {
            drawPathToCanvas(canvas, pathInfo);
        }
        invalidate();
    }

    private void drawPathToCanvas(Canvas canvas, PathInfo pathInfo) {
        HWAbsBaseDrawable drawable = getHWDrawable(pathInfo);
        // Offset 0, 0: the canvas itself shifts content coordinates onto the bitmap.
        if (drawable != null) drawable.drawPathInfo(canvas, pathInfo, obtainPaint(pathInfo), 0, 0);
    }

    /**
     * Clears the area of removed paths and redraws what remains inside it.
     */
    private void redrawArea(List<PathInfo> removed) {
        HandWritingCanvas canvas = mHandWritingCanvas;
        // Nothing to do without a bitmap or without removed paths.
        if (canvas == null || !canvas.hasBitmap() || removed.isEmpty()) return;
        // A canvas not yet drawn needs a full redraw anyway.
        if (canvas != mDrawnCanvas) {
            redrawAll();
            return;
        }
        // Margin around each path: at least 16 dp, or twice the pen width when thicker; e.g.
        // density 2 and width 20 give max(32, 40) = 40.
        float margin = Math.max(16 * HWGlobalConfig.getDensity(), 2 * mPaintSize);
        RectF dirty = null;
        Paint rubber = PaintUtils.getRubberPaint();
        for (PathInfo pathInfo : removed) {
            HWAbsBaseDrawable drawable = getHWDrawable(pathInfo);
            // Each removed path's drawable is told of the removal before its area is cleared.
            if (drawable != null) drawable.deletePathInfo(pathInfo, rubber);
            RectF bounds = pathInfo.getBounds(margin);
            if (dirty == null) dirty = bounds;
            else dirty.union(bounds);
        }
        Paint clear = new Paint();
        clear.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.CLEAR));
        // The union of the removed paths' widened bounds is cleared to transparent, then paths
        // that touch it are drawn again with that rectangle passed along.
        canvas.drawRect(dirty, clear);
        redrawInside(dirty, mBgPathInfos);
        redrawInside(dirty, mPathInfos);
        invalidate();
    }

    private void redrawInside(RectF dirty, List<PathInfo> paths) {
        float margin = Math.max(16 * HWGlobalConfig.getDensity(), 2 * mPaintSize);
        for (PathInfo pathInfo : paths) {
            // Only paths whose widened bounds meet the cleared rectangle are redrawn.
            if (!RectF.intersects(dirty, pathInfo.getBounds(margin))) continue;
            HWAbsBaseDrawable drawable = getHWDrawable(pathInfo);
            if (drawable != null) drawable.reDrawDeletePathInfo(pathInfo, obtainPaint(pathInfo), dirty);
        }
    }

    /* drawables and paints */

    public HWAbsBaseDrawable getHWDrawable(PathInfo pathInfo) {
        if (pathInfo == null) return null;
        // Unknown codes fall back to the curve drawable.
        return getHWDrawable(DrawType.toDrawType(pathInfo.drawType));
    }

    private HWAbsBaseDrawable getHWDrawable(DrawType drawType) {
        if (drawType == null) return null;
        return mDrawableFactory.initHWDrawable(drawType, mDrawableConfig);
    }

    /**
     * The drawable of the current draw type when it is a geometry shape, otherwise null.
     */
    public HWAbsBaseEditDrawable getHWEditDrawable() {
        // Only geometry types have an edit drawable.
        if (!DrawType.isGeometryType(mDrawType)) return null;
        HWAbsBaseDrawable drawable = getHWDrawable(mDrawType);
        return drawable instanceof HWAbsBaseEditDrawable ? (HWAbsBaseEditDrawable) drawable : null;
    }

    private Paint obtainPaint(PathInfo pathInfo) {
        Paint paint = PaintUtils.getNewPathPaint(pathInfo.color);
        // Widths below 1 px are drawn as 1 px.
        paint.setStrokeWidth(Math.max(1f, pathInfo.paintSize));
        DrawType type = DrawType.toDrawType(pathInfo.drawType);
        if (DrawType.isGeometryType(type)) {
            // The fill style is read at draw time, so changing it restyles existing shapes at the
            // next redraw.
            paint.setStyle(mGeometryPaintStyle);
        }
        // Dashing comes from the stored dash flag or from the dashed types themselves.
        if (pathInfo.strokeType == 1 || type == DrawType.DASH || type == DrawType.DASHLINE) {
            paint.setPathEffect(PaintUtils.initDashPathEffect());
        }
        return paint;
    }

    private PathInfo newPathInfo(DrawType drawType, int color) {
        // The codec picks the subclass, so arcs get ArcPathInfo and other shapes
        // GeometryEditPathInfo.
        PathInfo pathInfo = HWStrokesCodec.newPathInfo(drawType.getCode());
        pathInfo.drawType = drawType.getCode();
        pathInfo.color = color;
        // Shapes get at least 1.5 dp; e.g. width 2 at density 2 becomes 3.
        pathInfo.paintSize = DrawType.isGeometryType(drawType)
                ? Math.max(mPaintSize, 1.5f * HWGlobalConfig.getDensity()) : mPaintSize;
        // Only the freehand dashed type sets the flag; DASHLINE is dashed by its type in
        // obtainPaint.
        pathInfo.strokeType = drawType == DrawType.DASH ? 1 : 0;
        pathInfo.pointsList = new ArrayList<>();
        return pathInfo;
    }

    /* touch */

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The callback sees every event, including ones the view did not handle.
        boolean handled = handleTouchEvent(event);
        if (mMotionEventCallback != null) mMotionEventCallback.onMotionEvent(event);
        return handled;
    }

    /**
     * Hands an event received elsewhere to this view
     */
    public boolean pourIntoTouchEvent(MotionEvent motionEvent) {
        if (motionEvent == null) return false;
        return onTouchEvent(motionEvent);
    }

    private boolean handleTouchEvent(MotionEvent event) {
        // While released or with drawing off the event is not consumed, so it falls through to the
        // parent.
        if (mReleased || !mCanDraw) return false;
        // Pinch zoom is checked before the pointer filter, so two-finger gestures reach it.
        if (handleScale(event)) return true;
        // Pointers that may not write are refused here.
        if (!HandWritingViewHelper.canOperate(event)) return false;
        // A fixed-size view may still lack its canvas on the first touch.
        ensureCanvas();
        int action = toStandardAction(event.getActionMasked());
        // Content coordinates: the view offset is removed.
        float x = event.getX() - eventOffsetX();
        float y = event.getY() - eventOffsetY();
        float pressure = normalizePressure(event.getPressure());
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(x, y, pressure);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves and ups that follow no accepted down are ignored.
                if (!mTouching) return false;
                // Batched historical samples are replayed first, so fast strokes keep all their
                // points.
                for (int h = 0; h < event.getHistorySize(); h++) {
                    onTouchMove(event.getHistoricalX(h) - eventOffsetX(), event.getHistoricalY(h) - eventOffsetY(),
                            normalizePressure(event.getHistoricalPressure(h)));
                }
                onTouchMove(x, y, pressure);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mTouching) return false;
                onTouchUp(x, y, pressure);
                break;
            default:
                // Other actions, such as extra pointers, are consumed only while a touch is in
                // progress.
                return mTouching;
        }
        invalidate();
        return true;
    }

    /**
     * Maps the pen actions some styluses send (211..213) to the standard ones.
     */
    private static int toStandardAction(int action) {
        // Stylus button actions are folded into down, up and move so the handlers see one set.
        switch (action) {
            case HandWritingView.SAMSUNG_STYLUS_PRESS_ACTION_DOWN:
                return MotionEvent.ACTION_DOWN;
            case HandWritingView.SAMSUNG_STYLUS_PRESS_ACTION_UP:
                return MotionEvent.ACTION_UP;
            case HandWritingView.SAMSUNG_STYLUS_PRESS_ACTION_MOVE:
                return MotionEvent.ACTION_MOVE;
            default:
                return action;
        }
    }

    /**
     * Fingers report 1 or odd values; the width fraction is kept within 0.1..1.
     */
    private static float normalizePressure(float pressure) {
        // NaN, 0 or negative read as 0.5; 0.05 becomes 0.1 and 1.3 becomes 1.
        if (Float.isNaN(pressure) || pressure <= 0) return 0.5f;
        return Math.max(0.1f, Math.min(1f, pressure));
    }

    private void onTouchDown(float x, float y, float pressure) {
        // A pending edit is committed before anything new starts.
        if (isGeometryEditable() || mAreaPaths != null) {
            // The listener is told first; then the shape is committed and the area placed, each
            // adding its own undo step.
            if (mEditableListener != null) mEditableListener.handleEditable();
            if (isGeometryEditable()) onSaveEditView();
            if (mAreaPaths != null) saveAction(mAreaActionType);
        }
        mTouching = true;
        mDownX = mCurX = x;
        mDownY = mCurY = y;
        if (mActionDownView != null) mActionDownView.setVisibility(VISIBLE);
        switch (mActionType) {
            case ACTION_TYPE_WRITING:
                // Shapes and straight lines record nothing at down; they are built from the down
                // and up points.
                if (!DrawType.isGeometryType(mDrawType) && !DrawType.isStraightType(mDrawType)) {
                    startCurve(x, y, pressure);
                }
                break;
            case ACTION_TYPE_RUBBER:
                // Copy of the list at down, compared at up to tell whether anything was erased.
                mEraseBefore = new ArrayList<>(mPathInfos);
                mLastEraseX = x;
                mLastEraseY = y;
                // A zero-length segment erases at the down point itself.
                eraseSegment(x, y, x, y);
                break;
            default:
                break;
        }
    }

    private void onTouchMove(float x, float y, float pressure) {
        switch (mActionType) {
            case ACTION_TYPE_WRITING:
                if (mCurPath != null) {
                    // Measured from the last recorded point, not the last event, so a slow drift
                    // is recorded once it adds up.
                    if (Math.hypot(x - mPreX, y - mPreY) < MIN_POINT_DISTANCE) return;
                    appendCurvePoint(x, y, pressure);
                } else if (DrawType.isGeometryType(mDrawType)) {
                    // Shape previews stay inside the geometry area, which keeps room for drag
                    // points and edit buttons at the edges.
                    mCurX = clamp(x, getGeometryLeft(), getGeometryRight());
                    mCurY = clamp(y, getGeometryTop(), getGeometryBottom());
                } else {
                    mCurX = x;
                    mCurY = y;
                }
                break;
            case ACTION_TYPE_RUBBER:
                mCurX = x;
                mCurY = y;
                // The segment from the last position is swept, so a fast move leaves no gap
                // between samples.
                eraseSegment(mLastEraseX, mLastEraseY, x, y);
                mLastEraseX = x;
                mLastEraseY = y;
                break;
            default:
                mCurX = x;
                mCurY = y;
                break;
        }
    }

    private void onTouchUp(float x, float y, float pressure) {
        mTouching = false;
        if (mActionDownView != null) mActionDownView.setVisibility(GONE);
        switch (mActionType) {
            case ACTION_TYPE_WRITING:
                // A freehand stroke takes priority; otherwise the draw type decides between shape
                // and line.
                if (mCurPath != null) {
                    finishCurve(x, y, pressure);
                } else if (DrawType.isGeometryType(mDrawType)) {
                    finishGeometry(clamp(x, getGeometryLeft(), getGeometryRight()),
                            clamp(y, getGeometryTop(), getGeometryBottom()));
                } else if (DrawType.isStraightType(mDrawType)) {
                    // Straight lines are not clamped to the geometry area.
                    finishStraight(x, y);
                }
                break;
            case ACTION_TYPE_RUBBER:
                eraseSegment(mLastEraseX, mLastEraseY, x, y);
                // Erasing only removes, so a different size means at least one path went; nothing
                // erased means no undo step.
                if (mEraseBefore != null && mEraseBefore.size() != mPathInfos.size()) {
                    pushAction(mEraseBefore);
                    onStrokesChanged();
                }
                mEraseBefore = null;
                break;
            default:
                mCurX = x;
                mCurY = y;
                // The up point is the rectangle's second corner.
                finishArea();
                break;
        }
    }

    private static float clamp(float value, float min, float max) {
        // When the area is narrower than the padding on both sides the value is left as it is.
        if (max < min) return value;
        return Math.max(min, Math.min(max, value));
    }

    /* freehand */

    private void startCurve(float x, float y, float pressure) {
        mCurPath = newPathInfo(mDrawType, mPenColor);
        // The down point is the stroke's first point.
        mCurPath.pointsList.add(new PointInfo(x, y, pressure));
        mCurPaint = obtainPaint(mCurPath);
        mCurDrawable = getHWDrawable(mDrawType);
        // -1 marks that no point precedes the previous one yet.
        mPrePreX = mPrePreY = -1;
        mPreX = x;
        mPreY = y;
        if (mCurDrawable != null) {
            // Drawn straight into the stroke bitmap while writing.
            mCurDrawable.drawCurveOrDashDown(mHandWritingCanvas, mCurPaint, -1, -1, x, y, x, y, pressure,
                    mCurPath.paintSize);
        }
    }

    private void appendCurvePoint(float x, float y, float pressure) {
        mCurPath.pointsList.add(new PointInfo(x, y, pressure));
        if (mCurDrawable != null) {
            mCurDrawable.drawCurveOrDashMove(mHandWritingCanvas, mCurPaint, mPrePreX, mPrePreY, mPreX, mPreY,
                    x, y, pressure, mCurPath.paintSize);
        }
        mPrePreX = mPreX;
        mPrePreY = mPreY;
        mPreX = x;
        mPreY = y;
    }

    private void finishCurve(float x, float y, float pressure) {
        PathInfo pathInfo = mCurPath;
        mCurPath = null;
        // The up point is added even when it is close to the last one.
        pathInfo.pointsList.add(new PointInfo(x, y, pressure));
        if (mCurDrawable != null) {
            mCurDrawable.drawCurveOrDashUp(mHandWritingCanvas, mCurPaint, mPrePreX, mPrePreY, mPreX, mPreY,
                    x, y, pressure, pathInfo.paintSize);
        }
        pathInfo.updateRange();
        // The stroke counts as already drawn when the stroke canvas is the one holding the
        // drawing; otherwise commitNewPath draws it.
        commitNewPath(pathInfo, mHandWritingCanvas != null && mHandWritingCanvas == mDrawnCanvas);
    }

    /* straight lines */

    private void finishStraight(float x, float y) {
        // Lines shorter than 2 dp are dropped as taps; e.g. 3 px at density 2 is under 4 px.
        if (Math.hypot(x - mDownX, y - mDownY) < 2 * HWGlobalConfig.getDensity()) return;
        PathInfo pathInfo = newPathInfo(mDrawType, mPenColor);
        // Straight lines store pressure 1 at both ends.
        pathInfo.pointsList.add(new PointInfo(mDownX, mDownY, 1f));
        pathInfo.pointsList.add(new PointInfo(x, y, 1f));
        pathInfo.updateRange();
        // Lines were only previewed while dragging, so they are drawn into the bitmap now.
        commitNewPath(pathInfo, false);
    }

    /* geometry */

    private void finishGeometry(float x, float y) {
        // Corners are sorted so the rectangle is valid whatever the drag direction.
        float left = Math.min(mDownX, x), top = Math.min(mDownY, y);
        float right = Math.max(mDownX, x), bottom = Math.max(mDownY, y);
        // A tap or a tiny drag draws nothing.
        float min = HWGlobalConfig.sDragPointDiameter;
        // Dropped only if both sides are under one drag point diameter; a long thin drag still
        // makes a shape.
        if (right - left < min && bottom - top < min) return;
        HWAbsBaseEditDrawable drawable = getHWEditDrawable();
        if (drawable == null) return;
        GeometryEditPathInfo info = (GeometryEditPathInfo) newPathInfo(mDrawType, mGeometryColor);
        // The temporary range starts as the dragged rectangle.
        info.setTempRange(left, top, right, bottom);
        // The drawable builds the shape's points from the rectangle.
        drawable.recordGeometryPathInfo(mGeometryColor, info, left, top, right, bottom);
        // The shape is not in the path list yet; it stays pending until saved or cancelled.
        showEditGeometry(info);
    }

    private void showEditGeometry(GeometryEditPathInfo info) {
        mEditPathInfo = info;
        // The paint goes to the listener, which shows the pending shape.
        mGeometryPaint = obtainPaint(info);
        if (mEditableListener != null) {
            mEditableListener.onShowEditGeometry(info, mGeometryPaint);
        } else {
            // Without a container there is no edit state to show, so the shape is kept at once.
            onSaveEditView();
        }
        invalidate();
    }

    public boolean isGeometryEditable() {
        return mEditPathInfo != null;
    }

    public PathInfo getGeometryPathInfo() {
        return mEditPathInfo;
    }

    /**
     * Keeps the shape being edited; false when nothing is edited.
     */
    public boolean onSaveEditView() {
        GeometryEditPathInfo info = mEditPathInfo;
        if (info == null) return false;
        // Cleared before committing, so the shape is never pending and in the list at once.
        mEditPathInfo = null;
        // A pending shape reaches the stroke bitmap only here, on save.
        commitNewPath(info, false);
        return true;
    }

    /**
     * Drops the shape being edited; false when nothing is edited.
     */
    public boolean onCancelEditView() {
        if (mEditPathInfo == null) return false;
        mEditPathInfo = null;
        // Nothing was drawn into the bitmap for a pending shape, so a repaint is enough.
        invalidate();
        return true;
    }

    /**
     * Keeps the arc being edited and goes on with a new arc from its end, so arcs can be chained.
     */
    public boolean onSaveArcGeometry() {
        GeometryEditPathInfo info = mEditPathInfo;
        if (info == null) return false;
        // The drawable is looked up before the shape leaves the edit state.
        HWAbsBaseDrawable drawable = getHWDrawable(info);
        mEditPathInfo = null;
        commitNewPath(info, false);
        if (drawable instanceof HWArcDrawable) {
            // The next arc is shown only if it fits wholly inside the geometry area; otherwise
            // chaining stops and the saved arc remains.
            ArcPathInfo next = ((HWArcDrawable) drawable).nextArc(info);
            if (next != null && next.left >= getGeometryLeft() && next.right <= getGeometryRight()
                    && next.top >= getGeometryTop() && next.bottom <= getGeometryBottom()) {
                showEditGeometry(next);
            }
        }
        // True once the arc is saved, whether or not a next arc follows.
        return true;
    }

    /* rubber */

    private float getRubberSize() {
        // At least the default rubber size, or half the rubber image's width when that is larger.
        return Math.max(HWGlobalConfig.DEF_RUBBER_SIZE, mRubberBitmap == null ? 0 : mRubberBitmap.getWidth() / 2f);
    }

    private void eraseSegment(float startX, float startY, float endX, float endY) {
        float size = getRubberSize();
        List<PathInfo> removed = new ArrayList<>();
        // Walks backwards so removing by index does not skip the following path.
        for (int i = mPathInfos.size() - 1; i >= 0; i--) {
            PathInfo pathInfo = mPathInfos.get(i);
            HWAbsBaseDrawable drawable = getHWDrawable(pathInfo);
            // The drawable decides whether the swept segment hits the path.
            if (drawable != null && drawable.doDelete(pathInfo, startX, startY, endX, endY, size)) {
                removed.add(mPathInfos.remove(i));
            }
        }
        // Only removed areas are redrawn, not the whole canvas.
        if (!removed.isEmpty()) redrawArea(removed);
    }

    /* areas */

    private void finishArea() {
        RectF rect = new RectF(Math.min(mDownX, mCurX), Math.min(mDownY, mCurY),
                Math.max(mDownX, mCurX), Math.max(mDownY, mCurY));
        // A rectangle under 2 px in both directions counts as a tap.
        if (rect.width() < 2 && rect.height() < 2) return;
        // Only paths wholly inside are selected.
        List<PathInfo> selected = selectInside(rect);
        // An empty selection ends the action with no undo step and no listener call.
        if (selected.isEmpty()) return;
        if (mActionType == ACTION_TYPE_AREA_DELETE) {
            List<PathInfo> before = new ArrayList<>(mPathInfos);
            mPathInfos.removeAll(selected);
            // Delete is a single undo step holding the list before removal.
            pushAction(before);
            redrawArea(selected);
            onStrokesChanged();
            return;
        }
        // Copy and cut become a floating area edit.
        startAreaEdit(mActionType, selected, rect, true);
    }

    private List<PathInfo> selectInside(RectF rect) {
        List<PathInfo> selected = new ArrayList<>();
        for (PathInfo pathInfo : mPathInfos) {
            // Containment uses the path's stored range, so a path crossing the edge is left out.
            if (rect.contains(pathInfo.left, pathInfo.top, pathInfo.right, pathInfo.bottom)) {
                selected.add(pathInfo);
            }
        }
        return selected;
    }

    private void startAreaEdit(int actionType, List<PathInfo> selected, RectF selectRect, boolean showEdit) {
        RectF real = null;
        for (PathInfo pathInfo : selected) {
            // Callers pass a non-empty selection, so real is set once the loop ends.
            RectF bounds = pathInfo.getBounds(2);
            if (real == null) real = bounds;
            else real.union(bounds);
        }
        // Taken before a cut removes anything, so undo and cancel bring back the full list.
        mAreaBefore = new ArrayList<>(mPathInfos);
        mAreaPaths = selected;
        mAreaActionType = actionType;
        mAreaRealRect = new RectF(real);
        mAreaOffsetX = mAreaOffsetY = 0;
        if (actionType == ACTION_TYPE_AREA_CUT) {
            // A cut takes its paths off the bitmap at once; a copy leaves them in place.
            mPathInfos.removeAll(selected);
            redrawArea(selected);
        }
        // When not shown, the caller sets the offset and applies the edit itself.
        if (!showEdit) return;
        if (mEditableListener == null) {
            // With no container to show the area, the edit is dropped at once, and a cut puts its
            // paths back.
            cancelAction(actionType);
            return;
        }
        // The selected paths are drawn into their own bitmap for the floating area.
        Bitmap bitmap = renderPaths(selected, real);
        RectF areaRect = new RectF(selectRect);
        // The selection rectangle goes to the listener in view coordinates; the real area stays in
        // content coordinates.
        areaRect.offset(eventOffsetX(), eventOffsetY());
        mEditableListener.onShowEditArea(actionType, areaRect, new RectF(real), bitmap);
    }

    private Bitmap renderPaths(List<PathInfo> paths, RectF area) {
        // At least 1 by 1 so a zero-sized area still makes a bitmap.
        int w = Math.max(1, Math.round(area.width()));
        int h = Math.max(1, Math.round(area.height()));
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (PathInfo pathInfo : paths) {
            HWAbsBaseDrawable drawable = getHWDrawable(pathInfo);
            // Shifted so the real area's top-left corner lands at the bitmap's origin.
            if (drawable != null) drawable.drawPathInfo(canvas, pathInfo, obtainPaint(pathInfo), -area.left, -area.top);
        }
        return bitmap;
    }

    /**
     * The copied or cut strokes follow the floating area to its new place.
     */
    public void updateCopyStrokes(RectF areaRealRectF) {
        if (mAreaPaths == null || mAreaRealRect == null || areaRealRectF == null) return;
        // Only the offset is stored; the paths move when the edit is saved.
        mAreaOffsetX = areaRealRectF.left - mAreaRealRect.left;
        mAreaOffsetY = areaRealRectF.top - mAreaRealRect.top;
    }

    /**
     * Puts the copied or cut strokes at the area's new place.
     */
    public void saveAction(int actionType) {
        applyAreaAction(true);
    }

    private void applyAreaAction(boolean notify) {
        // No pending area edit: nothing to apply.
        if (mAreaPaths == null) return;
        int actionType = mAreaActionType;
        float dx = mAreaOffsetX, dy = mAreaOffsetY;
        List<PathInfo> moved = new ArrayList<>(mAreaPaths.size());
        for (PathInfo pathInfo : mAreaPaths) {
            // Copies are moved, so for a copy action the originals stay where they were; for a cut
            // they are already gone.
            PathInfo copy = pathInfo.copy();
            copy.offset(dx, dy);
            moved.add(copy);
        }
        List<PathInfo> before = mAreaBefore;
        RectF real = new RectF(mAreaRealRect);
        real.offset(dx, dy);
        // The edit state is cleared before the list changes; the values still needed were read
        // above.
        clearAreaEdit();
        mPathInfos.addAll(moved);
        // One undo step from the list before the edit to the list with the moved copies; undoing a
        // cut brings its paths back to their old place.
        pushAction(before);
        // Only the moved copies are drawn: for a copy the originals are already on the bitmap, for
        // a cut they were cleared at start.
        for (PathInfo pathInfo : moved) drawPathToCanvas(mHandWritingCanvas, pathInfo);
        updateStrokeExtent(moved);
        onStrokesChanged();
        invalidate();
        if (notify && mAreaActionListener != null) {
            // Reports the area at its new place with the type and offset, the same values
            // restoreActionType takes to repeat the edit.
            mAreaActionListener.onSave(real, actionType, dx, dy);
        }
    }

    /**
     * Drops the area edit; cut strokes go back to their place.
     */
    public void cancelAction(int actionType) {
        if (mAreaPaths == null) return;
        int type = mAreaActionType;
        // Only a cut changed the list, so only a cut restores it; a copy just drops the floating
        // area.
        if (type == ACTION_TYPE_AREA_CUT && mAreaBefore != null) {
            mPathInfos.clear();
            mPathInfos.addAll(mAreaBefore);
            redrawAll();
        }
        clearAreaEdit();
        invalidate();
        if (mAreaActionListener != null) mAreaActionListener.onCancel(type);
    }

    private void clearAreaEdit() {
        mAreaPaths = null;
        mAreaBefore = null;
        mAreaRealRect = null;
        mAreaActionType = -1;
        mAreaOffsetX = mAreaOffsetY = 0;
    }

    /**
     * Repeats an area action: the strokes inside the area are copied (3) or cut (4) and moved by
     * the translation, as a saved area edit would have done.
     */
    public void restoreActionType(RectF areaRealRectF, int actionType, float translateX, float translateY) {
        if (areaRealRectF == null) return;
        // Only copy and cut can be repeated.
        if (actionType != ACTION_TYPE_AREA_COPY && actionType != ACTION_TYPE_AREA_CUT) return;
        RectF source = new RectF(areaRealRectF);
        // The area given is where the paths ended up, so shifting it back by the translation finds
        // where they were; e.g. left 300 with translation 100 searches from left 200.
        source.offset(-translateX, -translateY);
        List<PathInfo> selected = selectInside(source);
        if (selected.isEmpty()) return;
        // Not shown to the listener; the offset is set and the edit applied at once, with no
        // onSave call.
        startAreaEdit(actionType, selected, source, false);
        mAreaOffsetX = translateX;
        mAreaOffsetY = translateY;
        applyAreaAction(false);
    }

    /* scaling */

    private boolean handleScale(MotionEvent event) {
        // Pinch zoom works only with a listener that allows scaling.
        if (mEditableListener == null || !mEditableListener.isCanScale()) return false;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_POINTER_DOWN && event.getPointerCount() == 2) {
            // A second finger ends any stroke in progress at its last point.
            if (mTouching) onTouchUp(mCurPath != null ? mPreX : mCurX, mCurPath != null ? mPreY : mCurY, 0.5f);
            mScaling = true;
            // Start distance and zoom, so zoom is relative to where the pinch began.
            mScaleStartDistance = spacing(event);
            mScaleStartValue = mScaleValue;
            // Raw screen coordinates, so the midpoint is not affected by the container moving
            // under the fingers.
            mScaleStartMidX = (event.getRawX() + rawX(event, 1)) / 2;
            mScaleStartMidY = (event.getRawY() + rawY(event, 1)) / 2;
            mScaleStartX = mEditableListener.getHandWritingX();
            mScaleStartY = mEditableListener.getHandWritingY();
            return true;
        }
        // Once scaling has begun every event is consumed until the gesture ends.
        if (!mScaling) return false;
        if (action == MotionEvent.ACTION_MOVE && event.getPointerCount() >= 2 && mScaleStartDistance > 0) {
            // Zoom follows the ratio of finger distances; e.g. start zoom 1 and distance 200
            // growing to 300 give 1.5, kept between 1 and the max scale.
            float scale = mScaleStartValue * spacing(event) / mScaleStartDistance;
            mScaleValue = Math.max(1f, Math.min(mMaxScale, scale));
            mEditableListener.onScale(mScaleValue);
            float midX = (event.getRawX() + rawX(event, 1)) / 2;
            float midY = (event.getRawY() + rawY(event, 1)) / 2;
            // The container moves by the midpoint's travel since the pinch began.
            mEditableListener.onSetX(mScaleStartX + midX - mScaleStartMidX);
            mEditableListener.onSetY(mScaleStartY + midY - mScaleStartMidY);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Only a full up or cancel ends scaling; lifting one of two fingers keeps it.
            mScaling = false;
        }
        return true;
    }

    private static float spacing(MotionEvent event) {
        // A single pointer has no spacing.
        if (event.getPointerCount() < 2) return 0;
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static float rawX(MotionEvent event, int index) {
        // Screen position of a pointer: the primary pointer's raw position plus this pointer's
        // offset from it.
        return event.getRawX() + event.getX(index) - event.getX(0);
    }

    private static float rawY(MotionEvent event, int index) {
        return event.getRawY() + event.getY(index) - event.getY(0);
    }

    /* drawing */

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mReleased) return;
        // A canvas changed since the last draw is filled before it is shown.
        if (mHandWritingCanvas != null && mHandWritingCanvas != mDrawnCanvas) redrawAll();
        int count = canvas.save();
        // The inverse of the touch offset: content coordinates are drawn at their view positions.
        canvas.translate(eventOffsetX(), eventOffsetY());
        HandWritingCanvas hwc = mHandWritingCanvas;
        if (hwc != null && hwc.hasBitmap()) {
            // The bitmap is placed at its base offset in content coordinates.
            canvas.drawBitmap(hwc.getBitmap(), hwc.getBaseHorizontal(), hwc.getBaseVertical(), null);
        }
        // Previews exist only while a touch is down.
        if (mTouching) drawTouchPreview(canvas);
        canvas.restoreToCount(count);
    }

    private void drawTouchPreview(Canvas canvas) {
        switch (mActionType) {
            case ACTION_TYPE_WRITING:
                // Lines and shapes are previewed each frame from a throwaway path built from the
                // down and current points; nothing is stored until release.
                if (mCurPath == null && (DrawType.isGeometryType(mDrawType) || DrawType.isStraightType(mDrawType))) {
                    HWAbsBaseDrawable drawable = getHWDrawable(mDrawType);
                    boolean geometry = DrawType.isGeometryType(mDrawType);
                    PathInfo preview = newPathInfo(mDrawType, geometry ? mGeometryColor : mPenColor);
                    if (drawable != null) {
                        drawable.onDraw(canvas, preview, obtainPaint(preview), mDownX, mDownY, mCurX, mCurY);
                    }
                }
                break;
            case ACTION_TYPE_RUBBER:
                if (mRubberBitmap != null && !mRubberBitmap.isRecycled()) {
                    canvas.drawBitmap(mRubberBitmap, mCurX - mRubberBitmap.getWidth() / 2f,
                            mCurY - mRubberBitmap.getHeight() / 2f, null);
                } else {
                    // Without a rubber image the rubber size is shown as a circle.
                    canvas.drawCircle(mCurX, mCurY, getRubberSize(), mRubberIndicatorPaint);
                }
                break;
            default:
                // Area actions show the selection rectangle.
                canvas.drawRect(Math.min(mDownX, mCurX), Math.min(mDownY, mCurY), Math.max(mDownX, mCurX),
                        Math.max(mDownY, mCurY), PaintUtils.getAreaEdgePaint());
                break;
        }
    }

    /* history */

    private void pushAction(List<PathInfo> before) {
        // The after list is copied now, so later edits do not change this step.
        mForwardStack.push(new HWAction(before, new ArrayList<>(mPathInfos)));
        while (mForwardStack.size() > MAX_HISTORY) mForwardStack.removeLast();
        // A new step clears redo, since the redo steps no longer follow from the current list.
        mBackwardStack.clear();
    }

    private void clearHistory() {
        mForwardStack.clear();
        mBackwardStack.clear();
    }

    /**
     * Whether there is a step to undo
     */
    public boolean canForward() {
        return !mForwardStack.isEmpty();
    }

    /**
     * Undo
     */
    public void forward() {
        if (mForwardStack.isEmpty()) return;
        HWAction action = mForwardStack.pop();
        mBackwardStack.push(action);
        mPathInfos.clear();
        // Undo puts back the step's before list and redraws everything; the stroke extent is left
        // as it is.
        mPathInfos.addAll(action.before);
        redrawAll();
        onStrokesChanged();
    }

    /**
     * Whether there is a step to redo
     */
    public boolean canBackward() {
        return !mBackwardStack.isEmpty();
    }

    /**
     * Redo
     */
    public void backward() {
        if (mBackwardStack.isEmpty()) return;
        HWAction action = mBackwardStack.pop();
        mForwardStack.push(action);
        mPathInfos.clear();
        // Redo puts back the step's after list.
        mPathInfos.addAll(action.after);
        redrawAll();
        onStrokesChanged();
    }

    private void commitNewPath(PathInfo pathInfo, boolean alreadyDrawn) {
        // Snapshot for the undo step, taken before the path is added.
        List<PathInfo> before = new ArrayList<>(mPathInfos);
        mPathInfos.add(pathInfo);
        // Freehand strokes are already on the bitmap; lines, shapes and saved edits are drawn
        // here.
        if (!alreadyDrawn) drawPathToCanvas(mHandWritingCanvas, pathInfo);
        pushAction(before);
        updateStrokeExtent(java.util.Collections.singletonList(pathInfo));
        onStrokesChanged();
        invalidate();
    }

    private void updateStrokeExtent(List<PathInfo> paths) {
        for (PathInfo pathInfo : paths) {
            // Rounded to whole pixels; e.g. right 99.4 with width 3 gives 101.
            mStrokeWidth = Math.max(mStrokeWidth, Math.round(pathInfo.right + pathInfo.paintSize / 2));
            mStrokeHeight = Math.max(mStrokeHeight, Math.round(pathInfo.bottom + pathInfo.paintSize / 2));
        }
    }

    private void onStrokesChanged() {
        // In local mode the cache file is rewritten in full after every change.
        mStrokeChanged = true;
        saveLocalCache();
    }

    /* local cache */

    /**
     * Names the file strokes are kept in when the view is in local mode; by default it is derived
     * from the container's id.
     */
    public void setCacheFilePath(String cacheFilePath) {
        mCacheFilePath = cacheFilePath;
    }

    private String getCacheFilePath() {
        if (mCacheFilePath != null) return mCacheFilePath;
        ViewParent parent = getParent();
        // The container's id is used when there is a view parent; without an id there is no cache
        // file.
        int id = parent instanceof View ? ((View) parent).getId() : getId();
        if (id == NO_ID) return null;
        // The file lives in the app's cache folder under "handwriting", named after the id.
        return getContext().getCacheDir() + File.separator + "handwriting" + File.separator + "hw_" + id + ".txt";
    }

    private void saveLocalCache() {
        if (!mIsLocalMode) return;
        String path = getCacheFilePath();
        // The cache never includes a pending shape.
        if (path != null) HandWritingCacheUtils.saveStrokes(path, getStrokes(false));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Read only while the view has no paths, so reattaching does not overwrite strokes already
        // present.
        if (mIsLocalMode && mPathInfos.isEmpty()) {
            String strokes = HandWritingCacheUtils.readStrokes(getCacheFilePath());
            if (strokes != null && !strokes.isEmpty()) {
                // Applied at once as a replace, so history starts empty.
                applyInfo(HWStrokesCodec.parse(strokes), false);
            }
        }
    }

    /* strokes in and out */

    public String getStrokes(boolean withGeometry) {
        List<PathInfo> paths = new ArrayList<>(mPathInfos);
        // A pending shape is included last, as if it had been saved.
        if (withGeometry && mEditPathInfo != null) paths.add(mEditPathInfo);
        // Written in dp, with the view's size as the writing area.
        return HWStrokesCodec.encode(strokeVersion(), mHelper, true, getHWWidth(), getHWHeight(), paths);
    }

    /**
     * The latest strokes, as many as the strokes threshold.
     */
    public String getRecentStrokes() {
        // E.g. threshold 3 with 10 paths writes the last 3; 0 or below writes only the last one.
        int count = Math.max(1, mStrokesThreshold);
        int from = Math.max(0, mPathInfos.size() - count);
        return HWStrokesCodec.encode(strokeVersion(), mHelper, true, getHWWidth(), getHWHeight(),
                new ArrayList<>(mPathInfos.subList(from, mPathInfos.size())));
    }

    public String getPathInfoStrokes(PathInfo pathInfo) {
        if (pathInfo == null) return "";
        List<PathInfo> paths = new ArrayList<>(1);
        paths.add(pathInfo);
        return HWStrokesCodec.encode(strokeVersion(), mHelper, true, getHWWidth(), getHWHeight(), paths);
    }

    public void restoreToImage(String strokesData) {
        restoreStrokes(strokesData, false);
    }

    public void appendToImage(String strokesData) {
        restoreStrokes(strokesData, true);
    }

    private void restoreStrokes(final String strokesData, final boolean isAppend) {
        if (mIsAsync) {
            sRestoreExecutor.execute(() -> {
                final HWInfo info = HWStrokesCodec.parse(strokesData);
                // Parsing runs on the restore thread; applying touches the view and so runs on the
                // main thread.
                mMainHandler.post(() -> applyInfo(info, isAppend));
            });
        } else {
            // Without async mode the string is parsed and applied on the calling thread.
            applyInfo(HWStrokesCodec.parse(strokesData), isAppend);
        }
    }

    public void restoreToImage(HWInfo hwInfo) {
        applyInfo(hwInfo, false);
    }

    /**
     * Replaces the strokes with local paths (content pixels).
     */
    public void restoreToImage(List<PathInfo> pathInfos) {
        applyLocal(pathInfos, false);
    }

    public void appendToImage(List<PathInfo> pathInfos) {
        applyLocal(pathInfos, true);
    }

    private void applyInfo(HWInfo info, boolean isAppend) {
        if (mReleased) return;
        // An unreadable string clears the view when replacing and does nothing when appending.
        if (info == null) {
            if (!isAppend) applyLocal(null, false);
            return;
        }
        HWStrokeCallbackInner callback = initStrokeCallback(isAppend);
        // The callback starts from the current extent when appending and from zero otherwise.
        callback.prepare(new HWUnitHelper(info.getUnitScale()), mStrokeWidth, mStrokeHeight);
        callback.restoreStrokesRange(info.hwWidth, info.hwHeight, info.strokeWidth, info.strokeHeight);
        List<PathInfo> local = new ArrayList<>(info.pathInfos.size());
        for (PathInfo pathInfo : info.pathInfos) {
            // Each path is converted to local pixels with the string's unit and the extra scale.
            local.add(callback.restorePathInfo(pathInfo, mStrokesScaleOffset));
        }
        // applyLocal resets the extent for a replace, so the callback's extent is merged in
        // afterwards.
        applyLocal(local, isAppend);
        mStrokeWidth = Math.max(mStrokeWidth, callback.mStrokeWidth);
        mStrokeHeight = Math.max(mStrokeHeight, callback.mStrokeHeight);
    }

    private void applyLocal(List<PathInfo> pathInfos, boolean isAppend) {
        if (mReleased) return;
        if (!isAppend) {
            // A replace drops a pending shape and area edit and resets the extent and changed
            // flag.
            mEditPathInfo = null;
            clearAreaEdit();
            mPathInfos.clear();
            mStrokeWidth = 0;
            mStrokeHeight = 0;
            mStrokeChanged = false;
        }
        // History is cleared for appends too, so undo cannot reach back past a restore.
        clearHistory();
        if (pathInfos != null) {
            for (PathInfo pathInfo : pathInfos) {
                // Null paths and paths without points are left out.
                if (pathInfo != null && pathInfo.pointsList != null && !pathInfo.pointsList.isEmpty()) {
                    mPathInfos.add(pathInfo);
                }
            }
            // Recomputed over the whole list, which for an append includes the old paths.
            updateStrokeExtent(mPathInfos);
        }
        // The canvas may not exist yet for a fixed-size view.
        ensureCanvas();
        // Restored paths are not drawn one by one, so the whole canvas is redrawn.
        redrawAll();
    }

    /**
     * Strokes drawn under the user's strokes; they are neither erased nor written out. Returns
     * the height (pixels) they reach.
     */
    public int restoreStrokesBg(String... strokesBgs) {
        // Each call replaces the earlier background.
        mBgPathInfos.clear();
        int height = 0;
        if (strokesBgs != null) {
            for (String strokes : strokesBgs) {
                HWInfo info = HWStrokesCodec.parse(strokes);
                if (info == null) continue;
                HWStrokeCallbackInner callback = new HWStrokeCallbackInner(false);
                callback.prepare(new HWUnitHelper(info.getUnitScale()), 0, 0);
                callback.restoreStrokesRange(info.hwWidth, info.hwHeight, info.strokeWidth, info.strokeHeight);
                for (PathInfo pathInfo : info.pathInfos) {
                    PathInfo local = callback.restorePathInfo(pathInfo, mStrokesScaleOffset);
                    mBgPathInfos.add(local);
                    // The height is the lowest edge reached plus half the pen width, or the
                    // string's own stroke height when larger.
                    height = Math.max(height, Math.round(local.bottom + local.paintSize / 2));
                }
                height = Math.max(height, callback.mStrokeHeight);
            }
        }
        ensureCanvas();
        redrawAll();
        return height;
    }

    public void clear() {
        // A pending shape is dropped without an undo step.
        mEditPathInfo = null;
        if (mAreaPaths != null) clearAreaEdit();
        // Clearing is undoable only when there were paths.
        if (!mPathInfos.isEmpty()) {
            List<PathInfo> before = new ArrayList<>(mPathInfos);
            mPathInfos.clear();
            pushAction(before);
            onStrokesChanged();
        }
        mStrokeWidth = 0;
        mStrokeHeight = 0;
        redrawAll();
        invalidate();
    }

    /* bitmaps */

    public Bitmap getBitmap() {
        ensureCanvas();
        HandWritingCanvas hwc = mHandWritingCanvas;
        if (hwc == null || !hwc.hasBitmap()) return null;
        // A copy, so the caller keeps it after the view redraws or frees its bitmap.
        return hwc.getBitmap().copy(Bitmap.Config.ARGB_8888, false);
    }

    public Bitmap getBitmap(Bitmap.Config config, boolean withGeometry) {
        ensureCanvas();
        HandWritingCanvas hwc = mHandWritingCanvas;
        if (hwc == null || !hwc.hasBitmap()) return null;
        // Same size as the stroke canvas; the stroke bitmap is drawn at 0, 0, so content offsets
        // are removed.
        Bitmap bitmap = Bitmap.createBitmap(hwc.getCanvasWidth(), hwc.getCanvasHeight(),
                config == null ? Bitmap.Config.ARGB_8888 : config);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(hwc.getBitmap(), 0, 0, null);
        if (withGeometry && mEditPathInfo != null) {
            HWAbsBaseDrawable drawable = getHWDrawable(mEditPathInfo);
            if (drawable != null) {
                // The pending shape is shifted by the base offset to line up with the copied
                // bitmap.
                drawable.drawPathInfo(canvas, mEditPathInfo, obtainPaint(mEditPathInfo),
                        -hwc.getBaseHorizontal(), -hwc.getBaseVertical());
            }
        }
        return bitmap;
    }

    /* sizes and limits */

    public int getHWWidth() {
        // The laid-out size first, then the canvas, then the fixed size; 0 when none is known.
        if (getWidth() > 0) return getWidth();
        if (mHandWritingCanvas != null) return mHandWritingCanvas.getCanvasWidth();
        return Math.max(0, mFixedWidth);
    }

    public int getHWHeight() {
        if (getHeight() > 0) return getHeight();
        if (mHandWritingCanvas != null) return mHandWritingCanvas.getCanvasHeight();
        return Math.max(0, mFixedHeight);
    }

    public int getHWStrokeWidth() {
        return mStrokeWidth;
    }

    public int getHWStrokeHeight() {
        return mStrokeHeight;
    }

    /**
     * A size given in mdpi pixels (dp) converted to local pixels.
     */
    public int getHWMDPISize(String mdpi) {
        if (mdpi == null) return -1;
        try {
            // E.g. "10" at density 2 gives 20; null or unparsable text gives -1.
            return Math.round(Float.parseFloat(mdpi.trim()) * HWGlobalConfig.getDensity());
        } catch (NumberFormatException e) {
            HWLogUtils.w(TAG, "getHWMDPISize: " + mdpi);
            return -1;
        }
    }

    /** Area in content coordinates that strokes can be placed in. */
    public float getLeftLimit() {
        // Without a canvas the area starts at 0.
        return mHandWritingCanvas == null ? 0 : mHandWritingCanvas.getBaseHorizontal();
    }

    public float getTopLimit() {
        return mHandWritingCanvas == null ? 0 : mHandWritingCanvas.getBaseVertical();
    }

    public float getRightLimit() {
        // Without a canvas the view's own size is the limit.
        return mHandWritingCanvas == null ? getHWWidth() : getLeftLimit() + mHandWritingCanvas.getCanvasWidth();
    }

    public float getBottomLimit() {
        return mHandWritingCanvas == null ? getHWHeight() : getTopLimit() + mHandWritingCanvas.getCanvasHeight();
    }

    private float getGeometryPadding() {
        // A drag point radius plus a button diameter; e.g. density 2 gives 24 + 56 = 80 px.
        return HWGlobalConfig.sDragPointRadius + HWGlobalConfig.sImgBtnDiameter;
    }

    private float getGeometryLeft() {
        return getLeftLimit() + getGeometryPadding();
    }

    private float getGeometryTop() {
        return getTopLimit() + getGeometryPadding();
    }

    private float getGeometryRight() {
        return getRightLimit() - getGeometryPadding();
    }

    private float getGeometryBottom() {
        return getBottomLimit() - getGeometryPadding();
    }

    /**
     * True when the view point lies outside the writable area.
     */
    public boolean isInvalid(int x, int y) {
        // Without a canvas no point counts as invalid.
        if (mHandWritingCanvas == null) return false;
        return !mHandWritingCanvas.contains(x - eventOffsetX(), y - eventOffsetY());
    }

    /* state */

    public boolean setActionType(int actionType) {
        // Out-of-range types are refused and the current one is kept.
        if (actionType < ACTION_TYPE_WRITING || actionType > ACTION_TYPE_AREA_CUT) return false;
        mActionType = actionType;
        return true;
    }

    public int getActionType() {
        return mActionType;
    }

    public boolean isWriting() {
        return mActionType == ACTION_TYPE_WRITING;
    }

    public boolean isRubber() {
        return mActionType == ACTION_TYPE_RUBBER;
    }

    public boolean setDrawType(DrawType drawType) {
        if (drawType == null) return false;
        mDrawType = drawType;
        return true;
    }

    public DrawType getDrawType() {
        return mDrawType;
    }

    public void setPenColor(int penColor) {
        mPenColor = penColor;
    }

    public int getPenColor() {
        return mPenColor;
    }

    public void setGeometryPaintColor(int geometryPaintColor) {
        mGeometryColor = geometryPaintColor;
    }

    public int getGeometryPenColor() {
        return mGeometryColor;
    }

    public void setGeometryPaintStyle(Paint.Style geometryPaintStyle) {
        // Null is ignored.
        if (geometryPaintStyle != null) mGeometryPaintStyle = geometryPaintStyle;
    }

    /**
     * Pen width in pixels; values of 0 or below keep the current width.
     */
    public void setPaintSizeThreshold(float multiplying) {
        if (multiplying > 0) mPaintSize = multiplying;
    }

    public void setStrokesThreshold(int strokesThreshold) {
        mStrokesThreshold = strokesThreshold;
    }

    /**
     * Extra scale applied to strokes that are restored; 0 or below means none.
     */
    public void setStrokesScaleOffset(float offsetValue) {
        // E.g. 0 or -2 set the factor to 1.
        mStrokesScaleOffset = offsetValue > 0 ? offsetValue : 1f;
    }

    public void setAxisUnit(int unit) {
        mAxisUnit = unit;
    }

    public void setMaxScale(float maxScale) {
        // Values below 1 are ignored, as zoom never goes below 1.
        if (maxScale >= 1) mMaxScale = maxScale;
    }

    public void setCanDraw(boolean canDraw) {
        mCanDraw = canDraw;
    }

    public boolean getCanDraw() {
        return mCanDraw;
    }

    public void setDebug(boolean debug) {
        mDebug = debug;
        // Also sets the shared debug flag of HandWritingViewHelper, which every view reads.
        HandWritingViewHelper.DEBUG = debug;
    }

    public boolean isStrokeChange() {
        return mStrokeChanged;
    }

    public void setEditableListener(IEditableListener editableListener) {
        mEditableListener = editableListener;
    }

    public void setAreaActionListener(HandWritingView.IAreaActionListener areaActionListener) {
        mAreaActionListener = areaActionListener;
    }

    public void setMotionEventCallback(MotionEventCallback motionEventCallback) {
        mMotionEventCallback = motionEventCallback;
    }

    public void setActionDownView(View actionDownView) {
        mActionDownView = actionDownView;
    }

    public View getActionDownView() {
        return mActionDownView;
    }

    public void setRubberBitmap(Bitmap rubberBitmap) {
        mRubberBitmap = rubberBitmap;
    }

    public HWConfig getHWConfig() {
        // The values at this moment; later changes to the view do not reach the snapshot.
        return new HWConfig(getHWWidth(), getHWHeight(), strokeVersion(), mIsLocalMode, mIsAsync, mActionType,
                mDrawType, mPenColor, mPaintSize, mGeometryColor, mGeometryPaintStyle, mAxisUnit, mCanDraw);
    }

    /**
     * Drops listeners and pending edits; the strokes stay.
     */
    public void release() {
        mEditableListener = null;
        mAreaActionListener = null;
        mMotionEventCallback = null;
        mActionDownView = null;
        mEditPathInfo = null;
        // Listeners are already cleared, so the cancel is not reported; a pending cut still puts
        // its paths back.
        cancelAction(mAreaActionType);
    }

    /**
     * Releases everything including the stroke bitmap; the view draws nothing afterwards.
     */
    public void destroy() {
        release();
        // Set after release so later touches, size changes and restores stop.
        mReleased = true;
        mPathInfos.clear();
        mBgPathInfos.clear();
        clearHistory();
        if (mHandWritingCanvas != null) {
            mHandWritingCanvas.releaseCanvas();
            mHandWritingCanvas = null;
        }
        // Dropped so a later canvas is not taken as already drawn.
        mDrawnCanvas = null;
    }

    /**
     * One history step: the paths before and after it.
     */
    private static final class HWAction {
        /**
         * Undo and redo copy these lists' entries into the path list, so the lists themselves stay
         * unchanged.
         */
        final List<PathInfo> before;
        final List<PathInfo> after;

        HWAction(List<PathInfo> before, List<PathInfo> after) {
            this.before = before;
            this.after = after;
        }
    }

    /**
     * Each call reads the view's current state rather than a value copied at construction.
     */
    private final class DrawableHost implements HWDrawableConfig.Host {
        @Override
        public HandWritingCanvas getHandWritingCanvas() {
            // Null before the first canvas is made and after destroy.
            return mHandWritingCanvas;
        }

        @Override
        public float getGeometryLeftLimit() {
            return getGeometryLeft();
        }

        @Override
        public float getGeometryTopLimit() {
            return getGeometryTop();
        }

        @Override
        public float getGeometryRightLimit() {
            return getGeometryRight();
        }

        @Override
        public float getGeometryBottomLimit() {
            return getGeometryBottom();
        }

        @Override
        public void onGeometryRangeChanged(float left, float top, float right, float bottom) {
            // A range change only triggers a repaint.
            invalidate();
        }

        @Override
        public int getAxisUnit() {
            return mAxisUnit;
        }

        @Override
        public float getDefaultPaintSize() {
            // The view's current pen width in local pixels.
            return mPaintSize;
        }

        @Override
        public boolean isDebug() {
            return mDebug;
        }
    }
}
