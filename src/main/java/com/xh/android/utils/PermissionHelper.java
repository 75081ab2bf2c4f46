package com.xh.android.utils;

import android.Manifest;
import android.app.Activity;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;

import com.xh.xhcore.common.util.XhPermissionUtil;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs work that needs a runtime permission: at once when the permission is held, otherwise after
 * the user grants it in the system dialog. A refusal calls onDenied and does not run the work.
 */
public class PermissionHelper {
    public static final String[] FILE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA};
    private static final int REQUEST_CODE = 0x5EC;

    private static final AtomicInteger KEY_SEQ = new AtomicInteger();
    // Screens with a request on screen, so a second check does not stack another dialog.
    private static final Set<Activity> REQUESTING = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

    public interface IPermissionCallBack {
        void onGranted();

        default void onDenied() {
        }
    }

    private PermissionHelper() {
    }

    public static void checkFilePermission(Activity activity, IPermissionCallBack callBack) {
        check(activity, FILE_PERMISSIONS, callBack);
    }

    public static void checkCameraPermission(Activity activity, IPermissionCallBack callBack) {
        check(activity, CAMERA_PERMISSIONS, callBack);
    }

    private static void check(Activity activity, String[] permissions, final IPermissionCallBack callBack) {
        if (activity == null) return;
        if (XhPermissionUtil.hasPermissions(activity, permissions)) {
            if (callBack != null) callBack.onGranted();
            return;
        }
        if (REQUESTING.contains(activity)) return;
        REQUESTING.add(activity);
        if (activity instanceof ComponentActivity) {
            // The activity's result registry asks through ActivityCompat.requestPermissions and
            // hands back the answer from onRequestPermissionsResult.
            final Activity host = activity;
            final ActivityResultLauncher<String[]>[] holder = new ActivityResultLauncher[1];
            holder[0] = ((ComponentActivity) activity).getActivityResultRegistry().register(
                    "PermissionHelper#" + KEY_SEQ.incrementAndGet(),
                    new ActivityResultContracts.RequestMultiplePermissions(),
                    result -> {
                        REQUESTING.remove(host);
                        holder[0].unregister();
                        boolean granted = !result.isEmpty();
                        for (Map.Entry<String, Boolean> entry : result.entrySet()) {
                            if (!Boolean.TRUE.equals(entry.getValue())) granted = false;
                        }
                        if (callBack == null) return;
                        if (granted) {
                            callBack.onGranted();
                        } else {
                            callBack.onDenied();
                        }
                    });
            holder[0].launch(permissions);
        } else {
            // A plain Activity gives no result back here: the request is only made.
            REQUESTING.remove(activity);
            ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
        }
    }
}
