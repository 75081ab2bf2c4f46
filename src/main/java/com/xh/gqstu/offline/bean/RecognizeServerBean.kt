/*
 * Pairs a RecognizeEduPaperBean body with its headers. equals, hashCode and toString are
 * overridden to compare, hash and print both fields. Each method is wrapped in AppMethodBeat trace
 * calls under its own id.
 */
package com.xh.gqstu.offline.bean

import com.tencent.matrix.trace.core.AppMethodBeat
import com.xh.imaging.help.recognize.RecognizeEduPaperBean

data class RecognizeServerBean(
    val body: RecognizeEduPaperBean,
    val headers: Headers
) {
    override fun equals(other: Any?): Boolean {
        AppMethodBeat.i(2612)
        if (this === other) {
            AppMethodBeat.o(2612)
            return true
        }
        if (other !is RecognizeServerBean) {
            AppMethodBeat.o(2612)
            return false
        }
        // Equality relies on each field's own equals, so it is only as deep as
        // RecognizeEduPaperBean and Headers define it.
        if (body != other.body) {
            AppMethodBeat.o(2612)
            return false
        }
        if (headers != other.headers) {
            AppMethodBeat.o(2612)
            return false
        }
        AppMethodBeat.o(2612)
        return true
    }

    override fun hashCode(): Int {
        AppMethodBeat.i(2609)
        // The hash is 31 times body's hash plus headers' hash, so beans that pass equals also hash
        // the same.
        var result = body.hashCode()
        result = 31 * result + headers.hashCode()
        AppMethodBeat.o(2609)
        return result
    }

    override fun toString(): String {
        AppMethodBeat.i(2606)
        val str = "RecognizeServerBean(body=$body, headers=$headers)"
        AppMethodBeat.o(2606)
        return str
    }
}
