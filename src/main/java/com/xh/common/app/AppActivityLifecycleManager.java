package com.xh.common.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's live activities and measures the time the app is in the foreground, which it
 * adds to AppManager's usage time whenever the app goes to the background or addTime is called.
 * The instance registered with the application is the one getInstance returns.
 */
public class AppActivityLifecycleManager implements Application.ActivityLifecycleCallbacks {
    private static AppActivityLifecycleManager sInstance;

    private final List<Activity> activities = new ArrayList<>();
    private int startedCount;
    // When the current foreground stretch started, 0 while in the background.
    private long foregroundSince;

    public AppActivityLifecycleManager() {
        sInstance = this;
    }

    public static synchronized AppActivityLifecycleManager getInstance() {
        if (sInstance == null) {
            sInstance = new AppActivityLifecycleManager();
        }
        return sInstance;
    }

    /**
     * Adds the foreground time since the last count to the usage time and starts counting anew.
     */
    public synchronized void addTime() {
        if (foregroundSince == 0) return;
        long now = System.currentTimeMillis();
        AppManager.addTime(now - foregroundSince);
        foregroundSince = now;
    }

    /**
     * Finishes every live activity of the given class.
     */
    public void finishActivity(Class<? extends Activity> cls) {
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass() == cls && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * Finishes every live activity.
     */
    public void finishActivitys() {
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        if (startedCount == 1) {
            synchronized (this) {
                foregroundSince = System.currentTimeMillis();
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedCount > 0) startedCount--;
        if (startedCount == 0) {
            addTime();
            synchronized (this) {
                foregroundSince = 0;
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }
}
