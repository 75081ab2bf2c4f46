/*
 * Shows the photos taken for offline questions as a list, runs recognition on them, then records
 * them as one batch. Paths arrive in the PATH_LIST extra. initData turns each path into an
 * OfflineQuestionSaveRequest and passes the rows to the view model. The public success and failure
 * methods then rewrite the rows and set the bottom button's tag, and that tag decides whether a
 * tap retries recognition or records the batch. A row edited in OfflineQuesSupplementActivity
 * comes back through the result launcher and is matched by offlineUrl.
 */
package com.xh.gqstu.offline.ui

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.RecyclerView
import com.jaeger.recyclerviewdivider.RecyclerViewDivider
import com.xh.android.utils.PermissionHelper
import com.xh.common.app.AppActivityLifecycleManager
import com.xh.common.base.BaseVmActivity
import com.xh.common.bean.EventMsg
import com.xh.common.bean.OfflineQuestionSaveRequest
import com.xh.common.bean.OfflineQuestionSupplement
import com.xh.common.ext.gone
import com.xh.common.manager.UserDegreeManager
import com.xh.common.widget.PressEffectTextView
import com.xh.gqstu.PhotoRouter
import com.xh.gqstu.R
import com.xh.gqstu.offline.adapter.OfflineRecognizeListAdapter
import com.xh.gqstu.offline.bean.OfflineQuestionBean
import com.xh.gqstu.offline.dialogfragment.CacheTagBean
import com.xh.gqstu.offline.dialogfragment.TagDialogFragment
import com.xh.gqstu.offline.viewmodel.OfflineRecognizeListViewModel
import com.xh.lib.camera.GLSurfaceCameraActivity
import com.xh.questiontype.ext.ViewExt.onClick
import com.xh.wronganswer.home.model.SubmitInfo
import com.xh.xhcore.common.util.JsonUtil
import kotlin.Pair
import org.greenrobot.eventbus.EventBus

class OfflineRecognizeListActivity : BaseVmActivity<OfflineRecognizeListViewModel>() {

    val recyclerView by lazy { findViewById<RecyclerView>(R.id.recyclerView) }
    val adapter by lazy { OfflineRecognizeListAdapter() }
    val ivExit by lazy { findViewById<ImageView>(R.id.iv_exit) }
    /**
     * Read from the launching intent on first use, which is in initData.
     */
    val pathList by lazy {
        intent.getParcelableArrayListExtra<OfflineQuestionBean>(
            PATH_LIST
        )
    }

    val tvAddWrongBook by lazy { findViewById<TextView>(R.id.tv_add_wrong_book) }
    val tagDialogFragment by lazy { TagDialogFragment() }
    val layoutRecordSuccess by lazy { findViewById<RelativeLayout>(R.id.layout_record_success) }
    val tvBack by lazy { findViewById<TextView>(R.id.tv_back) }
    val tvContinueRecord by lazy { findViewById<PressEffectTextView>(R.id.tv_continue_record) }
    /**
     * This is a property initializer, so the launcher is registered while the activity is
     * constructed, before it starts, as the Activity Result API requires. A result with no
     * QUESTION_BEAN extra, or one whose offlineUrl matches no row, leaves the list unchanged.
     */
    val register =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val bean  = result.data?.getParcelableExtra<OfflineQuestionSaveRequest>(OfflineQuesSupplementActivity.QUESTION_BEAN)
            bean?.let {
                // the last item with the same offline url is replaced
                var index = -1
                adapter.data.forEachIndexed { i, item ->
                    if (bean.offlineUrl == item.offlineUrl) {
                        index = i
                    }
                }
                if(index!=-1){
                    // Removing and then inserting at the same index keeps the edited row in place:
                    // a match at index 1 of three rows stays at index 1.
                    adapter.removeAt(index)
                    adapter.addData(index,bean)
                }
            }
        }

    override fun initView() {
        super.initView()
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(
            RecyclerViewDivider.Builder(this)
                .setStyle(3)
                .setColorRes(R.color.color_0A000000)
                .setSize(4f).build()
        )

        // This extra is optional. When it is present, its JSON is parsed into the view model's
        // SubmitInfo; otherwise info is not assigned here.
        intent.getStringExtra("CAMERA_INFO")?.let {
            mViewModel.info = JsonUtil.parseObject(it, SubmitInfo::class.java)
        }

    }

    override fun initListener() {
        super.initListener()
        adapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.iv_delete) {
                adapter.removeAt(position)
                // Disables the add button once the last row is deleted, so an empty list can be
                // neither recognised nor recorded.
                if( adapter.data.size==0){
                    tvAddWrongBook.isEnabled=false
                }
            }else if(view.id ==R.id.tv_supplement){
                // The whole row is sent, and the launcher above puts the returned version back by
                // its offlineUrl.
                register.launch(Intent(this,OfflineQuesSupplementActivity::class.java).apply {
                    putExtra(OfflineQuesSupplementActivity.QUESTION_BEAN,adapter.getItem(position) as OfflineQuestionSaveRequest)
                })
            }
        }

        ivExit.onClick {
            finish()
        }
        tvAddWrongBook.onClick {
            // Only onAutoAppendSupplementFailed sets tag 1, which makes this tap retry
            // recognition. Tag 0, or no tag before either callback has run, records the batch with
            // CacheTagBean(2, 0).
            if (it.tag==1){
                mViewModel.autoAppendSupplement(this,adapter.data)
            }else{
                mViewModel.recordOfflineQuestionBatch(
                    this,
                    CacheTagBean(2, 0),
                    adapter.data
                )
            }

        }
        tvBack.onClick {
            onBackPressed()
        }
        tvContinueRecord.onClick {
            // The earlier capture screens are closed and a new capture is opened only when camera
            // permission is granted. finish runs right after the check starts, whatever its
            // result.
            PermissionHelper.checkCameraPermission(this, object : PermissionHelper.IPermissionCallBack {
                override fun onGranted() {
                    this@OfflineRecognizeListActivity.closeActivity()
                    PhotoRouter.openTake(this@OfflineRecognizeListActivity)
                }

            })
            finish()
        }

    }

    /**
     * Hides the subject choice when the view model already has a subject id, and passes that id to
     * the dialog. With zero or one rows isShowNorRequired is true, and a single row presets
     * masteryId. Submitting dismisses the dialog and records every row with the chosen tags.
     */
    private fun showAddQuestionDialog() {
        tagDialogFragment.show(supportFragmentManager)
        if (mViewModel.getSubjectId() != null) {
            tagDialogFragment.isShowSubject = false
            tagDialogFragment.setSubjectId(mViewModel.getSubjectId() ?: 0)
        } else {
            tagDialogFragment.isShowSubject = true
        }

        tagDialogFragment.isShowNorRequired = adapter.data.size <= 1
        if (adapter.data.size == 1) {
            tagDialogFragment.masteryId = adapter.data[0].masteryId
        }
        tagDialogFragment.submitCallBack = {
            tagDialogFragment.dismiss()
            mViewModel.recordOfflineQuestionBatch(this,it,adapter.data)

        }
    }

    override fun initData() {
        super.initData()
        // Each path fills both offlineUrl and updateOfflineUrl, so path p gives a request (p, p).
        // Recognition starts at once on these rows.
        val list= pathList.map {
            OfflineQuestionSaveRequest(updateOfflineUrl = it.path, offlineUrl = it.path)
        }
        adapter.setList(list)
        mViewModel.autoAppendSupplement(this,adapter.data)

    }

    /**
     * Replaces every row with one built from each request and its recognition result, then
     * switches the button to record mode (tag 0).
     */
    fun onAutoAppendSupplementSuccess(result: List<Pair<OfflineQuestionSaveRequest, OfflineQuestionSupplement>>) {
            val list=result.map {
                // offlineUrl is kept from the request so later supplement results can still be
                // matched by it. updateOfflineUrl comes from the recognition result and becomes "" when
                // that is null.
                OfflineQuestionSaveRequest(offlineUrl =it.first.offlineUrl,updateOfflineUrl =it.second.offlineUrl ?:"", originalQuestionId =it.second.originalQuestionId,tagList = it.second.tagList)
            }
        adapter.setList(list)
        tvAddWrongBook.tag=0
        tvAddWrongBook.text="加入错题"
    }

    /**
     * Keeps the current rows and switches the button to retry mode (tag 1).
     */
    fun onAutoAppendSupplementFailed() {
        tvAddWrongBook.tag=1
        tvAddWrongBook.text="识别"
    }

    /**
     * Shows the success overlay and adds one to today's photo count. It hides the continue button
     * when the count then reads null or 0, and posts EVENT_OFFLINE_QUESTION with no payload on the
     * default EventBus.
     */
    fun onRecordQuestionSuccess() {
        layoutRecordSuccess.visibility = View.VISIBLE
        UserDegreeManager.get().addTodayPhoto()
        UserDegreeManager.get().todayPhoto.let {
            if (it == null || it == 0) {
                tvContinueRecord?.gone()
            }
        }

        EventBus.getDefault().post(EventMsg("EVENT_OFFLINE_QUESTION", null))
    }

    /**
     * After a recorded batch, the earlier screens of the flow are closed as well. In every case
     * this activity is finished without calling super.
     */
    override fun onBackPressed() {
        if (layoutRecordSuccess.visibility == View.VISIBLE) {
            closeActivity()
        }
        finish()
    }

    /**
     * Finishes the recognise, edit and camera activities through the app lifecycle manager.
     */
    fun closeActivity() {
        AppActivityLifecycleManager.getInstance().finishActivity(OfflineRecognizeActivity::class.java)
        AppActivityLifecycleManager.getInstance().finishActivity(OfflineQuestionEditActivity::class.java)
        AppActivityLifecycleManager.getInstance().finishActivity(GLSurfaceCameraActivity::class.java)
    }


    override fun getLayoutResId(): Int {
        return R.layout.activity_offline_recognize_list
    }

    companion object {
        /**
         * Intent extra key for the parcelable list of OfflineQuestionBean read by pathList.
         */
        val PATH_LIST = "PATH_LIST"
    }


}
