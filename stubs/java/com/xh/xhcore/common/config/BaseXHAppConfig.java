// Stand-in for the maker's core library (com.xh.xhcore), not to be had here: the app config with
// defaults; an app gives at least its id and its service defaults.
package com.xh.xhcore.common.config;

import com.xh.xhcore.common.matrix.APMConfig;

public abstract class BaseXHAppConfig implements IXHAppConfig {

    @Override
    public boolean isAppBuildTypeDebug() {
        return false;
    }

    @Override
    public boolean enableExtendDNS() {
        return false;
    }

    @Override
    public boolean getAutoBindUnbindButterKnife() {
        return false;
    }

    @Override
    public String getBuildTimeMillisFormatted() {
        return "";
    }

    @Override
    public MicroServerVersion getMicroServerVersion() {
        return MicroServerVersion.VERSION1;
    }

    @Override
    public DensityConfigBuilder getDensityConfigBuilder() {
        return null;
    }

    @Override
    public APMConfig getAPMConfig() {
        return new APMConfig();
    }

    @Override
    public TinkerConfig getTinkerConfig() {
        return new TinkerConfig();
    }
}
