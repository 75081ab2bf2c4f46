// Stand-in for the maker's question-type library (com.xh.questiontype), not to be had here: the
// scene of an answered question (proofread, submitted, finished, wrong book): per answer area the
// reply, its proofread mark and, when answers are shown, the right answer.
package com.xh.questiontype.scene;

import android.util.SparseArray;

import com.xh.questiontype.bean.QTQuestionAnswer;
import com.xh.questiontype.bean.QTResultEntity;
import com.xh.questiontype.factor.QTReviseFactor;
import com.xh.questiontype.utils.QTUtils;

import java.util.List;

public class QTResultScene extends QTBaseScene {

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
        boolean isHideAnswer = !mQTQuestion.isShowAnswer();
        SparseArray<QTResultEntity> results = mCurrentQuestionEntity.getResultDataSparse();
        if (systemType == 1) {
            QTReviseFactor.initAddResultChoiceBtn(mContext, mSceneRoot, answers, results == null ? null : results.get(0), isHideAnswer);
            return;
        }
        QTReviseFactor.initAddResultAnswerList(mContext, mSceneRoot, mQTQuestion, isHideAnswer);
    }
}
