/*
 * View callbacks for showing the image, reporting recording, and closing the screen.
 */
package com.xh.gqstu.offline.ui

import android.graphics.Bitmap

import com.xh.android.base.BaseView

interface IOfflineQuestionEditView : BaseView {

    fun onRecordQuestionSuccess()

	fun setBitmap(enhancedBitmap: Bitmap?)

	fun closeActivity()
}
