/*
 * Draws handwriting strokes as chains of quadratic curves: each recorded sample is a control
 * point, and each joint is the midpoint between two consecutive samples. parseCurve walks a
 * PathInfo's points and passes each point, with the two before it, to a CurveCallback as a down,
 * move or up. The callbacks for rendering, eraser redraw, rubber delete and path filling route
 * those calls to drawDownInner, drawMoveInner, drawUpInner, deletePath or fillCurvePath. The
 * live-touch methods drawCurveOrDashDown/Move/Up reach the same three inner methods, so overriding
 * those methods changes both live and replayed strokes. Width is the sample pressure scaled by a
 * per-path maximum, and a non-DASH stroke tapers over its last segment; -1 in the prePre pair
 * means no second-previous point.
 */
package com.pelnotor.xh_handwriting.core.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;

import com.tencent.matrix.trace.core.AppMethodBeat;
import com.pelnotor.xh_handwriting.DrawType;
import com.pelnotor.xh_handwriting.HWGlobalConfig;
import com.pelnotor.xh_handwriting.HandWritingCanvas;
import com.pelnotor.xh_handwriting.inner.PathInfo;
import com.pelnotor.xh_handwriting.inner.PointInfo;
import com.pelnotor.xh_handwriting.utils.Utils;

import java.util.List;

public class HWCurveDrawable extends HWAbsBaseDrawable {

    /**
     * Evaluated once when the class loads; it is true only when the running API level is below
     * Lollipop (21).
     */
    protected static final boolean IS_SDK_DOWN_L = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;

    public HWCurveDrawable(DrawType drawType, HWDrawableConfig config) {
        super(drawType, config);
    }

    /**
     * Changes and returns the same Paint, which lets deletePathInfoInner build the paint inline as
     * an argument. A width of zero or less leaves the previous stroke width in place, so the final
     * zero-width taper step in drawUpInner reuses the width of the step before it.
     */
    private Paint initCurvePaintWidth(Paint paint, float maxWidth, float nowWidth) {
        AppMethodBeat.i(46652);
        if (nowWidth > 0) {
            paint.setStrokeWidth(getCurvePaintWidth(maxWidth, nowWidth));
        }
        AppMethodBeat.o(46652);
        return paint;
    }

    /**
     * Adds pressure times the path maximum to MIN_PEN_SIZE, so non-negative inputs never go below
     * MIN_PEN_SIZE; for example maxWidth 10 and nowWidth 0.5 give MIN_PEN_SIZE + 5.
     */
    private float getCurvePaintWidth(float maxWidth, float nowWidth) {
        return HWGlobalConfig.MIN_PEN_SIZE + maxWidth * nowWidth;
    }

    private Path getCurvePath(float prePrepointx, float prePrepointy,
                              float prepointx, float prepointy,
                              float pointx, float pointy) {
        AppMethodBeat.i(46656);
        // Each call starts from a fresh path from initPath, so the result holds exactly one
        // segment.
        Path path = initPath();
        path = fillCurvePath(path, prePrepointx, prePrepointy, prepointx, prepointy, pointx, pointy);
        AppMethodBeat.o(46656);
        return path;
    }

    /**
     * Appends one quadratic segment and returns the same path. With no prePre, the segment runs
     * from pre to halfway toward point, with the control a quarter of the way, so it is straight:
     * pre (0,0) and point (8,4) give control (2,1) and end (4,2). Otherwise it runs from
     * mid(prePre,pre) to mid(pre,point) with pre as control: (0,0),(10,0),(20,10) gives start
     * (5,0), control (10,0), end (15,5). Neighbouring segments meet at a shared midpoint with the
     * same tangent, although each one begins its own subpath with moveTo.
     */
    private Path fillCurvePath(Path path, float prePrepointx, float prePrepointy,
                               float prepointx, float prepointy,
                               float pointx, float pointy) {
        AppMethodBeat.i(46663);
        if (prePrepointx == -1 || prePrepointy == -1) {
            path.moveTo(prepointx, prepointy);
            path.quadTo((prepointx * 3 + pointx) / 4, (prepointy * 3 + pointy) / 4, (prepointx + pointx) / 2, (prepointy + pointy) / 2);
        } else {
            path.moveTo((prePrepointx + prepointx) / 2, (prePrepointy + prepointy) / 2);
            path.quadTo(prepointx, prepointy, (pointx + prepointx) / 2, (pointy + prepointy) / 2);
        }
        AppMethodBeat.o(46663);
        return path;
    }

    /**
     * Draws a single segment at whatever width paint already carries; callers set the width first.
     */
    private void drawCurveOrDash(Canvas canvas, Paint paint,
                                 float prePrepointx, float prePrepointy,
                                 float prepointx, float prepointy,
                                 float pointx, float pointy) {
        AppMethodBeat.i(46667);
        Path path = getCurvePath(prePrepointx, prePrepointy, prepointx, prepointy, pointx, pointy);
        drawPath(canvas, paint, path);
        AppMethodBeat.o(46667);
    }

    @Override
    public void drawCurveOrDashDown(Canvas canvas, Paint paint, float prePrepointx, float prePrepointy,
                                    float prepointx, float prepointy, float pointx, float pointy,
                                    float nowWidth, float maxWidth) {
        // The live down, move and up calls pass no eraser rectangle, so they always draw to
        // canvas.
        AppMethodBeat.i(46670);
        drawDownInner(canvas, paint, prePrepointx, prePrepointy, prepointx, prepointy, pointx, pointy, nowWidth, maxWidth);
        AppMethodBeat.o(46670);
    }

    @Override
    public void drawCurveOrDashMove(Canvas canvas, Paint paint, float prePrepointx, float prePrepointy,
                                    float prepointx, float prepointy, float pointx, float pointy,
                                    float nowWidth, float maxWidth) {
        AppMethodBeat.i(46674);
        drawMoveInner(canvas, paint, prePrepointx, prePrepointy, prepointx, prepointy, pointx, pointy, nowWidth, maxWidth, null);
        AppMethodBeat.o(46674);
    }

    @Override
    public void drawCurveOrDashUp(Canvas canvas, Paint paint, float prePrepointx, float prePrepointy,
                                  float prepointx, float prepointy, float pointx, float pointy,
                                  float nowWidth, float maxWidth) {
        AppMethodBeat.i(46677);
        drawUpInner(canvas, paint, prePrepointx, prePrepointy, prepointx, prepointy, pointx, pointy, nowWidth, maxWidth, null);
        AppMethodBeat.o(46677);
    }

    /**
     * Only switches to STROKE style and draws nothing; parseCurve passes the down point again as
     * pre for the first move, which draws from it.
     */
    protected void drawDownInner(Canvas canvas, Paint paint, float prePrepointx, float prePrepointy,
                                 float prepointx, float prepointy, float pointx, float pointy,
                                 float nowWidth, float maxWidth) {
        AppMethodBeat.i(46681);
        paint.setStyle(Paint.Style.STROKE);
        AppMethodBeat.o(46681);
    }

    /**
     * Sets the width from pressure, then draws to canvas, or, when deleteRectF is non-null, passes
     * the path to reDrawDeletePath without touching canvas. That is why the eraser redraw can pass
     * a null canvas.
     */
    protected void drawMoveInner(Canvas canvas, Paint paint, float prePrepointx, float prePrepointy,
                                 float prepointx, float prepointy, float pointx, float pointy,
                                 float nowWidth, float maxWidth, RectF deleteRectF) {
        AppMethodBeat.i(46686);
        initCurvePaintWidth(paint, maxWidth, nowWidth);
        if (deleteRectF == null) {
            drawCurveOrDash(canvas, paint, prePrepointx, prePrepointy, prepointx, prepointy, pointx, pointy);
        } else {
            Path path = getCurvePath(prePrepointx, prePrepointy, prepointx, prepointy, pointx, pointy);
            reDrawDeletePath(path, paint, deleteRectF);
        }
        AppMethodBeat.o(46686);
    }

    protected void drawUpInner(Canvas canvas, Paint paint, float prePrepointx, float prePrepointy,
                               float prepointx, float prepointy, float pointx, float pointy,
                               float nowWidth, float maxWidth, RectF deleteRectF) {
        AppMethodBeat.i(46691);
        // DASH strokes, and strokes with no second-previous point (from parseCurve, a two-point
        // stroke), end like an ordinary move with no taper.
        if (isDrawType(DrawType.DASH) || prePrepointx == -1 || prePrepointy == -1) {
            drawMoveInner(canvas, paint, prePrepointx, prePrepointy, prepointx, prepointy, pointx, pointy, nowWidth, maxWidth, deleteRectF);
            AppMethodBeat.o(46691);
            return;
        }

        // The taper runs on the straight line from mid(prePre,pre) to mid(pre,point), the same
        // endpoints a move segment would use, but it does not bend toward pre.
        float begin_x = (prepointx + prePrepointx) / 2;
        float begin_y = (prepointy + prePrepointy) / 2;
        float end_x = (prepointx + pointx) / 2;
        float end_y = (prepointy + pointy) / 2;

        float x = begin_x;
        float y = begin_y;

        // taper the stroke end over 24 segments with shrinking width
        float delta_x = (end_x - begin_x) / 24;
        // Step i uses factor (24-i)/24. With nowWidth 0.48, step 1 draws at 0.46 and step 23 at
        // 0.02; step 24 gives 0, which initCurvePaintWidth ignores, so step 23's width is kept.
        float delta_y = (end_y - begin_y) / 24;
        for (int i = 1; i <= 24; i++) {
            float factor = 1.0f * (24 - i) / 24;
            float uppaintwidth = nowWidth * factor;
            initCurvePaintWidth(paint, maxWidth, uppaintwidth);
            float lastx = x;
            float lasty = y;
            x = x + delta_x;
            y = y + delta_y;
            // xx lies one step past x, so each mini-curve runs from mid(last,x) to mid(x,xx) with
            // x as control: a straight piece one step long. The last piece ends half a step beyond
            // end_x/end_y.
            float xx = x + delta_x;
            float yy = y + delta_y;
            if (deleteRectF == null) {
                drawCurveOrDash(canvas, paint, lastx, lasty, x, y, xx, yy);
            } else {
                Path path = getCurvePath(lastx, lasty, x, y, xx, yy);
                reDrawDeletePath(path, paint, deleteRectF);
            }
        }
        AppMethodBeat.o(46691);
    }

    /**
     * Marks the three points on mConfig's handwriting canvas, each in its own colour, then
     * restores the paint's original colour; no stroke geometry is drawn.
     */
    protected void debugDrawPoint(Paint mPaint, float prePrepointx, float prePrepointy,
                                  float prepointx, float prepointy, float pointx, float pointy) {
        AppMethodBeat.i(46693);
        int originColor = mPaint.getColor();
        HandWritingCanvas canvas = mConfig.getHandWritingCanvas();
        mPaint.setColor(0xFFFF0000);
        canvas.drawPoint(prePrepointx, prePrepointy, mPaint);
        mPaint.setColor(0xFF00FF00);
        canvas.drawPoint(prepointx, prepointy, mPaint);
        mPaint.setColor(0xFF000000);
        canvas.drawPoint(pointx, pointy, mPaint);
        mPaint.setColor(originColor);
        AppMethodBeat.o(46693);
    }

    @Override
    protected void drawPathInfoInner(final Canvas canvas, PathInfo pathInfo, final Paint paint,
                                     float offsetX, float offsetY) {
        AppMethodBeat.i(46696);
        drawCurveOrDash(canvas, pathInfo, paint, offsetX, offsetY);
        AppMethodBeat.o(46696);
    }

    /**
     * Replays a stored stroke: every segment uses the sample's pressure as nowWidth and
     * getPaintSizeThreshold(pathInfo) as maxWidth, with coordinates shifted by offsetX/offsetY
     * inside parseCurve.
     */
    private void drawCurveOrDash(final Canvas canvas, PathInfo pathInfo, final Paint paint,
                                 float offsetX, float offsetY) {
        AppMethodBeat.i(46698);
        float defaultPaintSize = getPaintSizeThreshold(pathInfo);
        parseCurve(pathInfo, offsetX, offsetY, new CurveCallback() {
            @Override
            public void onDown(float prePrepointx, float prePrepointy, float prepointx, float prepointy, float pointx, float pointy, float pointzone) {
                AppMethodBeat.i(46440);
                drawDownInner(canvas, paint, prePrepointx, prePrepointy, prepointx, prepointy, pointx, pointy, pointzone, defaultPaintSize);
                AppMethodBeat.o(46440);
            }

            @Override
            public void onMove(float prePrepointx, float prePrepointy, float prepointx, float prepointy, float pointx, float pointy, float pointzone) {
                AppMethodBeat.i(46441);
                drawMoveInner(canvas, paint, prePrepointx, prePrepointy, prepointx, prepointy, pointx, pointy, pointzone, defaultPaintSize, null);
                AppMethodBeat.o(46441);
            }

            @Override
            public void onUp(float prePrepointx, float prePrepointy, float prepointx, float prepointy, float pointx, float pointy, float pointzone) {
                AppMethodBeat.i(46442);
                drawUpInner(canvas, paint, prePrepointx, prePrepointy, prepointx, prepointy, pointx, pointy, pointzone, defaultPaintSize, null);
                AppMethodBeat.o(46442);
            }
        });
        AppMethodBeat.o(46698);
    }

    @Override
    protected void reDrawDeletePathInner(PathInfo pathInfo, final Paint paint, final RectF deleteRectF) {
        AppMethodBeat.i(46700);
        float defaultPaintSize = getPaintSizeThreshold(pathInfo);
        parseCurve(pathInfo, 0, 0, new CurveCallback() {
            @Override
            public void onDown(float prePrepointx, float prePrepointy, float prepointx, float prepointy, float pointx, float pointy, float pointzone) {
                AppMethodBeat.i(46446);
                drawDownInner(null, paint, prePrepointx, prePrepointy, prepointx, prepointy, pointx, pointy, pointzone, defaultPaintSize);
                AppMethodBeat.o(46446);
            }

            @Override
            public void onMove(float prePrepointx, float prePrepointy, float prepointx, float prepointy, float pointx, float pointy, float pointzone) {
                AppMethodBeat.i(46448);
                drawMoveInner(null, paint, prePrepointx, prePrepointy, prepointx, prepointy, pointx, pointy, pointzone, defaultPaintSize, deleteRectF);
                AppMethodBeat.o(46448);
            }

            @Override
            public void onUp(float prePrepointx, float prePrepointy, float prepointx, float prepointy, float pointx, float pointy, float pointzone) {
                AppMethodBeat.i(46450);
                drawUpInner(null, paint, prePrepointx, prePrepointy, prepointx, prepointy, pointx, pointy, pointzone, defaultPaintSize, deleteRectF);
                AppMethodBeat.o(46450);
            }
        });
        AppMethodBeat.o(46700);
    }

    @Override
    protected void deletePathInfoInner(PathInfo pathInfo, final Paint rubberPaint) {
        AppMethodBeat.i(46703);
        float defaultPaintSize = getPaintSizeThreshold(pathInfo);
        parseCurve(pathInfo, 0, 0, new CurveCallback() {
            @Override
            public void onDown(float prePrepointx, float prePrepointy, float prepointx, float prepointy, float pointx, float pointy, float pointzone) {

            }

            @Override
            public void onMove(float prePrepointx, float prePrepointy, float prepointx, float prepointy, float pointx, float pointy, float pointzone) {
                AppMethodBeat.i(46455);
                deletePath(getCurvePath(prePrepointx, prePrepointy, prepointx, prepointy, pointx, pointy), initCurvePaintWidth(rubberPaint, defaultPaintSize, pointzone));
                AppMethodBeat.o(46455);
            }

            @Override
            public void onUp(float prePrepointx, float prePrepointy, float prepointx, float prepointy, float pointx, float pointy, float pointzone) {
                AppMethodBeat.i(46456);
                deletePath(getCurvePath(prePrepointx, prePrepointy, prepointx, prepointy, pointx, pointy), initCurvePaintWidth(rubberPaint, defaultPaintSize, pointzone));
                AppMethodBeat.o(46456);
            }
        });
        AppMethodBeat.o(46703);
    }

    @Override
    protected void fillPathInner(final Path path, PathInfo pathInfo) {
        AppMethodBeat.i(46705);
        parseCurve(pathInfo, 0, 0, new CurveCallback() {
            @Override
            public void onDown(float prePrepointx, float prePrepointy, float prepointx, float prepointy, float pointx, float pointy, float pointzone) {

            }

            @Override
            public void onMove(float prePrepointx, float prePrepointy, float prepointx, float prepointy, float pointx, float pointy, float pointzone) {
                AppMethodBeat.i(46521);
                fillCurvePath(path, prePrepointx, prePrepointy, prepointx, prepointy, pointx, pointy);
                AppMethodBeat.o(46521);
            }

            @Override
            public void onUp(float prePrepointx, float prePrepointy, float prepointx, float prepointy, float pointx, float pointy, float pointzone) {
                AppMethodBeat.i(46523);
                fillCurvePath(path, prePrepointx, prePrepointy, prepointx, prepointy, pointx, pointy);
                AppMethodBeat.o(46523);
            }
        });
        AppMethodBeat.o(46705);
    }

    @Override
    protected boolean doDeleteInner(PathInfo pathInfo, float x, float y, float pointx, float pointy, float pointzone) {
        AppMethodBeat.i(46708);
        boolean should = checkDeleteDefault(pathInfo, x, y, pointx, pointy, pointzone);
        AppMethodBeat.o(46708);
        return should;
    }

    /**
     * Walks the points in order, keeping the last two positions, both -1 until set. For points
     * A,B,C,D the calls are onDown(-1,-1,A,A), onMove(-1,-1,A,B), onMove(A,B,C) and onUp(B,C,D),
     * where the triples are prePre, pre and point. One point yields only onDown; two points yield
     * onDown and then onUp with prePre still -1. A null callback walks the list without effect.
     */
    protected void parseCurve(PathInfo pathInfo, float offsetX, float offsetY, CurveCallback callback) {
        AppMethodBeat.i(46713);
        if (Utils.isListEmpty(pathInfo.pointsList)) {
            // Each early return calls AppMethodBeat.o first, keeping the i/o trace calls paired.
            AppMethodBeat.o(46713);
            return;
        }
        float prePrepointx = -1;
        float prePrepointy = -1;
        float prepointx = -1;
        float prepointy = -1;
        List<PointInfo> pointsList = pathInfo.pointsList;
        int count = pointsList.size();
        for (int i = 0; i < count; i++) {
            PointInfo pointInfo = pointsList.get(i);
            float pointx = pointInfo.x + offsetX;
            float pointy = pointInfo.y + offsetY;
            float pointzone = pointInfo.pressure;
            if (callback != null) {
                if (i == 0) {
                    callback.onDown(prePrepointx, prePrepointy, pointx, pointy, pointx, pointy, pointzone);
                    prepointx = pointx;
                    prepointy = pointy;
                    continue;
                }
                // The last point does not shift the window, so onUp receives the two points before
                // it as prePre and pre.
                if (i == count - 1) {
                    callback.onUp(prePrepointx, prePrepointy, prepointx, prepointy, pointx, pointy, pointzone);
                    continue;
                }
                callback.onMove(prePrepointx, prePrepointy, prepointx, prepointy, pointx, pointy, pointzone);
                prePrepointx = prepointx;
                prePrepointy = prepointy;
                prepointx = pointx;
                prepointy = pointy;
            }
        }
        AppMethodBeat.o(46713);
    }

    /**
     * pointzone carries the sample's pressure; -1 in the prePre pair means there is no
     * second-previous point.
     */
    protected interface CurveCallback {
        void onDown(float prePrepointx, float prePrepointy, float prepointx, float prepointy, float pointx, float pointy, float pointzone);

        void onMove(float prePrepointx, float prePrepointy, float prepointx, float prepointy, float pointx, float pointy, float pointzone);

        void onUp(float prePrepointx, float prePrepointy, float prepointx, float prepointy, float pointx, float pointy, float pointzone);
    }

    @Override
    protected void onDrawInner(Canvas canvas, PathInfo pathInfo, Paint paint, float minX, float minY, float maxX, float maxY) {
    }
}
