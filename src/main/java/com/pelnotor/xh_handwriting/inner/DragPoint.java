package com.pelnotor.xh_handwriting.inner;

import android.widget.ImageView;

/**
 * A drag point: its view and the point it moves
 */
public class DragPoint {
    private final ImageView mDragView;
    private final PointInfo mPointInfo;
    private final boolean mIsExtra;

    public DragPoint(ImageView dragView, PointInfo pointInfo, boolean isExtra) {
        mDragView = dragView;
        mPointInfo = pointInfo;
        mIsExtra = isExtra;
    }

    public ImageView getDragView() {
        return mDragView;
    }

    public PointInfo getPointInfo() {
        return mPointInfo;
    }

    /**
     * True for a handle from GeometryEditPathInfo.extraDragPoints.
     */
    public boolean isExtra() {
        return mIsExtra;
    }
}
