/*
 * Draws and edits right triangles and trapeziums on the handwriting canvas, choosing the behaviour
 * from the DrawType passed in. While the user drags out a shape, onDrawInner previews it from a
 * bounding box. recordGeometryPathInfo then stores the shape as a vertex list on the
 * GeometryEditPathInfo, and a trapezium also gets one drag handle at the midpoint of each side.
 * Later drags go through updateEditDragPointInner, which moves vertices, refreshes the stored
 * bounds and, for a trapezium, recomputes the midpoint handles. Drawing, erasing and deleting all
 * rebuild a closed Path from the stored vertex list.
 */
package com.pelnotor.xh_handwriting.core.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.pelnotor.xh_handwriting.DrawType;
import com.pelnotor.xh_handwriting.HWGlobalConfig;
import com.pelnotor.xh_handwriting.inner.GeometryEditPathInfo;
import com.pelnotor.xh_handwriting.inner.PathInfo;
import com.pelnotor.xh_handwriting.inner.PointInfo;
import com.pelnotor.xh_handwriting.utils.HandWritingCacheUtils;
import com.pelnotor.xh_handwriting.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 绘制三角形和梯形
 */
public class HWTriangleOrTrapeziumDrawable extends HWAbsBaseEditDrawable {
    public HWTriangleOrTrapeziumDrawable(DrawType drawType, HWDrawableConfig drawableConfig) {
        super(drawType, drawableConfig);
    }

    /**
     * Stores the vertices top-left, bottom-left and bottom-right, so the right angle sits at the
     * bottom-left corner; the indices 0 to 2 are the drag-handle indices. No midpoint handles are
     * created for a triangle.
     */
    private void recordGeometryTriangle(PathInfo editPathInfo, float left, float top, float right, float bottom) {
        List<PointInfo> pointsList = new ArrayList<>(3);
        pointsList.add(obtainGeometryPoint(left, top, 0));
        pointsList.add(obtainGeometryPoint(left, bottom, 1));
        pointsList.add(obtainGeometryPoint(right, bottom, 2));
        editPathInfo.pointsList = pointsList;
    }

    private void recordGeometryTrapezium(GeometryEditPathInfo editPathInfo, float left, float top, float right, float bottom) {
        List<PointInfo> pointsList = new ArrayList<>(4);
        // The top edge is inset by a quarter of the width on each side. For example, left 0 and
        // right 100 give extraDistance 25, so the top edge runs from 25 to 75 and the bottom edge
        // from 0 to 100.
        float extraDistance = (right - left) / 4;
        float newLeft = HandWritingCacheUtils.keepDecimalPoint(left + extraDistance, 1);
        float newRight = HandWritingCacheUtils.keepDecimalPoint(right - extraDistance, 1);
        pointsList.add(obtainGeometryPoint(newLeft, top, 0));
        pointsList.add(obtainGeometryPoint(newRight, top, 1));
        pointsList.add(obtainGeometryPoint(right, bottom, 2));
        pointsList.add(obtainGeometryPoint(left, bottom, 3));
        editPathInfo.pointsList = pointsList;
        // Midpoint handles are indexed top 0, right 1, bottom 2, left 3. With the numbers above,
        // centerX is 50 (the same as the bottom centre, since the shape is symmetric) and the
        // right handle sits at x (100+75)/2 = 87.5.
        float centerX = (newLeft + newRight) / 2;
        float centerY = (top + bottom) / 2;
        List<PointInfo> extraPointsList = new ArrayList<>(4);
        extraPointsList.add(obtainGeometryPoint(centerX, top, 0));
        extraPointsList.add(obtainGeometryPoint((right + newRight) / 2, centerY, 1));
        extraPointsList.add(obtainGeometryPoint(centerX, bottom, 2));
        extraPointsList.add(obtainGeometryPoint((left + newLeft) / 2, centerY, 3));
        editPathInfo.extraDragPoints = extraPointsList;
    }

    /**
     * Left empty because recordGeometryPathInfo does the recording itself for both shapes.
     */
    @Override
    protected void recordGeometryPathInfoInner(GeometryEditPathInfo editPathInfo, float left, float top, float right, float bottom) {

    }

    @Override
    public void recordGeometryPathInfo(int color, GeometryEditPathInfo editPathInfo, float left,
                                       float top, float right, float bottom) {
        editPathInfo.color = color;
        editPathInfo.drawType = mDrawType.getCode();
        // A triangle takes its vertices from the arguments, while a trapezium ignores them and
        // reads the temp bounds on editPathInfo. In both cases the stored bounds below come from
        // the temp values.
        switch (mDrawType) {
            case TRIANGLE:
                recordGeometryTriangle(editPathInfo, left, top, right, bottom);
                break;
            case TRAPEZIUM:
                recordGeometryTrapezium(editPathInfo, editPathInfo.tempLeft, editPathInfo.tempTop, editPathInfo.tempRight, editPathInfo.tempBottom);
                break;
            default:
                break;
        }
        editPathInfo.left = editPathInfo.tempLeft;
        editPathInfo.top = editPathInfo.tempTop;
        editPathInfo.right = editPathInfo.tempRight;
        editPathInfo.bottom = editPathInfo.tempBottom;
    }

    /**
     * Any triangle vertex moves freely, with no minimum-size check, so this always reports a
     * change.
     */
    private boolean updateEditTriangle(GeometryEditPathInfo editPathInfo, PointInfo pointInfo, float x, float y) {
        updatePointInfo(pointInfo, x, y);
        updateEditPathInfoRange(editPathInfo);
        return true;
    }

    private void updateTrapeziumPointInfo(GeometryEditPathInfo editPathInfo, PointInfo pointInfo, float x, float y) {
        PointInfo p0 = editPathInfo.pointsList.get(0);
        PointInfo p1 = editPathInfo.pointsList.get(1);
        PointInfo p2 = editPathInfo.pointsList.get(2);
        PointInfo p3 = editPathInfo.pointsList.get(3);
        int index = pointInfo.index;
        // x and y act as offsets here, since the midpoint check below adds them to current
        // coordinates. A 0 argument therefore keeps that axis out of the move. getScaleType picks
        // horizontal-only (0), vertical-only (1) or both (2).
        int scaleType = getScaleType(x, y);
        switch (scaleType) {
            case 0:
                // 只在水平方向移动拖动点
                updatePointInfo(pointInfo, x, 0);
                break;
            case 1:
                // 垂直方向移动时，上边两点或下边两点一起移动
                if (index == 0 || index == 1) {
                    updatePointInfo(p0, 0, y);
                    updatePointInfo(p1, 0, y);
                } else {
                    updatePointInfo(p2, 0, y);
                    updatePointInfo(p3, 0, y);
                }
                break;
            case 2:
                // The dragged corner moves both ways, while its partner on the same edge follows
                // only vertically, which keeps that edge level.
                switch (index) {
                    case 0:
                        updatePointInfo(p0, x, y);
                        updatePointInfo(p1, 0, y);
                        break;
                    case 1:
                        updatePointInfo(p1, x, y);
                        updatePointInfo(p0, 0, y);
                        break;
                    case 2:
                        updatePointInfo(p2, x, y);
                        updatePointInfo(p3, 0, y);
                        break;
                    case 3:
                        updatePointInfo(p3, x, y);
                        updatePointInfo(p2, 0, y);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    private boolean updateEditTrapezium(GeometryEditPathInfo editPathInfo, PointInfo pointInfo,
                                        float x, float y) {
        // Returns false and changes nothing when the move would shrink the shape below one
        // drag-point diameter. The order below matters: updateTrapeziumExtraPointInfo reads the
        // top and bottom bounds that updateEditPathInfoRange just refreshed.
        if (isDragViewCanNotMove(editPathInfo, pointInfo, x, y, HWGlobalConfig.sDragPointDiameter)) {
            return false;
        }
        updateTrapeziumPointInfo(editPathInfo, pointInfo, x, y);
        updateEditPathInfoRange(editPathInfo);
        updateTrapeziumExtraPointInfo(editPathInfo); // 更新梯形各边中点的拖动点
        return true;
    }

    /**
     * Checks whether moving midpoint handle pointInfo by the offsets would leave the shape thinner
     * than one drag-point diameter. Top and bottom handles test the resulting height. Side handles
     * test both the top and bottom edge widths. For example, with diameter 40, p0.x 25, p1.x 75
     * and a right-handle offset of -20, the top width is 30, so the move is blocked. An unknown
     * index is always blocked.
     */
    private boolean isTrapeziumExtraDragViewCanNotMove(GeometryEditPathInfo editPathInfo, PointInfo pointInfo,
                                                       float diffValueX, float diffValueY) {
        List<PointInfo> pointsList = editPathInfo.pointsList;
        PointInfo p0 = pointsList.get(0);
        PointInfo p1 = pointsList.get(1);
        PointInfo p2 = pointsList.get(2);
        PointInfo p3 = pointsList.get(3);
        switch (pointInfo.index) {
            case 0:
                return HWGlobalConfig.sDragPointDiameter > editPathInfo.bottom - (editPathInfo.top + diffValueY);
            case 1:
                return HWGlobalConfig.sDragPointDiameter > p1.x + diffValueX - p0.x
                        || HWGlobalConfig.sDragPointDiameter > p2.x + diffValueX - p3.x;
            case 2:
                return HWGlobalConfig.sDragPointDiameter > editPathInfo.bottom + diffValueY - editPathInfo.top;
            case 3:
                return HWGlobalConfig.sDragPointDiameter > p1.x - (p0.x + diffValueX)
                        || HWGlobalConfig.sDragPointDiameter > p2.x - (p3.x + diffValueX);
            default:
                return true;
        }
    }

    /**
     * Nothing to update when the path has no midpoint handles.
     */
    private void updateTrapeziumExtraPointInfo(GeometryEditPathInfo editPathInfo) {
        if (Utils.isListEmpty(editPathInfo.extraDragPoints)) {
            return;
        }
        List<PointInfo> pointsList = editPathInfo.pointsList;
        PointInfo p0 = pointsList.get(0);
        PointInfo p1 = pointsList.get(1);
        PointInfo p2 = pointsList.get(2);
        PointInfo p3 = pointsList.get(3);
        float topCenterX = (p0.x + p1.x) / 2;
        float bottomCenterX = (p2.x + p3.x) / 2;
        float leftCenterX = (p0.x + p3.x) / 2;
        float rightCenterX = (p1.x + p2.x) / 2;
        // One y serves both side midpoints because the edit rules keep p0 and p1, and also p2 and
        // p3, at a shared y.
        float leftCenterY = (p0.y + p3.y) / 2; // 梯形左右两侧中间Y点始终相同

        pointsList = editPathInfo.extraDragPoints;
        p0 = pointsList.get(0);
        p1 = pointsList.get(1);
        p2 = pointsList.get(2);
        p3 = pointsList.get(3);
        // Top and bottom handle y-values come from the stored bounds rather than the vertices, so
        // the bounds must be current before this runs.
        p0.update(topCenterX, editPathInfo.top);
        p1.update(rightCenterX, leftCenterY);
        p2.update(bottomCenterX, editPathInfo.bottom);
        p3.update(leftCenterX, leftCenterY);
    }

    private boolean updateEditTrapeziumExtra(GeometryEditPathInfo editPathInfo, PointInfo pointInfo,
                                             float x, float y) {
        if (isTrapeziumExtraDragViewCanNotMove(editPathInfo, pointInfo, x, y)) {
            return false;
        }
        List<PointInfo> pointsList = editPathInfo.pointsList;
        PointInfo p0 = pointsList.get(0);
        PointInfo p1 = pointsList.get(1);
        PointInfo p2 = pointsList.get(2);
        PointInfo p3 = pointsList.get(3);
        // The top and bottom handles move their whole edge vertically. The right handle moves the
        // right leg (p1, p2) and the left handle moves the left leg (p0, p3), both horizontally.
        switch (pointInfo.index) {
            case 0:
                updatePointInfo(p0, 0, y);
                updatePointInfo(p1, 0, y);
                break;
            case 1:
                updatePointInfo(p1, x, 0);
                updatePointInfo(p2, x, 0);
                break;
            case 2:
                updatePointInfo(p2, 0, y);
                updatePointInfo(p3, 0, y);
                break;
            case 3:
                updatePointInfo(p0, x, 0);
                updatePointInfo(p3, x, 0);
                break;
            default:
                break;
        }
        updateEditPathInfoRange(editPathInfo);
        updateTrapeziumExtraPointInfo(editPathInfo); // 更新梯形各边中点的拖动点
        return true;
    }

    @Override
    public boolean updateEditDragPointInner(GeometryEditPathInfo editPathInfo, PointInfo pointInfo,
                                            float x, float y, boolean isExtraPointInfo) {
        // A triangle has no midpoint handles, so isExtraPointInfo only matters for a trapezium.
        // Any other type returns false, reporting no change.
        switch (mDrawType) {
            case TRIANGLE:
                return updateEditTriangle(editPathInfo, pointInfo, x, y);
            case TRAPEZIUM:
                if (isExtraPointInfo) {
                    return updateEditTrapeziumExtra(editPathInfo, pointInfo, x, y);
                } else {
                    return updateEditTrapezium(editPathInfo, pointInfo, x, y);
                }
            default:
                break;
        }
        return false;
    }

    @Override
    protected boolean scaleEditPathInfoInner(GeometryEditPathInfo editPathInfo) {
        // Both shapes scale their vertices the same way; a trapezium then also needs its midpoint
        // handles moved, which scaleTrapeziumEditPathInfo does.
        switch (mDrawType) {
            case TRIANGLE:
                return updateScaleEditPathInfo(editPathInfo);
            case TRAPEZIUM:
                return scaleTrapeziumEditPathInfo(editPathInfo);
            default:
                break;
        }
        return false;
    }

    /**
     * Ignores the result of the vertex scaling and always reports a change.
     */
    private boolean scaleTrapeziumEditPathInfo(GeometryEditPathInfo editPathInfo) {
        updateScaleEditPathInfo(editPathInfo);
        updateTrapeziumExtraPointInfo(editPathInfo);
        return true;
    }

    private Path getTriangleOrTrapeziumPath(PathInfo pathInfo, float diffX, float diffY) {
        // The Path joins the stored vertices in list order, shifted by diffX and diffY; callers
        // that need no shift pass 0, 0.
        Path path = initGeometryPath();
        // 填充数据
        return getLineToPath(path, pathInfo, diffX, diffY);
    }

    private void drawTriangleOrTrapezium(Canvas canvas, PathInfo pathInfo, Paint paint,
                                         float diffX, float diffY) {
        Path trianglePath = getTriangleOrTrapeziumPath(pathInfo, diffX, diffY);
        drawPath(canvas, paint, trianglePath);
    }

    /**
     * Preview while dragging, using the same vertex order as recordGeometryTriangle. The box
     * corners are used as given, without reordering.
     */
    private void drawTriangle(Canvas canvas, Paint paint, float left, float top, float right,
                              float bottom) {
        Path triangle = initGeometryPath();
        triangle.moveTo(left, top);
        triangle.lineTo(left, bottom);
        triangle.lineTo(right, bottom);
        triangle.close(); // 将first和last合并
        canvas.drawPath(triangle, paint);
    }


    private void drawTrapezium(Canvas canvas, Paint paint, float left, float top, float right,
                               float bottom) {
        // 规范矩形的坐标顺序
        float minX = Math.min(left, right);
        float minY = Math.min(top, bottom);
        float maxX = Math.max(left, right);
        float maxY = Math.max(top, bottom);
        float extraDistance = (maxX - minX) / 4;

        Path trapezium = initGeometryPath();
        trapezium.moveTo(minX + extraDistance, minY);
        trapezium.lineTo(maxX - extraDistance, minY);
        trapezium.lineTo(maxX, maxY);
        trapezium.lineTo(minX, maxY);
        trapezium.close();
        drawPath(canvas, paint, trapezium);
    }

    @Override
    protected void drawPathInfoInner(Canvas canvas, PathInfo editPathInfo, Paint paint,
                                     float diffX, float diffY) {
        drawTriangleOrTrapezium(canvas, editPathInfo, paint, diffX, diffY);
    }

    @Override
    protected void drawEditPathInfoInner(Canvas canvas, GeometryEditPathInfo editPathInfo, Paint paint) {
        // Edit-mode drawing uses the stored coordinates with no offset.
        drawTriangleOrTrapezium(canvas, editPathInfo, paint, 0, 0);
    }

    @Override
    protected void onDrawInner(Canvas canvas, PathInfo pathInfo, Paint paint, float left,
                               float top, float right, float bottom) {
        // Any type other than TRAPEZIUM falls through to the triangle preview.
        switch (mDrawType) {
            case TRAPEZIUM:
                // 梯形
                drawTrapezium(canvas, paint, left, top, right, bottom);
                break;
            default:
                // 其它
                drawTriangle(canvas, paint, left, top, right, bottom);
        }
    }

    @Override
    protected void reDrawDeletePathInner(PathInfo pathInfo, Paint paint, RectF clipRectF) {
        // Erasing redraws the same vertex path that drawing uses, clipped to clipRectF.
        Path path = getTriangleOrTrapeziumPath(pathInfo, 0, 0);
        reDrawDeletePath(path, paint, clipRectF);
    }

    @Override
    protected void deletePathInfoInner(PathInfo editPathInfo, Paint paint) {
        // Deletion builds the same closed vertex path with no offset.
        Path path = getTriangleOrTrapeziumPath(editPathInfo, 0, 0);
        deletePath(path, paint);
    }

    @Override
    protected void fillPathInner(Path path, PathInfo pathInfo) {
        // Fills the caller's Path with the stored vertices and no offset.
        getLineToPath(path, pathInfo, 0, 0);
    }

    @Override
    protected boolean doDeleteInner(PathInfo pathInfo, float x, float y, float left, float top,
                                    float right) {
        // Hit-testing for delete relies only on the default check, with nothing specific to these
        // shapes.
        return checkDeleteDefault(pathInfo, x, y, left, top, right);
    }
}
