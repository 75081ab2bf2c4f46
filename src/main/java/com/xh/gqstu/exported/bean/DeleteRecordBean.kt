/*
 * Holds the ids of the export records to delete, as strings.
 */
package com.xh.gqstu.exported.bean

data class DeleteRecordBean(
    val exportIds: List<String>
)
