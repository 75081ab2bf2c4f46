package com.xh.common.utils;

import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import com.xh.common.manager.UserManager;
import com.xh.xhcore.common.http.strategy.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Where the app keeps its files on external storage, and small file helpers.
 * Everything lies under <external storage>/examplevendor/<school id>/filebases/com.xh.gqstu:
 * database/ and mmkv/ and glide/ and lecture/ are shared, cache/<user id>/ holds the signed-in
 * student's files (imagestemp/ for photos being taken, images/ for saved pictures, answers/ for
 * downloaded answer files, notes/, handwriting/, camera/).
 */
public class FileUtils {
    private static final String VENDOR_DIR = "examplevendor";
    private static final String APP_DIR = "com.xh.gqstu";
    private static final String NO_ID = "0";

    private FileUtils() {
    }

    private static String getRootPath() {
        String schoolId = UserManager.getInstance().getSchoolId();
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + VENDOR_DIR
                + File.separator + (TextUtils.isEmpty(schoolId) ? NO_ID : schoolId)
                + File.separator + "filebases" + File.separator + APP_DIR;
    }

    private static String dir(String path) {
        File file = new File(path);
        if (!file.exists() && !file.mkdirs()) {
            LogUtils.e("FileUtils", "cannot create " + path);
        }
        return path;
    }

    public static String getBaseDatabasePath() {
        return dir(getRootPath() + File.separator + "database");
    }

    public static String getMMKVPath() {
        return dir(getRootPath() + File.separator + "mmkv");
    }

    public static String getGlideCacheDirPath() {
        return dir(getRootPath() + File.separator + "glide");
    }

    /**
     * The signed-in student's own folder.
     */
    public static String getUserFileCachePath() {
        String userId = UserManager.getInstance().getUserId();
        return dir(getRootPath() + File.separator + "cache" + File.separator + (TextUtils.isEmpty(userId) ? NO_ID : userId));
    }

    public static String getLocalImageCacheTempPath() {
        return dir(getUserFileCachePath() + File.separator + "imagestemp");
    }

    public static String getLocalImageCachePath() {
        return dir(getUserFileCachePath() + File.separator + "images");
    }

    public static String getCameraPicturePath() {
        return dir(getUserFileCachePath() + File.separator + "camera");
    }

    public static String getNotePath() {
        return dir(getUserFileCachePath() + File.separator + "notes");
    }

    /**
     * Local copy of a downloaded answer file: the MD5 of its URL, keeping the URL's extension.
     */
    public static String getAnswerFileSavePath(String url) {
        return dir(getUserFileCachePath() + File.separator + "answers") + File.separator + localName(url);
    }

    /**
     * Local copy of a downloaded micro-lecture, named like getAnswerFileSavePath.
     */
    public static String getLocalPathForLecture(String url) {
        return dir(getRootPath() + File.separator + "lecture") + File.separator + localName(url);
    }

    private static String localName(String url) {
        String value = url == null ? "" : url;
        String path = value;
        int query = path.indexOf('?');
        if (query >= 0) path = path.substring(0, query);
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        String ext = dot > 0 ? name.substring(dot) : "";
        return getMD5Str(value) + ext;
    }

    public static boolean checkIsUrl(String path) {
        if (TextUtils.isEmpty(path)) return false;
        String lower = path.trim().toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    public static boolean isFileExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    /**
     * Lowercase hex MD5 of the text's UTF-8 bytes.
     */
    public static String getMD5Str(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The file's text, or null when it cannot be read.
     */
    public static String readFromFile(File file) {
        if (file == null || !file.isFile()) return null;
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[(int) file.length()];
            int read = 0;
            while (read < buffer.length) {
                int n = in.read(buffer, read, buffer.length - read);
                if (n < 0) break;
                read += n;
            }
            return new String(buffer, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            LogUtils.d(e);
            return null;
        }
    }

    public static String readString(String path) {
        if (TextUtils.isEmpty(path)) return null;
        return readFromFile(new File(path));
    }

    /**
     * Writes the text to path, replacing the file; returns path, or null on failure. Without a
     * path (a question's first annotation) the text goes to a new file, as writeHandWrite2File.
     */
    public static String saveString(String content, String path) {
        if (content == null) return null;
        if (TextUtils.isEmpty(path)) return writeHandWrite2File(content);
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return path;
        } catch (IOException e) {
            LogUtils.d(e);
            return null;
        }
    }

    /**
     * Saves handwriting strokes (JSON) as a new .hw file in the student's folder; returns its
     * path, or null on failure.
     */
    public static String writeHandWrite2File(String json) {
        String dir = dir(getUserFileCachePath() + File.separator + "handwriting");
        String name = getMD5Str(json + System.nanoTime()) + ".hw";
        return saveString(json, dir + File.separator + name);
    }

    /**
     * Saves the bitmap as a JPEG named fileName in getLocalImageCachePath(); returns its path, or
     * null on failure.
     */
    public static String saveBitmapToLocal(String fileName, Bitmap bitmap) {
        String path = getLocalImageCachePath() + File.separator + fileName;
        return writeBitmap(path, bitmap) ? path : null;
    }

    /**
     * Like saveBitmapToLocal, telling only whether it worked.
     */
    public static boolean saveBitmap(String fileName, Bitmap bitmap) {
        return writeBitmap(getLocalImageCachePath() + File.separator + fileName, bitmap);
    }

    private static boolean writeBitmap(String path, Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) return false;
        try (OutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            LogUtils.d(e);
            return false;
        }
    }

    /**
     * Deletes the file or the folder with all it holds, on a background thread.
     */
    public static void asyncDeleteFile(final String path) {
        if (TextUtils.isEmpty(path)) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                deleteFile(new File(path));
            }
        }, "asyncDeleteFile").start();
    }

    private static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }
}
