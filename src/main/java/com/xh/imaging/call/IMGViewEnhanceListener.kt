/*
 * Callbacks for the start, progress and result of an enhancement run.
 */
package com.xh.imaging.call

interface IMGViewEnhanceListener {
    fun onProgress(current: Int, max: Int)
    fun onStart(max: Int)
    fun onEnd(success: Boolean, isEnhance: Boolean, isNowrite: Boolean)
}
