// Stand-in for the SensorsData analytics SDK, not served here: the device platforms the SDK
// reports.
package com.sensorsdata.analytics.android.sdk;

public enum PlatformType {
    ZTY_PAD
}
