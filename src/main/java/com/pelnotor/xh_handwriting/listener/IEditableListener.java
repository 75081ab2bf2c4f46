package com.pelnotor.xh_handwriting.listener;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.RectF;

import com.pelnotor.xh_handwriting.inner.GeometryEditPathInfo;

/**
 * Callbacks from the handwriting core view to the container that shows edit states.
 */
public interface IEditableListener {

    /**
     * A geometry shape was drawn and waits for editing.
     */
    void onShowEditGeometry(GeometryEditPathInfo editPathInfo, Paint geometryPaint);

    /**
     * An area was selected for copying (3) or cutting (4); areaBitmap shows the selected strokes.
     */
    void onShowEditArea(int actionType, RectF areaRectF, RectF areaRealRectF, Bitmap areaBitmap);

    /**
     * A pending edit must be committed, e.g. because a new stroke starts.
     */
    void handleEditable();

    boolean isCanScale();

    float getHandWritingX();

    float getHandWritingY();

    void onSetX(float x);

    void onSetY(float y);

    void onScale(float scaleValue);
}
