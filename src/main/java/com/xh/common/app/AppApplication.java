package com.xh.common.app;

import android.Manifest;

import com.xh.common.manager.UserManager;
import com.xh.common.mmkv.MmkvUtils;
import com.xh.common.base.XHApplication;
import com.xh.xhcore.common.util.XhPermissionUtil;

/**
 * Base of the app's Application: the core library starts with the config from getAppConfig(),
 * and the signed-in student's ids and the answer keyboard type are kept here for the whole app.
 */
public abstract class AppApplication extends XHApplication {
    private static Integer sKeyboardType;

    @Override
    public void onCreate() {
        super.onCreate();
        // MMKV lives on external storage: opened at launch when the storage permission is already
        // held (the first screen reads it in onCreate), else once granted on a screen's start.
        if (XhPermissionUtil.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            MmkvUtils.init(this);
        }
    }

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
