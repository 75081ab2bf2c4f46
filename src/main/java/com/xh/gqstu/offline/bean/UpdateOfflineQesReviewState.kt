/*
 * Carries a question id together with its last repeat-learn time. equals, hashCode and toString
 * are overridden over both fields, and each is bracketed by AppMethodBeat trace calls under its
 * own id.
 */
package com.xh.gqstu.offline.bean

import com.tencent.matrix.trace.core.AppMethodBeat

data class UpdateOfflineQesReviewState(
    val questionId: String,
    val lastRepeatLearnTime: Long
) {
    override fun equals(other: Any?): Boolean {
        AppMethodBeat.i(2629)
        if (this === other) {
            AppMethodBeat.o(2629)
            return true
        }
        if (other !is UpdateOfflineQesReviewState) {
            AppMethodBeat.o(2629)
            return false
        }
        // Each early return closes trace id 2629 before leaving, matching the i call at the top.
        if (questionId != other.questionId) {
            AppMethodBeat.o(2629)
            return false
        }
        if (lastRepeatLearnTime != other.lastRepeatLearnTime) {
            AppMethodBeat.o(2629)
            return false
        }
        AppMethodBeat.o(2629)
        return true
    }

    override fun hashCode(): Int {
        AppMethodBeat.i(2628)
        var result = questionId.hashCode()
        // Long.hashCode xors the high and low 32 bits. A time of 0 therefore adds 0, leaving the
        // result at 31 * questionId.hashCode().
        result = 31 * result + lastRepeatLearnTime.hashCode()
        AppMethodBeat.o(2628)
        return result
    }

    override fun toString(): String {
        AppMethodBeat.i(2627)
        val str = "UpdateOfflineQesReviewState(questionId=$questionId, lastRepeatLearnTime=$lastRepeatLearnTime)"
        AppMethodBeat.o(2627)
        return str
    }

}
