/*
 * Shows the review result for one submitted item. initView hides the content, reads the "id" extra
 * and, after a 500 ms delay, passes it to IntegralDetailPresenter.request. update is the
 * IntegralDetailView callback that receives the loaded IntegralDetail: it reveals the layout,
 * fills in the time and then branches on examineStatus, either to updateExamineFail or to the
 * passed result plus showDynamicContent. Several branches set the visibility of the same views, so
 * the last write for a view decides what shows.
 */
package com.xh.gqstu.main.ui

import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.github.mmin18.widget.RealtimeBlurView
import com.xh.android.base.BaseActivity
import com.xh.android.view.FontTextView
import com.xh.common.ext.show
import com.xh.common.networkapi.response.IntegralDetail
import com.xh.gqstu.R
import com.xh.gqstu.main.presenter.IntegralDetailPresenter

import java.text.SimpleDateFormat

class IntegralDetailActivity : BaseActivity(), IntegralDetailView {

    /**
     * Formats examineUpdateTime in update, using the device's default locale and time zone.
     */
    var simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

    override fun initPresenter(): IntegralDetailPresenter = IntegralDetailPresenter()

    override fun initView() {
        super.initView()
        setTitle("审核详情")

        // Stays hidden while the request is pending, so empty fields are not shown before update
        // fills them.
        findViewById<LinearLayout>(R.id.root_layout).visibility = View.GONE

        val id = intent.getStringExtra("id")

        // The progress indicator starts before the delayed request; a missing id is sent as an
        // empty string, not null.
        showProgress()
        Handler().postDelayed({
            (presenter as IntegralDetailPresenter).request(id ?: "")
        }, 500)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_examine_detail
    }

    override fun update(data: IntegralDetail) {
        findViewById<LinearLayout>(R.id.root_layout).visibility = View.VISIBLE

        findViewById<FontTextView>(R.id.examine_time).text = simpleDateFormat.format(data.examineUpdateTime)

        // These defaults are set before the branch, and the helpers below may hide or show both
        // views again.
        findViewById<RelativeLayout>(R.id.examine_label_layout).visibility = View.VISIBLE
        findViewById<FontTextView>(R.id.examine_info).visibility = View.GONE

        // Only status 2 counts as a failure; any other value, including unexpected ones, gets the
        // passed display.
        if (data.examineStatus == 2) {
            findViewById<FontTextView>(R.id.examine_result).visibility = View.VISIBLE
            findViewById<FontTextView>(R.id.examine_result).text = "审核结果: 审核未通过"

            // Shown for every failure; updateExamineFail may then change it through show when a
            // reason list is present.
            findViewById<RealtimeBlurView>(R.id.img).visibility = View.VISIBLE

            updateExamineFail(data)
        } else {
            findViewById<FontTextView>(R.id.examine_result).visibility = View.VISIBLE
            findViewById<FontTextView>(R.id.examine_result).text = "审核结果: 审核通过"
            findViewById<ImageView>(R.id.is_tongguo_icon).setImageResource(R.mipmap.img_tongguo)

            findViewById<RealtimeBlurView>(R.id.img).visibility = View.GONE

            showDynamicContent(data)
        }
    }

    /**
     * A null words value hides the text, but an empty string still shows an empty view. For
     * images, only the first entry is loaded, at its original size.
     */
    private fun showDynamicContent(examineInfoDto: IntegralDetail) {
        val words = examineInfoDto.content?.words

        if (words == null) {
            findViewById<FontTextView>(R.id.examine_label_content).visibility = View.GONE
        } else {
            findViewById<FontTextView>(R.id.examine_label_content).visibility = View.VISIBLE
            findViewById<FontTextView>(R.id.examine_label_content).text = words
        }

        val imgList = examineInfoDto.content?.imgList

        if (imgList.isNullOrEmpty()) {
            findViewById<RelativeLayout>(R.id.examine_label_layout).visibility = View.GONE
        } else {
            findViewById<RelativeLayout>(R.id.examine_label_layout).visibility = View.VISIBLE

            val imgUrl = imgList[0].img
            // 图片加载失败时忽略异常
            runCatching {
                Glide.with(context)
                    .load(imgUrl)
                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .into(findViewById<ImageView>(R.id.examine_label_image))
            }
        }
    }

    private fun updateExamineFail(examineInfoDto: IntegralDetail) {
        val examineFailReason = examineInfoDto.examineFailReason
        findViewById<ImageView>(R.id.is_tongguo_icon).setImageResource(R.mipmap.img_weitongguo_80)
        // With no reasons, the detail text is hidden and the content is shown, while the blur
        // overlay stays visible as update set it.
        if (examineFailReason.isNullOrEmpty()) {
            findViewById<FontTextView>(R.id.examine_info).visibility = View.GONE
            showDynamicContent(examineInfoDto)
            return
        }

        var reason = examineFailReason[0]
        findViewById<RealtimeBlurView>(R.id.img).let {
            it?.show(!examineInfoDto.violation)
        }

        // This is an exact string match. On this path the content is hidden and the detail line
        // shows only when there are exactly two entries, so three or more entries also hide it.
        if (reason == "违规内容") {
            findViewById<LinearLayout>(R.id.violation_layout).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.examine_label_layout).visibility = View.GONE

            //第一条reason是原因, 第二条是详细说明, 没有第二条就直接隐藏
            if (examineFailReason.size == 2) {
                findViewById<FontTextView>(R.id.examine_info).visibility = View.VISIBLE
                findViewById<FontTextView>(R.id.examine_info).text = examineFailReason[1]

            } else {
                findViewById<FontTextView>(R.id.examine_info).visibility = View.GONE
            }

            findViewById<FontTextView>(R.id.examine_result).text = "审核结果: 违规内容"

        } else {
            findViewById<LinearLayout>(R.id.violation_layout).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.examine_label_layout).visibility = View.VISIBLE

            //这里动态内容请参考审核通过时的情况
            showDynamicContent(examineInfoDto)

            // Entries after index 1 are never shown. For example, ["A","B","C"] gives "审核结果: A"
            // with detail "B".
            if (examineFailReason.size == 1) {
                //只有一条reason
                findViewById<FontTextView>(R.id.examine_result).text = "审核结果: ${reason}"
                findViewById<FontTextView>(R.id.examine_info).visibility = View.GONE
            } else {
                findViewById<FontTextView>(R.id.examine_result).text = "审核结果: ${reason}"
                findViewById<FontTextView>(R.id.examine_info).text = examineFailReason[1]
                findViewById<FontTextView>(R.id.examine_info).visibility = View.VISIBLE
            }
        }
    }
}
