/*
 * Static file helpers: decides whether a string names a web file by its "http" prefix, builds the
 * handwriting cache folder path under the user file cache path, and renames a file.
 */
package com.xh.gqstu.addition.util;

import android.text.TextUtils;

import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xh.common.utils.FileUtils;

import java.io.File;

/**
 * 文件操作工具类
 */
public class UpDownLoadUtils {
    /**
     * 判断是否为网络文件
     */
    public static boolean isInternetAddress(String url) {
        AppMethodBeat.i(5173);
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("http")) {
                AppMethodBeat.o(5173);
                return true;
            } else {
                AppMethodBeat.o(5173);
                return false;
            }
        }
        AppMethodBeat.o(5173);
        return false;
    }

    /**
     * 获取手写批注所在文件夹的路径
     */
    public static String getHandwritingFileCachePath() {
        AppMethodBeat.i(5174);
        String path = FileUtils.getUserFileCachePath() + File.separator + "handwriting";
        AppMethodBeat.o(5174);
        return path;
    }

    /**
     * 文件重命名
     */
    public static boolean renameFile(String oldPath, String newFullPath) {
        AppMethodBeat.i(5175);
        // The boolean from File.renameTo is passed on as is. A false result means the rename did
        // not take place; that outcome is reported only by the return value.
        boolean isSuccess = new File(oldPath).renameTo(new File(newFullPath));
        AppMethodBeat.o(5175);
        return isSuccess;
    }
}
