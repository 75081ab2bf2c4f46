/*
 * Hosts the main screen. It builds a ViewPager with one or two fragments, depending on flags
 * stored in MmkvUtils, and keeps the selected state of the cuotida and cuotiben tab groups matched
 * to the current page. onCreate registers a broadcast receiver and sets an alarm; onDestroy
 * unregisters the receiver. The alarm is cancelled only on the exit path. Back presses pass
 * through a double-press check that records time, uploads duration and then exits the app. Message
 * broadcasts from ContextMessage toggle a red dot, and every onResume refreshes the subscription
 * status and starts message polling.
 */
package com.xh.gqstu.main.ui

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.tencent.matrix.trace.core.AppMethodBeat
import com.xh.android.base.BaseActivity
import com.xh.android.base.BaseView
import com.xh.android.base.DefaultPresenter
import com.xh.android.bean.RequestFailBean
import com.xh.android.utils.ToastUtils
import com.xh.android.view.FontAdjustTextView
import com.xh.common.app.AppActivityLifecycleManager
import com.xh.common.app.AppManager
import com.xh.common.ext.gone
import com.xh.common.ext.show
import com.xh.common.ext.shakeClickNoMsg
import com.xh.common.mmkv.MmkvUtils
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.util.ContextMessage
import com.xh.common.utils.SubscribeStatusUtil
import com.xh.common.widget.NoScrollViewPager
import com.xh.gqstu.AppRouter
import com.xh.gqstu.R
import com.xh.gqstu.duration.AlarmUtils
import com.xh.gqstu.duration.DurationApi
import com.xh.gqstu.duration.InnerRecevier
import com.xh.gqstu.main.view.DialogHelp
import com.xh.gqstu.main.view.UploadTypeDialogFragment
import com.xh.lib.camera.TabAdapter
import com.xh.wronganswer.base.CommonConstant
import com.xh.wronganswer.base.FrameActivity
import com.xh.wronganswer.history.HistoryListActivity
import com.xh.wronganswer.home.HomeModel
import com.xh.wronganswer.home.IOpen
import com.xh.wronganswer.home.SubmitListener
import com.xh.wronganswer.home.model.SubmitInfo
import com.xh.wronganswer.msg.MsgPolling
import kotlinx.android.synthetic.main.activity_main.*
import kotlin.math.abs

/**
 * Through IOperate it exposes header views, through IOpen it opens the drawer, and as a
 * ContextMessage listener it reacts to new-message actions.
 */
class MainActivity : BaseActivity(),IOperate,IOpen,ContextMessage.IMessageListener{
    private val recevier = InnerRecevier()//广播接受者
    override fun initPresenter(): DefaultPresenter<BaseView> {
        return DefaultPresenter()
    }
    /**
     * Read in initView. When true, a second page is added to the pager.
     */
    private var isCuotida=false
    /**
     * When true, the degree row is hidden in initView, and openDegree can never show it.
     */
    private var isCustomer=false
    override fun onCreate(savedInstanceState: Bundle?) {
        // This is set before super.onCreate, so the window flag is already on when the base class
        // runs its own setup.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS,
            WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
        )
        super.onCreate(savedInstanceState)
        // Covers Home or power presses, screen-off and the InnerRecevier.ALARM action. The
        // matching unregister is in onDestroy.
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS) //按Home键或者按电源键
        filter.addAction(Intent.ACTION_SCREEN_OFF) //锁屏了
        filter.addAction(InnerRecevier.ALARM) //闹钟
        registerReceiver(recevier, filter)

        // Runs on every creation of this activity. Only the double-back exit path cancels it.
        AlarmUtils.setAlarm(this)
    }

    override fun initView() {
        super.initView()

        isCustomer = MmkvUtils.getCustomer()
        isCuotida=MmkvUtils.getCuotida()
        setVersionName()
        // Page 0 is shown first, so every child of cuotiben starts out selected. pageSelected
        // handles later switches.
        for (i in 0 until (findViewById<LinearLayout>(R.id.cuotiben)).childCount) {
            (findViewById<LinearLayout>(R.id.cuotiben)).getChildAt(i).isSelected = true
        }

        // Page 0 is always this package's HomeFragment. Page 1 exists only when isCuotida is true.
        // Otherwise the bottom bar and history entry are hidden, and the pager holds a single
        // page.
        val list = ArrayList<Fragment>().apply {
            add(HomeFragment())
            if(isCuotida){
                add( com.xh.wronganswer.home.HomeFragment())
            }else{
                bootom?.gone()
                rlHistoryManager?.gone()
            }
        }
        val adapter = TabAdapter(supportFragmentManager, list)
        viewPager.adapter = adapter
        viewPager.currentItem = 0
        //点击提交
        HomeModel.setSubmitListener(object : SubmitListener {
            // The context is cast to FrameActivity, so onSubmit must be called with a
            // FrameActivity, or the cast throws.
            override fun onSubmit(context: Context, info: SubmitInfo) {
                //进入选择上传类型页面
                val fragment = UploadTypeDialogFragment()
                fragment.setParams(context, info)
                fragment.show((context as FrameActivity).supportFragmentManager)
            }
        })
        if(isCustomer){
            rlDegreeManager.visibility= View.GONE
        }

    }

    override fun initListener() {
        super.initListener()
        // Paired with removeMessageListener in onDestroy, so the listener never outlives the
        // activity.
        ContextMessage.addMessageListener(this)
        //跳转
        cuotida.shakeClickNoMsg {
            // Tapping the tab of the page already shown does nothing.
            if (viewPager.currentItem== 1) return@shakeClickNoMsg
            viewPager.currentItem = 1

        }
        cuotiben.shakeClickNoMsg {
            if (viewPager.currentItem== 0) return@shakeClickNoMsg
            viewPager.currentItem = 0

        }
        rlExportManager?.shakeClickNoMsg {
            AppRouter.nextExportedOffline(this)
        }

        rlHistoryManager?.shakeClickNoMsg {
            startActivity(Intent(this,HistoryListActivity::class.java))
        }

        tvSubscribeIntro?.shakeClickNoMsg {
            AppRouter.nextToSubscribeIntroAct(this)
        }
        txt_degree?.shakeClickNoMsg {
            DialogHelp.showDescription(this)
        }
        // Both tab taps and swipes end up in onPageSelected, so tab highlighting is updated in one
        // place.
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {

            }

            override fun onPageSelected(p0: Int) {
                pageSelected(p0)
            }

            override fun onPageScrollStateChanged(p0: Int) {

            }

        })

    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_main
    }

    /**
     * For example, position 1 gives isHome false, which selects every cuotida child and deselects
     * every cuotiben child.
     */
    private fun pageSelected(position: Int) {
        val isHome = position == 0

        for (i in 0 until (findViewById<LinearLayout>(R.id.cuotida)).childCount) {
            (findViewById<LinearLayout>(R.id.cuotida)).getChildAt(i).isSelected = !isHome
        }

        for (i in 0 until (findViewById<LinearLayout>(R.id.cuotiben)).childCount) {
            (findViewById<LinearLayout>(R.id.cuotiben)).getChildAt(i).isSelected = isHome
        }

    }

    private var firstClickTime: Long = 0 //回退按钮第一次被点击的时间
    private var backNum = 0 //连续按返回按钮的次数
    /**
     * Maximum gap, in milliseconds, between two back presses that still counts as a double press.
     */
    private val INTERVAL_TIME = 1000L

    //判断双击的时间间隔内连按两次则退出
    private fun doubleBackClickExist() {
        // Trace: a press at 0 ms sets backNum to 1 and shows the toast. A press at 600 ms gives a
        // gap of 600, which is within 1000, so backNum becomes 2 and the app exits. A second press
        // at 1500 ms instead resets backNum to 1 and shows the toast again. abs keeps a backward
        // clock jump from counting as a short gap. A third press before exit finishes gives 3,
        // which matches no branch, so the upload is not repeated.
        backNum++
        if (abs(System.currentTimeMillis() - firstClickTime) > INTERVAL_TIME) {
            backNum = 1
        }
        firstClickTime = System.currentTimeMillis()
        when (backNum) {
            1 -> {
                ToastUtils.showShort("再点一次返回按钮，退出应用")
            }
            2 -> {
                AppActivityLifecycleManager.getInstance().addTime()
                AlarmUtils.cancel(this)
                // The app exits on both success and error, so a failed upload never blocks
                // exiting.
                DurationApi.upload(object : AbstractOnApiListener<String>() {
                    override fun onSuccess(data: String?) {
                        AppManager.appExit()
                    }

                    override fun onError(bean: RequestFailBean?) {
                        AppManager.appExit()
                    }
                })
            }

        }
    }

    /**
     * 屏蔽home按键
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {

        if (keyCode == KeyEvent.KEYCODE_HOME||keyCode==KeyEvent.KEYCODE_BACK) {
            //双击退出
            doubleBackClickExist()
            // Returning true stops the default back handling from finishing the activity, so
            // leaving goes only through doubleBackClickExist.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        ContextMessage.removeMessageListener(this)
        super.onDestroy()
        // unregisterReceiver throws if the receiver is not registered. The catch keeps that from
        // crashing onDestroy.
        try {
            unregisterReceiver(recevier)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    override fun onResume() {
        super.onResume()
        setSubscribeStatus()
        // Runs on every resume, including returns from other screens.
        MsgPolling.startPolling()
    }

    override fun open() {
        // Does nothing when the layout has no dlDrawer.
        dlDrawer?.openDrawer(Gravity.START)
    }

    private fun setSubscribeStatus() {
        SubscribeStatusUtil.setSubscribeStatusText(ivSubscribe, tvSubscribe, tvExpireTime)
    }

    private fun setVersionName() {
        tvVersionName?.text = "版本号：v1.0.1.20231120"
    }

    override fun openDegree(open: Boolean) {
        // Shown only when open is true and the user is not a customer. Every other case hides the
        // row.
        if (open&&(!isCustomer)){
            rlDegreeManager.visibility= View.VISIBLE
        }else{
            rlDegreeManager.visibility= View.GONE
        }

    }

    /**
     * These getters return the synthetic layout views on each access.
     */
    override val degreeView: FontAdjustTextView get() = txt_degree
    override val schoolView: FontAdjustTextView get() = tvSchool
    override val nameView: FontAdjustTextView get() = tvName
    override val headView: ImageView get() = ivHead
    override fun onMessage(action: String?, any: Any?) {
        when (action) {
            // 消息发生变化
            CommonConstant.ACTION_MSG_NEW -> {

                // The dot is hidden only when the payload is exactly the Int 0. null, any other
                // number or a non-Int payload all show it.
                if ((any is Int) && (any == 0)) {
                    redIv.gone()
                } else {
                    redIv.show()
                }
            }

        }

    }
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Passes this activity and its new focus state to AppMethodBeat after the base handling.
        AppMethodBeat.at(this,hasFocus)
    }
}
