package com.xh.common.app;

import com.xh.common.manager.UserManager;
import com.xh.common.base.XHApplication;

/**
 * Base of the app's Application: the core library starts with the config from getAppConfig(),
 * and the signed-in student's ids and the answer keyboard type are kept here for the whole app.
 */
public abstract class AppApplication extends XHApplication {
    private static Integer sKeyboardType;

    /**
     * Keyboard used for typed answers, as the server's app config gives it; null until known.
     */
    public static void setKeyboardType(Integer keyboardType) {
        sKeyboardType = keyboardType;
    }

    public static Integer getKeyboardType() {
        return sKeyboardType;
    }

    public String getXHUserId() {
        return UserManager.getInstance().getUserId();
    }

    public String getSchoolId() {
        return UserManager.getInstance().getSchoolId();
    }
}
