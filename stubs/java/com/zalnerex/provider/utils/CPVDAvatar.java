// Stand-in for the device platform's avatar provider (com.zalnerex.provider), not to be had here.
// The avatar path comes from the system property xh.user.avatar; without it there is no avatar.
package com.zalnerex.provider.utils;

import android.content.Context;

import java.io.File;

public class CPVDAvatar {

    /**
     * Local path of the signed-in user's avatar, or null when there is none.
     */
    public static String getAvatarPath(Context context) {
        String path = System.getProperty("xh.user.avatar");
        if (path == null || path.isEmpty() || !new File(path).exists()) {
            return null;
        }
        return path;
    }
}
