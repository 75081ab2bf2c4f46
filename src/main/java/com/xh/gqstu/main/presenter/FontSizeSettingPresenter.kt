/*
 * Drives a text-size preview screen. init reads a question id from the launch extras, loads that
 * question and the cached size type, and hands the type to the view. A size change and the sample
 * question both pass the current type to QuestionUtils.getTextAndImgSizeByType, whose first entry
 * becomes the question's text size and second its image scale, before the view redraws. Nothing is
 * stored until saveQuestionViewTextSize persists the type, posts EVENT_TEXT_SIZE_CHANGED on
 * EventBus and finishes the activity.
 */
package com.xh.gqstu.main.presenter

import android.app.Activity
import android.os.Bundle

import com.xh.android.base.BasePresenter
import com.xh.common.bean.EventMsg
import com.xh.common.utils.QuestionUtils
import com.xh.gqstu.main.model.FontSizeSettingModel
import com.xh.gqstu.main.ui.IFontSizeSettingView
import com.xh.questiontype.bean.QTQuestion

import org.greenrobot.eventbus.EventBus

class FontSizeSettingPresenter : BasePresenter<IFontSizeSettingView>() {

    var mModel: FontSizeSettingModel = FontSizeSettingModel()

    var qtQuestion: QTQuestion? = null
    /**
     * Starts at 0, is replaced by the cached type in init, then tracks the last pick; whatever it
     * holds is what save writes.
     */
    private var currentTextSizeType: Int = 0
    var questionId: String? = ""

    fun init(extras: Bundle?) {
        questionId = extras?.getString("KEY_QUESTION_ID")
        qtQuestion = mModel.getQtQuestion(questionId)
        currentTextSizeType = mModel.getCachedQuestionViewTextSizeType()
        mView?.initUI(currentTextSizeType)
    }

    fun onTextSizeChanged(textSizeType: Int) {
        currentTextSizeType = textSizeType
        // The view is cast to Activity here and in the other two methods, so the view must be an
        // Activity.
        val onTextSizeChanged = QuestionUtils.getTextAndImgSizeByType(
            mView as Activity?, currentTextSizeType
        )
        qtQuestion?.textSize = onTextSizeChanged[0].toInt()
        qtQuestion?.imgScale = onTextSizeChanged[1]
        mView?.showQuestion(qtQuestion)
    }

    fun saveQuestionViewTextSize() {
        mModel.saveQuestionViewTextSize(currentTextSizeType)
        EventBus.getDefault().post(EventMsg("EVENT_TEXT_SIZE_CHANGED", null))
        (mView as Activity?)?.finish()
    }

    fun getQuestionExample() {
        // Replaces the question loaded in init, so later size changes restyle this sample instead.
        qtQuestion = mModel.getSampleQuestion(mView as Activity)
        val onTextSizeChanged = QuestionUtils.getTextAndImgSizeByType(
            mView as Activity?, currentTextSizeType
        )
        qtQuestion?.textSize = onTextSizeChanged[0].toInt()
        qtQuestion?.imgScale = onTextSizeChanged[1]
        mView?.showQuestion(qtQuestion)
    }
}
