/*
 * Builds the wrong-answer review view of one question inside mSceneRoot, picking a layout from the
 * question content's system type, and writes the teacher's correction strokes back into the result
 * data when the question is read. initView dispatches to helpers that inflate views through the
 * factor classes and register the handwriting pads they get back in sparse arrays keyed by answer
 * index. getQuestion copies strokes from the correction pads into the matching QTResultEntity
 * before delegating to the base class, and isGeometryEditable polls the same pads. release clears
 * the arrays after the base release, so later reads see no pads.
 */
package com.telvitia.scene;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xh.questiontype.bean.QTPhotoResultEntity;
import com.xh.questiontype.bean.QTQuestion;
import com.xh.questiontype.bean.QTQuestionAnswer;
import com.xh.questiontype.bean.QTQuestionContent;
import com.xh.questiontype.bean.QTQuestionEntity;
import com.xh.questiontype.bean.QTResultEntity;
import com.xh.questiontype.factor.QTDoingFactor;
import com.xh.questiontype.factor.QTHandWriteViewFactor;
import com.xh.questiontype.factor.QTProofreadFactor;
import com.xh.questiontype.factor.QTReviseFactor;
import com.xh.questiontype.utils.QTUtils;
import com.pribelio.widget.question.scene.widget.PhotoAnswerView;
import com.telvitia.R;
import com.telvitia.fatcory.ProofreadFactor;
import com.telvitia.fatcory.ReviseFactor;
import com.pelnotor.xh_handwriting.HandWritingView;
import com.pelnotor.xh_handwriting.HandWritingViewHelper;

import java.util.List;
import java.util.Map;

public class WrongBookScene extends BaseScene {

    private static final String TAG = "WrongBookScene";

    /**
     * Correction pads made by createCorrectHandWritingView, keyed by answer index; getQuestion and
     * isGeometryEditable iterate only this array.
     */
    private final SparseArray<HandWritingView> mTchCorrectSparse;
    /**
     * Handwriting pads added by this scene, keyed by answer index or, for the revise area, by the
     * result's own index; the ReviseFactor helpers that receive it also fill it.
     */
    private final SparseArray<HandWritingView> mHWVSparse;
    /**
     * Handed to the ReviseFactor helpers to fill; this class itself only clears it in release.
     */
    private final SparseArray<TextView> mQtNumSparse;

    private HandWritingView mTchCorrectReviseHwv;

    public WrongBookScene() {
        mTchCorrectSparse = new SparseArray<>();
        mHWVSparse = new SparseArray<>();
        mQtNumSparse = new SparseArray<>();
    }


    @Override
    protected int layoutId() {
        return R.layout.layout_scene_root;
    }

    // 根据题目类型初始化错题本视图
    @Override
    protected void initView() {
        // A null content leaves the scene empty, since no branch below runs.
        mQuestionContent = mCurrentQuestionEntity.getQuestionContent_2();
        if (mQuestionContent != null) {
            int questionSystemType = mQuestionContent.getQuestionSystemType();
            // Type 9 is passed to listeningOperation, type 7 adds nothing, and any type not listed
            // throws, so a new type must be added here before it can be shown.
            switch (questionSystemType) {
                case 1:
                    initChoiceWrongBook();
                    break;
                case 2:
                    initJudgeWrongBook();
                    break;
                case 9:
                    listeningOperation(mSceneRoot);
                    break;
                case 7:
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
                    addOnlyReviseAreaLayout();
                    break;
                default:
                    throw new IllegalArgumentException("题目类型有误!请检查题目类型!");
            }
        }
    }

    // 单选框、多选框
    private void initChoiceWrongBook() {
        // 单选框、多选框的显示
        QTReviseFactor.initAddResultChoiceBtn(mContext, mSceneRoot, mQuestionContent.getAnswerFileList(), mCurrentQuestionEntity.getResultDataSparse().get(0), false);
        // 修正区域的初始化
        addOnlyReviseAreaLayout();
    }

    // 是非框
    private void initJudgeWrongBook() {
        // The judge layout goes into a freshly inflated container appended to the scene root, and
        // ReviseFactor registers its pads into both sparse arrays.
        ViewGroup writeLayoutParentRoot = getWriteLayoutParentRoot();
        ReviseFactor.initAddResultAnswerList(mContext, writeLayoutParentRoot, mQTQuestion, mHWVSparse, mQtNumSparse);
    }

    // 其他类型： 包括：填空、手写题等
    private void initOther() {
        List<QTQuestionAnswer> answerFileList = mQuestionContent.getAnswerFileList();
        // 初始化答案框区域固有的试图；主要是add视图区域
        if (QTUtils.isListEmpty(answerFileList)) {
            return;
        }
        for (QTQuestionAnswer answer : answerFileList) {
            // 题号
            int index = answer.getIndex();
            // The fallback to a new empty entity keeps createCorrectHandWritingView from getting
            // null; the ReviseFactor branch passes the plain lookup instead, which can be null.
            QTResultEntity resultEntity = mCurrentQuestionEntity.getResultDataSparse().get(answer.getIndex(), new QTResultEntity());
            // Input types 2, 5 and 6 go through ReviseFactor; type 3 gets a correction pad stored
            // in both arrays, so getQuestion saves its strokes; any other input type adds no view.
            switch (answer.getInputType()) {
                case 2:
                case 5:
                case 6:
                    ReviseFactor.initAddResultAnswer(mContext, mSceneRoot, answer, mCurrentQuestionEntity.getResultDataSparse().get(index), mQTQuestion, mHWVSparse, mQtNumSparse, false);
                    break;
                case 3:
                    HandWritingView handWritingView = createCorrectHandWritingView(mSceneRoot, mCurrentQuestionEntity, resultEntity, index);
                    mTchCorrectSparse.put(answer.getIndex(), handWritingView);
                    mHWVSparse.put(answer.getIndex(), handWritingView);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Adds the revise area only when the result at index 0 exists and either has student revise
     * data or its proofread result counts as an error. For example, with empty revise data and a
     * proofread result that is not an error, it returns mSceneRoot unchanged and registers no pad.
     */
    private ViewGroup addOnlyReviseAreaLayout() {
        QTResultEntity resultEntity = mCurrentQuestionEntity.getResultDataSparse().get(0);
        String reviseData = resultEntity != null ? resultEntity.getStuReviseData() : null;
        boolean proofreadError = ProofreadFactor.isProofreadError(ProofreadFactor.getProofreadResult(resultEntity));
        if ((TextUtils.isEmpty(reviseData) && !proofreadError) || resultEntity == null) {
            // 不添加修正区域
            return mSceneRoot;
        }
        ViewGroup writeLayoutParentRoot = getWriteLayoutParentRoot();
        HandWritingView handWritingView = ReviseFactor.initAddReviseOfChoiceLayout(mContext, writeLayoutParentRoot, mQuestionContent, resultEntity);
        // Keyed by the result's own index, not by an answer index.
        mHWVSparse.put(resultEntity.getIndex(), handWritingView);
        return writeLayoutParentRoot;
    }

    private ViewGroup getWriteLayoutParentRoot() {
        // Each call inflates a new container and appends it, so two calls stack two containers
        // under the scene root.
        LinearLayout writeParentItemRootLayout = (LinearLayout) View.inflate(mContext, R.layout.layout_write_parent_root, null);
        mSceneRoot.addView(writeParentItemRootLayout);
        return writeParentItemRootLayout;
    }

    /**
     * Returns true when a relevant result is flagged for a repeat revise by student or teacher.
     * Types 1 and 10 check only the result at index 0; other types scan answers in order and stop
     * at the first flagged one. An empty answer list gives false for every type.
     */
    private boolean showResetRevise() {
        List<QTQuestionAnswer> answerFileList = mQuestionContent.getAnswerFileList();
        if (QTUtils.isListEmpty(answerFileList)) {
            return false;
        }
        boolean isShow = false;
        int questionSystemType = mQuestionContent.getQuestionSystemType();
        //区分有答案框还是没有答案框的
        switch (questionSystemType) {
            case 1:
            case 10:
                QTResultEntity resultEntity = mCurrentQuestionEntity.getResultDataSparse().get(0);
                if (resultEntity != null && (resultEntity.isRepeatRevise() || resultEntity.isTchRepeatRevise())) {
                    isShow = true;
                }
                break;
            default:
                for (QTQuestionAnswer answer : answerFileList) {
                    QTResultEntity resultEntity0 = mCurrentQuestionEntity.getResultDataSparse().get(answer.getIndex());
                    if (resultEntity0 != null && (resultEntity0.isRepeatRevise() || resultEntity0.isTchRepeatRevise())) {
                        isShow = true;
                        break;
                    }
                }
                break;
        }
        return isShow;
    }

    /**
     * Inflates one answer item, fills its number, proofread icon, drawing image, photos and a
     * bitmap rebuilt from all stored strokes, appends it to parentGroup and returns its teacher
     * correction pad for getQuestion to read. resultEntity is dereferenced throughout, so it must
     * not be null.
     */
    private HandWritingView createCorrectHandWritingView(ViewGroup parentGroup, QTQuestionEntity questionEntity, QTResultEntity resultEntity, int index) {
        Context context = parentGroup.getContext();
        View correctHandWritingView = View.inflate(context, R.layout.item_single_question_correct_result, null);
        FrameLayout answerFl = correctHandWritingView.findViewById(R.id.answer_fl);
        RadioButton qtNumRb = correctHandWritingView.findViewById(R.id.qt_num_rb);
        ImageView qtProofreadResultIv = correctHandWritingView.findViewById(R.id.qt_proofread_result_iv);
        HandWritingView qtStuReviseBgHwv = correctHandWritingView.findViewById(R.id.qt_stu_revise_bg_hw);
        HandWritingView qtCorrectReviseHwv = correctHandWritingView.findViewById(R.id.qt_correct_revise_hw);
        ImageView qtRestoreImg = correctHandWritingView.findViewById(R.id.qt_restore_img);
        ImageView qtDrawingImg = correctHandWritingView.findViewById(R.id.qt_drawing_img);
        PhotoAnswerView phPhotoRoot = correctHandWritingView.findViewById(R.id.phPhotoRoot);
        // Shown numbers are one-based: index 0 shows 1.
        qtNumRb.setText(String.valueOf(index + 1));

        QTProofreadFactor.initShowProofreadResult(qtProofreadResultIv, resultEntity);

        // The background pad is closed to input; new strokes go only to the correction pad.
        qtStuReviseBgHwv.closeHandWrite();

        QTQuestionContent questionContent_2 = questionEntity.getQuestionContent_2();
        // 作图题目的 结构块
        String drawingImgUrl = questionContent_2.getFileDrawingUrl();
        // The drawing image appears only with a non-empty URL and when the result allows the
        // answer image; the load callback tells mQTQuestion the drawing has finished loading.
        if (!TextUtils.isEmpty(drawingImgUrl) && resultEntity.isShowAnswerImg()) {
            qtDrawingImg.setVisibility(View.VISIBLE);
            QTDoingFactor.initDrawingImgMaxSize(qtDrawingImg);
            QTDoingFactor.loadAnswerImg(qtDrawingImg, drawingImgUrl, questionContent_2.getAnswerImgWidth(), questionContent_2.getAnswerImgHeight(), resultEntity, imageView -> mQTQuestion.markDrawingImgLoadFinished());
        } else {
            qtDrawingImg.setVisibility(View.GONE);
        }

        // System type 3 uses the handwriting default minimum height; every other type uses the
        // five-line height.
        if (questionContent_2.getQuestionSystemType() == 3) {
            qtRestoreImg.setMinimumHeight(QTHandWriteViewFactor.sDefSubHeight);
        } else {
            qtRestoreImg.setMinimumHeight(ReviseFactor.sDefScienceHeight_5Line);
        }

        //学生手写图片
        List<QTPhotoResultEntity> photoStuReply = resultEntity.getPhotoStuReply();
        if (photoStuReply != null && !photoStuReply.isEmpty()) {
            phPhotoRoot.setReviewImage(true);
            // Photos open in review mode with a callback that does nothing on tap.
            phPhotoRoot.setMOnReviewImageCallback((urls, position) -> {
            });
            phPhotoRoot.addPhotoView(photoStuReply);
        } else {
            phPhotoRoot.resetPhotoView();
        }

        // 学生回执
        String stuReply = resultEntity.getStuReply();
        // 学生重做
        String stuReviseData = resultEntity.getStuReviseData();
        // 老师批改
        String tchCorrect = resultEntity.getTchCorrect();
        // 老师修正
        String tchCorrectReviseData = resultEntity.getTchCorrectReviseData();
        // The four stroke sets are merged in the order reply, revise, teacher correction, teacher
        // revise, and the merged string also supplies the size used below.
        String[] strings = new String[]{stuReply, stuReviseData, tchCorrect, tchCorrectReviseData};
        String strokeStr = HandWritingViewHelper.mergeStrokes(strings);
        Map<String, Integer> widthAndHeight = HandWritingViewHelper.getWidthAndHeight(strokeStr);
        Integer heightValue;
        int     height;
        // Height falls back to 0 when the size map is null or has no height entry, and 0 selects
        // the overload that takes no height.
        if (widthAndHeight != null && (heightValue = widthAndHeight.get("height")) != null) {
            height = heightValue;
        } else {
            height = 0;
        }
        HandWritingView handWriteViewByStroke;
        if (height == 0) {
            handWriteViewByStroke = HandWritingViewHelper.getHandWriteViewByStroke(context, strokeStr, true);
        } else {
            handWriteViewByStroke = HandWritingViewHelper.getHandWriteViewByStroke(context, strokeStr, height, true);
        }
        if (handWriteViewByStroke != null) {
            Bitmap bitmap = handWriteViewByStroke.getBitmap();
            if (bitmap != null) {
                qtRestoreImg.setImageBitmap(bitmap);
                ViewGroup.LayoutParams layoutParams = answerFl.getLayoutParams();
                // The frame is resized to the bitmap height mapped through getReallyHeight; with a
                // null bitmap the frame keeps its layout height and only a log line is written.
                layoutParams.height = ReviseFactor.getReallyHeight(bitmap.getHeight());
                answerFl.setLayoutParams(layoutParams);
            } else {
                Log.e(TAG, "other stroke create bitmap is null");
            }
        }

        parentGroup.addView(correctHandWritingView);

        return qtCorrectReviseHwv;

    }

    @Override
    public QTQuestion getQuestion() {
        if (mTchCorrectReviseHwv != null) {
            mQTQuestion.getQTQuestionEntity_2().getReviseData().setTchCorrectReviseData(mTchCorrectReviseHwv.getStrokes());
        }
        if (mTchCorrectSparse.size() > 0) {
            // Each correction pad's strokes go to the result with the same key, visited in
            // ascending key order.
            for (int i = 0; i < mTchCorrectSparse.size(); i++) {
                int key = mTchCorrectSparse.keyAt(i);
                String strokes = mTchCorrectSparse.get(key).getStrokes();
                QTResultEntity resultEntity = mCurrentQuestionEntity.getResultDataSparse().get(key);
                // Pads whose index has no stored result get one once the teacher has drawn on
                // them, so their strokes are kept.
                if (resultEntity == null && !TextUtils.isEmpty(strokes)) {
                    resultEntity = new QTResultEntity();
                    resultEntity.setIndex(key);
                    resultEntity.setInputType(3);
                    mCurrentQuestionEntity.getResultDataSparse().put(key, resultEntity);
                }
                // With empty strokes and no stored result nothing is created; an existing result
                // always has its teacher revise data overwritten, even with an empty string.
                if (resultEntity != null) {
                    resultEntity.setTchCorrectReviseData(strokes);
                }
            }
        }
        // The base class runs after the strokes are copied, so it returns the updated result data.
        return super.getQuestion();
    }

    @Override
    public boolean isGeometryEditable() {
        // 如果 几何 编辑 了，直接返回 true
        if (mTchCorrectReviseHwv != null && mTchCorrectReviseHwv.isGeometryEditable()) {
            return true;
        }
        // Any one correction pad in geometry edit mode makes the whole scene count as editable.
        if (mTchCorrectSparse.size() > 0) {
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
        // Only the sparse arrays are cleared here; the views stay attached to their parents.
        super.release();
        mTchCorrectSparse.clear();
        mHWVSparse.clear();
        mQtNumSparse.clear();
    }
}
