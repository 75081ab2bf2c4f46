/*
 * Runs a full-screen handwriting canvas: a tool bar is bound to the writing view, and the page's
 * height, background lines and background colour can be changed, with changes passed to
 * autoSaveContent. The height of the scroll container is measured once after the first layout and
 * kept as the base height, so it must be known before the extra height levels are applied. A JSON
 * Bean passed in the intent can reopen an earlier page or draft, and a strokes file path can be
 * loaded through the presenter, which answers through loadData(String). Confirming renders the
 * page to a JPEG and writes the strokes text, each to a new file, and returns both paths as the
 * activity result. Upload results come back through notifyView and notifyId, which turn the
 * uploaded URLs into a draft and keep the returned draft id.
 */
package com.xh.gqstu.addition.ui

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.xh.android.base.BaseActivity
import com.xh.android.view.FontTextView
import com.xh.common.consts.KeyConst
import com.xh.common.manager.ResourceDownloadManager
import com.xh.common.manager.UserDegreeManager
import com.xh.common.utils.FileUtils
import com.xh.common.utils.ViewUtils
import com.xh.gqstu.R
import com.xh.gqstu.addition.bean.Bean
import com.xh.gqstu.addition.contract.HandWriteContract
import com.xh.gqstu.addition.helper.HandWritingViewBusHelper
import com.xh.gqstu.addition.presenter.HandWritePresenter
import com.xh.gqstu.addition.ui.view.BGColorSelectPopupWindow
import com.xh.gqstu.addition.ui.view.BgHandWrittingFrameLayout
import com.xh.gqstu.addition.util.UpDownLoadUtils
import com.xh.gqstu.qaroom.dao.IActivity
import com.xh.handwritetoolview.HandWriteToolView
import com.xh.lib.camera.util.OnClickHelper
import com.xh.view.TipDialogHelper
import com.xh.view.ToastUtil
import com.xh.view.XHAlertDialog
import com.xh.xhcore.common.util.JsonUtil
import com.pelnotor.xh_handwriting.HWGlobalConfig
import com.pelnotor.xh_handwriting.HandScrollView
import com.pelnotor.xh_handwriting.HandWritingView
import com.pelnotor.xh_handwriting.HandWritingViewHelper
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class HandWriteActivity : BaseActivity(), HandWriteContract.View, View.OnClickListener, IActivity {

    override fun getLayoutResId() = R.layout.activity_hand
    override fun initPresenter() = HandWritePresenter()

    /**
     * Intent extra keys; the same keys name the two paths put into the result intent on confirm.
     */
    companion object {
        val CACHE_PATH = "CACHE_PATH"

        //草稿initData路径 参数
        val PARAMS = "PARAMS"
        val ID = "ID"
        val URL = "URL"
        val THUMBNAIL_PATH = "THUMBNAIL_PATH"
        val HANDWRITING_PATH = "HANDWRITING_PATH"

        // Opens the canvas for a result; the cache directory extra is only added when the text is
        // not null or empty.
        fun open(activity: Activity, cacheDir: String?, requestCode: Int) {
            val intent = Intent(activity, HandWriteActivity::class.java)
            if (!TextUtils.isEmpty(cacheDir)) {
                intent.putExtra(CACHE_PATH, cacheDir)
            }
            activity.startActivityForResult(intent, requestCode)
        }

        // Opens the canvas without a result, to edit a page described by the JSON in params; a
        // non-empty params and id together mark it as a draft once layout has run.
        fun open(activity: Activity, params: String, id: String, url: String) {
            val intent = Intent(activity, HandWriteActivity::class.java)
            intent.putExtra(PARAMS, params)
            intent.putExtra(ID, id)
            intent.putExtra(URL, url)
            activity.startActivity(intent)
        }
    }

    /**
     * Binds the canvas and its controls; the page restore is delayed into a one-shot layout
     * listener because it needs the measured height of the scroll container.
     */
    override fun initView() {
        super.initView()
        findViewById<HandWriteToolView>(R.id.tool)?.setHandWritingView(findViewById(R.id.hand))
        // Every handwriting change goes through autoSaveContent, like the line toggle, colour
        // choice and height changes below.
        HandWritingViewBusHelper.bindHWChange(findViewById(R.id.hand)) {
            autoSaveContent()
        }
        //  获取有无颜色权限
        val auth = UserDegreeManager.get()
            .hasFunction("pen_color")
        //  无颜色权限时关闭更多颜色
        findViewById<HandWriteToolView>(R.id.tool).setMoreColorWithAuthority(false, !auth)
        findViewById<ImageView>(R.id.bg).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivLess).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivAdd).setOnClickListener(this)
        findViewById<FontTextView>(R.id.toDraft).setOnClickListener(this)
        rightText.let {
            it.setOnClickListener(this)
        }
        leftImage.let {
            it.setOnClickListener(this)
        }
        // The listener removes itself on its first call, so the restore below runs only once even
        // though later layouts happen.
        findViewById<HandScrollView>(R.id.scroll).viewTreeObserver?.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                findViewById<HandScrollView>(R.id.scroll)?.let {
                    it.viewTreeObserver?.let {
                        it.removeOnGlobalLayoutListener(this)
                    }
                }
                // Base height of the page; ivAdd and ivLess measure their limits against it, and a
                // level count n gives a height of current + LEVEL_HEIGHT * n.
                current = findViewById<HandScrollView>(R.id.scroll).height
                intent.getStringExtra(PARAMS)?.let {
                    if (!it.isNullOrEmpty() && !intent.getStringExtra(ID).isNullOrEmpty()) {
                        isDraft = true
                        draftId = intent.getStringExtra(ID)
                        urlPath = intent.getStringExtra(URL)
                    }
                }
                // Background lines start switched on; a restored Bean can turn them off again
                // below.
                findViewById<ImageView>(R.id.line).apply {
                    isSelected = true
                }
                findViewById<BgHandWrittingFrameLayout>(R.id.layout).apply {
                    setDrawBack(this@HandWriteActivity.findViewById<ImageView>(R.id.line).isSelected)
                }
                intent.getStringExtra(PARAMS).let {
                    if ("" != it) {
                        // The bean's draftId also marks a draft, so a page can be a draft from the
                        // intent id or from the JSON.
                        bean = JsonUtil.parseObject(it, Bean::class.java)
                        bean?.let { bean ->
                            if (!bean.draftId.isNullOrEmpty()) {
                                isDraft = true
                                draftId = bean.draftId
                            }
                            if (isDraft) {
                                // In draft mode bean.path holds the remote file; it is kept in
                                // beanUrl and data before bean.path is rewritten to a local file.
                                beanUrl = bean.path
                                data = Bean(
                                    beanUrl ?: "", bean.isBlack,
                                    bean.isBack, bean.level, bean.type
                                )
                                //本地缓存路径：缓存目录 + 远程文件名
                                this@HandWriteActivity.bean?.apply {
                                    // Local copy is the image cache directory plus the text after
                                    // the last slash, so a path ending in "/ab/c.txt" maps to the
                                    // cache directory plus "c.txt".
                                    path =
                                        FileUtils.getLocalImageCachePath() + bean.path.substring(
                                            bean.path.lastIndexOf("/") + 1
                                        )
                                }
                                // A local copy from an earlier open is reused; otherwise the file
                                // is downloaded to that same path and restored in onSuccess, after
                                // the background settings below have already been applied.
                                if (FileUtils.isFileExist(this@HandWriteActivity.bean?.path)) {
                                    findViewById<HandWritingView>(R.id.hand)?.let { hanw ->
                                        hanw.restoreToImage(FileUtils.readString(this@HandWriteActivity.bean?.path))
                                    }
                                } else {
                                    val manager = ResourceDownloadManager()
                                    manager.downloadFile(
                                        beanUrl,
                                        this@HandWriteActivity.bean?.path,
                                        object : ResourceDownloadManager.ResourceDownloadListener {
                                            override fun onSuccess(path: String) {
                                                findViewById<HandWritingView>(R.id.hand)?.let { hand ->
                                                    hand.restoreToImage(FileUtils.readString(this@HandWriteActivity.bean?.path))
                                                }
                                            }

                                            override fun onError(throwable: Throwable?) {
                                                showToast("笔迹下载失败" + throwable?.message)
                                            }

                                            override fun showProgress(vararg message: String?) {
                                                this@HandWriteActivity.showProgress(*message)
                                            }

                                            override fun hideProgress() {
                                                this@HandWriteActivity.hideProgress()
                                            }

                                        })
                                }
                            } else {
                                // Not a draft here, so a non-null draftId can only be empty; the
                                // page then keeps the base height and returns before the line and
                                // colour settings are applied.
                                bean.draftId?.let {
                                    val hand = findViewById<HandWritingView>(R.id.hand)
                                    hand.layoutParams = hand.layoutParams.apply { height = current }
                                    return
                                }
                                // Outside draft mode bean.path is read directly as a local strokes
                                // file.
                                findViewById<HandWritingView>(R.id.hand)?.let { hand ->
                                    hand.restoreToImage(FileUtils.readString(bean.path))
                                }
                            }

                            findViewById<ImageView>(R.id.line).apply {
                                isSelected = bean.isBack
                            }
                            findViewById<BgHandWrittingFrameLayout>(R.id.layout).apply {
                                setDrawBack(bean.isBack)
                                // Type 0 is passed when isBlack is set, otherwise the saved colour
                                // type is used.
                                setBlack(if (!bean.isBlack) bean.type else 0)
                            }
                            bean.apply {
                                // With a non-zero level the page is sized to base plus that many
                                // levels and the listener returns, skipping the base-height
                                // assignment at its end.
                                if (this.level != 0) {
                                    findViewById<HandWritingView>(R.id.hand)?.let { hand ->
                                        hand.layoutParams = hand.layoutParams.apply {
                                            height = current + KeyConst.LEVEL_HEIGHT * bean.level
                                        }
                                    }
                                    return
                                }
                            }
                        }
                    }
                }
                // Reached when there is no Bean, or a Bean with level 0.
                findViewById<HandWritingView>(R.id.hand)?.let { hand ->
                    hand.layoutParams = hand.layoutParams.apply { height = current }
                }
            }
        })
        // Toggles the background lines; the toggled state is also appended to the strokes on
        // confirm, so it is restored with them.
        findViewById<ImageView>(R.id.line).setOnClickListener(View.OnClickListener {
            findViewById<ImageView>(R.id.line)?.let {
                it.isSelected = !it.isSelected
            }
            autoSaveContent()
            findViewById<BgHandWrittingFrameLayout>(R.id.layout)?.let {
                it.setDrawBack(findViewById<ImageView>(R.id.line).isSelected)
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        })
        loadData()
    }

    /**
     * Reads a strokes file given by path; its content arrives later in loadData(String).
     */
    private fun loadData() {
        intent.getStringExtra(HANDWRITING_PATH)?.let {
            (presenter as HandWritePresenter).loadPath(it)
        }
    }

    /**
     * Page settings parsed from the PARAMS JSON; in draft mode its path points to the local copy
     * of the strokes file.
     */
    var bean: Bean? = null
    private var dialog: BGColorSelectPopupWindow? = null
    private var toFinish = false

    /**
     * Each early return below tracks the click itself, because the tracking call at the end would
     * otherwise be skipped.
     */
    override fun onClick(v: View?) {
        if (OnClickHelper.isFastDoubleClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
            return
        }
        if (v == findViewById(R.id.bg) as ImageView) {
            dialog.let {
                if (it == null) {
                    // The popup is created on first use and reused; later clicks dismiss it when
                    // showing and show it again otherwise, marking the layout's current colour
                    // type.
                    dialog = BGColorSelectPopupWindow(this).apply {
                        setOnItemClickListener { col ->
                            findViewById<BgHandWrittingFrameLayout>(R.id.layout).apply {
                                this.setBlack(col)
                            }
                            autoSaveContent()
                        }
                        show(
                            findViewById<ImageView>(R.id.bg),
                            findViewById<BgHandWrittingFrameLayout>(R.id.layout).type
                        )
                    }
                } else {
                    if (it.isShowing) {
                        dialog?.dismiss()
                    } else {
                        dialog?.show(
                            findViewById<ImageView>(R.id.bg),
                            findViewById<BgHandWrittingFrameLayout>(R.id.layout).type
                        )
                    }
                }
            }
        } else if (v == findViewById(R.id.ivAdd) as ImageView) {
            findViewById<HandWritingView>(R.id.hand).apply {
                // At most five levels above the base: if the base were 1000 and LEVEL_HEIGHT 200,
                // a page at 2000 is refused.
                if (getmHeight() - current >= KeyConst.LEVEL_HEIGHT * 5) {
                    showToast("已达最大高度")
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    return
                }
            }
            changeHandHeight(true)
        } else if (v == findViewById(R.id.ivLess) as ImageView) {
            findViewById<HandWritingView>(R.id.hand).apply {
                // The page cannot shrink below the base height measured after the first layout.
                if (getmHeight() <= current) {
                    showToast("已达最小高度")
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    return
                }
                val sr = this.strokes
                //已有笔迹时不能缩小到笔迹范围以内
                if ("" != sr) {
                    // Shrinking must keep the new height, one level less, no smaller than
                    // heights[1] minus DEF_OTHER_LENGTH, so existing strokes stay on the page.
                    val heights = HandWritingViewHelper.getHeights(sr)
                    if (getmHeight() - KeyConst.LEVEL_HEIGHT < heights[1] - HWGlobalConfig.DEF_OTHER_LENGTH) {
                        showToast("操作无效，已有笔迹")
                        SensorsDataAutoTrackHelper.trackViewOnClick(v)
                        return
                    }
                }
            }
            changeHandHeight(false)
        } else if (v == rightText) {
            findViewById<HandWritingView>(R.id.hand).apply {
                // Saved text is the strokes, a "?" and the line toggle state; loadData(String)
                // reads the part after the last "?" back as that state.
                val strokes = this.strokes + "?" + this@HandWriteActivity.findViewById<ImageView>(R.id.line).isSelected
                if ("" != this.strokes) {
                    //调用存储图片及笔迹
                    val bitmap = ViewUtils.getBitmapByView(this@HandWriteActivity.findViewById(R.id.layout))
                    // Thumbnail is named by the current time in seconds; the bitmap is released
                    // once it is saved.
                    val cacheImgPath = FileUtils.saveBitmapToLocal(
                        "${System.currentTimeMillis() / 1000}.jpg",
                        bitmap
                    )
                    bitmap?.recycle()
                    //写入笔迹
                    val cacheStorkesPath =
                        UpDownLoadUtils.getHandwritingFileCachePath() + File.separator + System.currentTimeMillis() + ".txt"
                    Log.d("xhhyj", "笔迹文件写入地址:" + cacheStorkesPath)
                    val result = FileUtils.saveString(strokes, cacheStorkesPath)
                    // Only when the strokes file is written are both paths returned and the screen
                    // closed; on failure the screen stays open.
                    if (result != null) {
                        //写入成功 调用
                        Log.d("xhhyj", "缩略图地址:" + cacheImgPath)
                        val intent = Intent()
                        intent.putExtra(THUMBNAIL_PATH, cacheImgPath)
                        intent.putExtra(HANDWRITING_PATH, cacheStorkesPath)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    } else {
                        Log.d("xhhyj", "笔迹文件写入失败")
                        ToastUtil.showLong(this@HandWriteActivity, "笔迹文件写入失败");

                    }
                } else {
                    // An empty page cannot be confirmed, and the click is tracked before
                    // returning.
                    showToast("没有笔迹")
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    return
                }
            }
        } else if (v == leftImage) {
            onBackPressed()
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    /**
     * The thumbnail is rendered only while cachePath is null, so later uploads reuse the first
     * image. The list is the strokes path then the thumbnail path, empty when missing; notifyView
     * looks up the results by these same paths.
     */
    private fun toUpload() {
        findViewById<HandWritingView>(R.id.hand).strokes.let {
            if ("" != it) {
                if (cachePath == null) {
                    val bitmap = ViewUtils.getBitmapByView(findViewById(R.id.layout))
                    cachePath =
                        FileUtils.saveBitmapToLocal("${System.currentTimeMillis() / 1000}.jpg", bitmap)
                    bitmap?.recycle()
                }
                (presenter as HandWritePresenter).upLoad(mutableListOf<String>().apply {
                    this.add(bean?.path ?: "")
                    this.add(cachePath ?: "")
                })
            } else {
                showToast("没有笔迹")
            }
        }
    }

    /**
     * Grows or shrinks the page by one level from its current drawn height. autoSaveContent is
     * posted so it runs after this handler returns and the new size has been requested.
     */
    private fun changeHandHeight(add: Boolean) {
        findViewById<HandWritingView>(R.id.hand).let {
            val lp = it.layoutParams
            lp.height = if (add) {
                it.height + KeyConst.LEVEL_HEIGHT
            } else {
                it.height - KeyConst.LEVEL_HEIGHT
            }
            it.layoutParams = lp
            it.post {
                autoSaveContent()
            }
        }
    }

    private var draftId: String? = null
    private var urlPath: String? = null
    /**
     * Base page height, set once in the layout listener and 0 until then.
     */
    private var current = 0
    /**
     * An empty page closes at once; otherwise a confirm dialog asks first, and only its positive
     * button closes the screen.
     */
    override fun onBackPressed() {
        if ("" == findViewById<HandWritingView>(R.id.hand).strokes) {
            finish()
        } else {
            TipDialogHelper.showNoTitleDialog(this,
                "确认退出？",
                "否",
                "是", object : XHAlertDialog.DialogActionListener {
                    override fun onPositiveAction(dialog: Dialog?) {
                        dialog?.dismiss()
                        this@HandWriteActivity.finish()
                    }

                    override fun onNegativeAction(dialog: Dialog?) {
                        dialog?.dismiss()
                    }

                    override fun onReportAction(dialog: Dialog?) {
                        dialog?.dismiss()
                    }
                })
        }
    }

    private var isDraft = false
    /**
     * Takes the current strokes text and hands it to save.
     */
    private fun autoSaveContent() {
        val strokes = findViewById<HandWritingView>(R.id.hand).strokes
        save(strokes)
    }

    private var beanUrl: String? = null
    private var cachePath: String? = null
    private var data: Bean? = null

    /**
     * The map goes from local path to uploaded URL: the strokes file URL becomes beanUrl and the
     * thumbnail URL becomes urlPath. A draft is added only when a Bean exists and the thumbnail
     * was uploaded, using draftId, which is null for a new draft.
     */
    override fun notifyView(map: Map<String, String>?) {
        beanUrl = map?.get(bean?.path)
        urlPath = map?.get(cachePath)
        if (bean != null && urlPath != null) {
            data = Bean(
                beanUrl ?: "", bean?.isBlack ?: false, bean?.isBack ?: false, bean?.level ?: 0,
                bean?.type?:0
            )
            (presenter as HandWritePresenter).addDrafts(data!!, urlPath!!, draftId)
        }
    }

    /**
     * A non-empty id replaces draftId, so later addDrafts calls carry that id.
     */
    override fun notifyId(id: String) {
        showToast("保存成功")
        if (id.isNotEmpty()) {
            draftId = id
        }
        if (toFinish) {
            finish()
        }
    }

    /**
     * Restores strokes text on the main thread. The part after the last "?" sets the line toggle
     * and the layout's background lines. Text without "?" is its own last part and turns the lines
     * off unless it reads "true".
     */
    override fun loadData(handwritings: String) {
        CoroutineScope(Dispatchers.Main).launch {
            //笔迹末尾为背景线的开关状态
            val split = handwritings.split("?")
            if (split.isNotEmpty()) {
                val last = split[split.size - 1]
                try {
                    val isDrawBack = last.toBoolean()
                    findViewById<ImageView>(R.id.line).isSelected = isDrawBack
                    findViewById<BgHandWrittingFrameLayout>(R.id.layout).let {
                        it.setDrawBack(isDrawBack)
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            findViewById<HandWritingView>(R.id.hand)?.restoreToImage(handwritings)
        }
    }

    private fun save(strokes: String) {

    }

    override fun check(size: Int, all: Boolean) {
    }

    override fun enableBackPressed(): Boolean {
        return false
    }
}
