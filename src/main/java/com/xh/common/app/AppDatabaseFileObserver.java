/*
 * Watches one path and exits the whole app as soon as that path is deleted, has its attributes
 * changed, or is closed after writing. One shared instance is kept, and the path passed to the
 * first getInstance call is the one it watches for the life of the process.
 */
package com.xh.common.app;

import android.os.FileObserver;
import android.util.Log;

import com.xh.xhcore.common.http.strategy.LogUtils;

public class AppDatabaseFileObserver extends FileObserver {
    private static AppDatabaseFileObserver brushFileObserver;
    private String path;

    public static AppDatabaseFileObserver getInstance(final String path) {
        synchronized (AppDatabaseFileObserver.class) {
            // Later calls with a different path get the first instance back; their path is
            // ignored.
            if (brushFileObserver == null) {
                brushFileObserver = new AppDatabaseFileObserver(path);
            }
        }
        return brushFileObserver;
    }

    private AppDatabaseFileObserver(final String path) {
        super(path);
        this.path = path;
    }

    @Override
    public void onEvent(int event, String path) {
        Log.e(AppDatabaseFileObserver.class.getSimpleName(), "event:" + event);
        if (event == FileObserver.DELETE || event == FileObserver.ATTRIB
                || event == FileObserver.CLOSE_WRITE || event == FileObserver.DELETE_SELF) {
            // Watching stops before exit so no further events reach this handler while the app
            // shuts down.
            stopWatching();
            AppManager.appExit();
        }
    }

    @Override
    public void startWatching() {
        try {
            // A null path skips the underlying call, and any exception is logged rather than
            // thrown.
            if (path != null) {
                super.startWatching();
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    @Override
    public void stopWatching() {
        try {
            if (path != null) {
                super.stopWatching();
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }
}
