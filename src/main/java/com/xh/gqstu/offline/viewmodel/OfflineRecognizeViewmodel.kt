/*
 * Drives an offline paper-recognition screen: it decodes a photo, builds enhanced and
 * handwriting-erased variants, uploads an image for recognition and cuts selected regions into
 * JPEG files. Variants are cached in bmpCache under the current bit flag value (RAW_DATA, ENHANCE,
 * HANDWRITE_ERASER or their combination ENHANCE_ERASER), while recognition results are cached in
 * recognizeData only by whether ENHANCE is set. setBmp has to run first so the RAW_DATA entry
 * exists before enable or disable call setProcessBmp. Results and errors reach the UI through
 * LiveData, posted from IO threads or set directly on the main thread.
 */
package com.xh.gqstu.offline.viewmodel

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import android.util.SparseArray
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.xh.android.utils.ToastUtils
import com.xh.common.base.BaseVM
import com.xh.common.networkapi.NetworkApiFactoryImpl
import com.xh.common.utils.FileUtils
import com.xh.gqstu.offline.model.OfflineRecognizeModel
import com.xh.imaging.help.TextLnHelper
import com.xh.imaging.help.recognize.RecognizeEduPaperCutHelper
import com.xh.imaging.help.recognize.RecognizeEduPaperDataBean
import com.xh.xhcore.common.util.JsonUtil
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OfflineRecognizeViewmodel : BaseVM() {

    /**
     * Filled either from a recognizeData cache hit in setRecognizeData or after a successful
     * recognition request.
     */
    val recognizeSuccess = MutableLiveData<RecognizeEduPaperDataBean>()
    val recognizeError = MutableLiveData<String>()


    //包裹图片和其路径，对路径进行懒加载
    val bmpCache = SparseArray<Pair<Bitmap, String?>>()

    //切图结果
    val bmpResults = MutableLiveData<ArrayList<String>>()
    /**
     * Posted when a selected region has zero or negative width or height.
     */
    val bmpNoResult = MutableLiveData<String>()

    //保存处理中的bmp
    var currentBmp: MutableLiveData<Bitmap> = MutableLiveData()

    //首次识别失败
    var firstReocgnizeFail: MutableLiveData<String> = MutableLiveData()

    //处理进度
    var showHandleProgress: MutableLiveData<Int> = MutableLiveData()

    //bmp 不同组合  不同结果
    val recognizeData = SparseArray<RecognizeEduPaperDataBean>()

    var handleProcess: MutableLiveData<Bitmap> = MutableLiveData()

    val offlineRecognizeModel by lazy { OfflineRecognizeModel() }

    /**
     * Caches the decoded original with no path yet, shows it, then uploads the original file with
     * isFirst set, so a failure here also posts firstReocgnizeFail.
     */
    fun setBmp(path: String?) {
        viewModelScope.launch {
            val rawBmp = withContext(Dispatchers.IO) { BitmapFactory.decodeFile(path) }
            bmpCache.put(RAW_DATA, rawBmp to null)
            currentBmp.value = rawBmp
            withContext(Dispatchers.IO) {
                recognizeEduPaperWithPath(path!!, true)
            }
        }
    }

    /**
     * Bitmask of the enabled handles; its value doubles as the bmpCache key of the variant being
     * shown.
     */
    var flag = 0x00
    /**
     * Sets the given bits, e.g. flag 0x01 plus enable(0x02) gives 0x03, which is ENHANCE_ERASER,
     * and then rebuilds the display.
     */
    fun enable(handle: Int) {
        flag = flag or handle
        setProcessBmp()

    }

    /**
     * Clears the given bits, e.g. flag 0x03 with disable(0x01) leaves 0x02.
     */
    fun disable(handle: Int) {
        flag = flag and handle.inv()
        setProcessBmp()
    }

    fun hasHandle(handle: Int): Boolean {
        // True only when every bit of handle is set, so hasHandle(0x03) needs both ENHANCE and
        // HANDWRITE_ERASER.
        return flag and handle == handle
    }

    /**
     * Checks whether the variant that enabling handle would select is already cached, without
     * changing flag.
     */
    fun checkHasCache(handle: Int): Boolean {
        var cacheKey = flag or handle
        return bmpCache[cacheKey]?.let { it.first != null } ?: false
    }

    /**
     * On a cache hit for flag it shows that bitmap and recognizes it; otherwise it resets progress
     * and builds the variant. A RAW_DATA miss falls to the empty else branch, but setBmp has
     * already cached the raw bitmap under that key.
     */
    fun setProcessBmp() {
        viewModelScope.launch {
            val handleCache = bmpCache[flag]
            if (handleCache?.first != null) {
                currentBmp.value = handleCache.first
                setRecognizeData(handleCache.first)
                return@launch
            }
            showHandleProgress.value = 0
            val raw = bmpCache[RAW_DATA]
            when (flag) {
                ENHANCE -> {
                    val huatuBmp = handleBmp(raw.first, true, ENHANCE)
                    if (huatuBmp != null) {
                        setRecognizeData(huatuBmp)
                    }
                }
                // The erased bitmap is cached under HANDWRITE_ERASER, but recognition runs on the
                // raw bitmap, matching the RAW_DATA result key.
                HANDWRITE_ERASER -> {
                    //对原图处理
                    handleBmp(raw.first, false, HANDWRITE_ERASER)
                    setRecognizeData(raw.first)
                }
                // Reuses the cached enhanced bitmap when present; otherwise it first builds the
                // ENHANCE variant, which also caches it under ENHANCE, then erases from that.
                ENHANCE_ERASER -> {
                    val huashiEraser = bmpCache[ENHANCE]?.first
                    if (huashiEraser != null) {
                        handleBmp(huashiEraser, false, ENHANCE_ERASER)
                        setRecognizeData(huashiEraser)
                    } else {
                        //对原图处理
                        val huashbmp = handleBmp(raw.first, true, ENHANCE)
                        handleBmp(huashbmp, false, ENHANCE_ERASER)
                        if (huashbmp != null) {
                            setRecognizeData(huashbmp)
                        }
                    }
                }
                else -> {

                }
            }
            // Set after the when block finishes, whether or not processing succeeded.
            showHandleProgress.value = 120
        }
    }

    /**
     * Returns a cached result for the current key when one exists; otherwise it writes the bitmap
     * to a temp JPEG and uploads it, but only if compression succeeded.
     */
    private suspend fun setRecognizeData(handWriteEraser: Bitmap) {
        var data = recognizeData[isEnhanceOrRaw()]
        if (data != null) {
            recognizeSuccess.value = data
        } else {
            withContext(Dispatchers.IO) {
                var rawBmpPath = compressBmpToFile(handWriteEraser)
                if (rawBmpPath.second) {
                    recognizeEduPaperWithPath(rawBmpPath.first)
                }
            }
        }
    }

    /**
     * Runs TextLnHelper.operate on IO, with progress posted because the callback is off the main
     * thread. On success the result is shown and cached under handleResultType; on null a toast is
     * shown and null is returned.
     */
    private suspend fun handleBmp(rawBmp: Bitmap?, isRectify: Boolean, handleResultType: Int): Bitmap? {
        var processedBmp = withContext(Dispatchers.IO) {
            TextLnHelper.operate(rawBmp, isRectify) { progress ->
                showHandleProgress.postValue(progress)
            }
        }
        if (processedBmp != null) {
            Log.d(TAG, "type : $handleResultType bmp w:${processedBmp.width} h:${processedBmp.height}")
            currentBmp.value = processedBmp
            bmpCache.put(handleResultType, processedBmp to null)
        } else {
            ToastUtils.showShort("处理图片失败")
        }
        return processedBmp
    }


    /**
     * Each entry's first four floats are left, top, right, bottom in currentBmp coordinates. One
     * bad region ends the whole batch through return@withContext, so no bmpResults are posted for
     * it.
     */
    fun genearateResults(maskResultData: List<FloatArray>) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                var results = ArrayList<String>()
                maskResultData.forEach {
                    var floats = FloatArray(4)
                    // Keeps the unclamped coordinates for the error log, because
                    // checkAndRectifyArea changes the entry in place.
                    System.arraycopy(it, 0, floats, 0, 4)
                    var width = (it[2] - it[0]).toInt()
                    var height = (it[3] - it[1]).toInt()
                    //check 校正区域
                    if (width <= 0 || height <= 0) {
                        bmpNoResult.postValue("选中的图片区域不规则，无法裁剪")
                        return@withContext
                    }
                    var bitmap = currentBmp.value
                    if (bitmap != null) {
                        checkAndRectifyArea(it, bitmap)
                        // Measured again after clamping, e.g. a 1000-wide bitmap with left 900 and
                        // right 1100 gives right 1000 and width 100. A region clamped to zero
                        // width makes createBitmap throw, which is logged, and the loop moves on.
                        width = (it[2] - it[0]).toInt()
                        height = (it[3] - it[1]).toInt()
                        var createBitmap: Bitmap? = null
                        try {
                            createBitmap = Bitmap.createBitmap(bitmap, it[0].toInt(), it[1].toInt(), width, height)
                            var rawBmpPath = compressBmpToFile(createBitmap)
                            if (rawBmpPath.second) {
                                results.add(rawBmpPath.first)
                            } else {
                                Log.d(TAG, "图片压缩失败")
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Log.e(TAG, "创建图片有误:${floats[0]},${floats[1]},${floats[2]},${floats[3]}")
                        } finally {
                            // A separate crop is already on disk, so its pixels are released.
                            if (createBitmap !== bitmap) createBitmap?.recycle()
                        }
                    }
                }
                // Posted even when the list is empty because every crop failed.
                bmpResults.postValue(results)
            }
        }
    }

    /**
     * Clamps each coordinate into 0..width or 0..height of the bitmap, changing the caller's
     * array; it does not check that left < right.
     */
    private fun checkAndRectifyArea(it: FloatArray, bitmap: Bitmap) {
        if (it[0] < 0) it[0] = 0f
        if (it[1] < 0) it[1] = 0f
        if (it[2] < 0) it[2] = 0f
        if (it[3] < 0) it[3] = 0f
        if (it[0] > bitmap.width) it[0] = bitmap.width.toFloat()
        if (it[1] > bitmap.height) it[1] = bitmap.height.toFloat()
        if (it[2] > bitmap.width) it[2] = bitmap.width.toFloat()
        if (it[3] > bitmap.height) it[3] = bitmap.height.toFloat()
    }


    /**
     * The file name starts with the current time in milliseconds and is made unique in the folder,
     * so crops cut in the same millisecond stay apart. The path is returned even when compress
     * fails, so callers must check second.
     */
    private fun compressBmpToFile(bitmap: Bitmap): Pair<String, Boolean> {
        val path = File.createTempFile("${System.currentTimeMillis()}_", ".jpg", File(FileUtils.getUserFileCachePath())).path
        val fileOutputStream = FileOutputStream(path)
        val compress = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
        fileOutputStream.close()
        Log.d(TAG, "$path $compress")
        return path to compress
    }

    /**
     * Recognizes from a stream on the calling thread; a response code of 200 counts as success and
     * the parsed data is stored under the current result key.
     */
    fun recognizeEduPaper(inputStream: InputStream, isFirst: Boolean = false): Boolean {
        var recognizeBean = RecognizeEduPaperCutHelper().recognizePaper(inputStream)
        Log.d(TAG, recognizeBean.toString())
        if (recognizeBean != null && recognizeBean.code == 200) {
            var data = JsonUtil.parseObject(recognizeBean.data, RecognizeEduPaperDataBean::class.java)
            recognizeData.put(isEnhanceOrRaw(), data)
            recognizeSuccess.postValue(data)
            return true
        } else {
            recognizeError.postValue(recognizeBean?.data ?: "图片为空")
            if (isFirst) {
                firstReocgnizeFail.postValue(recognizeBean?.data ?: "图片为空")
            }
            return false
        }
    }

    /**
     * dataKey is taken before the network calls, so the result lands under the variant that was
     * active when the request began. The upload returns the file reference in msg, which is then
     * passed to requestRecognize.
     */
    fun recognizeEduPaperWithPath(path: String, isFirst: Boolean = false): Boolean {
        val dataKey = isEnhanceOrRaw()
        var uploadFileSync = NetworkApiFactoryImpl.getInstance().commonApi.uploadFileSync(path)
        if (uploadFileSync.code != 200) {
            recognizeError.postValue(uploadFileSync?.msg ?: "图片上传失败")
            if (isFirst) {
                firstReocgnizeFail.postValue(uploadFileSync?.msg ?: "图片上传失败")
            }
            return false
        }
        var recognizeServerBeanResponseBean = offlineRecognizeModel.requestRecognize(uploadFileSync.msg!!)
        Log.d(TAG, recognizeServerBeanResponseBean.toString())
        if (recognizeServerBeanResponseBean.isSuccess && recognizeServerBeanResponseBean.data != null) {
            var recognizeServerBean = recognizeServerBeanResponseBean.data!!
            var data = JsonUtil.parseObject(recognizeServerBean.body.data, RecognizeEduPaperDataBean::class.java)
            // The store runs on the main thread, where setRecognizeData reads recognizeData.
            viewModelScope.launch(Dispatchers.Main) { recognizeData.put(dataKey, data) }
            recognizeSuccess.postValue(data)
            return true
        } else {
            recognizeError.postValue(recognizeServerBeanResponseBean.msg ?: "识别失败")
            if (isFirst) {
                firstReocgnizeFail.postValue(recognizeServerBeanResponseBean.msg ?: "识别失败")
            }
            return false
        }
    }

    /**
     * Ignores the eraser bit: flag 0x03 maps to ENHANCE, while 0x02 maps to RAW_DATA.
     */
    private fun isEnhanceOrRaw(): Int {
        return if (hasHandle(ENHANCE)) ENHANCE else RAW_DATA
    }

    /**
     * Writes the current variant to a JPEG on first request and stores the path in bmpCache, so
     * later calls return it. Returns null if nothing is cached under flag or compression fails.
     */
    fun getCurrentBmpPath(): String? {
        var cacheKey = flag
        var path = bmpCache[cacheKey]
        if (path != null && path.second == null) {
            //需要作缓存设计
            var compressBmpToFile = path.first?.let { compressBmpToFile(path.first) }
            if (compressBmpToFile?.second ?: false) {
                bmpCache.put(cacheKey, path.first to compressBmpToFile?.first)
                path = bmpCache[cacheKey]
            }
        }
        return path?.second
    }


    /**
     * The handle constants are bits, with ENHANCE_ERASER equal to ENHANCE or HANDWRITE_ERASER.
     */
    companion object {
        val TAG: String = OfflineRecognizeViewmodel::class.java.simpleName
        const val RAW_DATA = 0x00
        const val ENHANCE = 0x01

        const val HANDWRITE_ERASER = 0x02
        const val ENHANCE_ERASER = 0x03
    }
}
