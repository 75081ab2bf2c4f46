package com.pelnotor.xh_handwriting.core.drawable;

import android.graphics.Path;

import com.pelnotor.xh_handwriting.DrawType;

/**
 * Cube: a front face and a back face shifted up and right; the three hidden edges are dashed
 */
public class HWCubeDrawable extends HWRectangleDrawable {

    public HWCubeDrawable(DrawType drawType, HWDrawableConfig config) {
        super(drawType, config);
    }

    /**
     * The depth offset is a third of the shorter side; the front face is the box less that offset
     * at the top and right.
     */
    @Override
    protected void buildShape(Path solid, Path hidden, float left, float top, float right, float bottom) {
        float d = Math.min(right - left, bottom - top) / 3;
        // front face
        float fl = left, ft = top + d, fr = right - d, fb = bottom;
        // back face
        float bl = left + d, bt = top, br = right, bb = bottom - d;
        solid.addRect(fl, ft, fr, fb, Path.Direction.CW);
        // visible back edges: top and right
        solid.moveTo(bl, bt);
        solid.lineTo(br, bt);
        solid.lineTo(br, bb);
        // visible connecting edges: top-left, top-right, bottom-right
        solid.moveTo(fl, ft);
        solid.lineTo(bl, bt);
        solid.moveTo(fr, ft);
        solid.lineTo(br, bt);
        solid.moveTo(fr, fb);
        solid.lineTo(br, bb);
        // hidden: the back face's left and bottom edges and the bottom-left connecting edge
        hidden.moveTo(bl, bt);
        hidden.lineTo(bl, bb);
        hidden.lineTo(br, bb);
        hidden.moveTo(fl, fb);
        hidden.lineTo(bl, bb);
    }
}
