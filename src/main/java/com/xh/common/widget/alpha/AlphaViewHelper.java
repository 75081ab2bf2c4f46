/*
 * Maps a view's state to its alpha, with disabled taking priority over pressed.
 */
package com.xh.common.widget.alpha;

import android.view.View;

/**
 * The alpha values of the alpha views.
 */
final class AlphaViewHelper {

    static final float PRESSED_ALPHA = 0.6f;
    static final float DISABLED_ALPHA = 0.4f;

    private AlphaViewHelper() {
    }

    static void apply(View view) {
        if (!view.isEnabled()) {
            view.setAlpha(DISABLED_ALPHA);
        } else {
            // An enabled view that is not pressed is fully opaque.
            view.setAlpha(view.isPressed() ? PRESSED_ALPHA : 1f);
        }
    }
}
