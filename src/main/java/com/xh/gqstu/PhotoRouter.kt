/*
 * Gathers the app's photo screens behind static entry points: camera capture, image processing,
 * offline question editing and picture preview. Each method either builds an Intent or hands its
 * arguments to the target screen's own open method. The two camera methods carry @JvmOverloads, so
 * Java callers get overloads that skip trailing defaults. openImageProcess has defaults but no
 * @JvmOverloads, and its last parameter, position, has no default. So Java callers must pass every
 * argument, and Kotlin callers who skip saveDir or isSingleShot must name position. Paths are
 * turned into file URIs before they are passed on.
 */
package com.xh.gqstu

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentManager
import com.xh.common.dialog.PhotoPreviewDialogFragment
import com.xh.common.utils.FileUtils
import com.xh.gqstu.offline.ui.OfflineQuestionEditActivity
import com.xh.imaging.ImageProcessingActivity
import com.xh.lib.camera.GLSurfaceCameraActivity
import java.io.File

object PhotoRouter {
    /**
     * 打开摄像头
     */
    @JvmStatic
    @JvmOverloads
    fun openTake(
        activity: Activity,
        saveDir: String = FileUtils.getLocalImageCacheTempPath(),
        from: String? = null
    ) {
        // A plain capture passes null for the camera info and forwards only the optional caller
        // tag.
        GLSurfaceCameraActivity.open(activity, saveDir, null, from)
    }

    /**
     * 打开上传页面
     * @param activity 活动对象
     * @param info 相机类型
     * @param saveDir 保存目录
     */
    @JvmStatic
    @JvmOverloads
    fun openUploadTake(
        activity: Activity, info: String,
        saveDir: String = FileUtils.getLocalImageCacheTempPath()
    ) {
        // An upload capture is the reverse: it passes the camera info and leaves the caller tag
        // null.
        GLSurfaceCameraActivity.open(activity, saveDir, info, null)
    }

    /**
     * 打开图像处理
     * @param activity 活动
     * @param photoPath 照片路径
     * @param saveDir 保存目录
     * @param isSingleShot 是否单次摄像
     */
    @JvmStatic
    fun openImageProcess(
        activity: Activity,
        photoPath: String,
        saveDir: String = FileUtils.getLocalImageCacheTempPath(),
        isSingleShot: Boolean = false,
        position: Int
    ) {
        val uri = Uri.fromFile(File(photoPath))
        val intent =
            ImageProcessingActivity.newIntent(
                activity, uri, saveDir, isSingleShot,
                position, null
            )
        // The result comes back to this activity's onActivityResult with request code 291, which
        // the caller must match there.
        activity.startActivityForResult(intent, 291)
    }

    /**
     * 打开图片编辑
     * @param info 相机类型
     * @param sourceImagePath 图片源文件
     * @param enhancedImagePath 图片增强文件
     */
    @JvmStatic
    fun openOfflineQuestionEdit(
        activity: Activity,
        info: String?,
        sourceImagePath: String?,
        enhancedImagePath: String? = null
    ) {
        // A null or empty source path returns silently, and no screen is opened.
        if (sourceImagePath.isNullOrEmpty()) {
            return
        }
        val intent = Intent(activity, OfflineQuestionEditActivity::class.java)
        intent.putExtra(
            "IMAGE_SOURCE",
            Uri.fromFile(File(sourceImagePath))
        )
        intent.putExtra("CAMERA_INFO", info)
        // The origin tag is fixed here, whatever screen actually calls this method.
        intent.putExtra(
            "CAMERA_FROM",
            "MultiPictureActivity"
        )
        // The enhanced image extra is added only when a path is given, so the editor must handle
        // it being absent.
        if (null != enhancedImagePath) {
            intent.putExtra(
                "IMAGE_ENHANCED",
                Uri.fromFile(File(enhancedImagePath))
            )
        }
        activity.startActivity(intent)
    }

    /**
     * 打开图片预览
     *
     * @param picUrl
     * @param manager
     */
    @JvmStatic
    fun openPicPreview(picUrl: String, manager: FragmentManager) {
        PhotoPreviewDialogFragment.open(picUrl, manager)
    }
}
