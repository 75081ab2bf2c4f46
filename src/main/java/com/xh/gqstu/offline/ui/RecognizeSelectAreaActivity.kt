/*
 * Shows the image at IMAGE_PATH in an IMGView in clip mode, seeded with the hand points of the
 * RecognizeBean passed as POINT_DATA, and returns that same bean to the caller. Each of the three
 * buttons sets RESULT_CANCELED, so callers can tell the outcomes apart only by the bean's
 * contents. Delete marks selectState as DELETE, confirm replaces handPoints with the points from
 * saveBmpData, and cancel returns the bean unchanged.
 */
package com.xh.gqstu.offline.ui

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Parcelable
import android.widget.TextView

import com.xh.common.base.BaseVM
import com.xh.common.base.BaseVmActivity
import com.xh.gqstu.R
import com.xh.gqstu.offline.bean.RecognizeBean
import com.xh.gqstu.offline.view.RecognizePageMask
import com.xh.imaging.core.IMGMode
import com.xh.imaging.view.IMGView
import com.xh.questiontype.ext.ViewExt.onClick

class RecognizeSelectAreaActivity : BaseVmActivity<BaseVM>() {

    companion object {
        val POINT_DATA = "POINT_DATA"
        val IMAGE_PATH = "IMAGE_PATH"
    }

    val editImageView: IMGView by lazy {
        findViewById<IMGView>(com.xh.lib.camera.R.id.edit_image_view)
    }

    val tvDelete: TextView by lazy {
        findViewById<TextView>(com.xh.lib.camera.R.id.tv_delete)
    }

    val tvConfirm: TextView by lazy {
        findViewById<TextView>(R.id.tv_confirm)
    }

    val tvCancel: TextView by lazy {
        findViewById<TextView>(com.syrelix.R.id.tv_cancel)
    }

    val imgPath: String by lazy {
        intent.getStringExtra(IMAGE_PATH)
    }

    /**
     * Null when POINT_DATA is missing. Then each button just finishes without setting any result.
     */
    val bean by lazy {
        intent.getParcelableExtra<RecognizeBean?>(POINT_DATA)
    }

    override fun initView() {

        val bitmap = BitmapFactory.decodeFile(imgPath)
        editImageView.setImageBitmap(bitmap)

        // The clip area and CLIP mode are applied through a posted runnable 500 ms after the
        // bitmap is set, not inside initView itself.
        editImageView.postDelayed({
            editImageView.setClipArea(bean?.handPoints)
            editImageView.setMode(IMGMode.CLIP)
        }, 500)

        setListener()

    }

    private fun setListener() {
        // Only the selection state changes here; the hand points go back as they came in.
        tvDelete.onClick {
            bean?.apply {
                selectState = RecognizePageMask.DELETE
                setResult(Activity.RESULT_CANCELED, Intent().apply {
                    putExtra(POINT_DATA, bean as Parcelable)
                })
            }
            finish()
        }

        tvCancel.onClick {
            bean?.apply {
                setResult(Activity.RESULT_CANCELED, Intent().apply {
                    putExtra(POINT_DATA, bean as Parcelable)
                })
            }
            finish()
        }

        // saveBmpData is read even when bean is null, but its points are kept only if a bean
        // exists to carry them back.
        tvConfirm.onClick {
            val shapePoints = editImageView.saveBmpData()
            bean?.apply {
                handPoints = shapePoints
                setResult(Activity.RESULT_CANCELED, Intent().apply {
                    putExtra(POINT_DATA, bean as Parcelable)
                })
            }
            finish()
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_recognize_select_area
    }
}
