// Stand-in for Tencent Matrix's method tracer (trace-canary), a library not served here: the
// method enter/exit and window focus marks the tracer's build plugin inserts. Nothing is traced.
package com.tencent.matrix.trace.core;

import android.app.Activity;

public class AppMethodBeat {

    private AppMethodBeat() {
    }

    public static void i(int methodId) {
    }

    public static void o(int methodId) {
    }

    public static void at(Activity activity, boolean isFocus) {
    }
}
