/*
 * Resolves color resources via the shared application context, so callers need no Context of their
 * own.
 */
package com.xh.imaging.help

import androidx.core.content.ContextCompat
import com.xh.xhcore.common.base.XhBaseApplication
import kotlin.jvm.JvmStatic

object ImagingHelper {
    @JvmStatic
    fun getColor(id:Int):Int{
        return ContextCompat.getColor(XhBaseApplication.mContext,id)
    }
}
