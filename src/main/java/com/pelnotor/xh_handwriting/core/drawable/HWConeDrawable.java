/*
 * Models an editable cone as a base ellipse plus two slanted sides that meet at an apex inside a
 * bounding box. pointsList holds five entries: the ellipse's top, right, bottom and left points,
 * then a marker entry whose y stores the signed gap between the apex and the ellipse top.
 * extraDragPoints holds two handles, the apex and the ellipse's right end. A drag or scale first
 * computes candidate bounds into the temp fields, then updateConePoints rebuilds every point from
 * those bounds and the gap and commits the range. Drawing, erase-path rebuilding and erase hit
 * tests all derive the shape from the bounds and that gap.
 */
package com.pelnotor.xh_handwriting.core.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.ViewGroup;

import com.pelnotor.xh_handwriting.DrawType;
import com.pelnotor.xh_handwriting.HWGlobalConfig;
import com.pelnotor.xh_handwriting.HandWritingViewHelper;
import com.pelnotor.xh_handwriting.inner.DragPoint;
import com.pelnotor.xh_handwriting.inner.GeometryEditPathInfo;
import com.pelnotor.xh_handwriting.inner.PathInfo;
import com.pelnotor.xh_handwriting.inner.PointInfo;
import com.pelnotor.xh_handwriting.math.MathArithmetic;
import com.pelnotor.xh_handwriting.utils.HWLogUtils;
import com.pelnotor.xh_handwriting.utils.HandWritingCacheUtils;
import com.pelnotor.xh_handwriting.utils.PaintUtils;
import com.pelnotor.xh_handwriting.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 圆锥图形
 */
public class HWConeDrawable extends HWAbsBaseEditDrawable {

    /**
     * 虚线画笔
     */
    private static Paint sDashPaint = PaintUtils.getNewEdgePaint(Color.GRAY);

    /**
     * 辅助线画笔（顶点到底面中心）
     */
    private static Paint sTopPaint = PaintUtils.getNewPathPaint(Color.parseColor("#59D1AB"));

    /**
     * 辅助线画笔（底面半径）
     */
    private static Paint sRightPaint = PaintUtils.getNewPathPaint(Color.parseColor("#F56C6C"));
    /**
     * 底部椭圆偏移量占整体高度的比例
     */
    private static float sOffsetYPercent = 0.70f;
    /**
     * Reused by drawOvalArc for every arc, so each call overwrites the previous rect.
     */
    private RectF mOvalRectF;

    public HWConeDrawable(DrawType drawType, HWDrawableConfig drawableConfig) {
        super(drawType, drawableConfig);
        mOvalRectF = new RectF();
    }

    /**
     * Builds the default shape: the ellipse takes the lower 30% of the box height. For example,
     * top 100 and bottom 300 give a gap of -140, an ellipse spanning y 240 to 300, and a centre y
     * of 270.
     */
    private void recordGeometryCone(GeometryEditPathInfo pathInfo, float left, float top, float right, float bottom) {
        final float coneH = bottom - top;
        // Negative: equals top minus the ellipse top, so the ellipse top is always top -
        // coneOffsetY.
        final float coneOffsetY = -coneH * sOffsetYPercent;
        //计算点
        float centerX = (left + right) / 2f;
        // coneH + coneOffsetY is the ellipse height, so this is the ellipse's vertical centre.
        float centerY = bottom - (coneH + coneOffsetY) / 2f;
        //记录5个点的坐标
        ArrayList<PointInfo> points = new ArrayList<>(5);
        points.add(obtainGeometryPoint(centerX, bottom - (coneH + coneOffsetY), 0));
        points.add(obtainGeometryPoint(right, centerY, 1));
        points.add(obtainGeometryPoint(centerX, bottom, 2));
        points.add(obtainGeometryPoint(left, centerY, 3));
        // Marker entry: it holds the relative gap rather than a position, which is why translation
        // skips it and readers use only its y.
        points.add(obtainGeometryPoint(0, coneOffsetY, -1));//特殊标记
        pathInfo.pointsList = points;

        // Handle 0 sits on the apex and handle 1 coincides with ellipse point 1.
        ArrayList<PointInfo> dragPoints = new ArrayList<>(2);
        dragPoints.add(obtainGeometryPoint(centerX, top, 0));
        dragPoints.add(obtainGeometryPoint(right, centerY, 1));
        pathInfo.extraDragPoints = dragPoints;

        //记录范围坐标
        pathInfo.left = left;
        pathInfo.top = top;
        pathInfo.right = right;
        pathInfo.bottom = bottom;
    }

    @Override
    protected void recordGeometryPathInfoInner(GeometryEditPathInfo pathInfo, float left, float top, float right, float bottom) {
        recordGeometryCone(pathInfo, left, top, right, bottom);
    }

    @Override
    protected List<DragPoint> initAddEditDragPointViewInner(GeometryEditPathInfo pathInfo, ViewGroup container) {
        // Returns null rather than an empty list when the shape was never recorded.
        if (Utils.isListEmpty(pathInfo.pointsList) || Utils.isListEmpty(pathInfo.extraDragPoints)) {
            return null;
        }
        List<DragPoint> dragPoints = new ArrayList<>(pathInfo.extraDragPoints.size());
        for (PointInfo info : pathInfo.extraDragPoints) {
            dragPoints.add(initAddDragPoint(pathInfo, info, container, true));
        }
        return dragPoints;
    }

    @Override
    public void updateEditPathInfo(GeometryEditPathInfo pathInfo, float translateX, float translateY, float left, float top, float right, float bottom) {
        // Needs all five entries, because the last one is read as the gap elsewhere.
        if (isPointsInvalidate(pathInfo, 5)) {
            return;
        }
        //加上平移偏移量重新定位圆锥
        final int size = pathInfo.pointsList.size() - 1;
        PointInfo pointInfo;
        for (int i = 0; i < size; i++) {
            pointInfo = pathInfo.pointsList.get(i);
            pointInfo.x += translateX;
            pointInfo.y += translateY;
        }
        //更新范围信息
        pathInfo.left = left;
        pathInfo.top = top;
        pathInfo.right = right;
        pathInfo.bottom = bottom;
        // Keeps the shared config range in step with the shape's stored bounds.
        mConfig.updateRange(left, top, right, bottom);
    }

    /**
     * <h3>圆锥拖拽点判断<h3/>
     * 返回true表示拖拽点不能移动
     */
    private boolean isConeDragViewCanNotMove(GeometryEditPathInfo pathInfo, PointInfo dragPoint, float offsetX, float offsetY) {
        if (isPointsInvalidate(pathInfo, 5)) {
            return true;
        }
        float tempLeft = pathInfo.left;
        float tempTop = pathInfo.top;
        float tempRight = pathInfo.right;
        float tempBottom = pathInfo.bottom;

        PointInfo topPoint = getPoint(pathInfo, 0);
        PointInfo bottomPoint = getPoint(pathInfo, 2);
        PointInfo lowPoint = getPoint(pathInfo, 4);

        float h = bottomPoint.y - topPoint.y;


        boolean isBlock = false;
        switch (dragPoint.index) {
            case 0:
                tempTop = getTempY(tempTop, offsetY);
                float lastOffsetY = -(tempBottom - tempTop - h);
                isBlock = Math.abs(lastOffsetY) < HWGlobalConfig.sDragPointDiameter;
                if (!isBlock) {//未被限制时更新偏移点
                    lowPoint.update(0, lastOffsetY);
                }
                break;
            case 1:
                tempRight = getTempX(tempRight, offsetX);
                float w = tempRight - tempLeft;
                isBlock = (w < h);

                break;
            default:
                break;
        }
        if (!isBlock) {//更新临时坐标
            pathInfo.tempLeft = tempLeft;
            pathInfo.tempTop = tempTop;
            pathInfo.tempRight = tempRight;
            pathInfo.tempBottom = tempBottom;
        }
        return isBlock;
    }

    /**
     * <h3>等比缩放时的圆锥拖拽点判断<h3/>
     * 返回true表示拖拽点不能移动
     */
    private boolean isConeDragViewCanNotMove2(GeometryEditPathInfo pathInfo, PointInfo dragPoint, float offsetX, float offsetY) {
        // Returns true to block the drag; pathInfo's temp bounds are written only when the move is
        // accepted.
        if (isPointsInvalidate(pathInfo, 5)) {
            return true;
        }
        float tempLeft = pathInfo.left;
        float tempTop = pathInfo.top;
        float tempRight = pathInfo.right;
        float tempBottom = pathInfo.bottom;

        PointInfo lowPoint = getPoint(pathInfo, 4);

        //开始点
        float startX = tempLeft;
        // Subtracting the negative gap gives the ellipse top, so h0 below is the ellipse height.
        float startY = tempTop - lowPoint.y;
        //末尾点
        float endX = tempRight;
        float endY = tempBottom;
        //计算原始横纵比
        float w0 = endX - startX;
        float h0 = endY - startY;
        // Rounded to one decimal so that small float drift does not count as a change of ratio.
        float s0 = HandWritingCacheUtils.keepDecimalPoint(h0 / w0, 1);

        boolean isBlock = false;
        switch (dragPoint.index) {
            case 0:
                // Apex drag: the ellipse keeps its height and only the gap changes; the move is
                // blocked when the gap's magnitude falls below one drag-point diameter.
                tempTop = getTempY(tempTop, offsetY);
                float lastOffsetY = -(tempBottom - tempTop - h0);
                isBlock = Math.abs(lastOffsetY) < HWGlobalConfig.sDragPointDiameter;
                if (!isBlock) {//未被限制时更新偏移点
                    lowPoint.update(0, lastOffsetY);
                }
                break;
            case 1:
                //校验水平偏移量（左右同时伸缩）
                float ratioW = getValidateDistanceX(tempRight, offsetX);
                ratioW = -getValidateDistanceX(tempLeft, -ratioW);
                tempRight += ratioW;
                tempLeft -= ratioW;
                //根据高宽比计算垂直偏移量并校验
                float ratioH = getValidateDistanceY(tempBottom, h0 * (ratioW / w0));
                ratioH = -getValidateDistanceY(startY, -ratioH);
                tempBottom += ratioH;
                startY -= ratioH;

                //重新计算变形后的高宽
                float w = tempRight - tempLeft;
                float h = tempBottom - startY;

                //①小于限值时，不再拉伸
                isBlock = (startY - tempTop < HWGlobalConfig.sDragPointDiameter || w < HWGlobalConfig.sDragPointDiameter2);
                //②高宽比与原始比例不一致时，不再拉伸
                if (!isBlock) {
                    // If either clamp shortened one axis, the rounded ratio no longer matches and
                    // the drag is refused.
                    float s1 = HandWritingCacheUtils.keepDecimalPoint(h / w, 1);
                    isBlock = (s0 != s1);
                    if (!isBlock) {//更新偏移点坐标
                        // tempBottom - tempTop - h is the apex-to-ellipse-top distance, so the
                        // stored gap becomes its negative, for example -(306 - 100 - 72) = -134.
                        lowPoint.update(0, -(tempBottom - tempTop - h));
                    }
                }

                break;
            default:
                break;
        }
        if (!isBlock) {//更新临时坐标
            pathInfo.tempLeft = tempLeft;
            pathInfo.tempTop = tempTop;
            pathInfo.tempRight = tempRight;
            pathInfo.tempBottom = tempBottom;
        }
        return isBlock;
    }

    /**
     * Rebuilds all points and handles from the temp bounds plus the gap, then commits the temp
     * bounds as the real range; the temp fields must already be filled.
     */
    private void updateConePoints(GeometryEditPathInfo pathInfo) {
        if (Utils.isListEmpty(pathInfo.extraDragPoints) || pathInfo.extraDragPoints.size() != 2) {
            return;
        }

        float tempLeft = pathInfo.tempLeft;
        float tempTop = pathInfo.tempTop;
        float tempRight = pathInfo.tempRight;
        float tempBottom = pathInfo.tempBottom;

        PointInfo topPoint = getPoint(pathInfo, 0);
        PointInfo rightPoint = getPoint(pathInfo, 1);
        PointInfo bottomPoint = getPoint(pathInfo, 2);
        PointInfo leftPoint = getPoint(pathInfo, 3);
        PointInfo lowPoint = getPoint(pathInfo, 4);
        float ty = tempBottom - tempTop;
        // Full height plus the negative gap leaves the ellipse height.
        float h = ty + lowPoint.y;
        float centerX = (tempLeft + tempRight) / 2f;
        float offsetY = h / 2f;

        //更新椭圆上各点坐标
        topPoint.update(centerX, tempBottom - h);
        rightPoint.update(tempRight, tempBottom - offsetY);
        bottomPoint.update(centerX, tempBottom);

        //更新左点
        leftPoint.update(tempLeft, tempBottom - offsetY);

        // Handle 0 follows the apex at tempTop, and handle 1 stays on the ellipse's right end.
        PointInfo dragPoint0 =
                pathInfo.extraDragPoints.get(0);
        PointInfo dragPoint1 =
                pathInfo.extraDragPoints.get(1);
        dragPoint0.update(centerX, tempTop);
        dragPoint1.update(tempRight, tempBottom - offsetY);

        //更新范围信息
        pathInfo.left = tempLeft;
        pathInfo.top = tempTop;
        pathInfo.right = tempRight;
        pathInfo.bottom = tempBottom;
        mConfig.updateRange(tempLeft, tempTop, tempRight, tempBottom);
    }

    /**
     * false means nothing was changed; on true the points were rebuilt from the accepted temp
     * bounds.
     */
    @Override
    protected boolean updateEditDragPointInner(GeometryEditPathInfo pathInfo, PointInfo dragPoint,
                                               float offsetX, float offsetY, boolean isPreview) {
        if (isConeDragViewCanNotMove2(pathInfo, dragPoint, offsetX, offsetY)) {
            return false;
        }
        updateConePoints(pathInfo);
        return true;
    }

    /**
     * Rescales from temp bounds set before this call, keeping the ellipse's height-to-width ratio
     * and keeping the apex at tempTop.
     */
    @Override
    protected boolean scaleEditPathInfoInner(GeometryEditPathInfo pathInfo) {
        float tempLeft = pathInfo.tempLeft;
        float tempTop = pathInfo.tempTop;
        float tempRight = pathInfo.tempRight;
        float tempBottom = pathInfo.tempBottom;

        PointInfo lowPoint = getPoint(pathInfo, 4);

        float w0 = pathInfo.right - pathInfo.left;
        // With tempTop equal to top this is the current ellipse height; a moved tempTop shifts it
        // by the same amount.
        float h0 = pathInfo.bottom - tempTop + lowPoint.y;
        float s0 = HandWritingCacheUtils.keepDecimalPoint(h0 / w0, 1);

        float tw = tempRight - tempLeft;
        // Enforces the minimum width by pushing the right edge out and keeping the left edge
        // fixed.
        if (tw < HWGlobalConfig.sDragPointDiameter2) {//限制最小w
            tempRight = tempLeft + HWGlobalConfig.sDragPointDiameter2;
            //重新获取tw
            tw = tempRight - tempLeft;
        }

        float h1 = s0 * tw;
        //根据高宽比计算垂直偏移量
        float ratioH = -(tempBottom - tempTop - h1);

        // A gap smaller than one diameter, or an ellipse top above the apex, is forced to exactly
        // -diameter, and the bottom is pushed down to make room.
        if (ratioH > -HWGlobalConfig.sDragPointDiameter) {
            ratioH = -HWGlobalConfig.sDragPointDiameter;
            tempBottom = tempTop + h1 - ratioH;
        }

        //超出底部限制时不缩放
        if (tempBottom > getBottomLimit()) {
            return false;
        }
        //更新偏移点坐标
        lowPoint.update(lowPoint.x, ratioH);
        //更新临时坐标
        pathInfo.tempRight = tempRight;
        pathInfo.tempBottom = tempBottom;

        //更新各点坐标及范围
        updateConePoints(pathInfo);
        return true;
    }

    @Override
    protected void drawEditPathInfoInner(Canvas canvas, GeometryEditPathInfo pathInfo, Paint paint) {
        drawCone(canvas, pathInfo, paint, 0, 0, true);
    }

    /**
     * eX and eY shift only the bounds; the gap is relative and needs no shift.
     */
    private void drawCone(Canvas canvas, PathInfo pathInfo, Paint paint, float eX, float eY, boolean isDrawHelperLayer) {
        if (isPointsInvalidate(pathInfo, 5)) {
            return;
        }
        drawCone(canvas, paint, pathInfo.left + eX, pathInfo.top + eY, pathInfo.right + eX
                , pathInfo.bottom + eY, getPoint(pathInfo, 4).y, false, null, isDrawHelperLayer);
    }

    /**
     * 绘制圆锥（按照边界长宽绘制）
     */
    private void drawCone(final Canvas canvas, Paint paint, float tempLeft, float topForAllPage
            , float tempRight, float tempBottom, float coneOffsetY) {
        drawCone(canvas, paint, tempLeft, topForAllPage, tempRight, tempBottom, coneOffsetY, false, null, false);
    }

    /**
     * 绘制圆锥（按照边界长宽绘制）
     */
    private void drawCone(final Canvas canvas, Paint paint, float tempLeft, float topForAllPage
            , float tempRight, float tempBottom
            , float coneOffsetY, boolean isCalculatePath, RectF deleteRectF
            , boolean isDrawHelperLayer) {

        // h1 is the ellipse height, ovalTop its top edge and middleY its centre line, which the
        // sides and the radius line both end on.
        final float centerX = (tempLeft + tempRight) / 2f;
        final float h = tempBottom - topForAllPage;
        final float h1 = h + coneOffsetY;
        final float halfH1 = h1 / 2f;
        final float ovalTop = tempBottom - h1;
        final float middleY = tempBottom - halfH1;

        // The helper layer draws the height line from the apex to the ellipse centre and the
        // radius line from the right end to the centre.
        if (isDrawHelperLayer) {//辅助层
            final float offsetY = middleY;
            //绘制顶点到底面中心的辅助线
            final Path pathTop = initGeometryPath();
            float lx = centerX;
            float ly = topForAllPage;
            pathTop.moveTo(lx, ly);
            float rx = centerX;
            float ry = offsetY;
            pathTop.lineTo(rx, ry);
            drawPath(canvas, sTopPaint, pathTop);

            //绘制底面半径辅助线
            final Path pathRight = initGeometryPath();
            lx = tempRight;
            ly = middleY;
            pathRight.moveTo(lx, ly);
            rx = centerX;
            ry = offsetY;
            pathRight.lineTo(rx, ry);
            drawPath(canvas, sRightPaint, pathRight);
        }

        //绘制斜线①②
        final Path path = initGeometryPath();
        // Both sides run from the apex to the ellipse's left and right ends, not to tangent
        // points.
        float x1 = centerX, y1 = topForAllPage;
        path.moveTo(x1, y1);
        float x2 = tempLeft, y2 = middleY;
        path.lineTo(x2, y2);
        x1 = centerX;
        y1 = topForAllPage;
        path.moveTo(x1, y1);
        x2 = tempRight;
        y2 = middleY;
        path.lineTo(x2, y2);
        // In erase mode the path is handed to reDrawDeletePath and nothing is drawn, so the canvas
        // is not used.
        if (isCalculatePath) {
            reDrawDeletePath(path, paint, deleteRectF);
        } else {
            drawPath(canvas, paint, path);
        }


        //计算斜线与底部椭圆的交点
        float w1 = (tempRight - tempLeft) / 2f;
        float h2 = middleY - topForAllPage;
        float k = h2 / (tempRight - centerX);//斜线②的斜率
        double w1Pow = Math.pow(w1, 2);
        double d = Math.pow(halfH1, 2) + Math.pow(k, 2) * w1Pow;
        float a = (float) (d - Math.pow(h2, 2));
        float b = (float) (-w1Pow * k * h2);
        float add = (float) (halfH1 * w1 * Math.sqrt(a));
        // Worked case: w1 100, h2 170 and halfH1 30 give x_2 ≈ centerX + 94.
        float x_2 = (float) ((-add - b) / d) + centerX;
        float c = middleY - k * tempRight;

        //斜线2与椭圆轮廓线交点
        float x = x_2;
        float y = k * x + c;

        if (HandWritingViewHelper.DEBUG) {
            float x_1 = (float) ((add - b) / d) + centerX;
            HWLogUtils.i(TAG, "斜率 = " + k + " sc= " + a + "；"
                    + " 交点1 = " + x_1 + "；" + (c + k * x_1) + "；"
                    + " 交点2 = " + x + "；" + y);
        }

        // Turns that crossing into an arc angle with the ellipse's x-axis; in the example
        // acos(0.94) ≈ 20 gives angle0 -20 and its mirror angle1 -160.
        float angle0, angle1;
        float r = w1;
        float cos0 = (x - centerX) / r;
        angle0 = (float) -Math.toDegrees(Math.acos(cos0));
        angle1 = -180f - angle0;
        //绘制实线-椭圆
        drawOvalArc(canvas, paint, tempLeft, ovalTop, tempRight, tempBottom, angle0, angle1, isCalculatePath, deleteRectF);
        //绘制虚线-椭圆
        drawOvalArc(canvas, sDashPaint, tempLeft, ovalTop, tempRight, tempBottom, angle1, angle0, isCalculatePath, deleteRectF);
    }

    /**
     * Turns a start and end angle into a sweep that is always positive. A zero difference gives a
     * full 360° sweep, and a negative one wraps, so -140 becomes 220.
     */
    private void drawOvalArc(final Canvas canvas, Paint paint, float left, float top, float right, float bottom
            , float angle0, float angle1, boolean isCalculatePath, RectF deleteRectF) {
        float sweepAngle;
        float arcAngle = angle1 - angle0;
        if (arcAngle > 0) {
            sweepAngle = arcAngle;
        } else {
            sweepAngle = 360f + arcAngle;
        }
        mOvalRectF.set(left, top, right, bottom);
        final Path path = initGeometryPath();
        path.addArc(mOvalRectF, angle0, sweepAngle);
        if (isCalculatePath) {
            reDrawDeletePath(path, paint, deleteRectF);
        } else {
            drawPath(canvas, paint, path);
        }
    }

    @Override
    protected void drawPathInfoInner(Canvas canvas, PathInfo pathInfo, Paint paint, float translateX, float translateY) {
        drawCone(canvas, pathInfo, paint, translateX, translateY, false);
    }

    @Override
    protected void fillPathInner(Path path, PathInfo pathInfo) {

    }

    @Override
    protected void onDrawInner(Canvas canvas, PathInfo pathInfo, Paint paint, float left, float top, float right, float bottom) {
        float tempTop;
        float tempLeft;
        float tempRight;
        float tempBottom;
        // Normalises the corners so that dragging in any direction gives a proper box.
        tempTop = Math.min(top, bottom);
        tempBottom = Math.max(top, bottom);
        tempLeft = Math.min(left, right);
        tempRight = Math.max(left, right);
        final float sH = -(tempBottom - tempTop);
        // Uses the same 70% gap as recordGeometryCone, so the live drawing matches the shape that
        // will be recorded.
        drawCone(canvas, paint, tempLeft, tempTop, tempRight, tempBottom, sH * sOffsetYPercent);
    }

    @Override
    protected void deletePathInfoInner(PathInfo pathInfo, Paint paint) {

    }

    @Override
    protected void reDrawDeletePathInner(PathInfo pathInfo, Paint paint, RectF deleteRectF) {
        if (isPointsInvalidate(pathInfo, 5)) {
            return;
        }
        // Passing null works because path-calculation mode with no helper layer never touches the
        // canvas.
        drawCone(null /*此处为了限定路径生成*/, paint, pathInfo.left, pathInfo.top,
                pathInfo.right, pathInfo.bottom,
                getPoint(pathInfo, 4).y, true, deleteRectF, false);
    }

    /**
     * Treats the eraser as a hit when it touches the base ellipse or either side from the apex to
     * an ellipse end.
     */
    @Override
    protected boolean doDeleteInner(PathInfo pathInfo, float deleteLineStartX, float deleteLineStartY, float deleteLineEndX
            , float deleteLineEndY, float eraseSize) {
        if (isPointsInvalidate(pathInfo, 5)) {
            return false;
        }
        PointInfo p0 = getPoint(pathInfo, 0);
        PointInfo p1 = getPoint(pathInfo, 1);
        PointInfo p2 = getPoint(pathInfo, 2);
        PointInfo p3 = getPoint(pathInfo, 3);


        // r2 is half the ellipse height (bottom point minus top point), so the centre lies r2
        // above the bottom.
        float r1 = (pathInfo.right - pathInfo.left) / 2f;
        float r2 = (p2.y - p0.y) / 2f;
        float centerX = (pathInfo.left + pathInfo.right) / 2f;
        float centerY = pathInfo.bottom - r2;
        return MathArithmetic.checkOvalDelete(centerX, centerY, r1, r2, deleteLineEndX, deleteLineEndY, eraseSize)
                || MathArithmetic.checkDelete(centerX, pathInfo.top, p1.x, p1.y, deleteLineStartX, deleteLineStartY
                , deleteLineEndX, deleteLineEndY, eraseSize)
                || MathArithmetic.checkDelete(centerX, pathInfo.top, p3.x, p3.y, deleteLineStartX, deleteLineStartY
                , deleteLineEndX, deleteLineEndY, eraseSize);
    }
}
