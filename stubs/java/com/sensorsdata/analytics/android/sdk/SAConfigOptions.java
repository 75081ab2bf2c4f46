// Stand-in for the SensorsData analytics SDK, not served here: start options, only kept (the
// stand-in sends nothing).
package com.sensorsdata.analytics.android.sdk;

public class SAConfigOptions {

    final PlatformType platformType;
    final String serverUrl;
    int autoTrackEventType;
    boolean javaScriptBridge;
    String anonymousId;

    public SAConfigOptions(PlatformType platformType, String serverUrl) {
        this.platformType = platformType;
        this.serverUrl = serverUrl;
    }

    public SAConfigOptions setAutoTrackEventType(int eventType) {
        this.autoTrackEventType = eventType;
        return this;
    }

    public SAConfigOptions enableJavaScriptBridge(boolean enable) {
        this.javaScriptBridge = enable;
        return this;
    }

    public SAConfigOptions setAnonymousId(String anonymousId) {
        this.anonymousId = anonymousId;
        return this;
    }
}
