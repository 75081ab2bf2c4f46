/*
 * Screen for picking one of three question text sizes, 22, 24 or 26, while a QTQuestionView
 * previews a sample question. The SetTextSizeView slider positions 0, 1 and 2, the three radio
 * buttons and the presenter are kept in step. Moving the slider checks a button, and a checked
 * button reports its size to the presenter and moves the slider. initUI applies a stored size the
 * same way. initView passes the intent extras to the presenter, and the Save text asks the
 * presenter to store the current size. If the question is null or fails to render, a reload
 * overlay offers to load an example question instead.
 */
package com.xh.gqstu.main.ui

import android.content.res.Resources
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.TextView
import com.xh.android.base.BaseActivity
import com.xh.android.utils.StatusBarCompat
import com.xh.common.utils.ResourceUtils
import com.xh.common.utils.SpannableStringBuilderUtil
import com.xh.common.widget.SetTextSizeView
import com.xh.gqstu.R
import com.xh.gqstu.main.presenter.FontSizeSettingPresenter
import com.xh.questiontype.QTQuestionView
import com.xh.questiontype.bean.QTQuestion

class FontSizeSettingActivity : BaseActivity(), IFontSizeSettingView {

    override fun initPresenter(): FontSizeSettingPresenter {
        return FontSizeSettingPresenter()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_question_view_text_size_setting
    }

    override fun initView() {
        super.initView()
        StatusBarCompat.compat(this, ResourceUtils.getColor(resources, R.color.color_white))
        leftImage.setOnClickListener {
            finish()
        }
        titleText.text = "字体大小"
        rightText.text = "保存"
        rightText.setOnClickListener {
            (presenter as FontSizeSettingPresenter?)?.saveQuestionViewTextSize()
        }
        (presenter as FontSizeSettingPresenter).init(intent.extras)
    }

    override fun initListener() {
        super.initListener()
        // Slider positions outside 0..2 are ignored. Checking a button here fires its change
        // listener, which reports the size to the presenter.
        findViewById<SetTextSizeView>(R.id.choose_text_size_view)?.setOnPointResultListener {
            if (presenter != null) {
                when (it) {
                    0 -> {
                        findViewById<RadioButton>(R.id.rb_normal_size)?.isChecked = true
                    }
                    1 -> {
                        findViewById<RadioButton>(R.id.rb_big_size)?.isChecked = true
                    }
                    2 -> {
                        findViewById<RadioButton>(R.id.rb_biggest_size)?.isChecked = true
                    }
                }
            }
        }
        findViewById<RadioButton>(R.id.rb_normal_size).setOnCheckedChangeListener { buttonView, isChecked ->
            onCheckedChanged(buttonView, isChecked)
        }
        findViewById<RadioButton>(R.id.rb_big_size).setOnCheckedChangeListener { buttonView, isChecked ->
            onCheckedChanged(buttonView, isChecked)
        }
        findViewById<RadioButton>(R.id.rb_biggest_size).setOnCheckedChangeListener { buttonView, isChecked ->
            onCheckedChanged(buttonView, isChecked)
        }
    }

    // textSizeType: 22 普通, 24 大, 26 最大
    override fun initUI(textSizeType: Int) {
        // Sizes other than 22, 24 and 26 leave the controls untouched. onCheckedChanged is called
        // directly because setting isChecked on a button that is already checked fires no
        // listener, so the presenter still learns the size. For example, 24 selects rb_big_size
        // and slider position 1.
        when (textSizeType) {
            22 -> {
                findViewById<RadioButton>(R.id.rb_normal_size)?.isChecked = true
                onCheckedChanged(findViewById<RadioButton>(R.id.rb_normal_size), true)
                findViewById<SetTextSizeView>(R.id.choose_text_size_view)?.currentProgress = 0
            }
            24 -> {
                findViewById<RadioButton>(R.id.rb_big_size)?.isChecked = true
                onCheckedChanged(findViewById<RadioButton>(R.id.rb_big_size), true)
                findViewById<SetTextSizeView>(R.id.choose_text_size_view)?.currentProgress = 1
            }
            26 -> {
                findViewById<RadioButton>(R.id.rb_biggest_size)?.isChecked = true
                onCheckedChanged(findViewById<RadioButton>(R.id.rb_biggest_size), true)
                findViewById<SetTextSizeView>(R.id.choose_text_size_view)?.currentProgress = 2
            }
        }
    }

    override fun showQuestion(qtQuestion: QTQuestion?) {
        // The overlay is hidden first so that a successful render clears one left by an earlier
        // failure. INVISIBLE keeps its layout space.
        findViewById<FrameLayout>(R.id.vs_reload_view)?.visibility = View.INVISIBLE
        // A null question or any exception from setQuestion falls back to the reload overlay.
        try {
            if (qtQuestion != null) {
                findViewById<QTQuestionView>(R.id.qt_question_view)?.setQuestion(qtQuestion)
            } else {
                showReloadPage()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            showReloadPage()
        }
    }

    /**
     * All three radio buttons share this handler. Unchecked events are ignored, so only the newly
     * selected size (22, 24 or 26) is sent to the presenter and mirrored on the slider as 0, 1 or
     * 2.
     */
    private fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked) {
            when (buttonView?.id) {
                com.xh.study_helper.R.id.rb_normal_size -> {
                    (presenter as FontSizeSettingPresenter).onTextSizeChanged(22)
                    findViewById<SetTextSizeView>(R.id.choose_text_size_view)?.currentProgress = 0
                }
                com.xh.study_helper.R.id.rb_big_size -> {
                    (presenter as FontSizeSettingPresenter).onTextSizeChanged(24)
                    findViewById<SetTextSizeView>(R.id.choose_text_size_view)?.currentProgress = 1
                }
                com.xh.study_helper.R.id.rb_biggest_size -> {
                    (presenter as FontSizeSettingPresenter).onTextSizeChanged(26)
                    findViewById<SetTextSizeView>(R.id.choose_text_size_view)?.currentProgress = 2
                }
            }
        }
    }

    /**
     * Each call replaces the tv_reload click listener, which asks the presenter for an example
     * question.
     */
    private fun showReloadPage() {
        findViewById<FrameLayout>(R.id.vs_reload_view)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_reload).setOnClickListener {
            (presenter as FontSizeSettingPresenter).getQuestionExample()
        }
        // Builds the message with a ForegroundColorSpan through SpannableStringBuilderUtil. A
        // Resources.NotFoundException falls back to the same text without the span.
        try {
            val span = SpannableStringBuilderUtil.create(
                "点击切换", "题目加载异常，请点击切换示例题目进行设置",
                ForegroundColorSpan(ResourceUtils.getColor(this, R.color.color_6c9fff))
            )
            findViewById<TextView>(R.id.tv_reload).text = span
        } catch (e: Resources.NotFoundException) {
            e.printStackTrace()
            findViewById<TextView>(R.id.tv_reload).text = "题目加载异常，请点击切换示例题目进行设置"
        }
    }
}
