package com.xh.common.util;

import com.xh.common.app.AppManager;

/**
 * Ends the app: every screen is closed and the process stops.
 */
public class ExitApp {
    private ExitApp() {
    }

    public static void exitApp() {
        AppManager.appExit();
    }
}
