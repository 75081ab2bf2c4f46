/*
 * Supplies a concrete drawable for each hook of the abstract factory by building a new instance on
 * every call, passing drawType and config straight to the constructor. No state is kept, so two
 * requests for the same type give two distinct objects. Caching subclasses build on this by
 * overriding the public entry point. Each hook casts its result to the caller-inferred type H, and
 * that cast is unchecked.
 */
package com.pelnotor.xh_handwriting.core.factory;

import com.pelnotor.xh_handwriting.DrawType;
import com.pelnotor.xh_handwriting.core.drawable.HWAbsBaseDrawable;
import com.pelnotor.xh_handwriting.core.drawable.HWArcDrawable;
import com.pelnotor.xh_handwriting.core.drawable.HWArrowDrawable;
import com.pelnotor.xh_handwriting.core.drawable.HWCircleInclusiveCenterDrawable;
import com.pelnotor.xh_handwriting.core.drawable.HWConeDrawable;
import com.pelnotor.xh_handwriting.core.drawable.HWCoordinateDrawable;
import com.pelnotor.xh_handwriting.core.drawable.HWCubeDrawable;
import com.pelnotor.xh_handwriting.core.drawable.HWCurveDrawable;
import com.pelnotor.xh_handwriting.core.drawable.HWCylinderDrawable;
import com.pelnotor.xh_handwriting.core.drawable.HWDrawableConfig;
import com.pelnotor.xh_handwriting.core.drawable.HWLineDrawable;
import com.pelnotor.xh_handwriting.core.drawable.HWNumberAxisDrawable;
import com.pelnotor.xh_handwriting.core.drawable.HWOvalDrawable;
import com.pelnotor.xh_handwriting.core.drawable.HWParallelogramDrawable;
import com.pelnotor.xh_handwriting.core.drawable.HWRectangleDrawable;
import com.pelnotor.xh_handwriting.core.drawable.HWRhombusDrawable;
import com.pelnotor.xh_handwriting.core.drawable.HWTriangleOrTrapeziumDrawable;

public class HWDrawableFactory extends AbsHWDrawableFactory {

    /**
     * Reached for both CURVE and DASH. The curve subclasses in this package override it to
     * substitute their own curve class, and they send DASH back here.
     */
    @Override
    protected <H extends HWAbsBaseDrawable> H initCurveHWDrawable(DrawType drawType, HWDrawableConfig config) {
        // The cast to H is unchecked because H is erased. An incompatible target type fails only
        // when the caller stores the result.
        return (H) new HWCurveDrawable(drawType, config);
    }

    /**
     * LINE and DASHLINE both construct HWLineDrawable here and differ only in the drawType handed
     * to the constructor.
     */
    @Override
    protected <H extends HWAbsBaseDrawable> H initLineHWDrawable(DrawType drawType, HWDrawableConfig config) {
        return (H) new HWLineDrawable(drawType, config);
    }

    @Override
    protected <H extends HWAbsBaseDrawable> H initArrowHWDrawable(DrawType drawType, HWDrawableConfig config) {
        return (H) new HWArrowDrawable(drawType, config);
    }

    @Override
    protected <H extends HWAbsBaseDrawable> H initTriangleOrTrapeziumHWDrawable(DrawType drawType, HWDrawableConfig config) {
        return (H) new HWTriangleOrTrapeziumDrawable(drawType, config);
    }

    @Override
    protected <H extends HWAbsBaseDrawable> H initRectangleHWDrawable(DrawType drawType, HWDrawableConfig config) {
        return (H) new HWRectangleDrawable(drawType, config);
    }

    @Override
    protected <H extends HWAbsBaseDrawable> H initParallelogramHWDrawable(DrawType drawType, HWDrawableConfig config) {
        return (H) new HWParallelogramDrawable(drawType, config);
    }

    @Override
    protected <H extends HWAbsBaseDrawable> H initRhombusHWDrawable(DrawType drawType, HWDrawableConfig config) {
        return (H) new HWRhombusDrawable(drawType, config);
    }

    /**
     * OVAL and CIRCLE share HWOvalDrawable and differ here only in the drawType argument.
     */
    @Override
    protected <H extends HWAbsBaseDrawable> H initOvalHWDrawable(DrawType drawType, HWDrawableConfig config) {
        return (H) new HWOvalDrawable(drawType, config);
    }

    @Override
    protected <H extends HWAbsBaseDrawable> H initCircleInclusiveCenterHWDrawable(DrawType drawType, HWDrawableConfig config) {
        return (H) new HWCircleInclusiveCenterDrawable(drawType, config);
    }

    @Override
    protected <H extends HWAbsBaseDrawable> H initCoordinateHWDrawable(DrawType drawType, HWDrawableConfig config) {
        return (H) new HWCoordinateDrawable(drawType, config);
    }

    @Override
    protected <H extends HWAbsBaseDrawable> H initNumberAxisHWDrawable(DrawType drawType, HWDrawableConfig config) {
        return (H) new HWNumberAxisDrawable(drawType, config);
    }

    /**
     * ARC and ARC2 both build HWArcDrawable, each with its own drawType.
     */
    @Override
    protected <H extends HWAbsBaseDrawable> H initArcHWDrawable(DrawType drawType, HWDrawableConfig config) {
        return (H) new HWArcDrawable(drawType, config);
    }

    /**
     * Any DrawType without a case in the base switch gets the same class as CURVE, but keeps its
     * own drawType in the constructor call.
     */
    @Override
    protected <H extends HWAbsBaseDrawable> H initDefaultHWDrawable(DrawType drawType, HWDrawableConfig config) {
        return (H) new HWCurveDrawable(drawType, config);
    }

    @Override
    protected <H extends HWAbsBaseDrawable> H initCubeHWDrawable(DrawType drawType, HWDrawableConfig config) {
        return (H) new HWCubeDrawable(drawType, config);
    }

    @Override
    protected <H extends HWAbsBaseDrawable> H initCylinderHWDrawable(DrawType drawType, HWDrawableConfig config) {
        return (H) new HWCylinderDrawable(drawType, config);
    }

    @Override
    protected <H extends HWAbsBaseDrawable> H initConeHWDrawable(DrawType drawType, HWDrawableConfig config) {
        return (H) new HWConeDrawable(drawType, config);
    }
}
