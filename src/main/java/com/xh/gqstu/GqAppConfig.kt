/*
 * Supplies constant build settings to the shared AppConfig base: a build timestamp, hot-patch and
 * performance-monitoring switches, and a non-debug build type.
 */
package com.xh.gqstu

import com.xh.common.app.AppConfig
import com.xh.xhcore.common.config.TinkerConfig
import com.xh.xhcore.common.matrix.APMConfig

class GqAppConfig : AppConfig() {

    override fun getBuildTimeMillisFormatted(): String {
        return "20231120/18:32:38.510"
    }

    override fun getTinkerConfig(): TinkerConfig {
        // Keeps the base Tinker settings and enables patching, with restart and rollback both tied
        // to the screen turning off.
        return super.getTinkerConfig().setTinkerEnable(true).setPatchRestartOnScreenOff(true)
            .setPatchRollbackOnScreenOff(true)
    }

    override fun getAPMConfig(): APMConfig {
        return APMConfig().setEnable(true)
            .setSplashActivities("com.xh.gqstu.main.ui.WelcomeActivity")
    }

    override fun isAppBuildTypeDebug(): Boolean {
        return false
    }
}
