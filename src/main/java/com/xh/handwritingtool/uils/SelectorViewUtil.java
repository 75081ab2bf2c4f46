/*
 * Builds a StateListDrawable from one drawable resource that is darkened when pressed, half
 * transparent when disabled and unchanged otherwise.
 */
package com.xh.handwritingtool.uils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * 生成按钮状态选择器Drawable的工具类
 */
public class SelectorViewUtil {
    private static SelectorViewUtil instance;

    private SelectorViewUtil() {
    }

    public static SelectorViewUtil getInstance() {
        if (instance == null) {
            instance = new SelectorViewUtil();
        }
        return instance;
    }

    /**
     * 给定一个resourceID定义的图片（或者xml return，该方法根据给定的值来生成
     * 一个StateListDrawable，该Drawable可以对图片进行状态铺满（变色处理）
     *
     * @param context    上下文
     * @param idReturn   图片或者xml return文件资源id
     * @param alphaState 当view为pressed状态时候的透明度，取值范围为[0...1]
     * @return 包含各状态图片的StateListDrawable
     */
    public StateListDrawable createDrawable(Context context, int idReturn, float alphaState) {

        // alphaState is clamped to [0, 1] before being scaled to 0..255.
        if (alphaState < 0) {
            alphaState = 0;
        }
        if (alphaState > 1) {
            alphaState = 1;
        }

        Drawable normal = context.getResources().getDrawable(idReturn);
        Drawable pressed = context.getResources().getDrawable(idReturn);
        Drawable disabled = context.getResources().getDrawable(idReturn);
        // mutate gives pressed and disabled their own state, so the color filter and alpha set
        // below do not leak into normal or into other drawables loaded from the same resource.
        pressed.mutate();
        disabled.mutate();
        //混合颜色，第三个参数为混合模式
        pressed.setColorFilter(alphaColor(Color.BLACK, convertAlphaToInt(alphaState)),
                PorterDuff.Mode.SRC_ATOP);
        // 255 * 0.5 = 127.5, which truncates to an alpha of 127.
        disabled
                .setAlpha(convertAlphaToInt(0.5F));

        StateListDrawable sd = new StateListDrawable();
        // StateListDrawable uses the first matching entry, so the disabled state comes first and
        // wins even while pressed, and the empty state set goes last as the fallback.
        sd.addState(new int[]{-android.R.attr.state_enabled}, disabled);
        sd.addState(new int[]{android.R.attr.state_pressed}, pressed);
        sd.addState(new int[]{}, normal);

        return sd;
    }

    /**
     * alpha变量：[0 ... 1] ==> [0 ... 255]
     *
     * @param alpha float alpha
     * @return int color
     */
    @SuppressWarnings("SameParameterValue")
    private static int convertAlphaToInt(float alpha) {
        // The cast truncates, e.g. 0.2 gives 51.
        return (int) (255 * alpha);
    }

    /**
     * 解析色值，将alpha值应用于色值中
     *
     * @param color 传递进来的色值
     * @param alpha alpha值，[0...255]
     * @return alpha color
     */
    private static int alphaColor(int color, int alpha) {
        // Keeps the RGB of color and replaces its alpha; with black and 51 the pressed filter
        // becomes a 20% black overlay that SRC_ATOP paints only where the drawable has pixels.
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

}
