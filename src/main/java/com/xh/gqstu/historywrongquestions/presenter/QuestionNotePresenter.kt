package com.xh.gqstu.historywrongquestions.presenter

import com.xh.android.base.BasePresenter
import com.xh.android.bean.RequestFailBean
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.utils.FileUtils
import com.xh.gqstu.historywrongquestions.model.IQuestionNoteModel
import com.xh.gqstu.historywrongquestions.model.impl.QuestionNoteModel
import com.xh.gqstu.historywrongquestions.view.IQuestionNoteView
import java.io.File

class QuestionNotePresenter : BasePresenter<IQuestionNoteView>() {
    private var file: File? = null
    var model: IQuestionNoteModel = QuestionNoteModel()
    fun getFile(): File? = file
    fun setFile(file: File?) {
        this.file = file
    }

    fun requestNote(noteUrl: String, questionId: String) {
        mView?.showProgress()
        // Each question gets its own file in the note directory, named by questionId with a ".hw"
        // suffix. A new request replaces the stored reference.
        file = File("" + FileUtils.getNotePath() + File.separator + questionId + ".hw")
        model.requestNote(noteUrl, file!!.absolutePath, object : AbstractOnApiListener<String>() {
            override fun onSuccess(data: String?) {
                mView?.hideProgress()
                // This reads through getFile(), so a setFile call made before the download
                // finishes changes which file is read.
                val path: String = FileUtils.readFromFile(getFile())
                mView?.update(path)
            }

            override fun onError(bean: RequestFailBean?) {
                mView?.hideProgress()
                mView?.httpFailed(bean)
            }
        })
    }
}
