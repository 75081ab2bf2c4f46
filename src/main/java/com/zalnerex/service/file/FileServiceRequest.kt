/*
 * Holds a file request's url, class id and bit flags; the flags start as AUTO_RETRY alone.
 */
package com.zalnerex.service.file

import com.tencent.matrix.trace.core.AppMethodBeat

/**
 * 文件服务请求
 */
open class FileServiceRequest {
    var url: String? = null

    var classId: Int = 0
        private set

    /**
     * Returns this so that calls can be chained.
     */
    open fun setClassId(classId: Int): FileServiceRequest {
        this.classId = classId
        return this
    }

    var flag = AUTO_RETRY

    open fun addFlag(flag: Int) {
        this.flag = this.flag or flag
    }

    open fun removeFlag(flag: Int) {
        // Clears only the given bits: flags 3 with removeFlag(2) leaves 1.
        this.flag = this.flag and flag.inv()
    }

    open fun hasFlag(flag: Int): Boolean {
        // True when any of the given bits is set: flags 3 with hasFlag(1) gives 3 and 1 = 1, so
        // the result is true.
        return this.flag and flag > 0
    }

    companion object {
        /**
         * 只从 Box 获取
         */
        const val ONLY_FROM_BOX = 1 shl 0

        /**
         * 自动重试
         */
        const val AUTO_RETRY = 1 shl 1
    }

    /**
     * 自动重试
     */
    open fun isAutoRetry(): Boolean {
        AppMethodBeat.i(48086)
        val hasFlag = hasFlag(AUTO_RETRY)
        AppMethodBeat.o(48086)
        return hasFlag
    }
}
