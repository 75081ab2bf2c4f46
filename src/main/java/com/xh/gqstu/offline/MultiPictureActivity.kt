/*
 * Shows the captured picture paths as a vertical list. The user can reorder, crop or delete each
 * picture, then save them all as one long image. The paths come from the "images" extra through
 * the refresh listener. Item clicks either swap neighbours or open the image processing screen,
 * and that screen's results come back through onActivityResult to replace or remove an entry.
 * Tapping rightText runs savePicture on an io thread, which draws every row into one bitmap and
 * saves it. imageHandleNew then closes the camera screen and this screen and opens the question
 * editor with the saved path and the CAMERA_INFO value.
 */
package com.xh.gqstu.offline

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chu.adapter.IListAdapter
import com.xh.android.refresh.BaseRefreshRecyclerListActivity
import com.xh.android.refresh.presenter.DefaultRefreshListPresenter
import com.xh.common.app.AppActivityLifecycleManager
import com.xh.common.utils.FileUtils
import com.xh.common.utils.JavaUtils
import com.xh.gqstu.PhotoRouter
import com.xh.gqstu.R
import com.xh.gqstu.offline.adapter.MultiPictureAdapter
import com.xh.lib.camera.GLSurfaceCameraActivity
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.Date

class MultiPictureActivity : BaseRefreshRecyclerListActivity<String>() {


    /**
     * Set in initPresenter and createAdapter; the rest of the class reaches the shown list through
     * listAdapter.
     */
    var listPresenter: DefaultRefreshListPresenter<String>? = null
    var listAdapter: MultiPictureAdapter? = null
    private var info: String? = null
    var onBackPressing = false
    var originImagePath: String? = null
    var handleImagePath: String? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_multi_picture
    }

    override fun initPresenter(): DefaultRefreshListPresenter<String> {
        listPresenter = DefaultRefreshListPresenter()
        return listPresenter!!
    }

    override fun createAdapter(): IListAdapter<String> {
        listAdapter = MultiPictureAdapter(context)
        return listAdapter!!
    }

    override fun initView() {
        super.initView()
        setTitle("点击照片进行裁剪、翻转和删除")
        refreshController.setPullDownRefreshEnabled(false)
        refreshController.contentView.layoutManager = LinearLayoutManager(context)

        // Passed unchanged to the question editor in imageHandleNew.
        info = intent.extras?.getString("CAMERA_INFO")

    }

    override fun initListener() {
        super.initListener()

        leftImage.setOnClickListener {
            onBackPressed()
        }

        rightText.setOnClickListener {
            savePicture()
        }

        // Delivers the "images" extra to refreshComplete after a 1000 ms delay posted on a
        // Handler.
        setOnRefreshListener {
            val images = intent.extras?.getStringArrayList("images")
            val handler = Handler()
            handler.postDelayed({
                refreshComplete(images)
            }, 1000)
        }

        listAdapter?.setOnItemChildViewClickListener{ view, position, viewType, data ->
            when (viewType) {
                // flip: swap with the next picture
                1 -> {
                    // data is the index of the clicked picture; it is swapped with the picture
                    // after it.
                    swap(data as Int)
                }
                // crop
                2 -> {
                    val item = listAdapter?.getItem(position)
                    if (item != null) {
                        // Opens the image processing screen for this path and also passes the
                        // item's position.
                        PhotoRouter.openImageProcess(this, item, position = position)
                    }
                }
            }
        }
    }

    /**
     * 交换图片， data指定交换它与它的下一个
     * @param data
     */
    private fun swap(data: Int) {
        // data must not be the last index, because index2 must exist. For example, data 2 swaps
        // entries 2 and 3 and redraws just those two rows.
        val index2 = data + 1
        val adapterList = listAdapter?.list
        val temp = adapterList?.get(data)
        adapterList?.set(data, adapterList[index2])
        adapterList?.set(index2, temp)
        listAdapter?.notifyItemRangeChanged(data, 2)
    }

    private fun savePicture() {
        showProgress()
        //使用线程去拼接图片
        Observable.create(ObservableOnSubscribe<String> {
            // Builds an offscreen RecyclerView with its own adapter on the same list. It is
            // measured at exactly the screen width and at most the screen height, then laid out,
            // so shotRecyclerView can draw rows 0 to size-1 into one bitmap.
            val mRecyclerView = RecyclerView(context)
            val layoutManager = LinearLayoutManager(context)
            mRecyclerView.layoutManager = layoutManager
            val adapter = MultiPictureAdapter(context, false)
            adapter.list = listAdapter?.list
            mRecyclerView.adapter = adapter
            mRecyclerView.measure(
                    View.MeasureSpec.makeMeasureSpec(context.resources.displayMetrics.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(context.resources.displayMetrics.heightPixels, View.MeasureSpec.AT_MOST))
            mRecyclerView.layout(0, 0, mRecyclerView.measuredWidth, mRecyclerView.measuredHeight)
            val bitmap = JavaUtils.shotRecyclerView(mRecyclerView, 0, adapter.list.size - 1)
            // The file name is the current time in milliseconds plus ".jpg".
            originImagePath = FileUtils.saveBitmapToLocal(Date().time.toString()+".jpg", bitmap)
            // When the path is empty, nothing is emitted and the stream never completes. The
            // progress is hidden and the toast is shown here, on the UI thread.
            if (!TextUtils.isEmpty(originImagePath)) {
                it.onNext(originImagePath!!)
                it.onComplete()
            }else{
                runOnUiThread{
                    hideProgress()
                    showToast("图片保存失败")
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    // Runs on the main thread once the saved path is emitted.
                    hideProgress()
                    Log.e("TAG", it)
                    imageHandleNew(it)
                }, Consumer<Throwable> {
                    // Any exception thrown inside the create block, such as during measuring,
                    // capture or saving, ends up here.
                    hideProgress()
                    showToast("图片保存失败")
                })
    }

    private fun imageHandleNew(imagePath: String?) {
        // Both the camera activity and this one are finished before the editor opens, so going
        // back from the editor does not return to them.
        AppActivityLifecycleManager.getInstance().finishActivity(GLSurfaceCameraActivity::class.java)
        finish()
        PhotoRouter.openOfflineQuestionEdit(this, info, imagePath)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result that comes back without data is ignored.
        if(data == null){
            return
        }
        // When MULTIPLE_POSITION is missing the index is -1, which the list operations below do
        // not guard against.
        val index = data.getIntExtra("MULTIPLE_POSITION", -1)
        when (resultCode) {
            // RESULT_OK replaces the entry with the processed image path.
            Activity.RESULT_OK -> {
                val path = data.getStringExtra("IMAGE_OUT_PATH")
                listAdapter?.list?.set(index, path)
                listAdapter?.notifyDataSetChanged()
            }
            // picture deleted
            100 -> {
                // Result code 100 removes the entry, and removing the last one closes the screen.
                listAdapter?.list?.removeAt(index)
                listAdapter?.notifyDataSetChanged()
                if(listAdapter?.list?.size==0){
                    finish()
                }
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The flag is set only after the superclass has handled the back press.
        onBackPressing = true
    }

    @Deprecated("废弃，使用 imageHandleNew 方法")
    private fun imageHandle(imagePath: String) {
    }
}
