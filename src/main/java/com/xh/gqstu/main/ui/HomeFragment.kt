/*
 * Drives the student home screen: a two-column grid of per-subject counts, a header with the
 * student's name and avatar, review-plan counters and shortcut buttons. updateData and
 * updateReviewData, the IHomeView callbacks, repaint the grid and the counters, while initView and
 * initListener wire the grid, header and click routes once. onResume starts a refresh each time
 * the screen returns. When the host activity implements IOperate or IOpen, the fragment also fills
 * that activity's name, school, degree and avatar views, or opens it. A photo-button event is
 * posted through EventBus and received here again to refresh the offline-question badge.
 */
package com.xh.gqstu.main.ui

import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chu.adapter.IListAdapter
import com.xh.android.refresh.BaseRefreshRecyclerListFragment
import com.xh.android.utils.PermissionHelper
import com.xh.android.view.FontAdjustTextView
import com.xh.common.bean.EventMsg
import com.xh.common.ext.shakeClickNoMsg
import com.xh.common.manager.UserDegreeManager
import com.xh.common.manager.UserManager
import com.xh.common.mmkv.MmkvUtils
import com.xh.common.networkapi.response.StudentStatisticsResponse
import com.xh.common.networkapi.response.SubjectCountDto
import com.xh.common.utils.PicUtils
import com.xh.common.utils.StatusBarUtil
import com.xh.common.widget.PressEffectImageView
import com.xh.gqstu.AppRouter
import com.xh.gqstu.PhotoRouter
import com.xh.gqstu.R
import com.xh.gqstu.main.adapter.HomeSubjectAdapter
import com.xh.gqstu.main.presenter.HomePresenter
import com.xh.gqstu.main.view.GridItemDecoration
import com.xh.gqstu.main.view.HomeEmptyView
import com.xh.gqstu.main.view.PhotoDragHelper
import com.xh.gqstu.main.view.SemesterDialogFragment
import com.xh.gqstu.review.ui.ReviewDetailActivity
import com.xh.gqstu.review.ui.ReviewPlanIntroduceActivity
import com.xh.gqstu.review.ui.ReviewPlanListActivity
import com.xh.gqstu.review.viewmodel.ReviewPlanListViewModel
import com.xh.gqstu.statistic.ui.StuSituationStatisticsActivity
import com.xh.wronganswer.home.IOpen
import com.xh.xhcore.common.util.DensityUtil
import com.zalnerex.provider.utils.CPVDAvatar

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeFragment : BaseRefreshRecyclerListFragment<SubjectCountDto, HomePresenter>(),
    IHomeView {

    private var dialog: SemesterDialogFragment? = null

    private lateinit var homeSubjectAdapter: HomeSubjectAdapter
    /**
     * Read once in initView from MmkvUtils; when true, updateData hides the txt_num badge after
     * checkState has shown it.
     */
    private var isCustomer = false

    /**
     * Holds the flag most recently sent to presenter.onRefresh.
     */
    private var getUserInfo = false


    /**
     * Two columns, vertical; initView installs it and updateData sets it again on every data load.
     */
    private val gridLayoutManager = GridLayoutManager(context, 2, RecyclerView.VERTICAL, false)

    /**
     * Keeps the adapter in homeSubjectAdapter because initListener attaches the item click handler
     * to it; the lateinit field throws if it is read before this runs.
     */
    override fun createAdapter(): IListAdapter<SubjectCountDto> {
        homeSubjectAdapter = HomeSubjectAdapter(context!!)
        return homeSubjectAdapter
    }

    override fun initPresenter(): HomePresenter {
        return HomePresenter()
    }

    override fun initView() {
        super.initView()
        isCustomer = MmkvUtils.getCustomer()

        activity?.let { itActivity ->
            StatusBarUtil.setGradientColor(itActivity, rootView.findViewById<ConstraintLayout>(R.id.ll_toolbar))
            StatusBarUtil.setDarkMode(itActivity)
        }
        setUserInfo()

        handleClassPractice()

        refreshController.setEmptyView(HomeEmptyView(context!!))
        // With automatic pull-down refresh off, loading starts from refreshBegin in onResume.
        refreshController.setAutoPullDownRefresh(false)

        with(refreshController.contentView) {
            layoutManager = gridLayoutManager
            // The 24 dp spacing is passed to GridItemDecoration together with the column count of
            // 2, matching gridLayoutManager.
            val spacing = DensityUtil.dp2px(24f)
            addItemDecoration(GridItemDecoration(2, spacing, false))
            setHasFixedSize(true)
        }
    }


    override fun initListener() {

        super.initListener()

        setOnRefreshListener {
            // Only a refresh whose refreshType is 0 sends true to the presenter; any other type
            // sends false.
            getUserInfo = refreshController.refreshType == 0
            presenter?.onRefresh(getUserInfo)
        }

        homeSubjectAdapter.setOnItemChildViewClickListener { _, position, resId, _ ->
            val subjectCountDto = homeSubjectAdapter.getItem(position) ?: return@setOnItemChildViewClickListener
            when (resId) {
                1 -> activity?.let {
                    presenter.turnWrongBookPage(it, subjectCountDto)
                }
            }
        }


        rootView?.findViewById<ImageView>(R.id.iv_top).shakeClickNoMsg {
            startActivity(Intent(requireContext(), StuSituationStatisticsActivity::class.java))
        }

        // 拖拽拍照按钮
        val photoDragHelper = PhotoDragHelper()
        photoDragHelper.bindDragView(rootView?.findViewById<FrameLayout>(R.id.fl_photo)!!) {
            // The event is posted before the camera check; onEventMsg in this same fragment
            // receives it on the main thread and may re-run checkState.
            EventBus.getDefault().post(EventMsg("EVENT_OFFLINE_QUESTION", null))
            toTakePhoto()
        }


        rootView?.findViewById<ImageView>(R.id.ivHeadBar)?.shakeClickNoMsg {
            // The tap only has an effect when the host activity implements IOpen.
            if (activity is IOpen) {
                (activity as IOpen).open()
            }
        }
        //课堂练习
        rootView?.findViewById<ImageView>(R.id.iv_class_practice)?.shakeClickNoMsg {
            context?.let { AppRouter.nextClassPractice(it) }
        }
        //课后复习
        rootView?.findViewById<ImageView>(R.id.iv_introduce)?.shakeClickNoMsg {
            startActivity(Intent(activity, ReviewPlanIntroduceActivity::class.java))
        }
        //全部课后复习
        rootView?.findViewById<ImageView>(R.id.iv_review_list).shakeClickNoMsg {
            startActivity(Intent(activity, ReviewPlanListActivity::class.java))
        }
        //背题
        rootView?.findViewById<Button>(R.id.btn_review)?.shakeClickNoMsg {
            val intent = Intent(context, ReviewDetailActivity::class.java)
            // The current time in milliseconds is sent as REVIEW_DETAIL_TIME.
            intent.putExtra(ReviewDetailActivity.REVIEW_DETAIL_TIME, System.currentTimeMillis())
            startActivity(intent)

        }
    }

    private fun handleClassPractice() {
        // 课堂练习入口默认不显示
        MmkvUtils.getClassPracticeConfig()
        // The class-practice entry starts hidden, and nothing in this class makes it visible
        // again.
        rootView.findViewById<ImageView>(R.id.iv_class_practice)?.let {
            it.visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume with refresh type 1, before presenter.onResume; onPause pairs this
        // with presenter.onPause.
        refreshBegin(1)

        presenter.onResume()
    }

    override fun onPause() {
        super.onPause()
        presenter.onPause()
    }

    override fun updateData(data: StudentStatisticsResponse?) {
        val subjectCountList: List<SubjectCountDto> = if (data?.subjectCountDtoList == null) {
            ArrayList()
        } else {
            data.subjectCountDtoList!!
        }

        // onEventMsg acts only while this button is visible, so the offline event has no effect
        // here until the first data load.
        rootView?.findViewById<PressEffectImageView>(R.id.iv_take_photo)?.visibility = View.VISIBLE

        if (activity is IOperate) {
            (activity as IOperate).openDegree()
        }
        // checkState shows txt_num, so the customer check must come after it to keep the badge
        // hidden for customers.
        checkState()

        if (isCustomer) {
            rootView?.findViewById<FontAdjustTextView>(R.id.txt_num)?.visibility = View.GONE
        }

        refreshController.contentView.layoutManager = gridLayoutManager

        // The list is taken straight from data and handed to the refresh controller.
        refreshController.refreshComplete(data?.subjectCountDtoList)
    }

    /**
     * Registration is what lets onEventMsg receive the photo event.
     */
    override fun isRegisterEventBus(): Boolean {
        return true
    }

    override fun toTakePhoto() {
        activity?.let {
            // PhotoRouter.openTake runs only from onGranted; this callback handles only the
            // granted case.
            PermissionHelper.checkCameraPermission(it, object : PermissionHelper.IPermissionCallBack {

                override fun onGranted() {
                    PhotoRouter.openTake(it)
                }

            })
        }
    }

    override fun updateReviewData(waitReview: Int, reviewed: Int, addCount: Int, type: Int, btnEnable: Boolean) {
        rootView?.findViewById<TextView>(R.id.tv_newly_add)?.text = addCount.toString()
        rootView?.findViewById<TextView>(R.id.tv_wait_reviewed)?.text = waitReview.toString()
        rootView?.findViewById<TextView>(R.id.tv_had_reviewed)?.text = reviewed.toString()

        rootView?.findViewById<Button>(R.id.btn_review)?.setEnabled(btnEnable)
        // The button label is looked up by type in ReviewPlanListViewModel.map, while btnEnable
        // alone decides whether the button can be tapped.
        rootView?.findViewById<Button>(R.id.btn_review)?.text = ReviewPlanListViewModel.map[type]
    }

    private fun setUserInfo() {
        var studentName: String?
        var stuId: Long
        // Prefers presenter.userInfo; when it is null, the name, id and school come from
        // UserManager and the degree view is left unchanged.
        val userBean = presenter.userInfo

        if (userBean != null) {
            studentName = userBean.studentName
            stuId = userBean.studentId.toLong()
            // For example, school A with class B gives "A｜B", and an empty class gives "A".
            val schoolName = if (TextUtils.isEmpty(userBean.className)) "${userBean.schoolName}" else userBean.schoolName + "｜" + userBean.className
            if (activity is IOperate) {
                (activity as IOperate).schoolView.text = schoolName
                val degreeView = (activity as IOperate).degreeView
                degreeView.text = UserDegreeManager.get().getDegreeName(userBean.sincerityDegree)
                // Degrees 1 to 5 each get a fixed color; any other value reuses the color of
                // degree 1.
                when (userBean.sincerityDegree) {
                    1 -> degreeView.setTextColor(Color.parseColor("#ED4239"))
                    2 -> degreeView.setTextColor(Color.parseColor("#E37139"))
                    3 -> degreeView.setTextColor(Color.parseColor("#D99D29"))
                    4 -> degreeView.setTextColor(Color.parseColor("#3994E3"))
                    5 -> degreeView.setTextColor(Color.parseColor("#16A97B"))
                    else -> degreeView.setTextColor(Color.parseColor("#ED4239"))
                }
            }
        } else {
            studentName = UserManager.getInstance().userName
            stuId = UserManager.getInstance().longUserId
            val schoolName = UserManager.getInstance().schoolName
            if (activity is IOperate) {
                (activity as IOperate).schoolView.text = schoolName
            }
        }

        rootView?.findViewById<FontAdjustTextView>(R.id.txt_name)?.setText(studentName)
        // The same avatar path, name and id feed both the fragment's ivHeadBar and the activity's
        // headView.
        val avatarPath = CPVDAvatar.getAvatarPath(context)
        rootView?.findViewById<ImageView>(R.id.ivHeadBar)?.let {
            PicUtils.setImageAvatar(it, avatarPath, studentName, stuId)
        }
        if (activity is IOperate) {
            (activity as IOperate).nameView.text = studentName
            PicUtils.setImageAvatar((activity as IOperate).headView, avatarPath, studentName, stuId)
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_main_home
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Marks the photo button selected and shows the badge as the count followed by 次, e.g. 100
     * gives "100次". It then rewrites the activity's degree label from
     * UserDegreeManager.selfDegree, using the same colors as setUserInfo. After updateData, the
     * label therefore reflects selfDegree rather than the user bean's sincerityDegree.
     */
    private fun checkState() {
        val offlineQuestionCount = 100
        val showOfflineBtn = true

        if (showOfflineBtn) {
            rootView?.findViewById<PressEffectImageView>(R.id.iv_take_photo)?.isSelected = true
            rootView?.findViewById<FontAdjustTextView>(R.id.txt_num)?.visibility = View.VISIBLE
            rootView?.findViewById<FontAdjustTextView>(R.id.txt_num)?.text = offlineQuestionCount.toString() + "次"
        }

        if (activity is IOperate) {
            val degreeView = (activity as IOperate).degreeView
            degreeView.text = UserDegreeManager.get().getDegreeName(UserDegreeManager.get().selfDegree)
            when (UserDegreeManager.get().selfDegree) {
                1 -> degreeView.setTextColor(Color.parseColor("#ED4239"))
                2 -> degreeView.setTextColor(Color.parseColor("#E37139"))
                3 -> degreeView.setTextColor(Color.parseColor("#D99D29"))
                4 -> degreeView.setTextColor(Color.parseColor("#3994E3"))
                5 -> degreeView.setTextColor(Color.parseColor("#16A97B"))
                else -> degreeView.setTextColor(Color.parseColor("#ED4239"))
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMsg(eventMsg: EventMsg) {
        // Any other action is ignored.
        if (eventMsg.action == "EVENT_OFFLINE_QUESTION") {
            if (rootView?.findViewById<PressEffectImageView>(R.id.iv_take_photo)?.visibility == View.VISIBLE) {
                checkState()
            }
        }
    }

}
