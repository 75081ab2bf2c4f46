// Stand-in for the device platform's device-control service (com.zalnerex.service.control), not to
// be had here. The device is not controlled unless the system property xh.device.controlled is
// "true"; xh.device.controlMessage may give the text the control dialog shows.
package com.zalnerex.service.control;

import android.content.Context;

import com.xh.xhcore.common.http.XHRequestCallBack;

public class ControlServer {

    public static final String KEY_CONTROLLED = "xh.device.controlled";
    public static final String KEY_MESSAGE = "xh.device.controlMessage";

    private static final ControlServer INSTANCE = new ControlServer();

    public static ControlServer getInstance() {
        return INSTANCE;
    }

    private ControlServer() {
    }

    private static ForbidTime readSetting() {
        boolean controlled = Boolean.parseBoolean(System.getProperty(KEY_CONTROLLED, "false"));
        String message = System.getProperty(KEY_MESSAGE, "当前为管控时段，平板暂不可使用本应用。");
        return new ForbidTime(controlled, controlled ? message : null);
    }

    /**
     * Fetches the control data of the school and user.
     */
    public void reqControlData(Context context, String schoolId, long userId,
                               XHRequestCallBack.HttpCallBack<ForbidTime> callback) {
        if (callback != null) {
            callback.success(readSetting());
        }
    }

    /**
     * Shows the control dialog when the device is controlled now and returns true; returns false
     * and shows nothing otherwise.
     */
    public boolean checkControlAndShow(Context context, String packageName, ControlDialog.ControlCallBack callBack) {
        ForbidTime current = readSetting();
        if (!current.isControlled()) {
            return false;
        }
        ControlDialog dialog = new ControlDialog(context, current.getMessage(), callBack);
        dialog.show();
        return true;
    }
}
