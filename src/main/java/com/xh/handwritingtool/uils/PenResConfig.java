package com.xh.handwritingtool.uils;

import com.pelnotor.xh_handwriting.DrawType;
import com.xh.handtoolview.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Pen resources of the handwriting tool bar
 * <p>The color arrays share one order: index 6 is orange, 7 white, 8 red and 9 the student red,
 * which the tool bar switches on and off by index; index 3 (blue) is the fallback color. The head
 * bottom array holds one entry per color and pen draw type, color-major.
 */
public final class PenResConfig {

    private PenResConfig() {
    }

    /** Pen colour resources */
    private static final int[] PEN_COLOR_RES_ID_ARRAY = {
            R.color.color_black,
            R.color.color_1749b3,
            R.color.color_00733b,
            R.color.color_006fff,
            R.color.color_60ba46,
            R.color.color_8c1ef7,
            R.color.color_FA9D00,
            R.color.color_FFFFFF,
            R.color.color_ED2424,
            R.color.color_FF9797
    };

    /** Colour pictures of the colour list, one per colour resource */
    private static final int[] PEN_COLOR_DRAWABLE_RES_ID_ARRAY = {
            R.drawable.hand_writing_tool_pen_color_black,
            R.drawable.hand_writing_tool_pen_color_deep_blue,
            R.drawable.hand_writing_tool_pen_color_deep_green,
            R.drawable.hand_writing_tool_pen_color_blue,
            R.drawable.hand_writing_tool_pen_color_green,
            R.drawable.hand_writing_tool_pen_color_purple,
            R.drawable.hand_writing_tool_pen_color_orange,
            R.drawable.hand_writing_tool_pen_color_white,
            R.drawable.hand_writing_tool_pen_color_red,
            R.drawable.hand_writing_tool_pen_color_student_red
    };

    /** Pen line types */
    public static final List<DrawType> penDrawTypeList = new ArrayList<>(Arrays.asList(
            DrawType.CURVE, DrawType.LINE, DrawType.DASH, DrawType.DASHLINE));

    /** Icon of each line type, in the order of penDrawTypeList */
    private static final int[] PEN_DRAW_TYPE_DRAWABLE_ARRAY = {
            R.drawable.hand_writing_tool_pen_line_shuxie,
            R.drawable.hand_writing_tool_pen_line_zhixian,
            R.drawable.hand_writing_tool_pen_line_xuxian,
            R.drawable.hand_writing_tool_pen_line_xuzhixian
    };

    /** Graph types, in the order of the graph popup's icons */
    public static final List<DrawType> graphDrawTypeList = new ArrayList<>(Arrays.asList(
            DrawType.ARROW, DrawType.NUMBER_AXIS, DrawType.COORDINATE, DrawType.TRIANGLE, DrawType.TRAPEZIUM,
            DrawType.RECTANGLE, DrawType.CIRCLE, DrawType.CIRCLE_INCLUSIVE_CENTER, DrawType.OVAL, DrawType.ARC2));

    /** Graph button icon once a graph is chosen, in the order of graphDrawTypeList */
    private static final int[] HEAD_GRAPH_DRAWABLE_ARRAY = {
            R.drawable.hand_writing_tool_tuxing_jiantou,
            R.drawable.hand_writing_tool_tuxing_shuzhou,
            R.drawable.hand_writing_tool_tuxing_zuobiaozhou,
            R.drawable.hand_writing_tool_tuxing_sanjiaoxing,
            R.drawable.hand_writing_tool_tuxing_tixing,
            R.drawable.hand_writing_tool_tuxing_juxing,
            R.drawable.hand_writing_tool_tuxing_yuan,
            R.drawable.hand_writing_tool_tuxing_yuanxingdaiyuanxin,
            R.drawable.hand_writing_tool_tuxing_tuoyuan,
            R.drawable.hand_writing_tool_tuxing_yuanhu
    };

    /** Pen widths in pixels */
    public static final float[] penSizeArray = {1.5f, 2.5f, 4f, 6f};

    public static int[] getPenColorResIdArray() {
        return PEN_COLOR_RES_ID_ARRAY.clone();
    }

    public static int[] getPenColorDrawableResIdArray() {
        return PEN_COLOR_DRAWABLE_RES_ID_ARRAY.clone();
    }

    /**
     * The pen button's upper part shows the color.
     */
    public static int[] getHeadTopPenDrawableResIdArray() {
        return PEN_COLOR_DRAWABLE_RES_ID_ARRAY.clone();
    }

    /**
     * The pen button's lower part shows the draw type; entry i * types + j is color i, type j.
     */
    public static int[] getHeadBottomPenDrawableResIdArray() {
        int types = PEN_DRAW_TYPE_DRAWABLE_ARRAY.length;
        int[] array = new int[PEN_COLOR_RES_ID_ARRAY.length * types];
        for (int i = 0; i < PEN_COLOR_RES_ID_ARRAY.length; i++) {
            System.arraycopy(PEN_DRAW_TYPE_DRAWABLE_ARRAY, 0, array, i * types, types);
        }
        return array;
    }

    public static int[] getHeadGraphDrawableArray() {
        return HEAD_GRAPH_DRAWABLE_ARRAY.clone();
    }

    public static List<DrawType> getPenDrawTypeList() {
        return new ArrayList<>(penDrawTypeList);
    }

    public static List<DrawType> getGraphDrawTypeList() {
        return new ArrayList<>(graphDrawTypeList);
    }

    public static float[] getPenSizeArray() {
        return penSizeArray.clone();
    }
}
