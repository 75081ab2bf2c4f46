// Stand-in for the maker's text library core (com.oneday.text), not to be had here: it hands out
// the application context, which it takes from the running application.
package com.oneday.text;

import android.annotation.SuppressLint;
import android.content.Context;

public class PowerTextCore {

    @SuppressLint("StaticFieldLeak")
    private static Context sContext;

    /**
     * The application's context.
     */
    public static Context getContext() {
        if (sContext == null) {
            try {
                Object application = Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
                sContext = ((Context) application).getApplicationContext();
            } catch (ReflectiveOperationException | RuntimeException e) {
                throw new IllegalStateException("no running application", e);
            }
        }
        return sContext;
    }
}
