/*
 * Draws variable-width strokes by sampling a Bezier curve into points that carry a width, and
 * stamping overlapping circles between consecutive samples. Each move adds a node to mBezier whose
 * width falls as the move gets longer, samples the curve into mHWPointList, and draws only the
 * samples not yet drawn, tracked by mCurIndex. On up, the final point is added at width 0, the
 * curve is sampled before and after mBezier.end(), drawn, and reset by init, which down also
 * calls.
 */
package com.pelnotor.xh_handwriting.core.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.tencent.matrix.trace.core.AppMethodBeat;
import com.pelnotor.xh_handwriting.DrawType;

import java.util.ArrayList;

public class HWCurveDrawableOptV1 extends HWCurveDrawable {

    /**
     * Base of the width decay in calcNewWidth.
     */
    protected static final double FACTOR = 4.0;
    /**
     * Scales pixel distance into the dis value used by calcNewWidth.
     */
    protected static final float DIS_VEL_CAL_FACTOR = 0.008f;
    /**
     * Pixels per Bezier sample: a move of L pixels is sampled at step 1/((int)L/8+1).
     */
    protected static final int STEP_FACTOR = 8;

    /**
     * Shared across the moves of one stroke: set up by init on the first move and extended by
     * addNode afterwards.
     */
    protected Bezier mBezier;
    protected ArrayList<BezierPoint> mHWPointList;
    /**
     * Index of the last sample already drawn; draw resumes here, so each pair is stamped once.
     */
    private int mCurIndex;

    public HWCurveDrawableOptV1(DrawType drawType, HWDrawableConfig config) {
        super(drawType, config);

        AppMethodBeat.i(46854);
        mHWPointList = new ArrayList<BezierPoint>();
        mBezier = new Bezier();
        AppMethodBeat.o(46854);
    }

    @Override
    protected void drawDownInner(Canvas canvas, Paint paint, float prePrepointx, float prePrepointy,
                                 float prepointx, float prepointy, float pointx, float pointy,
                                 float nowWidth, float maxWidth) {
        AppMethodBeat.i(46857);
        init();
        paint.setStyle(Paint.Style.FILL);
        AppMethodBeat.o(46857);
    }

    @Override
    protected void drawMoveInner(Canvas canvas, Paint paint, float prePrepointx, float prePrepointy,
                                 float prepointx, float prepointy, float pointx, float pointy,
                                 float nowWidth, float maxWidth, RectF deleteRectF) {
        AppMethodBeat.i(46862);
        // For example L 100 gives dis 0.8.
        double L = Math.hypot(pointx - prepointx, pointy - prepointy);
        double dis = L * DIS_VEL_CAL_FACTOR;
        float newWidth = this.calcNewWidth(dis, FACTOR, nowWidth, maxWidth);
        // No earlier segment yet, so the curve starts at pre with width nowWidth*maxWidth and
        // heads toward point at newWidth.
        if (prePrepointx == -1 || prePrepointy == -1) {
            float bezierMidX = prepointx;
            float bezierMidY = prepointy;
            float bezierLastX = pointx;
            float bezierLastY = pointy;
            float bezierWidth = nowWidth * maxWidth;
            mBezier.init(bezierMidX, bezierMidY, bezierWidth, bezierLastX, bezierLastY, newWidth);
        } else {
            mBezier.addNode(pointx, pointy, newWidth);
        }

        doMove(L);
        draw(canvas, paint, deleteRectF);
        AppMethodBeat.o(46862);
    }

    @Override
    protected void drawUpInner(Canvas canvas, Paint paint, float prePrepointx, float prePrepointy,
                               float prepointx, float prepointy, float pointx, float pointy,
                               float nowWidth, float maxWidth, RectF deleteRectF) {
        AppMethodBeat.i(46866);
        mBezier.addNode(pointx, pointy, 0);
        float ee = 0.0f;
        // Integer distance sets the step: mL 40 gives 1/(40/8+1) = 1/6.
        int mL = (int) Math.hypot(pointx - prepointx, pointy - prepointy);
        float mDelta = (float) 1 / (mL / STEP_FACTOR + 1);
        while (ee < 1.0) {
            float mt = ee;
            ee += mDelta;
            BezierPoint bezierPoint = mBezier.getPoint(mt);
            mHWPointList.add(bezierPoint);
        }
        mBezier.end();
        float t = 0.0f;

        while (t < 1.0) {
            float mt = t;
            t += mDelta;
            BezierPoint bezierPoint = mBezier.getPoint(mt);
            mHWPointList.add(bezierPoint);
        }
        draw(canvas, paint, deleteRectF);
        // Clears the samples so the next stroke starts empty.
        init();
        AppMethodBeat.o(46866);
    }

    /***
     * 让系统准备好
     */
    public void init() {
        // Clears the samples and resets the draw cursor to 0.
        AppMethodBeat.i(46867);
        mHWPointList.clear();
        mCurIndex = 0;
        AppMethodBeat.o(46867);
    }

    /**
     * Appends samples of mBezier at t = 0, delta, 2·delta and so on while t stays below 1; L 20
     * gives (int)20/8 = 2, so delta is 1/3. A move shorter than 8 pixels gives delta 1, so only t
     * = 0 is sampled.
     */
    protected void doMove(double L) {
        AppMethodBeat.i(46870);
        float delta = 1.0f / ((int) L / STEP_FACTOR + 1);
        float t = 0.0f;
        while (t < 1.0) {
            float mt = t;
            t += delta;
            BezierPoint bezierPoint = mBezier.getPoint(mt);
            mHWPointList.add(bezierPoint);
        }
        AppMethodBeat.o(46870);
    }

    /**
     * Stamps each consecutive pair from mCurIndex on and leaves mCurIndex at the last sample, so
     * the next call starts from it and moves stay connected. An empty list returns at once; a
     * single undrawn sample draws nothing.
     */
    public void draw(Canvas canvas, Paint mPaint, RectF deleteRectF) {
        AppMethodBeat.i(46872);
        if (mHWPointList == null || mHWPointList.size() < 1) {
            AppMethodBeat.o(46872);
            return;
        }
        BezierPoint p0 = mHWPointList.get(mCurIndex);
        BezierPoint p1;
        for (int i = mCurIndex + 1; i < mHWPointList.size(); i++) {
            p1 = mHWPointList.get(i);
            drawStrokeByOval(canvas, mPaint, deleteRectF, p0, p1);
            mCurIndex = i;
            p0 = p1;
        }
        AppMethodBeat.o(46872);
    }

    /// <summary>
    /// 绘制一条直线
    /// </summary>
    protected void drawStrokeByOval(Canvas canvas, Paint mPaint, RectF deleteRectF, BezierPoint p0, BezierPoint p1) {
        AppMethodBeat.i(46873);
        // Coincident samples are skipped, so a zero-length pair adds no oval.
        if (p0.x == p1.x && p0.y == p1.y) {
            AppMethodBeat.o(46873);
            return;
        }

        drawStrokeByOval(canvas, mPaint, deleteRectF, p0.x, p0.y, p0.width, p1.x, p1.y, p1.width);
        AppMethodBeat.o(46873);
    }

    /// <summary>
    /// 绘制一条直线
    /// </summary>
    /// <param name="x1">起点横坐标</param>
    /// <param name="y1">起点纵坐标</param>
    /// <param name="width1">起点宽度</param>
    /// <param name="x2">终点横坐标</param>
    /// <param name="y2">终点纵坐标</param>
    /// <param name="width2">终点宽度</param>
    private void drawStrokeByOval(Canvas canvas, Paint mPaint, RectF deleteRectF, double x1, double y1, double width1, double x2, double y2, double width2) {
        // Interpolates position and width linearly from the first point toward the second, adds a
        // circle at each step to one path, then draws it or hands it to reDrawDeletePath in one
        // call. Spacing follows the paint's current stroke width: under 6 gives 2 px, over 60
        // gives 4 px, otherwise 3 px.
        AppMethodBeat.i(46877);
        int count = 0;
        double steps;
        double dis = Math.hypot(x1 - x2, y1 - y2);

        double factor = 3.0;
        if (mPaint.getStrokeWidth() < 6) {
            factor = 2.0;
        } else if (mPaint.getStrokeWidth() > 60) {
            factor = 4.0;
        }

        // dis 10 with factor 3 gives 4 circles, at 0, 1/4, 1/2 and 3/4 of the way; no circle is
        // placed at the end point itself.
        steps = (int) (dis / factor) + 1;
        count = (int) steps;

        double stepX = (x2 - x1) / steps;
        double stepY = (y2 - y1) / steps;
        double stepW = (width2 - width1) / steps;
        double x = x1;
        double y = y1;
        double width = width1;

        Path path = initPath();
        for (int i = 0; i < count; i++) {
            RectF rectF = new RectF();
            // The box spans width/4 on each side of the centre, so the circle's diameter is half
            // the interpolated width.
            rectF.set((float) (x - width / 4), (float) (y - width / 4), (float) (x + width / 4), (float) (y + width / 4));
            path.addOval(rectF, Path.Direction.CCW);
            x += stepX;
            y += stepY;
            width += stepW;
        }
        if (deleteRectF == null) {
            drawPath(canvas, mPaint, path);
        } else {
            reDrawDeletePath(path, mPaint, deleteRectF);
        }
        AppMethodBeat.o(46877);
    }

    /**
     * exp(ln(factor)·x) equals factor^x, so the result is nowWidth*maxWidth +
     * maxWidth·4^(-0.6·dis). The added term is maxWidth when dis is 0 and shrinks for longer
     * moves: L 100 gives 4^-0.48 ≈ 0.51, so nowWidth 0.5 and maxWidth 10 yield about 5 + 5.1 =
     * 10.1.
     */
    public float calcNewWidth(double dis, double factor, float nowWidth, float maxWidth) {
        AppMethodBeat.i(46879);
        double f = 0.6;
        double vel = dis;
        double expfactor = Math.log(factor) * (0 - (vel * f));
        float width = (float) (nowWidth * maxWidth + maxWidth * Math.exp(expfactor));
        AppMethodBeat.o(46879);
        return width;
    }
}
