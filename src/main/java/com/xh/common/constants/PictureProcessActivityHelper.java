/*
 * Maps short screen names to full activity class names in the picture-processing package, and
 * starts those activities by explicit class name. A caller passes a name such as
 * TAKE_CAMERA_ACTIVITY and an Intent to jump or jumpForResult. Both methods resolve the name
 * through getClassName, set the class on the Intent and start it. jump starts it from the activity
 * AppManager reports as current, and jumpForResult from an activity the caller supplies. The other
 * constants are shared extra keys and request and result codes for these screens.
 */
package com.xh.common.constants;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.xh.common.base.AppManager;
import com.xh.common.base.BaseActivity;
import com.xh.common.log.HLog;

/**
 * app图片和相机模块下activity跳转的辅助类
 */
public class PictureProcessActivityHelper {
    public static final String EXTRA_PIC_PATH = "picPath";
    public static final String WIDTH = "width";
    public static final String HEIGHT = "height";
    public static final String ACTION_TAKE_CAMERA_RESULT_RECEIVER = "actionTakeCameraResultReceiver";
    public static final String TAKE_CAMERA_ACTIVITY = "TakeCameraActivity";
    public static final String CROP_IMAGE_ACTIVITY = "CropImageActivity";
    public static final String GL_SURFACE_CAMERA_ACTIVITY = "GLSurfaceCameraActivity";
    public static final String IMAGE_GALLERY_ACTIVITY = "ImageGalleryActivity";


    public static final String PHOTO_TEMP_TAG = "PHOTO_TEMP_TAG";//文件临时标示
    public static final int FILE_SELECT_CODE = 2000;
    public static final int REQUEST_EDIT_CODE = 200;
    //编辑返回码
    public static final int RESULT_EDIT_CODE = 300;

    /**
     * 拍照-请求码
     */
    public static final int REQUEST_TAKE_CAMERA_CODE = 100;
    public static final int REQUEST_CODE_CROP = 101;
    public static final String PATH = "path";

    //拍照-相机
    public static final int REQUEST_CODE_TAKE_CAMERA = 15;
    public static final int RESULT_CODE_TAKE_CAMERA = 16;

    /**
     * Matches exactly and case-sensitively against the four screen-name constants. Any other name,
     * including null, yields an empty string rather than a class name.
     */
    public static String getClassName(String actionName) {
        String myClassName = "";
        if (TextUtils.equals(TAKE_CAMERA_ACTIVITY, actionName)) {
            myClassName = "com.xh.pictureprocess.ui.impl.TakeCameraActivity";
        } else if (TextUtils.equals(CROP_IMAGE_ACTIVITY, actionName)) {
            myClassName = "com.xh.pictureprocess.ui.impl.CropImageActivity";
        } else if (TextUtils.equals(GL_SURFACE_CAMERA_ACTIVITY, actionName)) {
            myClassName = "com.xh.pictureprocess.ui.impl.GLSurfaceCameraActivity";
        } else if (TextUtils.equals(IMAGE_GALLERY_ACTIVITY, actionName)) {
            myClassName = "com.xh.pictureprocess.ui.impl.ImageGalleryActivity";
        }

        return myClassName;
    }

    /**
     * Starts from whatever activity AppManager reports as current, so the caller needs no Context.
     * If no activity is tracked, the Intent is dropped silently. setClassName modifies the
     * caller's Intent in place.
     */
    public static void jump(String myActionName, Intent intent) {
        BaseActivity currentActivity = AppManager.getAppManager().currentActivity();
        if (currentActivity == null) {
            return;
        }
        intent.setClassName(currentActivity, getClassName(myActionName));
        currentActivity.startActivity(intent);
    }

    /**
     * The supplied activity receives the result under requestCode. It must not be null, because
     * its class name is logged first.
     */
    public static void jumpForResult(Activity activity, String myActionName, int requestCode, Intent intent) {
        HLog.d("TAG", "jumpForResult: activity=" + activity.getLocalClassName());
        intent.setClassName(activity, getClassName(myActionName));
        activity.startActivityForResult(intent, requestCode);
    }
}
