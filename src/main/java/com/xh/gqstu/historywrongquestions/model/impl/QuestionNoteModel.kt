/*
 * Model behind QuestionNotePresenter: requestNote hands the note URL, the target file path and the
 * listener to the common API's downloadLectureFile.
 */
package com.xh.gqstu.historywrongquestions.model.impl

import com.xh.common.networkapi.NetworkApiFactoryImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.gqstu.historywrongquestions.model.IQuestionNoteModel

class QuestionNoteModel : IQuestionNoteModel {

    override fun requestNote(noteUrl: String, path: String, listener: AbstractOnApiListener<String>) {
        NetworkApiFactoryImpl.getInstance().commonApi.downloadLectureFile(noteUrl, path, listener)
    }
}
