/*
 * Gives the addition screens their network calls and a full-screen image preview: the two upload
 * methods hand their arguments straight to the shared common API, showPhoteView builds and shows a
 * dialog, and update sends a patch request for the logged-in user. The class keeps no state of its
 * own between calls.
 */
package com.xh.gqstu.addition.model

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.xh.common.base.BaseVM
import com.xh.common.manager.UserManager
import com.xh.common.networkapi.NetworkApiFactoryImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.gqstu.R
import com.xh.gqstu.addition.bean.AdditionReq
import java.util.Locale

class AdditionViewModel : BaseVM() {

    fun uploadFile(path: String, listener: AbstractOnApiListener<String>) {
        NetworkApiFactoryImpl.getInstance().commonApi.uploadFile(path, listener)
    }

    fun batchUploadFiles(paths: List<String>, listener: AbstractOnApiListener<Map<String, String>>) {
        NetworkApiFactoryImpl.getInstance().commonApi.batchUploadFile(paths, listener)
    }

    /**
     * 显示图片
     *
     * @param imgStr
     */
    fun showPhoteView(mActivity: Context, imgStr: String) {
        val dialog = Dialog(mActivity, R.style.FullScreen_transparent)
        dialog.setContentView(R.layout.dialog_photo_show)
        dialog.setCancelable(true)
        // Tapping the image dismisses the dialog, and setCancelable also lets the back key close
        // it.
        val iv_pic = dialog.findViewById<View>(com.syrelix.R.id.iv_pic) as ImageView?
        iv_pic!!.setOnClickListener {
            dialog.dismiss()
        }

        // Glide loads whatever imgStr holds, such as a URL or a local path, into the dialog's
        // image view.
        Glide.with(mActivity)
                .load(imgStr)
                .into(iv_pic)
        dialog.show()
    }

    fun update(reqBean: AdditionReq, listener: AbstractOnApiListener<String>) {
        // With no stored user nothing is sent and the listener is never called, so callers get no
        // callback.
        if (UserManager.getInstance().isNotEmpty) {
            // For userId 42 the path becomes
            // /api/v1/collect/student/42/question/answer/experience, with reqBean as the body.
            patchRequest("SA101018", String.format(Locale.getDefault(), "/api/v1/collect/student/%s/question/answer/experience", UserManager.getInstance().userId), reqBean, listener)
        }
    }


}
