/*
 * Shows a three-page guide. The window is edge to edge with transparent system bars, a ViewPager
 * holds three GuideFragment pages, and a circle indicator is bound to the pager. onCreate runs in
 * this order: window flags, density adaptation, content view, indicator, fragments and adapter.
 * Each page gets a drawable id and two texts as arguments, and only the last page also gets a
 * number. Any result delivered to onActivityResult is passed back to the caller, and then the
 * activity finishes.
 */
package com.xh.lib.camera

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.xh.lib.camera.navigator.ScaleCircleNavigator
import com.xh.lib.camera.navigator.ViewPagerHelper
import com.xh.lib.camera.util.WindowUtil
import com.xh.xhcore.common.adaptation.TextViewAdaptationUtil
import com.xh.xhcore.common.config.XHAppConfigProxy
import com.xh.xhcore.common.util.DensityUtil
import com.pribelio.component.base.widget.camera.GuideFragment
import kotlinx.android.synthetic.main.activity_guide.*

class GuideActivity : AppCompatActivity() {
    private lateinit var adapter: TabAdapter
    private val fragments = ArrayList<Fragment>()

    // This is called before setContentView in onCreate, so the adaptation is set up before the
    // layout is inflated.
    private fun initDensityAdaptation() {
        if (XHAppConfigProxy.getInstance().isDensityModeEnable) {
            DensityUtil.setDefault(this)
        }
        if (TextViewAdaptationUtil.isNoteCreatedNewVersion()) {
            TextViewAdaptationUtil.onActivityCreate(this)
        }
    }

    private fun initWindow() {
        val window = window
        // The translucent flags are cleared because the window draws the bar backgrounds itself
        // with transparent colors below. The layout flags then let the content extend under the
        // status and navigation bars.
        window.clearFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
        )
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        /** 由Window负责绘制系统栏背景  */
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // statusBarColor and navigationBarColor are only available from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Color.TRANSPARENT
            window.navigationBarColor = Color.TRANSPARENT
        }
        // This requests dark icons in the status bar.
        WindowUtil.setStatusBarDarkIcon(this, true);
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initWindow()
        initDensityAdaptation()
        setContentView(R.layout.activity_guide)

        val navigator = ScaleCircleNavigator(this)
        // A count of 3 matches the three fragments added below.
        navigator.circleCount = 3
        navigator.normalCircleColor = Color.parseColor("#3314C49B")
        navigator.selectedCircleColor = Color.parseColor("#ff2BB38A")
        // Tapping a circle selects the page at that index.
        navigator.setCircleClickListener { index -> pager.currentItem = index }

        magic.navigator = navigator

        ViewPagerHelper.bind(magic, pager)

        // The limit is 3, which is at least the page count minus one, so the ViewPager keeps all
        // three guide pages alive instead of recreating them on swipe.
        pager?.offscreenPageLimit = 3

        val fragment1 = GuideFragment()
        // Each page reads its drawable under "id" and its texts under "text1" and "text2". A new
        // Bundle is created for each page so that the pages do not share arguments.
        var bundle = Bundle()
        bundle?.putInt("id", R.drawable.gif1)
        bundle?.putString("text1", "校准文字大小")
        bundle?.putString("text2", "调整拍摄距离，当文字达到标准大小时即可拍照")
        fragment1.setArguments(bundle)
        fragments.add(fragment1)

        bundle = Bundle()
        bundle?.putInt("id", R.drawable.gif2)
        bundle?.putString("text1", "裁剪答案")
        bundle?.putString("text2", "裁剪答案时，确保内容清晰、完整、无遗漏")
        val fragment2 = GuideFragment()
        fragment2.setArguments(bundle)
        fragments.add(fragment2)

        bundle = Bundle()
        bundle?.putInt("id", R.drawable.gif3)
        bundle?.putString("text1", "智能优化图片")
        bundle?.putString("text2", "白底黑字效果，让笔迹更清晰")
        // Only the third page receives "number".
        bundle?.putInt("number", 1)
        val fragment3 = GuideFragment()
        fragment3.setArguments(bundle)
        fragments.add(fragment3)

        // The adapter is set only after all three fragments are in the list it receives.
        adapter = TabAdapter(supportFragmentManager, fragments)
        pager?.adapter = adapter

        pager?.currentItem = 0
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // requestCode is ignored, so any returning result is relayed as is with its resultCode and
        // data, and the guide then closes.
        setResult(resultCode, data)
        finish()

    }
}
