/*
 * Turns a DrawType into a drawable by sending it to one of the protected construction hooks, so
 * subclasses supply the concrete classes while the grouping of types stays in one switch.
 * initHWDrawable is the public entry point. It passes drawType and config unchanged to one hook.
 * Several hooks serve two types, such as CURVE and DASH or LINE and DASHLINE, and receive drawType
 * so they can tell them apart. Any type not named in the switch goes to initDefaultHWDrawable.
 */
package com.pelnotor.xh_handwriting.core.factory;

import com.pelnotor.xh_handwriting.DrawType;
import com.pelnotor.xh_handwriting.core.drawable.HWAbsBaseDrawable;
import com.pelnotor.xh_handwriting.core.drawable.HWDrawableConfig;

public abstract class AbsHWDrawableFactory {

    /**
     * H is inferred from the caller's assignment target, so the hook's result is handed back as
     * whatever type the caller expects. A mismatch shows up as a ClassCastException at the call
     * site, not here. Subclasses may override this method to wrap the dispatch, as the caching
     * factory in this package does.
     */
    public <H extends HWAbsBaseDrawable> H initHWDrawable(DrawType drawType, HWDrawableConfig config) {
        // Switching on a null drawType throws NullPointerException before any hook runs.
        switch (drawType) {
            case CURVE:
            case DASH:
                return initCurveHWDrawable(drawType, config);
            case LINE:
            case DASHLINE:
                return initLineHWDrawable(drawType, config);
            case ARROW:
                return initArrowHWDrawable(drawType, config);
            case TRIANGLE:
            case TRAPEZIUM:
                return initTriangleOrTrapeziumHWDrawable(drawType, config);
            case RECTANGLE:
                return initRectangleHWDrawable(drawType, config);
            case OVAL:
            case CIRCLE:
                return initOvalHWDrawable(drawType, config);
            case CIRCLE_INCLUSIVE_CENTER:
                return initCircleInclusiveCenterHWDrawable(drawType, config);
            case COORDINATE:
                return initCoordinateHWDrawable(drawType, config);
            case NUMBER_AXIS:
                return initNumberAxisHWDrawable(drawType, config);
            case ARC:
            case ARC2:
                return initArcHWDrawable(drawType, config);
            case PARALLELOGRAM:
                return initParallelogramHWDrawable(drawType, config);
            case RHOMBUS:
                return initRhombusHWDrawable(drawType, config);
            case CUBE:
                return  initCubeHWDrawable(drawType, config);
            case CYLINDER:
                return initCylinderHWDrawable(drawType, config);
            case CONE:
                return initConeHWDrawable(drawType, config);
            // Every DrawType constant without a case above reaches this hook, so a shape type with
            // no dedicated case still gets a drawable.
            default:
                return initDefaultHWDrawable(drawType, config);
        }
    }

    protected abstract <H extends HWAbsBaseDrawable> H initCurveHWDrawable(DrawType drawType, HWDrawableConfig config);

    protected abstract <H extends HWAbsBaseDrawable> H initLineHWDrawable(DrawType drawType, HWDrawableConfig config);

    protected abstract <H extends HWAbsBaseDrawable> H initArrowHWDrawable(DrawType drawType, HWDrawableConfig config);

    /**
     * Receives both TRIANGLE and TRAPEZIUM, with drawType passed through as the argument that
     * tells the two apart.
     */
    protected abstract <H extends HWAbsBaseDrawable> H initTriangleOrTrapeziumHWDrawable(DrawType drawType, HWDrawableConfig config);

    protected abstract <H extends HWAbsBaseDrawable> H initRectangleHWDrawable(DrawType drawType, HWDrawableConfig config);

    protected abstract <H extends HWAbsBaseDrawable> H initParallelogramHWDrawable(DrawType drawType, HWDrawableConfig config);

    protected abstract <H extends HWAbsBaseDrawable> H initRhombusHWDrawable(DrawType drawType, HWDrawableConfig config);

    protected abstract <H extends HWAbsBaseDrawable> H initOvalHWDrawable(DrawType drawType, HWDrawableConfig config);

    protected abstract <H extends HWAbsBaseDrawable> H initCircleInclusiveCenterHWDrawable(DrawType drawType, HWDrawableConfig config);

    protected abstract <H extends HWAbsBaseDrawable> H initCoordinateHWDrawable(DrawType drawType, HWDrawableConfig config);

    protected abstract <H extends HWAbsBaseDrawable> H initNumberAxisHWDrawable(DrawType drawType, HWDrawableConfig config);

    protected abstract <H extends HWAbsBaseDrawable> H initArcHWDrawable(DrawType drawType, HWDrawableConfig config);

    protected abstract <H extends HWAbsBaseDrawable> H initDefaultHWDrawable(DrawType drawType, HWDrawableConfig config);

    protected abstract <H extends HWAbsBaseDrawable> H initCubeHWDrawable(DrawType drawType, HWDrawableConfig config);

    protected abstract <H extends HWAbsBaseDrawable> H initCylinderHWDrawable(DrawType drawType, HWDrawableConfig config);

    protected abstract <H extends HWAbsBaseDrawable> H initConeHWDrawable(DrawType drawType, HWDrawableConfig config);
}
