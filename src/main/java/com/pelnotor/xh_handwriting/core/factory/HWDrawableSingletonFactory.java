/*
 * Caches one drawable per DrawType code. It builds the drawable through the inherited switch on
 * the first request and returns the stored instance after that, even when a later call passes a
 * different config.
 */
package com.pelnotor.xh_handwriting.core.factory;

import android.util.SparseArray;

import com.pelnotor.xh_handwriting.DrawType;
import com.pelnotor.xh_handwriting.core.drawable.HWAbsBaseDrawable;
import com.pelnotor.xh_handwriting.core.drawable.HWDrawableConfig;

public class HWDrawableSingletonFactory extends HWDrawableFactory {

    private volatile SparseArray<HWAbsBaseDrawable> mSparseArray;

    public HWDrawableSingletonFactory() {
        mSparseArray = new SparseArray<>();
    }

    @Override
    public <H extends HWAbsBaseDrawable> H initHWDrawable(DrawType drawType, HWDrawableConfig config) {
        // The cache is read without the lock, and a hit returns at once.
        HWAbsBaseDrawable drawable = mSparseArray.get(drawType.getCode());
        if (drawable != null) return (H) drawable;
        synchronized (this) {
            drawable = super.initHWDrawable(drawType, config);
            mSparseArray.put(drawType.getCode(), drawable);
            return (H) drawable;
        }
    }

    /**
     * Returns the live cache itself, so changes the caller makes affect later lookups.
     */
    public SparseArray<HWAbsBaseDrawable> getAllHWDrawables() {
        return mSparseArray;
    }
}
