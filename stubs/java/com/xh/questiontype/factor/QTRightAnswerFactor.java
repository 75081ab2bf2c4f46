// Stand-in for the maker's question-type library (com.xh.questiontype), not to be had here: shows
// right answers; LaTeX answers stay as their source text.
package com.xh.questiontype.factor;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.xh.questiontype.bean.QTQuestionAnswer;
import com.xh.questiontype.utils.QTLatexUtils;

public class QTRightAnswerFactor {

    private static final String PREFIX = "答案: ";

    /**
     * Shows "答案: answer" when answers may be shown (isShowAnswer or isShowAllAnswer) and there is
     * one; hides textView otherwise.
     */
    public static void initShowRightAnswer(TextView textView, String answer, boolean isShowAnswer, boolean isShowAllAnswer) {
        if ((isShowAnswer || isShowAllAnswer) && !TextUtils.isEmpty(answer)) {
            textView.setText(PREFIX + answer);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * As initShowRightAnswer, for a LaTeX answer shown at textSize px.
     */
    public static void initShowLatexRightAnswer(TextView textView, QTQuestionAnswer answer, float textSize,
                                                boolean isShowAnswer, boolean isShowAllAnswer) {
        String content = answer == null ? null : answer.getAnswerContent();
        if ((isShowAnswer || isShowAllAnswer) && !TextUtils.isEmpty(content)) {
            SpannableStringBuilder builder = new SpannableStringBuilder(PREFIX);
            QTLatexUtils.appendLatexStuReplySpan(builder, content, textSize);
            textView.setText(builder);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }
}
