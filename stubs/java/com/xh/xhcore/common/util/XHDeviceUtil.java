// Stand-in for the maker's core library (com.xh.xhcore), not to be had here: device id helper.
package com.xh.xhcore.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class XHDeviceUtil {

    private static final String PREFS = "xh_device";
    private static final String KEY_UUID = "uuid";

    private XHDeviceUtil() {
    }

    /** A random id made on first use and kept in the app's preferences afterwards. */
    public static synchronized String getUUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uuid = prefs.getString(KEY_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_UUID, uuid).apply();
        }
        return uuid;
    }
}
