package com.pelnotor.xh_handwriting;

/**
 * Draw types
 * <p>The code is what a stroke string stores, so existing codes must never change.
 */
public enum DrawType {
    /** Freehand curve */
    CURVE(0),
    /** Freehand dashed line */
    DASH(1),
    /** Straight line */
    LINE(2),
    /** Dashed straight line */
    DASHLINE(3),
    /** Arrow */
    ARROW(4),
    /** Triangle */
    TRIANGLE(5),
    /** Rectangle */
    RECTANGLE(6),
    /** Trapezium */
    TRAPEZIUM(7),
    /** Ellipse */
    OVAL(8),
    /** Circle */
    CIRCLE(9),
    /** Circle with its centre marked */
    CIRCLE_INCLUSIVE_CENTER(10),
    /** Coordinate axes */
    COORDINATE(11),
    /** Number axis */
    NUMBER_AXIS(12),
    /** Compass arc (centre, start, end) */
    ARC(13),
    /** Arc through three points */
    ARC2(14),
    /** Parallelogram */
    PARALLELOGRAM(15),
    /** Rhombus */
    RHOMBUS(16),
    /** Cube */
    CUBE(17),
    /** Cylinder */
    CYLINDER(18),
    /** Cone */
    CONE(19);

    private final int code;

    DrawType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Unknown codes give CURVE, so a stroke of a newer version still draws as a freehand line.
     */
    public static DrawType toDrawType(int code) {
        DrawType type = toDrawTypeOrNull(code);
        return type == null ? CURVE : type;
    }

    public static boolean isDefDrawType(int code, DrawType drawType) {
        return drawType != null && drawType.code == code;
    }

    /**
     * Geometry types are drawn with a drag, then kept in an edit state with drag points until they
     * are saved or cancelled.
     */
    public static boolean isGeometryType(int code) {
        return isGeometryType(toDrawTypeOrNull(code));
    }

    public static boolean isGeometryType(DrawType drawType) {
        if (drawType == null) return false;
        switch (drawType) {
            case TRIANGLE:
            case RECTANGLE:
            case TRAPEZIUM:
            case OVAL:
            case CIRCLE:
            case CIRCLE_INCLUSIVE_CENTER:
            case COORDINATE:
            case NUMBER_AXIS:
            case ARC:
            case ARC2:
            case PARALLELOGRAM:
            case RHOMBUS:
            case CUBE:
            case CYLINDER:
            case CONE:
                return true;
            default:
                return false;
        }
    }

    /**
     * Straight types are drawn from the down point to the up point and are not edited afterwards.
     */
    public static boolean isStraightType(DrawType drawType) {
        return drawType == LINE || drawType == DASHLINE || drawType == ARROW;
    }

    private static DrawType toDrawTypeOrNull(int code) {
        for (DrawType type : values()) {
            if (type.code == code) return type;
        }
        return null;
    }
}
