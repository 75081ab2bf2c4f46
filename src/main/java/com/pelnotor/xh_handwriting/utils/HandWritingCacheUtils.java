package com.pelnotor.xh_handwriting.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;

/**
 * Stroke cache: writes a stroke string to the file the caller names and reads it back
 */
public class HandWritingCacheUtils {

    private static final String TAG = "HandWritingCacheUtils";

    /**
     * Rounds half up, e.g. keepDecimalPoint(12.345f, 1) gives 12.3 and 0.15f gives 0.2.
     */
    public static float keepDecimalPoint(float value, int scale) {
        if (Float.isNaN(value) || Float.isInfinite(value)) return value;
        return new BigDecimal(Float.toString(value)).setScale(scale, RoundingMode.HALF_UP).floatValue();
    }

    /**
     * Writes the strokes to the file, creating missing parent folders. A null string is written as
     * an empty file. Returns false when the file cannot be written.
     */
    public static boolean saveStrokes(String filePath, String strokes) {
        if (filePath == null || filePath.isEmpty()) return false;
        File file = new File(filePath);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            HWLogUtils.w(TAG, "mkdirs failed: " + parent);
            return false;
        }
        // Written to a temporary file first, so a failed write keeps the previous cache.
        File temp = new File(filePath + ".tmp");
        OutputStream os = null;
        try {
            os = new FileOutputStream(temp);
            os.write((strokes == null ? "" : strokes).getBytes(StandardCharsets.UTF_8));
            os.flush();
            os.close();
            os = null;
            if (file.exists() && !file.delete()) return false;
            return temp.renameTo(file);
        } catch (IOException e) {
            HWLogUtils.e(TAG, "saveStrokes: " + e);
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
     * Reads the whole file as UTF-8; a missing or unreadable file gives null.
     */
    public static String readStrokes(String filePath) {
        if (filePath == null || filePath.isEmpty()) return null;
        File file = new File(filePath);
        if (!file.isFile()) return null;
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            return new String(bos.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            HWLogUtils.e(TAG, "readStrokes: " + e);
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static boolean deleteStrokes(String filePath) {
        if (filePath == null || filePath.isEmpty()) return false;
        File file = new File(filePath);
        return !file.exists() || file.delete();
    }
}
