// Stand-in for the maker's core library (com.xh.xhcore), not to be had here: what an app tells
// the core library about itself.
package com.xh.xhcore.common.config;

import com.xh.xhcore.common.matrix.APMConfig;

import java.util.Map;

public interface IXHAppConfig {

    /** Version of the micro-service discovery the app's services are registered with. */
    enum MicroServerVersion {
        VERSION1, VERSION2
    }

    String getAppId();

    boolean isAppBuildTypeDebug();

    boolean enableExtendDNS();

    boolean getAutoBindUnbindButterKnife();

    String getBuildTimeMillisFormatted();

    MicroServerVersion getMicroServerVersion();

    /** Service id → base URL, used while the micro-service list has not been fetched. */
    Map<String, String> getMicroServerDefaultMap();

    /** Null when the app wants no density adaptation. */
    DensityConfigBuilder getDensityConfigBuilder();

    APMConfig getAPMConfig();

    TinkerConfig getTinkerConfig();
}
