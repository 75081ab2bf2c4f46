/*
 * Opens activities in another app package by explicit class name. It passes the image as a file
 * Uri together with info and, for editing, the from value. startOfflineQuestionEdit rejects an
 * empty path with a toast. With an empty from, it lets ImageProcessHelper.checkRecognize choose
 * between the recognize screen (on success) and the edit screen. With a non-empty from, it goes
 * straight to editing.
 */
package com.xh.lib.camera.helper

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.xh.android.utils.ToastUtils
import com.xh.common.helper.ImageProcessHelper
import java.io.File

object CameraPageHelper {
    /**
     * 开始离线题目编辑
     */
    @JvmStatic
    fun startOfflineQuestionEdit(
        activity: Activity,
        sourceImagePath: String,
        info: String?,
        from: String?
    ) {
        if (TextUtils.isEmpty(sourceImagePath)) {
            ToastUtils.showShort("题目编辑参数异常")
            return
        }
        if (TextUtils.isEmpty(from)) {
            // The screen is chosen inside the checkRecognize callback; msg is not used.
            ImageProcessHelper().checkRecognize { success, msg ->
                if (success) {
                    startOfflineRecognize(sourceImagePath, info, activity)
                } else {
                    startOfflineEdit(sourceImagePath, info, activity, from)
                }
            }
        } else {
            startOfflineEdit(sourceImagePath, info, activity, from)
        }

    }

    fun startOfflineEdit(
        sourceImagePath: String,
        info: String?,
        activity: Activity,
        from: String?
    ) {
        val intent = Intent()
        // The target is an explicit package and class, so startActivity throws
        // ActivityNotFoundException if that activity is not installed.
        intent.setClassName(
            "com.xh.study_helper",
            "com.xh.gqstu.offline.ui.OfflineQuestionEditActivity"
        )
        intent.putExtra(
            "IMAGE_SOURCE",
            Uri.fromFile(File(sourceImagePath))
        )
        intent.putExtra(
            "CAMERA_INFO",
            info
        )
        intent.putExtra(
            "CAMERA_FROM",
            from
        )
        activity.startActivity(intent)
    }

    private fun startOfflineRecognize(
        sourceImagePath: String,
        info: String?,
        activity: Activity
    ) {
        // Unlike startOfflineEdit, this intent carries no CAMERA_FROM extra.
        val intent = Intent()
        intent.setClassName(
            "com.xh.study_helper",
            "com.xh.gqstu.offline.ui.OfflineRecognizeActivity"
        )
        intent.putExtra(
            "IMAGE_SOURCE",
            Uri.fromFile(File(sourceImagePath))
        )
        intent.putExtra(
            "CAMERA_INFO",
            info
        )
        activity.startActivity(intent)
    }
}
