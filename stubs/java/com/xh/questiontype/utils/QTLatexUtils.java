// Stand-in for the maker's question-type library (com.xh.questiontype), not to be had here: it has
// no LaTeX renderer, so LaTeX is kept as its source text.
package com.xh.questiontype.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

public class QTLatexUtils {

    /**
     * Appends the student's LaTeX reply as text, at textSize px when that is positive.
     */
    public static void appendLatexStuReplySpan(SpannableStringBuilder builder, String latex, float textSize) {
        if (latex == null || latex.isEmpty()) {
            return;
        }
        int start = builder.length();
        builder.append(latex);
        if (textSize > 0) {
            builder.setSpan(new AbsoluteSizeSpan(Math.round(textSize)), start, builder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
