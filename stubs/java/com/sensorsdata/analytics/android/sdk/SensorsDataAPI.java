// Stand-in for the SensorsData analytics SDK, not served here: the SDK entry point. It keeps the
// options and the signed-in id and sends nothing.
package com.sensorsdata.analytics.android.sdk;

import android.content.Context;

import org.json.JSONObject;

public class SensorsDataAPI {

    private static final SensorsDataAPI INSTANCE = new SensorsDataAPI();

    private volatile SAConfigOptions options;
    private volatile String loginId;

    public static void startWithConfigOptions(Context context, SAConfigOptions options) {
        INSTANCE.options = options;
    }

    public static SensorsDataAPI sharedInstance() {
        return INSTANCE;
    }

    public static SensorsDataAPI sharedInstance(Context context) {
        return INSTANCE;
    }

    public void trackFragmentAppViewScreen() {
    }

    public void login(String loginId, JSONObject properties) {
        this.loginId = loginId;
    }
}
