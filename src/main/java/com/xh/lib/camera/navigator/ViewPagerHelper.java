/*
 * Connects a ViewPager to a MagicIndicator by relaying each page event to it unchanged.
 */
package com.xh.lib.camera.navigator;

import androidx.viewpager.widget.ViewPager;

/**
 * Forwards a ViewPager's page events to a MagicIndicator
 */
public class ViewPagerHelper {

    private ViewPagerHelper() {
    }

    public static void bind(final MagicIndicator magicIndicator, ViewPager viewPager) {
        // A null argument makes the call do nothing.
        if (magicIndicator == null || viewPager == null) return;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                magicIndicator.onPageScrollStateChanged(state);
            }
        });
        // The listener only hears later changes, so the current page is pushed once now to set the
        // starting selection.
        magicIndicator.onPageSelected(viewPager.getCurrentItem());
    }
}
