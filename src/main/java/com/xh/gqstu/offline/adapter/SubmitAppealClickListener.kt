/*
 * On click, closes the dialog held in the shared reference and then submits an appeal for the
 * question's id. On success, SubmitAppealListener marks the question as appealing and refreshes
 * the holder.
 */
package com.xh.gqstu.offline.adapter

import android.app.Dialog
import android.view.View
import com.xh.common.databaseapi.table.OffLineQuestion
import com.xh.gqstu.offline.model.AppealModel
import kotlin.jvm.internal.Ref

internal class SubmitAppealClickListener(private val dialog: Ref.ObjectRef<Dialog>,
                                         private val question: OffLineQuestion,
                                         private val holder: OffLineQuestionAdapter.OffLineQuestionHolder) : (View) -> Unit {
    override fun invoke(view: View) {
        dialog.element?.dismiss()
        AppealModel.submitAppeal(question.questionId, SubmitAppealListener(question, holder))
    }
}
