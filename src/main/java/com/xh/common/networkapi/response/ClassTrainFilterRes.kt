/*
 * Models a filter response of subject ids, train types, subjects and data sources; its companion
 * mock() builds a fixed sample between paired AppMethodBeat calls.
 */
package com.xh.common.networkapi.response

import com.tencent.matrix.trace.core.AppMethodBeat
import kotlin.collections.arrayListOf

data class ClassTrainFilterRes(
    val classTrainSubjectIdList: List<Int>? = null,
    val classTrainType: List<ClassTrainType>? = null,
    var subjectList: List<SubjectBean> = mutableListOf<SubjectBean>(),
    val dataSource: List<DataSourceBean>? = mutableListOf()
) {
    companion object {
        fun mock(): ClassTrainFilterRes {
            AppMethodBeat.i(56247)
            // Nine subject ids, 1 through 9, become classTrainSubjectIdList.
            val subjectList = arrayListOf(1,2,3,4,5,6,7,8,9)
            val types = arrayListOf<ClassTrainType>()
            types.add(ClassTrainType(1,"考试"))
            types.add(ClassTrainType(2,"作业"))
            // Only two arguments are passed, so subjectList and dataSource keep their empty-list
            // defaults.
            val data = ClassTrainFilterRes(subjectList, types)

            // Closes the trace pair opened above with the same id 56247.
            AppMethodBeat.o(56247)
            return data
        }
    }

    data class SubjectBean(
        val subjectId: Int,
        val subjectName: String
    )

    data class DataSourceBean(
        val sourceId: Int,//来源code
        val sourceName: String,
    )

    data class ClassTrainType(
        val classTrainId: Int=0,
        val classTrainName: String? = null
    )

}
