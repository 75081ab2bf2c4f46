/*
 * Lists every item the tool-bar popup can show, each with a Chinese label used as text or content
 * description. The static arrays at the end group the constants into the popup's sections, and
 * their order is the order shown, row by row. The popup's logic also relies on them: it tells
 * colors apart by membership in COLOR_TYPES and finds the selected size by searching SIZE_TYPES
 * for a matching resource.
 */
package com.xh.handwritetoolview.paints;

import com.xh.handwritetoolview.R;

/**
 * Items of the paint tool bar
 * <p>For colors getObj() is a color resource, for pen sizes a dimension resource, otherwise 0.
 */
public enum ToolsType {
    /* 线型 */
    CURVE("曲线"),
    LINE("直线"),
    DASH("虚线"),
    DASH_LINE("虚直线"),
    ARROW("箭头"),

    /* 几何图形 */
    TRIANGLE("三角形"),
    RECTANGLE("矩形"),
    DIAMOND("菱形"),
    TRAPEZIUM("梯形"),
    PARALLELOGRAM("平行四边形"),
    OVAL("椭圆"),
    RIGHT_CIRCLE("圆"),
    DOT_CIRCLE("带圆心的圆"),
    ARC2("弧线"),
    COORDINATE("坐标系"),
    NUMBER_AXIS("数轴"),
    CUBE("立方体"),
    CYLINDER("圆柱"),
    CONE("圆锥"),

    /* 字体大小 */
    BIG("大"),
    GREAT("较大"),
    SUPER_BIG("超大"),

    /* 颜色 */
    DEEP_BLUE("深蓝", R.color.color_1749b3),
    BLUE("蓝", R.color.color_006fff),
    DEEP_GREEN("深绿", R.color.color_00733b),
    GREEN("绿", R.color.color_60ba46),
    PURPLE("紫", R.color.color_8c1ef7),
    RED("红", R.color.color_ed2424),
    YELLOW("黄", R.color.color_fa9d00),
    GRAY("灰", R.color.color_999999),
    BLACK("黑", R.color.color_black),
    WHITE("白", R.color.white),

    /* 粗细 */
    THIN("细", R.dimen.dp_1),
    NORMAL("标准", R.dimen.dp2_5),
    THICK("粗", R.dimen.dp_5),
    STRONG_THICK("特粗", R.dimen.dp_9),

    /* 橡皮擦 */
    CLEAR_STROKES("清空笔迹");

    private final String label;
    private final int obj;

    /**
     * Items without a resource get obj 0. Only COLOR_TYPES and SIZE_TYPES are searched by obj, so
     * this 0 is never matched.
     */
    ToolsType(String label) {
        this(label, 0);
    }

    ToolsType(String label, int obj) {
        this.label = label;
        this.obj = obj;
    }

    public int getObj() {
        return obj;
    }

    public String getLabel() {
        return label;
    }

    /**
     * The order here is the order shown in the popup, split into rows of five.
     */
    public static final ToolsType[] LINE_TYPES = {CURVE, LINE, DASH, DASH_LINE, ARROW};

    public static final ToolsType[] GEOMETRY_TYPES = {TRIANGLE, RECTANGLE, DIAMOND, TRAPEZIUM, PARALLELOGRAM,
            OVAL, RIGHT_CIRCLE, DOT_CIRCLE, ARC2, COORDINATE, NUMBER_AXIS, CUBE, CYLINDER, CONE};

    public static final ToolsType[] FONT_TYPES = {BIG, GREAT, SUPER_BIG};

    /**
     * Ten colors make two full rows of five in the paint section.
     */
    public static final ToolsType[] COLOR_TYPES = {DEEP_BLUE, BLUE, DEEP_GREEN, GREEN, PURPLE, RED, YELLOW,
            GRAY, BLACK, WHITE};

    /**
     * findSize walks this array and returns the first dimension resource that matches.
     */
    public static final ToolsType[] SIZE_TYPES = {THIN, NORMAL, THICK, STRONG_THICK};

    public static final ToolsType[] ERASER_TYPES = {CLEAR_STROKES};
}
