/*
 * Defines the callbacks that the offline question detail screen receives: the question to show,
 * catalogue text, an intent for adding, and refresh or success signals.
 */
package com.xh.gqstu.offline.contract

import android.content.Intent

import com.xh.android.refresh.view.BaseRefreshView
import com.xh.common.databaseapi.table.OffLineQuestion

interface OfflineQuestionDetailView : BaseRefreshView{
    fun update(question: OffLineQuestion?)

    fun setShowCatalogueContent(text: String?)

    fun goAddition(intent: Intent)

    fun updateDetail()

    fun setAddReviewed()

    fun onUpdateCategoryTypeSuccess()

    fun refreshData()

}
