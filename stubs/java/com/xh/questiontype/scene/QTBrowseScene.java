// Stand-in for the maker's question-type library (com.xh.questiontype), not to be had here: the
// scene that only shows a question: its listening button and, when answers are shown, the right
// answers.
package com.xh.questiontype.scene;

import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xh.questiontype.bean.QTQuestionAnswer;
import com.xh.questiontype.factor.QTRightAnswerFactor;
import com.xh.questiontype.utils.QTStringUtils;
import com.xh.questiontype.utils.QTUtils;

import java.util.ArrayList;
import java.util.List;

public class QTBrowseScene extends QTBaseScene {

    @Override
    protected int layoutId() {
        return 0;
    }

    @Override
    protected void initView() {
        if (mQuestionContent == null) {
            return;
        }
        int systemType = mQuestionContent.getQuestionSystemType();
        addListeningIfAny();
        List<QTQuestionAnswer> answers = mQuestionContent.getAnswerFileList();
        if (!mQTQuestion.isShowAnswer() || QTUtils.isListEmpty(answers) || systemType == 7) {
            return;
        }
        if (systemType == 1) {
            // a choice is answered once, by all its letters
            List<String> letters = new ArrayList<>();
            for (QTQuestionAnswer answer : answers) {
                if (!TextUtils.isEmpty(answer.getAnswerContent())) {
                    letters.add(answer.getAnswerContent().trim());
                }
            }
            QTRightAnswerFactor.initShowRightAnswer(addAnswerText(), TextUtils.join("", letters), true, false);
            return;
        }
        for (QTQuestionAnswer answer : answers) {
            TextView answerText = addAnswerText();
            String prefix = answers.size() > 1 ? "(" + (answer.getIndex() + 1) + ") " : "";
            if (answer.getAnswerContentType() == 7) {
                QTRightAnswerFactor.initShowLatexRightAnswer(answerText, answer, textSizePx(), true, false);
            } else {
                String content = systemType == 2 ? QTStringUtils.replaceJudgeAnswer(answer.getAnswerContent())
                        : answer.getAnswerContent();
                QTRightAnswerFactor.initShowRightAnswer(answerText, content, true, false);
            }
            if (!prefix.isEmpty()) {
                answerText.setText(TextUtils.concat(prefix, answerText.getText()));
            }
        }
    }

    private TextView addAnswerText() {
        TextView textView = new TextView(mContext);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx());
        textView.setTextColor(0xFF4CAF50);
        textView.setPadding(0, dp(4), 0, dp(4));
        mSceneRoot.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return textView;
    }
}
