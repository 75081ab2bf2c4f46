/*
 * A FrameLayout that holds one IPagerNavigator and forwards page scroll, selection and
 * scroll-state events to it; these calls do nothing while none is set.
 */
package com.xh.lib.camera.navigator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.matrix.trace.core.AppMethodBeat;

/**
 * 指示器容器，承载一个 IPagerNavigator 并转发翻页事件
 */
public class MagicIndicator extends FrameLayout {
    private IPagerNavigator mNavigator;

    public MagicIndicator(Context context) {
        super(context);
    }

    public MagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        AppMethodBeat.i(10534);
        if (mNavigator != null) {
            mNavigator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
        AppMethodBeat.o(10534);
    }

    public void onPageSelected(int position) {
        AppMethodBeat.i(10536);
        if (mNavigator != null) {
            mNavigator.onPageSelected(position);
        }
        AppMethodBeat.o(10536);
    }

    public void onPageScrollStateChanged(int state) {
        AppMethodBeat.i(10538);
        if (mNavigator != null) {
            mNavigator.onPageScrollStateChanged(state);
        }
        AppMethodBeat.o(10538);
    }

    public IPagerNavigator getNavigator() {
        return mNavigator;
    }

    /**
     * Detaches the old navigator and clears all child views. If the new navigator is a View, it is
     * added full size and told it is attached.
     */
    public void setNavigator(IPagerNavigator navigator) {
        AppMethodBeat.i(10539);
        // The same instance returns early, so it is not detached and added again.
        if (mNavigator == navigator) {
            AppMethodBeat.o(10539);
            return;
        }
        if (mNavigator != null) {
            mNavigator.onDetachFromMagicIndicator();
        }
        mNavigator = navigator;
        // Runs even when the new navigator is null or not a View, which leaves the container
        // empty.
        removeAllViews();
        if (mNavigator instanceof View) {
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView((View) mNavigator, lp);
            // Called only after addView. A navigator that is not a View still receives forwarded
            // events but gets no attach call.
            mNavigator.onAttachToMagicIndicator();
        }
        AppMethodBeat.o(10539);
    }
}
