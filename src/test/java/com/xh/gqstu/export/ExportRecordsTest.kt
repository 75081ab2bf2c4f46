package com.xh.gqstu.export

import android.content.Intent
import com.xh.android.bean.RequestFailBean
import com.xh.common.networkapi.ExportApiImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.request.ExportInfoBean
import com.xh.common.networkapi.response.ExportResponse
import com.xh.gqstu.AppTest
import com.xh.gqstu.exported.ExportRecordPreviewActivity
import com.xh.gqstu.exported.ExportedOfflineActivity
import com.xh.common.networkapi.request.ExportInfo
import com.xh.gqstu.exported.dialog.DeleteExportDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class ExportRecordsTest : AppTest() {

    /** Records an export of photographed questions (format 4) the way the export screen posts it. */
    private fun export(vararg ids: String): String {
        var exportId: String? = null
        val bean = ExportInfoBean("4", 1, 2, "数学", ids.map {
            ExportInfo(listOf("${server.url()}/img/$it.png"), it, "来源:学海题舟", "题目$it")
        })
        ExportApiImpl.instance.doExport(bean, object : AbstractOnApiListener<ExportResponse>() {
            override fun onSuccess(data: ExportResponse?) { exportId = data?.exportId }
            override fun onError(bean: RequestFailBean?) { exportId = "error ${bean?.errorCode}" }
        })
        waitFor { exportId != null }
        return exportId!!
    }

    @Test
    fun listPreviewAndDeleteRecords() {
        val first = export("q1", "q2")
        val second = export("q3")
        val list = Robolectric.buildActivity(ExportedOfflineActivity::class.java).setup().get()
        waitFor { list.listAdapter?.list?.size == 2 }
        assertEquals(listOf(second, first), list.listAdapter!!.list.map { it.exportId })

        // Delete with nothing selected is refused.
        list.ivEdit.performClick()
        list.tvDelete.performClick()
        assertEquals("请选择要删除的导出记录", ShadowToast.getTextOfLatestToast())

        // Opening a record shows its title row and its two questions.
        val preview = Robolectric.buildActivity(ExportRecordPreviewActivity::class.java,
            Intent(app, ExportRecordPreviewActivity::class.java).putExtra("exportId", first)).setup().get()
        waitFor { preview.exportedAdapter.data.size == 3 }

        // Select the newest and delete it after confirming.
        list.listAdapter!!.list[0].isSelect = true
        list.tvDelete.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val dialog = list.supportFragmentManager.fragments.filterIsInstance<DeleteExportDialogFragment>().first()
        dialog.confirm!!.invoke()
        waitFor { list.listAdapter?.list?.size == 1 }
        assertEquals(first, list.listAdapter!!.list[0].exportId)
        val again = Robolectric.buildActivity(ExportedOfflineActivity::class.java).setup().get()
        waitFor { again.listAdapter?.list?.size == 1 }
    }
}
