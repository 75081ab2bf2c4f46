// Stand-in for the maker's core library (com.xh.xhcore), not to be had here: holds the app config
// the application loaded and answers the core library's questions from it.
package com.xh.xhcore.common.config;

import java.util.Collections;
import java.util.Map;

public class XHAppConfigProxy {

    private static final XHAppConfigProxy INSTANCE = new XHAppConfigProxy();

    private volatile IXHAppConfig config;

    public static XHAppConfigProxy getInstance() {
        return INSTANCE;
    }

    public void load(IXHAppConfig config) {
        this.config = config;
    }

    public boolean isDensityModeEnable() {
        return getDensityConfigBuilder() != null;
    }

    public DensityConfigBuilder getDensityConfigBuilder() {
        IXHAppConfig c = config;
        return c == null ? null : c.getDensityConfigBuilder();
    }

    /** Read on every call: the app's map depends on the signed-in user's environment. */
    public Map<String, String> getMicroServerDefaultMap() {
        IXHAppConfig c = config;
        Map<String, String> map = c == null ? null : c.getMicroServerDefaultMap();
        return map == null ? Collections.<String, String>emptyMap() : map;
    }
}
