package com.xh.lib.camera.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Rotating, saving, compressing and thumbnailing photos
 */
public class ImageUtils {

    /** Longest side of a compressed photo. */
    private static final int COMPRESS_MAX_SIDE = 2560;
    private static final int COMPRESS_QUALITY = 85;

    private ImageUtils() {
    }

    /**
     * Turns the bitmap by the rotation and mirrors it for the front camera; the source is recycled
     * when asked and a new bitmap was made. Null stays null.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotation, boolean isFrontCamera, boolean recycle) {
        if (bitmap == null) return null;
        if (rotation % 360 == 0 && !isFrontCamera) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        if (isFrontCamera) matrix.postScale(-1, 1);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (recycle && rotated != bitmap) bitmap.recycle();
        return rotated;
    }

    /**
     * Saves the bitmap as JPEG into the folder under a time-based name; returns the file path or
     * null when the bitmap is missing or the file cannot be written.
     */
    public static String saveBitmap(Context context, Bitmap bitmap, String dir) {
        if (bitmap == null || bitmap.isRecycled()) return null;
        File folder = TextUtils.isEmpty(dir) ? context.getCacheDir() : new File(dir);
        if (!folder.exists() && !folder.mkdirs()) return null;
        File file = new File(folder, String.format(Locale.US, "IMG_%d.jpg", System.currentTimeMillis()));
        return writeJpeg(bitmap, file, 100) ? file.getPath() : null;
    }

    private static boolean writeJpeg(Bitmap bitmap, File file, int quality) {
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
            os.flush();
            return ok;
        } catch (IOException e) {
            return false;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Writes a smaller copy (longest side at most 2560 pixels, JPEG quality 85) next to the file;
     * null when the file cannot be read or written.
     */
    public static File compressImage(Context context, String path) {
        Bitmap bitmap = decodeSampled(path, COMPRESS_MAX_SIDE);
        if (bitmap == null) return null;
        float scale = Math.min(1f, (float) COMPRESS_MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        if (scale < 1f) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
            if (scaled != bitmap) bitmap.recycle();
            bitmap = scaled;
        }
        File source = new File(path);
        String name = source.getName();
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        File target = new File(source.getParentFile(), base + "_compress.jpg");
        boolean ok = writeJpeg(bitmap, target, COMPRESS_QUALITY);
        bitmap.recycle();
        return ok ? target : null;
    }

    /**
     * File path of a local path or file:// Uri; other schemes give "".
     */
    public static String getLocalPath(String path) {
        if (TextUtils.isEmpty(path)) return "";
        if (path.startsWith("file://")) {
            String uriPath = Uri.parse(path).getPath();
            return uriPath == null ? "" : uriPath;
        }
        if (path.contains("://")) return "";
        return path;
    }

    /**
     * The image at the path, scaled down to about the screen size; null when it cannot be read.
     */
    public static Bitmap getThumbBitmap(String path) {
        DisplayMetrics metrics = android.content.res.Resources.getSystem().getDisplayMetrics();
        return decodeSampled(path, Math.max(1, Math.max(metrics.widthPixels, metrics.heightPixels)));
    }

    /**
     * The image at the path, decoded at the largest power-of-two reduction whose longest side is
     * still at least maxSide (none for smaller images); null when it cannot be read.
     */
    private static Bitmap decodeSampled(String path, int maxSide) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) return null;
        int side = Math.max(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        while (side / (options.inSampleSize * 2) >= maxSide) options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The bitmap turned clockwise by the degrees; the same bitmap for 0.
     */
    public static Bitmap getThumbBitmap(Bitmap bitmap, int degree) {
        return rotateBitmap(bitmap, degree, false, false);
    }

    /**
     * Saves the bitmap as a new JPEG beside the original file (or in the cache folder) and returns
     * its "path", "width" and "height". Throws when it cannot be written.
     */
    public static Map<String, String> saveBitmapNew(Context context, Bitmap bitmap, String originalPath) throws IOException {
        if (bitmap == null) throw new IOException("no bitmap");
        File folder = null;
        String name = "IMG";
        if (!TextUtils.isEmpty(originalPath)) {
            File original = new File(originalPath);
            folder = original.getParentFile();
            String originalName = original.getName();
            int dot = originalName.lastIndexOf('.');
            name = dot > 0 ? originalName.substring(0, dot) : originalName;
        }
        if (folder == null || !folder.canWrite()) folder = context.getCacheDir();
        if (!folder.exists() && !folder.mkdirs()) throw new IOException("cannot create " + folder);
        File file = new File(folder, name + "_edit_" + System.currentTimeMillis() + ".jpg");
        if (!writeJpeg(bitmap, file, 100)) throw new IOException("cannot write " + file);
        Map<String, String> result = new HashMap<>();
        result.put("path", file.getPath());
        result.put("width", String.valueOf(bitmap.getWidth()));
        result.put("height", String.valueOf(bitmap.getHeight()));
        return result;
    }

    /**
     * Darkness of a colour from 0 (white) to 1 (black), by perceived luminance.
     */
    public static double isDark(int color) {
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return 1 - luminance;
    }
}
