/*
 * Groups small Android helpers for the handwriting tool view: reading color and dimension
 * resources, converting dp to pixels and measuring the full display size. Every helper is static,
 * so the lazily created instance from getInstance carries no state.
 */
package com.xh.handwritingtool.uils;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

/**
 * 说明 : handtoolView类用到的工具类
 */
public class HandToolUtils {

    private static HandToolUtils instance;
    private HandToolUtils() {}

    public static HandToolUtils getInstance() {
        if (instance == null) {
            instance = new HandToolUtils();
        }
        return instance;
    }

    /**
     * 获得颜色
     *
     * @param context
     * @param colorRes 资源文件
     * @return 解析好的color
     */
    public static int getColor(Context context, int colorRes) {
        // Resolves through the context's Resources; an unknown id throws
        // Resources.NotFoundException.
        return context.getResources().getColor(colorRes);
    }


    /**
     * 获得尺寸资源的像素值
     *
     * @param context 上下文对象
     * @param id      资源id
     */
    public static int getDimension(Context context, int id) {
        // Converts the dimension to pixels and rounds it to an integer.
        return context.getResources().getDimensionPixelSize(id);
    }


    /**
     * dp转化px
     *
     * @param context
     * @param dpValue
     * @return
     */
    public static int dp2px(Context context, float dpValue) {
        // applyDimension multiplies dpValue by the display density and the cast truncates, e.g.
        // 10dp at density 2.75 gives 27.5 and returns 27.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }

    /**
     * 获取真实的屏幕高度(包含运营商区域的高度||底部虚拟键盘的高度)
     */
    public static int getRealHeight(Context context) {
        Display defaultDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        // From API 17 getRealMetrics reports the whole display including system decoration areas;
        // older versions fall back to getMetrics, which can report a smaller area.
        if (Build.VERSION.SDK_INT >= 17) {
            defaultDisplay.getRealMetrics(metrics);
        } else {
            defaultDisplay.getMetrics(metrics);
        }
        return metrics.heightPixels;

    }

    /**
     * 获取真实的屏幕宽度(包含运营商区域的高度||底部虚拟键盘的高度)
     */
    public static int getRealWidth(Context context) {
        Display defaultDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        // Same version split as getRealHeight; only the width field is read.
        if (Build.VERSION.SDK_INT >= 17) {
            defaultDisplay.getRealMetrics(metrics);
        } else {
            defaultDisplay.getMetrics(metrics);
        }
        return metrics.widthPixels;

    }
}
