/*
 * Caches drawables per type like its parent, but CURVE is created as HWCurveDrawableOptV1. DASH is
 * delegated upward and still becomes the base HWCurveDrawable.
 */
package com.pelnotor.xh_handwriting.core.factory;

import com.pelnotor.xh_handwriting.DrawType;
import com.pelnotor.xh_handwriting.core.drawable.HWAbsBaseDrawable;
import com.pelnotor.xh_handwriting.core.drawable.HWCurveDrawableOptV1;
import com.pelnotor.xh_handwriting.core.drawable.HWDrawableConfig;

public class HWDrawableOptCurveV1Factory extends HWDrawableSingletonFactory {

    @Override
    protected <H extends HWAbsBaseDrawable> H initCurveHWDrawable(DrawType drawType, HWDrawableConfig config) {
        if (drawType == DrawType.DASH) return super.initCurveHWDrawable(drawType, config);
        return (H) new HWCurveDrawableOptV1(drawType, config);
    }
}
