/*
 * Downloads a question's note into a local .hw file and shows what is read from it. requestNote
 * builds the file name from the note directory and the question id, and shows progress. It then
 * passes the URL and the path to the model. When the request ends, progress is hidden. On success
 * the view gets the result of reading that file through update; on failure it gets the failure
 * bean through httpFailed.
 */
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
    /**
     * This is public and mutable, so another IQuestionNoteModel can be set before requestNote is
     * called.
     */
    var model: IQuestionNoteModel = QuestionNoteModel()
    fun getFile(): File? = file
    fun setFile(file: File?) {
        this.file = file
    }

    fun requestNote(noteUrl: String, questionId: String) {
        mView?.showProgress()
        // For questionId 42 this gives <note dir>/42.hw, so a repeated request for the same id
        // targets the same file.
        val noteFile = File("" + FileUtils.getNotePath() + File.separator + questionId + ".hw")
        file = noteFile
        model.requestNote(noteUrl, file!!.absolutePath, object : AbstractOnApiListener<String>() {
            override fun onSuccess(data: String?) {
                mView?.hideProgress()
                // This reads the file captured for this request, so a setFile call made before
                // the download finishes does not change which file is read.
                val path: String = FileUtils.readFromFile(noteFile)
                mView?.update(path)
            }

            override fun onError(bean: RequestFailBean?) {
                mView?.hideProgress()
                mView?.httpFailed(bean)
            }
        })
    }
}
