package com.xh.common.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;

public class SpannableStringBuilderUtil {
    private SpannableStringBuilderUtil() {
    }

    /**
     * The text with every occurrence of each unit (e.g. 分, 秒) set to sizeSp, so the numbers
     * stand out against smaller unit labels.
     */
    public static SpannableStringBuilder create(String[] units, String text, int sizeSp) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        if (units == null || TextUtils.isEmpty(text)) return builder;
        for (String unit : units) {
            if (TextUtils.isEmpty(unit)) continue;
            int from = text.indexOf(unit);
            while (from >= 0) {
                builder.setSpan(new AbsoluteSizeSpan(sizeSp, true), from, from + unit.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                from = text.indexOf(unit, from + unit.length());
            }
        }
        return builder;
    }

    /**
     * The text with span (a colour, size or click span) on the first occurrence of part.
     */
    public static SpannableStringBuilder create(String part, String text, Object span) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        if (TextUtils.isEmpty(part) || TextUtils.isEmpty(text) || span == null) return builder;
        int from = text.indexOf(part);
        if (from >= 0) {
            builder.setSpan(span, from, from + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
}
