/*
 * A dialog with two upload choices for a SubmitInfo. The photo choice checks the user's remaining
 * daily photo count and camera permission, then routes to the upload-take screen. The other choice
 * opens QARoomHandInActivity. setParams must be called before any click: both handlers do nothing
 * without a context, and both send whatever info holds as JSON.
 */
package com.xh.gqstu.main.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.xh.android.base.BaseDialogFragment
import com.xh.android.utils.PermissionHelper
import com.xh.android.view.FontAdjustTextView
import com.xh.common.ext.shakeClickNoMsg
import com.xh.common.manager.UserDegreeManager
import com.xh.gqstu.PhotoRouter
import com.xh.gqstu.R
import com.xh.gqstu.qaroom.ui.QARoomHandInActivity
import com.xh.wronganswer.home.model.SubmitInfo
import com.xh.xhcore.common.util.JsonUtil

/**********************************************************
 * 拍照上传,拍错上传
 **********************************************************/
class UploadTypeDialogFragment : BaseDialogFragment() {


    /**
     * Set only by setParams. While it is null, each click still dismisses the dialog but does
     * nothing else.
     */
    private var con: Context? = null
    private var info: SubmitInfo? = null


    override fun getLayoutId(): Int = R.layout.fragment_dialog_upload_type

    override fun initView() {
        super.initView()
        val ivPhoto: FontAdjustTextView = rootView.findViewById(R.id.photo);
        val ivWrong: FontAdjustTextView = rootView.findViewById(R.id.wrong);
        ivPhoto.shakeClickNoMsg {
            // The dialog is dismissed first on every click, even when a limit hint is shown
            // instead of the upload screen.
            dismissDialog()
            con?.let { context ->
                //限制次数
                val todayPhoto = UserDegreeManager.get().todayPhoto
                // A null count means photo taking is blocked outright and zero means today's
                // allowance is used up. Only a nonzero count reaches the permission check.
                if (todayPhoto == null) {
                    DialogHelp.showTakePhotoHintDialog(context, "诚拍分过低，已被限制线下拍照功能使用，请联系学校运营老师解禁。")
                } else if (todayPhoto == 0) {
                    DialogHelp.showTakePhotoHintDialog(context, "今日次数已用完，合理规范使用线下录题功能可增加次数。")
                } else {
                    // The context is cast to FragmentActivity here and to Activity below. The
                    // route opens only from onGranted, so nothing is opened without camera
                    // permission.
                    PermissionHelper.checkCameraPermission((context as FragmentActivity),
                            object : PermissionHelper.IPermissionCallBack {
                                override fun onGranted() {
                                    //带参数
                                    PhotoRouter.openUploadTake(context as Activity, JsonUtil.toJsonString(info))
                                }
                            })
                }
            }
        }
        ivWrong.shakeClickNoMsg {
            dismissDialog()
            con?.let {
                val intent = Intent(it, QARoomHandInActivity::class.java)
                // The target screen reads the info as a JSON string under the PARAMS extra.
                intent.putExtra("PARAMS", JsonUtil.toJsonString(info))
                startActivity(intent)
            }

        }

    }

    fun setParams(con: Context, info: SubmitInfo) {
        this.con = con
        this.info = info
    }


}
