/*
 * Builds the answered view of a question for a wrong-question book and collects the teacher's
 * correction strokes. initView picks a builder from the question's system type. For answers with
 * input type 3, it inflates an item that holds a student-stroke pad and a teacher pad, and keeps
 * each teacher pad by answer index. getQuestion copies strokes from the whole-question pad and
 * from every per-answer pad back into the entity before returning. isGeometryEditable checks the
 * same pads, and release empties the per-answer map.
 */
package com.telvitia.scene;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xh.questiontype.R;
import com.xh.questiontype.bean.QTQuestion;
import com.xh.questiontype.bean.QTQuestionAnswer;
import com.xh.questiontype.bean.QTQuestionContent;
import com.xh.questiontype.bean.QTQuestionEntity;
import com.xh.questiontype.bean.QTResultEntity;
import com.xh.questiontype.factor.QTDoingFactor;
import com.xh.questiontype.factor.QTHandWriteViewFactor;
import com.xh.questiontype.factor.QTProofreadFactor;
import com.xh.questiontype.factor.QTReviseFactor;
import com.xh.questiontype.scene.QTBaseScene;
import com.xh.questiontype.utils.QTUtils;
import com.telvitia.fatcory.OldWrongBookReviseFactor;
import com.pelnotor.xh_handwriting.HandWritingView;

import java.util.List;

/**
 * 错题本中使用的题型已作答的页面
 *
 */
public class OldWrongBookScene extends QTBaseScene {

    /**
     * Whole-question teacher pad from initView; it stays null when initView returns early (no
     * content, type 7 or type 9).
     */
    private HandWritingView mTchCorrectReviseHwv;
    /**
     * Per-answer teacher pads keyed by answer index; they are filled only by initOther, read by
     * getQuestion and isGeometryEditable, and cleared in release.
     */
    private SparseArray<HandWritingView> mTchCorrectSparse = new SparseArray<>();

    @Override
    protected int layoutId() {
        return R.layout.qt_layout_base_scene;
    }

    @Override
    protected void initView() {
        mQuestionContent = mCurrentQuestionEntity.getQuestionContent_2();
        if (null == mQuestionContent) {
            return;
        }
        int questionSystemTypeNew = mQuestionContent.getQuestionSystemType();
        // Types 1, 2 and the listed group build answer rows. Type 10 builds no rows but still gets
        // the teacher pad below. Types 7 and 9 return before the teacher pad is made, and any
        // other value throws.
        switch (questionSystemTypeNew) {
            case 1:
                initChoice();
                break;
            case 2:
                initJudge();
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 21:
            case 22:
            case 23:
                initOther();
                break;
            case 10:

                break;
            case 7:
                return;
            case 9:
                listeningOperation(mSceneRoot);
                return;
            default:
                throw new IllegalArgumentException("题目类型有误!请检查题目类型!");
        }

        // Reached only for types that break out of the switch, after their answer rows have been
        // built.
        mTchCorrectReviseHwv = OldWrongBookReviseFactor.createCorrectReviseView(mQTQuestion, mSceneRoot, mQTQuestion.getQTQuestionEntity_2());
    }

    /**
     * 选择题初始化
     */
    private void initChoice() {
        List<QTQuestionAnswer> qtQuesAnswerList = mQuestionContent.getAnswerFileList();
        // Choice questions read only the result stored at key 0; SparseArray.get returns null when
        // that key is absent.
        QTResultEntity qtResultEntity = mCurrentQuestionEntity.getResultDataSparse().get(0);
        QTReviseFactor.initAddResultChoiceBtn(mContext, mSceneRoot, qtQuesAnswerList, qtResultEntity, false);
    }

    private void initJudge() {
        // The last argument is the opposite of the question's show-answer flag, as in
        // initAddResultAnswer below.
        QTReviseFactor.initAddResultAnswerList(mContext, mSceneRoot, mQTQuestion, !mQTQuestion.isShowAnswer());
    }

    private void initOther() {
        List<QTQuestionAnswer> qtQuesAnswerList = mQuestionContent.getAnswerFileList();
        if (QTUtils.isListEmpty(qtQuesAnswerList)) {
            return;
        }
        for (QTQuestionAnswer qtQuesAnswer : qtQuesAnswerList) {
            int index = qtQuesAnswer.getIndex();
            // A missing result is replaced by a fresh, unstored entity, so later steps get a
            // non-null value; getQuestion stores one once the teacher has drawn on its pad.
            QTResultEntity qtResultEntity = mCurrentQuestionEntity.getResultDataSparse().get(qtQuesAnswer.getIndex(), new QTResultEntity());
            // Input type 3 gets a teacher correction pad, types 2, 5 and 6 get result rows, and
            // any other type is skipped.
            switch (qtQuesAnswer.getInputType()) {
                case 3:
                    HandWritingView tchCorrectHandWritingView = createCorrectHandWritingView(mSceneRoot, mCurrentQuestionEntity, qtResultEntity, index);
                    // SparseArray.put replaces an existing key, so with duplicate indices only the
                    // last pad is read back in getQuestion.
                    mTchCorrectSparse.put(qtQuesAnswer.getIndex(), tchCorrectHandWritingView);
                    break;
                case 2:
                case 5:
                case 6:
                    QTReviseFactor.initAddResultAnswer(mContext, mSceneRoot, qtQuesAnswer, qtResultEntity, mQTQuestion, !mQTQuestion.isShowAnswer());
                    break;
                default:
                    break;
            }
        }
    }

    private HandWritingView createCorrectHandWritingView(ViewGroup parent, QTQuestionEntity questionEntity, QTResultEntity qtResultEntity, int index) {
        // The item is inflated without a parent and is only attached by addView once every child
        // has been filled.
        View detailItem = View.inflate(parent.getContext(), com.telvitia.R.layout.old_qt_item_single_question_correct_result, null);
        FrameLayout rootFl = detailItem.findViewById(com.telvitia.R.id.answer_fl);

        RadioButton qtNumRb = detailItem.findViewById(com.telvitia.R.id.qt_num_rb);
        ImageView qtProofreadResultIv = detailItem.findViewById(com.telvitia.R.id.qt_proofread_result_iv);
        HandWritingView qtStuReviseBgHw = detailItem.findViewById(com.telvitia.R.id.qt_stu_revise_bg_hw);
        HandWritingView qtCorrectReviseHw = detailItem.findViewById(com.telvitia.R.id.qt_correct_revise_hw);

        ImageView qtDrawingIv = detailItem.findViewById(com.telvitia.R.id.qt_drawing_img);

        // The shown number is one-based: index 0 displays "1".
        qtNumRb.setText(String.valueOf(index + 1));
        QTProofreadFactor.initShowProofreadResult(qtProofreadResultIv, qtResultEntity);
        qtStuReviseBgHw.closeHandWrite();
        QTQuestionContent questionContent = questionEntity.getQuestionContent_2();
        String fileDrawingUrl = questionContent.getFileDrawingUrl();
        // The drawing image is shown only when the URL is non-empty and the result allows it;
        // otherwise GONE keeps it from taking space.
        if (!TextUtils.isEmpty(fileDrawingUrl) && qtResultEntity.isShowAnswerImg()) {
            qtDrawingIv.setVisibility(View.VISIBLE);
            QTDoingFactor.initDrawingImgMaxSize(qtDrawingIv);
            QTDoingFactor.loadAnswerImg(qtDrawingIv, fileDrawingUrl,
                    questionContent.getAnswerImgWidth(), questionContent.getAnswerImgHeight(), qtResultEntity,
                    drawable -> {
                        // Once the answer image has loaded, the question is told that its drawing
                        // image is ready.
                        mQTQuestion.markDrawingImgLoadFinished();
                    });
        } else {
            qtDrawingIv.setVisibility(View.GONE);
        }
        QTHandWriteViewFactor.showStrokesBg(qtStuReviseBgHw, qtResultEntity.getStuReply(), qtResultEntity.getStuReviseData(), qtResultEntity.getTchCorrect());

        int questionSystemType = questionContent.getQuestionSystemType();
        // Type 3 gets sDefSubHeight as the teacher pad's minimum height; every other type gets
        // sDefScienceHeight.
        if (questionSystemType == 3) {
            qtCorrectReviseHw.setMinimumHeight(QTHandWriteViewFactor.sDefSubHeight);
        } else {
            qtCorrectReviseHw.setMinimumHeight(QTHandWriteViewFactor.sDefScienceHeight);
        }
        // Earlier teacher strokes for this answer are restored, so editing continues from them.
        qtCorrectReviseHw.restoreToImage(qtResultEntity.getTchCorrectReviseData());

        parent.addView(detailItem);

        // The caller gets the teacher pad, not the inflated item, so it can read strokes later.
        return qtCorrectReviseHw;
    }

    @Override
    public QTQuestion getQuestion() {
        // Whole-question strokes go into the revise data of the second question entity, separate
        // from the per-answer results.
        if (mTchCorrectReviseHwv != null) {
            mQTQuestion.getQTQuestionEntity_2().getReviseData().setTchCorrectReviseData(mTchCorrectReviseHwv.getStrokes());
        }
        // Iterates by position; keyAt gives the answer index that was used as the key in
        // initOther.
        for (int i = 0; i < mTchCorrectSparse.size(); i++) {
            int key = mTchCorrectSparse.keyAt(i);
            String strokes = mTchCorrectSparse.get(key).getStrokes();
            QTResultEntity qtResultEntity = mCurrentQuestionEntity.getResultDataSparse().get(key);
            // Indices that used the fallback entity have no stored result, so one is stored
            // here to keep their strokes.
            if (qtResultEntity == null && !TextUtils.isEmpty(strokes)) {
                qtResultEntity = new QTResultEntity();
                qtResultEntity.setIndex(key);
                qtResultEntity.setInputType(3);
                mCurrentQuestionEntity.getResultDataSparse().put(key, qtResultEntity);
            }
            // A null entity here means no stored result and no strokes, so nothing is written for
            // that index.
            if (qtResultEntity != null) {
                qtResultEntity.setTchCorrectReviseData(strokes);
            }

        }
        // The parent returns the question only after all strokes have been stored in the entities.
        return super.getQuestion();
    }

    @Override
    public boolean isGeometryEditable() {
        // True as soon as any pad reports editable geometry, checking the whole-question pad first
        // and then each per-answer pad; otherwise the parent decides.
        if (mTchCorrectReviseHwv != null && mTchCorrectReviseHwv.isGeometryEditable()) {
            return true;
        }
        if (mTchCorrectSparse != null && mTchCorrectSparse.size() > 0) {
            for (int i = 0; i < mTchCorrectSparse.size(); i++) {
                int key = mTchCorrectSparse.keyAt(i);
                if (mTchCorrectSparse.get(key).isGeometryEditable()) {
                    return true;
                }
            }
        }
        return super.isGeometryEditable();
    }

    @Override
    public void release() {
        super.release();
        // Only the map is emptied; the whole-question pad field keeps its reference.
        mTchCorrectSparse.clear();
    }

}
