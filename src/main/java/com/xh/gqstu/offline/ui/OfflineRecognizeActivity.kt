/*
 * Shows a captured page image for offline recognition, draws the detected question regions on it,
 * and lets the user edit those regions before generating per-question results. The image path from
 * the intent goes into the view model, whose observed values drive the page view, progress bar and
 * navigation. Region edits go through RecognizeSelectAreaActivity and return through the result
 * launcher. Enhance and handwriting-eraser toggles are sent to the view model as modes 1 and 2.
 * When no region is found, or the first recognition fails, the flow moves to manual editing in
 * OfflineQuestionEditActivity.
 */
package com.xh.gqstu.offline.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import com.xh.android.utils.ToastUtils
import com.xh.common.base.BaseVmActivity
import com.xh.common.helper.ImageProcessHelper
import com.xh.common.util.CacheHelper
import com.xh.common.widget.PressEffectTextView
import com.xh.gqstu.R
import com.xh.gqstu.offline.bean.OfflineQuestionBean
import com.xh.gqstu.offline.bean.RecognizeBean
import com.xh.gqstu.offline.view.RecognizePageView
import com.xh.gqstu.offline.viewmodel.OfflineRecognizeViewmodel
import com.xh.questiontype.ext.ViewExt.onClick
import com.xh.view.ToastUtil

/**
 * Description:离线识别查看页
 */
class OfflineRecognizeActivity : BaseVmActivity<OfflineRecognizeViewmodel>() {
    /**
     * Falls back to an empty string when the extra is missing or the Uri has no path.
     */
    val imgPath by lazy { intent.getParcelableExtra<Uri>("IMAGE_SOURCE")?.path ?: "" }
    val recognizePageView by lazy { findViewById<RecognizePageView>(R.id.recognize_page_view) }
    val tvEnhance by lazy { findViewById<TextView>(com.xh.imaging.R.id.tv_enhance) }
    val tvHandEraser by lazy { findViewById<TextView>(com.xh.study_helper.R.id.tv_hand_eraser) }
    val tvNext by lazy { findViewById<PressEffectTextView>(R.id.tv_next) }
    val tvHandRecognize by lazy { findViewById<PressEffectTextView>(R.id.tv_hand_recognize) }
    val llEnhance by lazy { findViewById<LinearLayout>(R.id.ll_enhance) }
    val pbEnhance by lazy { findViewById<ProgressBar>(com.xh.lib.camera.R.id.pb_enhance) }
    val ivExit by lazy { findViewById<ImageView>(com.xh.study_helper.R.id.iv_exit) }
    val imageProcessHelper = ImageProcessHelper()

    /**
     * The bitmap path is handed to the view model before the observers are registered.
     */
    override fun initView() {
        mViewModel.setBmp(imgPath)
        setObserver()
    }

    /**
     * Registered as a field, because result launchers must be registered before the activity
     * starts. If the editor returns no POINT_DATA, for example on cancel, the page view is left
     * unchanged.
     */
    val register =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            val pointData =
                it.data?.getParcelableExtra<RecognizeBean>(RecognizeSelectAreaActivity.POINT_DATA)
            pointData?.let {
                recognizePageView.update(pointData)
            }
        }

    @SuppressLint("SetTextI18n")
    override fun initListener() {
        // The edited region and the path of the bitmap shown now are sent to the area editor, and
        // its result comes back through register.
        recognizePageView.onEditListener = {
            val intent = Intent(this, RecognizeSelectAreaActivity::class.java)
            intent.putExtra(RecognizeSelectAreaActivity.POINT_DATA, it)
            intent.putExtra(RecognizeSelectAreaActivity.IMAGE_PATH, mViewModel.getCurrentBmpPath())
            register.launch(intent)
        }
        tvNext.onClick {
            // The progress indicator shown here is hidden again by the bmpResults or bmpNoResult
            // observer.
            showProgress()
            val maskResultData = recognizePageView.getMaskResultData()
            mViewModel.genearateResults(maskResultData)
        }
        // While the button is hidden, its click handler below cannot be reached.
        tvHandRecognize.isVisible = false
        tvHandRecognize.onClick {
            handRecognize()
        }
        ivExit.onClick { finish() }
        tvEnhance.onClick { onEnhanceClick() }
        tvHandEraser.onClick { onEraserClick() }
    }

    /**
     * finish() only marks the activity for finishing, so the startActivity call after it still
     * runs. The incoming extras are reused. The bitmap cache goes into CacheHelper memory under a
     * generated key, passed as the "cache" long, only when it holds more than one entry.
     */
    private fun handRecognize() {
        finish()
        val intent = Intent(this, OfflineQuestionEditActivity::class.java)
        var bundle = getIntent().extras
        if (bundle == null) {
            bundle = Bundle()
        }
        if (mViewModel.bmpCache.size() > 1) {
            val key = CacheHelper.getInstance().generateKey()
            CacheHelper.getInstance().addDataToMemory(key, mViewModel.bmpCache)
            bundle.putLong("cache", key)
        }
        intent.putExtras(bundle)
        startActivity(intent)
    }

    @SuppressLint("SetTextI18n")
    private fun setObserver() {
        // Flattens every content item of every subject on every page into one rectangle, taking
        // pos[0] and pos[2] as opposite corners. For example, (10,20) and (110,80) give
        // [10,20,110,80]. Each pos needs at least three points.
        mViewModel.recognizeSuccess.observe(this, {
            val rectList: ArrayList<FloatArray> = arrayListOf<FloatArray>()
            it.page_list.forEach { page ->
                page.subject_list.forEach { subjectItemBean ->
                    subjectItemBean.content_list_info.forEach { contentItemBean ->
                        rectList.add(
                            floatArrayOf(
                                contentItemBean.pos[0].x.toFloat(),
                                contentItemBean.pos[0].y.toFloat(),
                                contentItemBean.pos[2].x.toFloat(),
                                contentItemBean.pos[2].y.toFloat(),
                            )
                        )
                    }
                }
            }
            //如果分割出来了，就绘制分割数据
            if (rectList.size > 0) {
                recognizePageView.setMaskData(rectList)
            } else {
                //如果没分割出来，就走手动识别
                handRecognize()
            }
        })
        mViewModel.recognizeError.observe(this, {
            ToastUtils.showShort(it)
        })

        // An empty result list leaves the user here with a prompt to add questions. Otherwise each
        // result is wrapped in OfflineQuestionBean, and CAMERA_INFO is passed on from the incoming
        // intent.
        mViewModel.bmpResults.observe(this, {
            hideProgress()
            if (it.size > 0) {
                val intent = Intent(
                    this, OfflineRecognizeListActivity::class.java
                )
                intent.putParcelableArrayListExtra(
                    OfflineRecognizeListActivity.PATH_LIST,
                    ArrayList(it.map { OfflineQuestionBean(it) })
                )
                intent.putExtra(
                    "CAMERA_INFO",
                    getIntent().getStringExtra("CAMERA_INFO")
                )
                startActivity(intent)
            } else {
                ToastUtils.showToast("请添加题目")
            }
        })
        mViewModel.bmpNoResult.observe(this, {
            hideProgress()
            ToastUtils.showShort(it)
        })

        mViewModel.currentBmp.observe(this, {
            recognizePageView.setImage(it)
        })

        mViewModel.firstReocgnizeFail.observe(this, {
            handRecognize()
        })

        // Progress runs on a 0–120 scale: 0 shows the bar and sets its maximum, 120 hides it, and
        // any other value updates it. For example, 60 fills half of the bar.
        mViewModel.showHandleProgress.observe(this, {
            when (it) {
                0 -> {
                    pbEnhance.max = 120
                    llEnhance.visibility = View.VISIBLE
                }
                120 -> {
                    llEnhance.visibility = View.GONE
                }
                else -> {
                    pbEnhance.progress = it
                }
            }

        })
    }

    /**
     * Toggles mode 1. Deselecting restores the "增强" label and disables the mode. Selecting skips
     * checkRectify when the view model already has cached output for mode 1. Otherwise the button
     * is selected only after checkRectify succeeds, and a failure shows its message.
     */
    fun onEnhanceClick() {
        if (tvEnhance.isSelected) {
            tvEnhance.isSelected = false
            tvEnhance.text = "增强"
            mViewModel.disable(1)
        } else {
            if (mViewModel.checkHasCache(1)) {
                setViewEnhance()
            } else {
                imageProcessHelper.checkRectify { success, msg ->
                    if (success) {
                        setViewEnhance()
                    } else {
                        ToastUtil.showShort(this, msg)
                    }
                }
            }
        }
    }

    /**
     * Mirrors onEnhanceClick for mode 2, using checkErase as the pre-check and "消除笔迹" as the
     * unselected label.
     */
    fun onEraserClick() {
        if (tvHandEraser.isSelected) {
            tvHandEraser.isSelected = false
            tvHandEraser.text = "消除笔迹"
            mViewModel.disable(2)
        } else {
            if (mViewModel.checkHasCache(2)) {
                setViewEraser()
            } else {
                imageProcessHelper.checkErase { success, msg ->
                    if (success) {
                        setViewEraser()
                    } else {
                        ToastUtil.showShort(this, msg)
                    }
                }
            }
        }

    }

    /**
     * While selected, the label shows the action that switches back to the original image.
     */
    private fun setViewEnhance() {
        tvEnhance.isSelected = true
        tvEnhance.text = "原图"
        mViewModel.enable(1)
    }

    /**
     * Same selected-state pattern as setViewEnhance, applied to mode 2.
     */
    private fun setViewEraser() {
        tvHandEraser.isSelected = true
        tvHandEraser.text = "还原笔迹"
        mViewModel.enable(2)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_offline_recognize
    }
}
