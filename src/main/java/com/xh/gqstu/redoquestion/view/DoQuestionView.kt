/*
 * Shows one question, or one complex question with its sub questions, inside the view_do_question
 * layout. showQuestion treats the first list item as the main question and any further items as
 * sub questions. It applies the cached text size, then either fills the single qtQuestionView or
 * fills qtQuestionViewForComplex and a ViewPager of sub questions. Last, it hands the chosen view
 * to the shared PaintsView. setPaintsView must be called before showQuestion, because that
 * PaintsView is used both there and by the sub-question adapter.
 */
package com.xh.gqstu.redoquestion.view

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.viewpager.widget.ViewPager

import com.syrelix.paintview.PaintsView
import com.xh.android.base.BaseFrameLayout
import com.xh.android.utils.ToastUtils
import com.xh.android.view.FontTextView
import com.xh.common.mmkv.MmkvUtils
import com.xh.common.utils.JavaUtils
import com.xh.common.utils.QuestionUtils
import com.xh.common.widget.QuestionDialog
import com.xh.gqstu.R
import com.xh.gqstu.redoquestion.adapter.SonQuestionPagerAdapter
import com.xh.gqstu.redoquestion.utils.DoQuestionUtils
import com.xh.questiontype.QTQuestionView
import com.xh.questiontype.bean.QTQuestion
import com.xh.questiontype.widget.ScrollHeaderLayout
import com.xh.xhcore.common.util.XHScreenUtil
import com.pelnotor.xh_handwriting.HandWritingView

class DoQuestionView: BaseFrameLayout {
    /**
     * Set only by showQuestion. It decides which QTQuestionView getUsingQtQuestionView returns,
     * and which branch setQuestion and changeQuestionSize take.
     */
    private var isComplexQuestion = false
    private var sonQuestionPagerAdapter: SonQuestionPagerAdapter? = null//复杂题的子题的适配器
    /**
     * Kept so the next complex question can remove the previous listener before adding its own.
     * Without this, old listeners would pile up and write titles from an old sub-question list.
     */
    private var pageChangeListener: ViewPager.OnPageChangeListener? = null

    constructor(context: Context, attrs: AttributeSet) :super(context, attrs)

    override fun layoutId(): Int = R.layout.view_do_question

    /**
     * lateinit, so calling showQuestion before setPaintsView throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var curPaintsView : PaintsView

    /**
     * Picks the view by isComplexQuestion as it stands now, so showQuestion must set that flag
     * before anything calls this.
     */
    private fun getUsingQtQuestionView(): QTQuestionView {
        return if (isComplexQuestion) {
            rootView.findViewById(R.id.qtQuestionViewForComplex)
        } else {
            rootView.findViewById(R.id.qtQuestionView)
        }
    }

    fun setPaintsView(paintsView: PaintsView) {
        this.curPaintsView = paintsView
    }

    override fun initListener() {
        super.initListener()
        // The arrows page by ±1; setViewPageCurrentItem then recomputes which arrows stay visible.
        rootView.findViewById<ImageView>(R.id.ivNext).setOnClickListener {
            setViewPageCurrentItem(1)
        }
        rootView.findViewById<ImageView>(R.id.ivLast).setOnClickListener {
            setViewPageCurrentItem(-1)
        }
    }

    /**
     * 设置ViewPaper的当前的页的坐标
     */
    private fun setViewPageCurrentItem(distance: Int) {
        // ViewPager clamps the new index to its page range, so pressing past either end leaves the
        // page unchanged. A distance of 0 only refreshes the arrows.
        rootView.findViewById<ViewPager>(R.id.questionViewPager).currentItem = rootView.findViewById<ViewPager>(R.id.questionViewPager).currentItem + distance
        // With no adapter the count counts as 0, so the threshold is -1 and this branch always
        // runs. Example with 3 pages: at page 1, next moves to 2, and 2 >= 2 hides ivNext and
        // shows ivLast. With 1 page, 0 >= 0 and both arrows are hidden.
        if (rootView.findViewById<ViewPager>(R.id.questionViewPager).currentItem >= (rootView.findViewById<ViewPager>(R.id.questionViewPager).adapter?.count ?: 0) - 1) {
            //已经是最后一页了
            rootView.findViewById<ImageView>(R.id.ivLast).visibility = if (rootView.findViewById<ViewPager>(R.id.questionViewPager).currentItem > 0) VISIBLE else GONE
            rootView.findViewById<ImageView>(R.id.ivNext).visibility = GONE
        } else if (rootView.findViewById<ViewPager>(R.id.questionViewPager).currentItem <= 0) {
            //第一页
            rootView.findViewById<ImageView>(R.id.ivNext).visibility = VISIBLE
            rootView.findViewById<ImageView>(R.id.ivLast).visibility = GONE
        } else {
            //中间位置
            rootView.findViewById<ImageView>(R.id.ivLast).visibility = VISIBLE
            rootView.findViewById<ImageView>(R.id.ivNext).visibility = VISIBLE
        }
    }

    /**
     * 依次执行当前QTQuestionView和子题适配器的 getQuestion()
     * */
    fun setQuestion() {
        // Calls getQuestion() on the active view and, for a complex question, on the sub-question
        // adapter; the returned values are not used here.
        getUsingQtQuestionView().getQuestion()
        if (isComplexQuestion) {
            sonQuestionPagerAdapter?.getQuestion()
        }
    }

    // 显示题目
    fun showQuestion(qtQuestions: List<QTQuestion>) {
        // Index 0 is the main question or stem. An empty list throws IndexOutOfBoundsException.
        val question = qtQuestions[0]
        var curQtSonQuestions = ArrayList<QTQuestion>()
        for (i in 1 until qtQuestions.size) {
            curQtSonQuestions.add(qtQuestions[i])
        }
        // Sizes are written into every question object before display, so the views render at the
        // cached size from the first draw.
        setQTQuestionSize(qtQuestions)
        // A list of exactly one question counts as normal; two or more make a complex question
        // with size-1 sub questions.
        isComplexQuestion = curQtSonQuestions.isNotEmpty()
        if (!isComplexQuestion) {
            showQuestionForNormal(question)
        } else {
            showQuestionForComplex(question, curQtSonQuestions)
        }
        // Runs after the branch so the PaintsView is bound to whichever view was just filled, and
        // is then reset.
        curPaintsView.setQTViews(getUsingQtQuestionView())
        curPaintsView.onResetDefault()

    }

    private fun setQTQuestionSize(qtQuestions: List<QTQuestion>) {
        // Index 0 of the returned array is the text size, truncated to Int; index 1 is the image
        // scale. The same mapping is used in changeQuestionSize.
        val cachedQuestionViewTextSizeType = MmkvUtils.getCachedQuestionViewTextSizeType()
        val textAndImgSizeByType = QuestionUtils.getTextAndImgSizeByType(context, cachedQuestionViewTextSizeType)
        for (question in qtQuestions) {
            question.textSize = textAndImgSizeByType[0].toInt()
            question.imgScale = textAndImgSizeByType[1]
        }
    }

    private fun showQuestionForNormal(qtQuestion: QTQuestion) {
        // Normal layout: only qtQuestionView is shown, while the complex frame, pager title and
        // pager are hidden.
        if (rootView.findViewById<QTQuestionView>(R.id.qtQuestionView).visibility != View.VISIBLE) {
            rootView.findViewById<QTQuestionView>(R.id.qtQuestionView).visibility = View.VISIBLE
        }
        showQuestionIml(getUsingQtQuestionView(), qtQuestion)

        if (rootView.findViewById<FrameLayout>(R.id.qtQuestionLayoutForComplex).visibility == View.VISIBLE) {
            rootView.findViewById<FrameLayout>(R.id.qtQuestionLayoutForComplex).visibility = View.GONE
        }

        if (rootView.findViewById<RelativeLayout>(R.id.viewPagerTitleLayout).visibility == View.VISIBLE) {
            rootView.findViewById<RelativeLayout>(R.id.viewPagerTitleLayout).visibility = View.GONE
        }

        if (rootView.findViewById<ViewPager>(R.id.questionViewPager).visibility == View.VISIBLE) {
            rootView.findViewById<ViewPager>(R.id.questionViewPager).visibility = View.GONE
        }
        // The scroll header parent gets a fifth of the screen height here, against a sixth for
        // complex questions.
        setScrollLayoutHeight(XHScreenUtil.getScreenHeight() / 5)
    }

    /**
     * 显示复杂题
     * qtQuestion：复杂题的母题
     * curQtSonQuestions：复杂题的子题 集合
     **/
    private fun showQuestionForComplex(qtQuestion: QTQuestion, curQtSonQuestions: List<QTQuestion>) {
        // 从上至下显示 1.题干模块 2.viewpager+子题目
        if (rootView.findViewById<QTQuestionView>(R.id.qtQuestionView).visibility == View.VISIBLE) {
            rootView.findViewById<QTQuestionView>(R.id.qtQuestionView).visibility = View.GONE
        }
        // Complex layout: the stem frame, the index title and the pager are shown, and the normal
        // view is hidden.
        if (rootView.findViewById<FrameLayout>(R.id.qtQuestionLayoutForComplex).visibility != View.VISIBLE) {
            rootView.findViewById<FrameLayout>(R.id.qtQuestionLayoutForComplex).visibility = View.VISIBLE
        }
        if (rootView.findViewById<RelativeLayout>(R.id.viewPagerTitleLayout).visibility != View.VISIBLE) {
            rootView.findViewById<RelativeLayout>(R.id.viewPagerTitleLayout).visibility = View.VISIBLE
        }
        showQuestionIml(getUsingQtQuestionView(), qtQuestion)
        if (rootView.findViewById<ViewPager>(R.id.questionViewPager).visibility != View.VISIBLE) {
            rootView.findViewById<ViewPager>(R.id.questionViewPager).visibility = View.VISIBLE
        }
        // The adapter is built for each complex question from its curQtSonQuestions; setting it
        // puts the pager back on page 0.
        sonQuestionPagerAdapter = SonQuestionPagerAdapter(curQtSonQuestions, curPaintsView)
        // A new adapter is built on every call from curQtSonQuestions and the shared PaintsView.
        rootView.findViewById<ViewPager>(R.id.questionViewPager).adapter = sonQuestionPagerAdapter
        val pageCount = curQtSonQuestions.size
        // Every sub question stays loaded off screen, so none is rebuilt while the pupil swipes
        // between them.
        rootView.findViewById<ViewPager>(R.id.questionViewPager).offscreenPageLimit = pageCount
        setTitleTextForComplex(0, curQtSonQuestions)
        // Distance 0 only sets the arrows for page 0 of the new adapter.
        setViewPageCurrentItem(0)
        // Removes the previous question's listener before registering a new one that captures the
        // current sub-question list.
        pageChangeListener?.let { rootView.findViewById<ViewPager>(R.id.questionViewPager).removeOnPageChangeListener(it) }
        pageChangeListener = object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

            // Hides any open soft keyboard when the context is an Activity, then rewrites the
            // "n/total" title and refreshes the arrows for the selected page.
            override fun onPageSelected(position: Int) {
                if (context is Activity) {
                    JavaUtils.hideKeyBoard(context as Activity)
                }
                setTitleTextForComplex(position, curQtSonQuestions)
                setViewPageCurrentItem(0)
            }

        }
        rootView.findViewById<ViewPager>(R.id.questionViewPager).addOnPageChangeListener(pageChangeListener!!)
        setScrollLayoutHeight(XHScreenUtil.getScreenHeight() / 6)
    }

    /**
     * 设置复杂题子题的标题描述
     */
    fun setTitleTextForComplex(position: Int, curQtSonQuestions: List<QTQuestion>) {
        // Example: position 0 of 4 sub questions gives "1/4", and a multi-choice sub question
        // gives "1/4（多选）". The position must be below the list size.
        rootView.findViewById<FontTextView>(R.id.tvIndex).text = ((position + 1).toString() + "/" + curQtSonQuestions.size)
        if (DoQuestionUtils.isMultiChoice(curQtSonQuestions[position])) {
            rootView.findViewById<FontTextView>(R.id.tvIndex).text = findViewById<FontTextView>(R.id.tvIndex).text.toString() + "（多选）"
        }
    }


    private fun showQuestionIml(qtQuestionView: QTQuestionView, qtQuestion: QTQuestion) {
        // A new listener is added on every call. On detach it clears the geometry listener on each
        // direct HandWritingView child and on the question view itself.
        qtQuestionView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {

            }

            override fun onViewDetachedFromWindow(v: View) {
                val viewGroup = v as ViewGroup
                for (i in 0 until viewGroup.childCount) {
                    if (viewGroup.getChildAt(i) is HandWritingView) {
                        val childAt = viewGroup.getChildAt(i)
                        (childAt as HandWritingView).setGeometryViewListener(null)
                    }
                }
                qtQuestionView.setGeometryViewListener(null)
            }

        })
        // The question is set before the proofread, image and listener calls below, which act on
        // the filled view.
        qtQuestionView.setQuestion(qtQuestion)
        // 按题目类型决定是否隐藏校对图标
        if (!DoQuestionUtils.isNotNeedProofread(qtQuestion.qtQuestionEntity_2?.questionContent_2?.questionSystemType!!)) {
            // Reached when isNotNeedProofread returns false for the question's questionSystemType.
            // The !! in the condition throws NullPointerException if that type or its parents are
            // null.
            DoQuestionUtils.hideProofreadImage(qtQuestionView)
        }
        qtQuestionView.setStemImgListener { imguUrl -> QuestionDialog.showPhotoViewCustomCenterDialog(qtQuestionView.context, imguUrl) }
        // Saving a geometry drawing is passed on as onChildViewClick code 3; cancel does nothing.
        qtQuestionView.setGeometryViewListener(object : HandWritingView.IGeometryViewListener {
            override fun onCancelGeometry(handWritingView: HandWritingView) {}
            override fun onSaveGeometry(handWritingView: HandWritingView) {
                onChildViewClick(qtQuestionView, 3)
            }
        })

        qtQuestionView.setQTListeningClickListener(object : QTQuestionView.IQTListeningClickListener {
            override fun play() {
                //听力播放
                val fileListeningUrl = qtQuestion.qtQuestionEntity_2.questionContent_2.fileListeningUrl
                if (TextUtils.isEmpty(fileListeningUrl)) {
                    ToastUtils.showToast("听力文件地址为空")
                    return
                }
                onChildViewClick(qtQuestionView, 4, fileListeningUrl)
            }

            // Pause calls play, so it sends the same code 4 event, or the same toast.
            override fun pause() {
                play()
            }

        })

        // Translate taps forward the text with code 6.
        qtQuestionView.setClickTranslateListener { text -> onChildViewClick(qtQuestionView, 6, text) }

    }

    private fun setScrollLayoutHeight(height: Int) {
        /**
         * ScrollHeaderLayout 的parentView的高度
         */
        val scrollLayoutParent = rootView.findViewById<ScrollHeaderLayout>(R.id.scrollHeaderLayout).parent as ViewGroup
        // The parent's layout params are changed and then set again, so the new height is applied
        // and the view is laid out again.
        val layoutParams = scrollLayoutParent.layoutParams
        layoutParams.height = height
        scrollLayoutParent.layoutParams = layoutParams
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Both question views are released, whichever one was in use.
        rootView.findViewById<QTQuestionView>(R.id.qtQuestionView).release()
        rootView.findViewById<QTQuestionView>(R.id.qtQuestionViewForComplex).release()
    }

    fun changeQuestionSize() {
        try {
            // Rereads the cached size type, so it picks up a size changed since showQuestion.
            val cachedQuestionViewTextSizeType = MmkvUtils.getCachedQuestionViewTextSizeType()
            val textAndImgSizeByType = QuestionUtils.getTextAndImgSizeByType(context, cachedQuestionViewTextSizeType)
            // The normal view is used only while a normal question is shown; otherwise the complex
            // stem and sub questions are resized.
            if (!isComplexQuestion && rootView.findViewById<QTQuestionView>(R.id.qtQuestionView) != null && rootView.findViewById<QTQuestionView>(R.id.qtQuestionView).getQuestion() != null) {
                // The question object is changed in place and then passed to setQuestion again, so
                // the view renders it at the new size.
                var question = rootView.findViewById<QTQuestionView>(R.id.qtQuestionView).getQuestion()
                question.textSize = textAndImgSizeByType[0].toInt()
                question.imgScale = textAndImgSizeByType[1]
                rootView.findViewById<QTQuestionView>(R.id.qtQuestionView).setQuestion(question)
            } else {
                if (rootView.findViewById<QTQuestionView>(R.id.qtQuestionViewForComplex).getQuestion() != null && sonQuestionPagerAdapter != null) {
                    var question = rootView.findViewById<QTQuestionView>(R.id.qtQuestionViewForComplex).getQuestion()
                    question.textSize = textAndImgSizeByType[0].toInt()
                    question.imgScale = textAndImgSizeByType[1]
                    rootView.findViewById<QTQuestionView>(R.id.qtQuestionViewForComplex).setQuestion(question)
                    // Sub questions are updated through the adapter's own list, and
                    // reloadQuestions then redraws the pages.
                    for (question in sonQuestionPagerAdapter!!.getQuestion()) {
                        question.textSize = textAndImgSizeByType[0].toInt()
                        question.imgScale = textAndImgSizeByType[1]
                    }
                    sonQuestionPagerAdapter?.reloadQuestions()
                }
            }
        } catch (e: Exception) {
            // Any failure while resizing is only printed, so the questions keep their old size.
            e.printStackTrace()
        }
    }
}
