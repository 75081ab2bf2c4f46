/*
 * Reads and writes stroke strings. parse turns a string into an HWInfo whose sizes and paths stay
 * in the stored unit, and callers convert them to local pixels through HWStrokeCallbackInner.
 * encode takes local pixel paths and divides every size by the helper's scale before writing.
 * merge chains parse, restorePathInfo and encode to combine several strings into one. newPathInfo
 * picks the PathInfo subclass from the draw type, and that subclass decides whether the geometry
 * fields (index list, stored range, extra drag points, arc lock) are read and written.
 */
package com.pelnotor.xh_handwriting;

import android.text.TextUtils;

import com.pelnotor.xh_handwriting.inner.ArcPathInfo;
import com.pelnotor.xh_handwriting.inner.GeometryEditPathInfo;
import com.pelnotor.xh_handwriting.inner.PathInfo;
import com.pelnotor.xh_handwriting.inner.PointInfo;
import com.pelnotor.xh_handwriting.utils.HWLogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stroke strings: a JSON object with the writing area, the stroke extent and the paths, all in a
 * density-independent unit unless "unit" says "px". An empty drawing is the empty string, and a
 * string never contains '?', which callers use as a separator.
 */
final class HWStrokesCodec {

    private static final String TAG = "HWStrokesCodec";

    static final String KEY_VERSION = "version";
    static final String KEY_UNIT = "unit";
    static final String KEY_WIDTH = "width";
    static final String KEY_HEIGHT = "height";
    static final String KEY_STROKE_WIDTH = "strokeWidth";
    static final String KEY_STROKE_HEIGHT = "strokeHeight";
    static final String KEY_PATHS = "paths";
    static final String UNIT_DP = "dp";
    static final String UNIT_PX = "px";

    private HWStrokesCodec() {
    }

    /**
     * Null for an empty or unreadable string.
     */
    static HWInfo parse(String strokes) {
        // A null or empty string gives null; text that is only whitespace, or is not an object,
        // gives null at the next check without a log.
        if (TextUtils.isEmpty(strokes)) return null;
        String text = strokes.trim();
        if (!text.startsWith("{")) return null;
        try {
            JSONObject json = new JSONObject(text);
            HWInfo info = new HWInfo();
            // Missing keys take defaults: version 1, unit dp, sizes 0. Only the exact value "px"
            // switches to pixels, so any other unit text is read as dp.
            info.version = (float) json.optDouble(KEY_VERSION, 1.0);
            info.dpUnit = !UNIT_PX.equals(json.optString(KEY_UNIT, UNIT_DP));
            info.hwWidth = (float) json.optDouble(KEY_WIDTH, 0);
            info.hwHeight = (float) json.optDouble(KEY_HEIGHT, 0);
            info.strokeWidth = (float) json.optDouble(KEY_STROKE_WIDTH, 0);
            info.strokeHeight = (float) json.optDouble(KEY_STROKE_HEIGHT, 0);
            JSONArray paths = json.optJSONArray(KEY_PATHS);
            if (paths != null) {
                for (int i = 0; i < paths.length(); i++) {
                    JSONObject item = paths.optJSONObject(i);
                    // Array entries that are not objects are skipped rather than failing the whole
                    // string.
                    if (item == null) continue;
                    PathInfo pathInfo = readPath(item);
                    // readPath returns null for a path without one full point triple; such paths
                    // are dropped.
                    if (pathInfo != null) info.pathInfos.add(pathInfo);
                }
            }
            return info;
        } catch (JSONException e) {
            HWLogUtils.w(TAG, "parse failed: " + e.getMessage());
            return null;
        }
    }

    private static PathInfo readPath(JSONObject item) {
        // A missing type reads as a curve. An unknown code is kept as it is in drawType, while
        // newPathInfo builds a plain PathInfo for it.
        int type = item.optInt("type", DrawType.CURVE.getCode());
        PathInfo pathInfo = newPathInfo(type);
        pathInfo.drawType = type;
        // Defaults: opaque black, the default pen width, no dash.
        pathInfo.color = item.optInt("color", 0xFF000000);
        pathInfo.paintSize = (float) item.optDouble("size", HWGlobalConfig.DEF_PAINT_SIZE);
        pathInfo.strokeType = item.optInt("dash", 0);
        JSONArray points = item.optJSONArray("points");
        JSONArray indexes = item.optJSONArray("index");
        List<PointInfo> list = new ArrayList<>();
        if (points != null) {
            // Points are flat triples of x, y and pressure, and a trailing incomplete triple is
            // ignored; e.g. 8 numbers give two points.
            for (int i = 0; i + 2 < points.length(); i += 3) {
                PointInfo p = new PointInfo((float) points.optDouble(i), (float) points.optDouble(i + 1),
                        (float) points.optDouble(i + 2));
                // The index array holds one entry per triple, so triple i/3 takes entry i/3;
                // missing entries read as 0.
                if (indexes != null) p.index = indexes.optInt(i / 3, 0);
                list.add(p);
            }
        }
        if (list.isEmpty()) return null;
        pathInfo.pointsList = list;
        // updateRange gives the fallback range. A stored range replaces it when "l" is present;
        // only "l" is tested, so t, r and b each fall back to the computed value.
        pathInfo.updateRange();
        if (item.has("l")) {
            pathInfo.left = (float) item.optDouble("l", pathInfo.left);
            pathInfo.top = (float) item.optDouble("t", pathInfo.top);
            pathInfo.right = (float) item.optDouble("r", pathInfo.right);
            pathInfo.bottom = (float) item.optDouble("b", pathInfo.bottom);
        }
        if (pathInfo instanceof GeometryEditPathInfo) {
            GeometryEditPathInfo info = (GeometryEditPathInfo) pathInfo;
            JSONArray extra = item.optJSONArray("extra");
            if (extra != null) {
                List<PointInfo> extraList = new ArrayList<>();
                // Extra drag points are triples of x, y and index with no pressure, hence the
                // two-argument constructor.
                for (int i = 0; i + 2 < extra.length(); i += 3) {
                    PointInfo p = new PointInfo((float) extra.optDouble(i), (float) extra.optDouble(i + 1));
                    p.index = extra.optInt(i + 2, 0);
                    extraList.add(p);
                }
                info.extraDragPoints = extraList;
            }
            // The temporary edit range starts equal to the stored range.
            info.setTempRange(info.left, info.top, info.right, info.bottom);
            // Only arc paths carry the locked flag, and it defaults to unlocked.
            if (info instanceof ArcPathInfo) {
                ((ArcPathInfo) info).isArcLocked = item.optBoolean("locked", false);
            }
        }
        return pathInfo;
    }

    /**
     * ARC is tested first because it is also a geometry type but needs its own subclass; every
     * other geometry type shares GeometryEditPathInfo.
     */
    static PathInfo newPathInfo(int drawType) {
        if (DrawType.isDefDrawType(drawType, DrawType.ARC)) return new ArcPathInfo();
        if (DrawType.isGeometryType(drawType)) return new GeometryEditPathInfo();
        return new PathInfo();
    }

    /**
     * Writes local paths with the helper's unit. Returns "" when there is no path.
     */
    static String encode(float version, HWUnitHelper helper, boolean dpUnit, float localWidth,
                         float localHeight, List<PathInfo> localPaths) {
        // Null or empty input gives "", the empty drawing.
        if (localPaths == null || localPaths.isEmpty()) return "";
        try {
            JSONObject json = new JSONObject();
            // The version is rounded to one decimal like every size.
            json.put(KEY_VERSION, round(version));
            json.put(KEY_UNIT, dpUnit ? UNIT_DP : UNIT_PX);
            float strokeWidth = 0, strokeHeight = 0;
            JSONArray paths = new JSONArray();
            for (PathInfo pathInfo : localPaths) {
                // Null paths and paths without points are skipped, both in the output and in the
                // stroke extent.
                if (pathInfo == null || pathInfo.pointsList == null || pathInfo.pointsList.isEmpty()) continue;
                paths.put(writePath(pathInfo, helper));
                // The extent is the furthest right and bottom edge plus half the pen width, in
                // local pixels; e.g. right 100 with width 4 gives 102.
                strokeWidth = Math.max(strokeWidth, pathInfo.right + pathInfo.paintSize / 2);
                strokeHeight = Math.max(strokeHeight, pathInfo.bottom + pathInfo.paintSize / 2);
            }
            // If every path was skipped the result is still "", never an object with an empty path
            // list.
            if (paths.length() == 0) return "";
            // Area and extent are written in the stored unit: with scale 2 a 720-pixel-wide view
            // is stored as 360.
            json.put(KEY_WIDTH, round(helper.toHWFloat(localWidth)));
            json.put(KEY_HEIGHT, round(helper.toHWFloat(localHeight)));
            json.put(KEY_STROKE_WIDTH, round(helper.toHWFloat(strokeWidth)));
            json.put(KEY_STROKE_HEIGHT, round(helper.toHWFloat(strokeHeight)));
            json.put(KEY_PATHS, paths);
            return json.toString();
        } catch (JSONException e) {
            // Any JSON failure yields the empty drawing.
            HWLogUtils.e(TAG, "encode failed: " + e.getMessage());
            return "";
        }
    }

    private static JSONObject writePath(PathInfo pathInfo, HWUnitHelper helper) throws JSONException {
        JSONObject item = new JSONObject();
        // The raw code is written, so an unknown type read by parse survives a round trip.
        item.put("type", pathInfo.drawType);
        item.put("color", pathInfo.color);
        item.put("size", round(helper.toHWFloat(pathInfo.paintSize)));
        // Dash is written only when non-zero, matching parse's default of 0.
        if (pathInfo.strokeType != 0) item.put("dash", pathInfo.strokeType);
        boolean geometry = pathInfo instanceof GeometryEditPathInfo;
        JSONArray points = new JSONArray();
        // Only geometry paths store per-point indexes.
        JSONArray indexes = geometry ? new JSONArray() : null;
        for (PointInfo p : pathInfo.pointsList) {
            points.put(round(helper.toHWFloat(p.x)));
            points.put(round(helper.toHWFloat(p.y)));
            // Pressure is not a size, so it is not converted; it is rounded to two decimals, e.g.
            // 0.456 to 0.46.
            points.put(Math.round(p.pressure * 100d) / 100d);
            if (indexes != null) indexes.put(p.index);
        }
        item.put("points", points);
        if (geometry) {
            GeometryEditPathInfo info = (GeometryEditPathInfo) pathInfo;
            item.put("index", indexes);
            // Geometry paths store their range so parse can use it instead of computing one from
            // the points.
            item.put("l", round(helper.toHWFloat(info.left)));
            item.put("t", round(helper.toHWFloat(info.top)));
            item.put("r", round(helper.toHWFloat(info.right)));
            item.put("b", round(helper.toHWFloat(info.bottom)));
            if (info.extraDragPoints != null && !info.extraDragPoints.isEmpty()) {
                JSONArray extra = new JSONArray();
                for (PointInfo p : info.extraDragPoints) {
                    extra.put(round(helper.toHWFloat(p.x)));
                    extra.put(round(helper.toHWFloat(p.y)));
                    extra.put(p.index);
                }
                item.put("extra", extra);
            }
            // The locked flag is written only when true, matching parse's default.
            if (info instanceof ArcPathInfo && ((ArcPathInfo) info).isArcLocked) {
                item.put("locked", true);
            }
        }
        return item;
    }

    /**
     * Joins several strings into one; sizes take the largest value and paths keep their order.
     * Strings in pixels are converted to the density-independent unit first.
     */
    static String merge(String[] strokesArray) {
        // A null array gives the empty drawing.
        if (strokesArray == null) return "";
        List<PathInfo> paths = new ArrayList<>();
        // Version starts at 1, so the result is never below 1; width and height take the largest
        // area seen.
        float width = 0, height = 0, version = 1f;
        // The output is always in the density-independent unit for this screen's density.
        HWUnitHelper dpHelper = new HWUnitHelper(HWGlobalConfig.getDensity());
        for (String strokes : strokesArray) {
            HWInfo info = parse(strokes);
            if (info == null) continue;
            // Everything is brought to local pixels, then written once in the common unit.
            HWUnitHelper helper = new HWUnitHelper(info.getUnitScale());
            // A non-append callback serves only as a converter; prepare gives it the string's own
            // unit scale.
            HWStrokeCallbackInner converter = new HWStrokeCallbackInner(false);
            converter.prepare(helper, 0, 0);
            for (PathInfo pathInfo : info.pathInfos) {
                // Extra scale 1 keeps the paths at their natural size.
                paths.add(converter.restorePathInfo(pathInfo, 1f));
            }
            // Areas are compared in local pixels, so dp and px strings are measured in one unit.
            width = Math.max(width, helper.toLocalFloat(info.hwWidth));
            height = Math.max(height, helper.toLocalFloat(info.hwHeight));
            version = Math.max(version, info.version);
        }
        // If no string parsed or none had a usable path, encode returns "".
        return encode(version, dpHelper, true, width, height, paths);
    }

    /**
     * One decimal is enough for pixel positions and keeps the strings short.
     */
    static double round(float value) {
        // NaN and infinities are written as 0, since org.json rejects them as numbers.
        if (Float.isNaN(value) || Float.isInfinite(value)) return 0;
        // One decimal, halves rounded up: 12.34 becomes 12.3 and 12.36 becomes 12.4.
        return Math.round(value * 10d) / 10d;
    }
}
