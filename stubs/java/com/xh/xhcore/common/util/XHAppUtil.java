// Stand-in for the maker's core library (com.xh.xhcore), not to be had here: app process helper.
package com.xh.xhcore.common.util;

import android.os.Process;

public class XHAppUtil {

    private XHAppUtil() {
    }

    public static void killProcess() {
        Process.killProcess(Process.myPid());
    }
}
