// Stand-in for the maker's question-type library (com.xh.questiontype), not to be had here: the
// small views the factors build rows from, made in code.
package com.xh.questiontype.factor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xh.questiontype.QTHelper;
import com.xh.questiontype.R;
import com.xh.questiontype.bean.QTQuestionAnswer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class QTViews {

    static final int COLOR_TEXT = 0xCC000000;
    static final int COLOR_SELECTED = 0xFF2979FF;
    static final int COLOR_RIGHT = 0xFF4CAF50;
    static final int COLOR_WRONG = 0xFFF44336;

    static int dp(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    static float defTextSize(Context context) {
        return QTHelper.textSizePx(context, null);
    }

    static TextView text(Context context, CharSequence text, float textSizePx) {
        TextView textView = new TextView(context);
        textView.setTextColor(COLOR_TEXT);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        textView.setText(text);
        return textView;
    }

    /**
     * A horizontal row, centred vertically, added to parent.
     */
    static LinearLayout row(Context context, ViewGroup parent) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(0, dp(context, 6), 0, dp(context, 6));
        if (parent != null) {
            parent.addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return row;
    }

    /**
     * "(n)" for the 0-based answer index, added to row.
     */
    static TextView number(Context context, LinearLayout row, int index, float textSizePx) {
        TextView number = text(context, "(" + (index + 1) + ")", textSizePx);
        number.setPadding(0, 0, dp(context, 8), 0);
        row.addView(number);
        return number;
    }

    /**
     * The proofread mark; it has the id the app looks marks up by.
     */
    static ImageView mark(Context context, LinearLayout row) {
        ImageView mark = new ImageView(context);
        mark.setId(R.id.qt_proofread_result_iv);
        int size = dp(context, 28);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.rightMargin = dp(context, 8);
        row.addView(mark, params);
        return mark;
    }

    /**
     * A round option button.
     */
    static TextView option(Context context, LinearLayout row, String label, float textSizePx) {
        TextView option = text(context, label, textSizePx);
        option.setGravity(Gravity.CENTER);
        option.setTypeface(Typeface.DEFAULT_BOLD);
        int size = Math.max(dp(context, 44), Math.round(textSizePx * 1.8f));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                label.length() > 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : size, size);
        params.rightMargin = dp(context, 16);
        option.setMinWidth(size);
        option.setPadding(dp(context, 8), 0, dp(context, 8), 0);
        row.addView(option, params);
        paintOption(option, false, COLOR_SELECTED);
        return option;
    }

    /**
     * Filled in color when chosen, outlined grey when not.
     */
    static void paintOption(TextView option, boolean chosen, int color) {
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setCornerRadius(dp(option.getContext(), 22));
        if (chosen) {
            background.setColor(color);
            option.setTextColor(Color.WHITE);
        } else {
            background.setColor(Color.TRANSPARENT);
            background.setStroke(dp(option.getContext(), 1), 0xFF999999);
            option.setTextColor(COLOR_TEXT);
        }
        option.setBackground(background);
        option.setSelected(chosen);
    }

    static String letter(int index) {
        return String.valueOf((char) ('A' + index));
    }

    /**
     * The option letters in text (upper-cased, in order, each once).
     */
    static List<String> letters(String text) {
        List<String> letters = new ArrayList<>();
        if (text == null) {
            return letters;
        }
        for (char c : text.toUpperCase().toCharArray()) {
            if (c >= 'A' && c <= 'Z' && !letters.contains(String.valueOf(c))) {
                letters.add(String.valueOf(c));
            }
        }
        Collections.sort(letters);
        return letters;
    }

    /**
     * The right letters of a choice: those of all its answer areas, in order, each once.
     */
    static List<String> rightLetters(List<QTQuestionAnswer> answers) {
        List<String> rightLetters = new ArrayList<>();
        for (QTQuestionAnswer answer : answers) {
            for (String letter : letters(answer.getAnswerContent())) {
                if (!rightLetters.contains(letter)) {
                    rightLetters.add(letter);
                }
            }
        }
        Collections.sort(rightLetters);
        return rightLetters;
    }
}
