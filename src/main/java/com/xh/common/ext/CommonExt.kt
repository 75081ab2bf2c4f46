package com.xh.common.ext

import android.content.Context
import android.os.SystemClock
import android.text.Html
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.xh.android.utils.ToastUtils
import com.xh.xhcore.common.util.DensityUtil
import java.util.WeakHashMap

/** Taps on one view closer together than this are taken as one. */
private const val SHAKE_INTERVAL_MS = 500L
private val lastClickTimes = WeakHashMap<View, Long>()

private fun View.isShake(): Boolean {
    val now = SystemClock.elapsedRealtime()
    val last = lastClickTimes[this]
    if (last != null && now - last < SHAKE_INTERVAL_MS) return true
    lastClickTimes[this] = now
    return false
}

/**
 * Click listener that ignores a second tap within half a second and says so in a toast.
 */
fun View.shakeClick(action: (View) -> Unit) {
    setOnClickListener { v ->
        if (v.isShake()) {
            ToastUtils.showShort("操作太快了，请稍后再试")
        } else {
            action(v)
        }
    }
}

/**
 * Click listener that silently ignores a second tap within half a second.
 */
fun View?.shakeClickNoMsg(action: (View) -> Unit) {
    this?.setOnClickListener { v ->
        if (!v.isShake()) action(v)
    }
}

@JvmName("shakeClickNoMsgOf")
fun shakeClickNoMsg(view: View?, action: (View) -> Unit) {
    view.shakeClickNoMsg(action)
}

fun View.show() {
    visibility = View.VISIBLE
}

/**
 * VISIBLE when show is true, otherwise GONE.
 */
fun View.show(show: Boolean) {
    visibility = if (show) View.VISIBLE else View.GONE
}

fun View.gone() {
    visibility = View.GONE
}

/** INVISIBLE: hidden but keeping its space. */
fun View.hide() {
    visibility = View.INVISIBLE
}

fun Float.dp2px(): Int = DensityUtil.dp2px(this)

@JvmName("dp2pxOf")
fun dp2px(dp: Float): Int = DensityUtil.dp2px(dp)

fun String.fromHtml(): Spanned = Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY)

fun ViewGroup.inflate(context: Context, layoutId: Int, attachToRoot: Boolean): View =
    LayoutInflater.from(context).inflate(layoutId, this, attachToRoot)

@JvmName("inflateIn")
fun inflate(parent: ViewGroup, context: Context, layoutId: Int, attachToRoot: Boolean): View =
    parent.inflate(context, layoutId, attachToRoot)

fun toast(msg: String?) {
    ToastUtils.showShort(msg)
}
