// Stand-in for the maker's core library (com.xh.xhcore), not to be had here: file helpers.
package com.xh.xhcore.common.util;

import java.io.File;
import java.io.IOException;

public class XHFileUtil {

    private XHFileUtil() {
    }

    /** Creates the file and its missing parent folders; true when the file exists afterwards. */
    public static boolean createOrExistsFile(String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        File file = new File(path);
        if (file.exists()) {
            return file.isFile();
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }
}
