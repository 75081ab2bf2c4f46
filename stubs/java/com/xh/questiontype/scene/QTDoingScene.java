// Stand-in for the maker's question-type library (com.xh.questiontype), not to be had here: the
// scene a student answers in. Every answer area gets its input (choice options, judge marks,
// sections, a typed blank or a handwriting pad); answers are kept in the question's results, and
// getQuestion() writes the pads' strokes back as replies.
package com.xh.questiontype.scene;

import android.text.TextUtils;
import android.util.SparseArray;

import com.pelnotor.xh_handwriting.HandWritingView;
import com.xh.questiontype.QTHelper;
import com.xh.questiontype.QTQuestionView;
import com.xh.questiontype.bean.QTQuestion;
import com.xh.questiontype.bean.QTQuestionAnswer;
import com.xh.questiontype.bean.QTResultEntity;
import com.xh.questiontype.factor.QTDoingFactor;
import com.xh.questiontype.factor.QTHandWriteViewFactor;
import com.xh.questiontype.utils.QTUtils;

import java.util.List;

public class QTDoingScene extends QTBaseScene {

    // a student's reply changed (the change listener's type)
    public static final int CHANGE_REPLY = 0x1000;

    private final SparseArray<HandWritingView> mReplyHwvSparse = new SparseArray<>();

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
        if (QTUtils.isListEmpty(answers) || systemType == 7) {
            return;
        }
        float textSize = textSizePx();
        if (systemType == 1) {
            QTDoingFactor.addChoiceOptions(mContext, mSceneRoot, mCurrentQuestionEntity, textSize, this::onReplyChanged);
            return;
        }
        boolean autoProofread = isAutoProofread(systemType);
        for (QTQuestionAnswer answer : answers) {
            if (systemType == 2) {
                QTDoingFactor.addJudgeOptions(mContext, mSceneRoot, mCurrentQuestionEntity, answer, textSize, this::onReplyChanged);
            } else if (systemType == 10) {
                QTDoingFactor.addSectionOptions(mContext, mSceneRoot, mCurrentQuestionEntity, answer, textSize, this::onReplyChanged);
            } else if (answer.getInputType() == 3) {
                int height = systemType == 3 ? QTHandWriteViewFactor.sDefSubHeight : QTHandWriteViewFactor.sDefScienceHeight;
                mReplyHwvSparse.put(answer.getIndex(),
                        QTDoingFactor.addHandWritingInput(mContext, mSceneRoot, mCurrentQuestionEntity, answer, height, textSize));
            } else {
                QTDoingFactor.addKeyboardInput(mContext, mSceneRoot, mCurrentQuestionEntity, answer, autoProofread, textSize,
                        this::onReplyChanged);
            }
        }
    }

    /**
     * Types whose answers are proofread by the library as they are given.
     */
    private static boolean isAutoProofread(int systemType) {
        return systemType == 1 || systemType == 2 || systemType == 4 || systemType == 7 || systemType == 9
                || systemType == 10 || systemType == 11 || systemType == 12;
    }

    private void onReplyChanged() {
        QTQuestionView.IQtQuestionChangeListener listener = QTHelper.getQtQuestionChangeListener(mSceneRoot);
        if (listener != null) {
            listener.onChange(mQTQuestion, CHANGE_REPLY, null);
        }
    }

    @Override
    public QTQuestion getQuestion() {
        SparseArray<QTResultEntity> results = mCurrentQuestionEntity.getResultDataSparse();
        for (int i = 0; results != null && i < mReplyHwvSparse.size(); i++) {
            QTResultEntity result = results.get(mReplyHwvSparse.keyAt(i));
            if (result != null) {
                String strokes = mReplyHwvSparse.valueAt(i).getStrokes();
                // an empty pad leaves the area unanswered
                result.setStuReply(TextUtils.isEmpty(strokes) ? null : strokes);
            }
        }
        return super.getQuestion();
    }

    @Override
    public void release() {
        super.release();
        mReplyHwvSparse.clear();
    }
}
