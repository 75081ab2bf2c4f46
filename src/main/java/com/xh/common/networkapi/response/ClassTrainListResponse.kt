/*
 * Wraps a nullable list of Train entries; the companion mock() builds a sample response of five
 * trains filled from the loop index, the current time and random values.
 */
package com.xh.common.networkapi.response

import com.tencent.matrix.trace.core.AppMethodBeat
import kotlin.random.Random

data class ClassTrainListResponse(
    val trainList: List<Train>? = null,
) {
    companion object {
        fun mock(): ClassTrainListResponse {
            AppMethodBeat.i(79062)
            val data = arrayListOf<Train>()
            val size = 5
            for (i in 0 until size) {
                // nextDouble(100.0) yields a value in [0, 100); nextInt(1,3) yields 1 or 2, its
                // upper bound being exclusive.
                var train = Train(
                    i.toString(),
                    "测试测试测试测试测试测试测试测试测试测试测试$i",
                    System.currentTimeMillis(),
                    Random.nextDouble(100.0),
                    Random.nextInt(1,3),
                    "类型$i",
                    i,
                    "学科名字学科名字学科名字$i"
                )
                data.add(train)
            }
            val trainList = ClassTrainListResponse(data)
            // Matches the AppMethodBeat.i call through the shared id 79062.
            AppMethodBeat.o(79062)
            return trainList
        }
    }
}
