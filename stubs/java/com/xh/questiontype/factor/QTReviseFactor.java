// Stand-in for the maker's question-type library (com.xh.questiontype), not to be had here: the
// result rows of answered questions: what the student answered, the proofread mark and, unless
// hidden, the right answer.
package com.xh.questiontype.factor;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xh.questiontype.QTHelper;
import com.xh.questiontype.bean.QTQuestion;
import com.xh.questiontype.bean.QTQuestionAnswer;
import com.xh.questiontype.bean.QTQuestionContent;
import com.xh.questiontype.bean.QTQuestionEntity;
import com.xh.questiontype.bean.QTResultEntity;
import com.xh.questiontype.utils.QTLatexUtils;
import com.xh.questiontype.utils.QTStringUtils;
import com.xh.questiontype.utils.QTUtils;

import java.util.List;

public class QTReviseFactor {

    private static final String STUDENT = "学生: ";
    private static final String NO_REPLY = "未作答";

    /**
     * The options of a choice question: the student's choice (the result under key 0) is filled
     * green when right and red when wrong; unless isHideAnswer, the right options are lettered in
     * green and named.
     */
    public static void initAddResultChoiceBtn(Context context, ViewGroup parent, List<QTQuestionAnswer> answers,
                                              QTResultEntity resultEntity, boolean isHideAnswer) {
        if (QTUtils.isListEmpty(answers)) {
            return;
        }
        float textSize = QTViews.defTextSize(context);
        List<String> rightLetters = QTViews.rightLetters(answers);
        List<String> chosen = QTViews.letters(resultEntity == null ? null : resultEntity.getStuReply());
        LinearLayout row = QTViews.row(context, parent);
        QTProofreadFactor.initShowProofreadResult(QTViews.mark(context, row), resultEntity);
        int optionsNum = QTDoingFactor.optionsNum(answers.get(0), rightLetters);
        for (int i = 0; i < optionsNum; i++) {
            String letter = QTViews.letter(i);
            TextView option = QTViews.option(context, row, letter, textSize);
            boolean isRight = rightLetters.contains(letter);
            if (chosen.contains(letter)) {
                QTViews.paintOption(option, true, isRight || rightLetters.isEmpty() ? QTViews.COLOR_RIGHT : QTViews.COLOR_WRONG);
            } else if (isRight && !isHideAnswer) {
                option.setTextColor(QTViews.COLOR_RIGHT);
            }
        }
        LinearLayout textRow = QTViews.row(context, parent);
        textRow.addView(QTViews.text(context, STUDENT + (chosen.isEmpty() ? NO_REPLY : TextUtils.join("", chosen)), textSize));
        if (!isHideAnswer && !rightLetters.isEmpty()) {
            TextView right = QTViews.text(context, null, textSize);
            right.setPadding(QTViews.dp(context, 24), 0, 0, 0);
            textRow.addView(right);
            QTRightAnswerFactor.initShowRightAnswer(right, TextUtils.join("", rightLetters), true, false);
        }
    }

    /**
     * A result row for every answer area of the question.
     */
    public static void initAddResultAnswerList(Context context, ViewGroup parent, QTQuestion question, boolean isHideAnswer) {
        QTQuestionEntity entity = question.getQTQuestionEntity_2();
        QTQuestionContent content = entity == null ? null : entity.getQuestionContent_2();
        if (content == null || QTUtils.isListEmpty(content.getAnswerFileList())) {
            return;
        }
        SparseArray<QTResultEntity> results = entity.getResultDataSparse();
        for (QTQuestionAnswer answer : content.getAnswerFileList()) {
            QTResultEntity result = results == null ? null : results.get(answer.getIndex());
            initAddResultAnswer(context, parent, answer, result, question, isHideAnswer);
        }
    }

    /**
     * One result row: number, mark, the reply (judge marks as √/×, LaTeX as text, handwriting on a
     * read-only pad with the revisions and teacher marks under it) and the right answer.
     */
    public static void initAddResultAnswer(Context context, ViewGroup parent, QTQuestionAnswer answer,
                                           QTResultEntity resultEntity, QTQuestion question, boolean isHideAnswer) {
        float textSize = QTHelper.textSizePx(context, question);
        QTQuestionEntity entity = question.getQTQuestionEntity_2();
        int systemType = entity == null || entity.getQuestionContent_2() == null ? 0
                : entity.getQuestionContent_2().getQuestionSystemType();
        boolean isLatex = answer.getAnswerContentType() == 7;
        String reply = resultEntity == null ? null : resultEntity.getStuReply();
        String rightAnswer = answer.getAnswerContent();
        if (systemType == 2) {
            reply = QTStringUtils.replaceJudgeAnswer(reply);
            rightAnswer = QTStringUtils.replaceJudgeAnswer(rightAnswer);
        }

        LinearLayout row = QTViews.row(context, parent);
        QTViews.number(context, row, answer.getIndex(), textSize);
        QTProofreadFactor.initShowProofreadResult(QTViews.mark(context, row), resultEntity);
        boolean isHandWriting = answer.getInputType() == 3;
        SpannableStringBuilder replyText = new SpannableStringBuilder(STUDENT);
        if (TextUtils.isEmpty(reply)) {
            replyText.append(NO_REPLY);
        } else if (isHandWriting) {
            replyText.clear();
        } else if (isLatex) {
            QTLatexUtils.appendLatexStuReplySpan(replyText, reply, textSize);
        } else {
            replyText.append(reply);
        }
        if (replyText.length() > 0) {
            row.addView(QTViews.text(context, replyText, textSize),
                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        TextView right = QTViews.text(context, null, textSize);
        right.setPadding(QTViews.dp(context, 24), 0, 0, 0);
        row.addView(right);
        if (isLatex) {
            QTRightAnswerFactor.initShowLatexRightAnswer(right, answer, textSize, !isHideAnswer, false);
        } else {
            QTRightAnswerFactor.initShowRightAnswer(right, rightAnswer, !isHideAnswer, false);
        }
        if (isHandWriting && !TextUtils.isEmpty(reply)) {
            QTHandWriteViewFactor.showStrokesBg(
                    QTHandWriteViewFactor.addHandWritingView(parent, QTHandWriteViewFactor.sDefSubHeight, reply, true),
                    resultEntity.getStuReviseData(), resultEntity.getTchCorrect(), resultEntity.getTchCorrectReviseData());
        }
    }
}
