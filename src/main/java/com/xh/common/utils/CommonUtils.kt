package com.xh.common.utils

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.Html
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.xh.common.base1.BaseDialog
import com.xh.common.mmkv.MmkvUtils
import com.xh.xhcore.common.util.DensityUtil
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

object CommonUtils {

    /**
     * A deep copy made by serializing the object, so the copy shares nothing with it; null when
     * the object cannot be copied.
     */
    @JvmStatic
    fun <T : Serializable> clone(obj: T?): T? {
        obj ?: return null
        return try {
            val bytes = ByteArrayOutputStream()
            ObjectOutputStream(bytes).use { it.writeObject(obj) }
            @Suppress("UNCHECKED_CAST")
            ObjectInputStream(ByteArrayInputStream(bytes.toByteArray())).use { it.readObject() as T }
        } catch (e: Exception) {
            null
        }
    }

    /** The map's values in the map's order. */
    @JvmStatic
    fun <K, V> covertValue(map: Map<K, V>): MutableList<V> = ArrayList(map.values)

    @JvmStatic
    fun dp2px(dp: Float): Int = DensityUtil.dp2px(dp)

    @JvmStatic
    fun isListEmpty(list: List<*>?): Boolean = list.isNullOrEmpty()

    /** Comma-separated text as a list; empty text gives an empty list. */
    @JvmStatic
    fun string2List(text: String?): List<String> =
        if (text.isNullOrEmpty()) emptyList() else text.split(",").map { it.trim() }.filter { it.isNotEmpty() }

    @JvmStatic
    fun toStringWithSeparator(items: Collection<*>?, separator: String): String =
        items?.joinToString(separator) ?: ""

    /**
     * The mastery label's name as the app config cached it, or "" for an unknown id.
     */
    @JvmStatic
    fun formatMastery(masteryId: Int): String {
        val labels = MmkvUtils.getLabelInfoDtoList(MmkvUtils.KEY_MASTERY) ?: return ""
        return labels.labelList.firstOrNull { it.labelId == masteryId.toString() }?.labelName ?: ""
    }

    /** Shows an explanation (HTML) in the text view. */
    @JvmStatic
    fun updateExplain(context: Context, textView: TextView?, explain: String?) {
        textView ?: return
        textView.text = Html.fromHtml(explain ?: "", Html.FROM_HTML_MODE_LEGACY)
    }

    /**
     * The explanation in a scrollable dialog over the screen; a tap outside closes it.
     */
    @JvmStatic
    fun showExplainDialog(activity: FragmentActivity, explain: String?): BaseDialog {
        val padding = DensityUtil.dp2px(24f)
        val text = TextView(activity).apply {
            setTextColor(Color.parseColor("#333333"))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            setPadding(padding, padding, padding, padding)
        }
        updateExplain(activity, text, explain)
        val scroll = ScrollView(activity).apply {
            background = GradientDrawable().apply {
                setColor(Color.WHITE)
                cornerRadius = DensityUtil.dp2px(8f).toFloat()
            }
            addView(text)
        }
        val metrics = activity.resources.displayMetrics
        val dialog = BaseDialog(activity, scroll, (metrics.widthPixels * 0.8f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.show()
        return dialog
    }
}
