/*
 * Builds the read-only view of a teacher-corrected revise item and adds it to the given stem
 * layout. A revise toggle button is bound to the entity's revise result, both for its initial
 * state and its clicks, and clicks are forwarded to the revise and question-change listeners found
 * on the view. An answer drawing image is loaded only when one exists and the result asks for it.
 * The teacher's correction strokes, the teacher's revise corrections and the student's revise
 * strokes are merged and rendered to a bitmap that fills an image view, with the frame height
 * fitted to that bitmap. The handwriting view built from the merged strokes is returned and may be
 * null.
 */
package com.telvitia.fatcory;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xh.questiontype.QTConfiguration;
import com.xh.questiontype.QTHelper;
import com.xh.questiontype.QTQuestionView;
import com.xh.questiontype.bean.QTQuestion;
import com.xh.questiontype.bean.QTQuestionContent;
import com.xh.questiontype.bean.QTQuestionEntity;
import com.xh.questiontype.bean.QTResultEntity;
import com.xh.questiontype.factor.QTDoingFactor;
import com.xh.questiontype.factor.QTHandWriteViewFactor;
import com.telvitia.R;
import com.pelnotor.xh_handwriting.HandWritingView;
import com.pelnotor.xh_handwriting.HandWritingViewHelper;

import java.util.Map;

public class OldWrongBookReviseFactor {

    private static final String TAG = "OldWrongBookRevise";

    public static HandWritingView createCorrectReviseView(QTQuestion question, ViewGroup stemLayout, QTQuestionEntity entity) {
        AppMethodBeat.i(5586);

        Context context = stemLayout.getContext();
        // Inflated without a parent; it is attached to stemLayout only once it is fully set up.
        View teacorrectView = View.inflate(context, R.layout.old_wrong_book_qt_item_single_question_correct_revise, null);
        teacorrectView.findViewById(R.id.qt_item_head_ll).setVisibility(View.GONE);

        FrameLayout answerFrameLayout = (FrameLayout) teacorrectView.findViewById(R.id.answer_fl);
        HandWritingView reviseBgHandWriteView = (HandWritingView) teacorrectView.findViewById(R.id.qt_stu_revise_bg_hw);
        Button reviseBtn = (Button) teacorrectView.findViewById(R.id.qt_item_rewrite_btn);
        ImageView answerImageView = (ImageView) teacorrectView.findViewById(R.id.old_wrong_book_qt_restore_img);
        ImageView drawingImgView = (ImageView) teacorrectView.findViewById(R.id.qt_drawing_img);
        // Captured by both lambdas below, so the button state and the result entity stay in step.
        final QTResultEntity reviseData = entity.getReviseData();
        // Posted to the front of the main-thread queue, so the initial selected state is set
        // before other pending main-thread work.
        QTConfiguration.sMainHandler.postAtFrontOfQueue(() -> {
            AppMethodBeat.i(5593);
            reviseBtn.setSelected(reviseData.isTchRepeatRevise());
            AppMethodBeat.o(5593);
        });
        reviseBtn.setOnClickListener(v -> {
            AppMethodBeat.i(5592);
            // A click flips the state: the teacher and student repeat-revise flags are both set to
            // the inverse of the current selection, and the button then follows the teacher flag.
            // For example, an unselected button sets both flags to true and becomes selected.
            reviseData.setTchRepeatRevise(!v.isSelected());
            reviseData.setRepeatRevise(!v.isSelected());
            v.setSelected(reviseData.isTchRepeatRevise());

            QTQuestionView.IQTOnReviseClickListener onReviseClickListener = QTHelper.getQTOnReviseClickListener(v);
            if (null != onReviseClickListener) {
                // Receives -1L and the new selected state.
                onReviseClickListener.onClick(-1L, v.isSelected());
            }
            QTQuestionView.IQtQuestionChangeListener questionChangeListener = QTHelper.getQtQuestionChangeListener(v);
            if (null != questionChangeListener) {
                // 0xC000: revise status change
                questionChangeListener.onChange(QTHelper.getQtQuestion(v), 49152, reviseData);
            }
            // Reports the click to Sensors Data auto-tracking.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            AppMethodBeat.o(5592);
        });
        reviseBgHandWriteView.closeHandWrite();

        QTQuestionContent content = entity.getQuestionContent_2();
        String answerImgUrl = content.getFileDrawingUrl();

        // A missing URL or a result that hides the answer image leaves the drawing view GONE, so
        // it takes no space.
        if (!TextUtils.isEmpty(answerImgUrl) && reviseData.isShowAnswerImg()) {
            drawingImgView.setVisibility(View.VISIBLE);
            QTDoingFactor.initDrawingImgMaxSize(drawingImgView);
            QTDoingFactor.loadAnswerImg(drawingImgView
                    , answerImgUrl
                    , content.getAnswerImgWidth()
                    , content.getAnswerImgHeight()
                    , reviseData
                    , v -> {
                        AppMethodBeat.i(5588);
                        // Tells the question that its drawing image has finished loading.
                        question.markDrawingImgLoadFinished();
                        AppMethodBeat.o(5588);
                    });
        } else {
            drawingImgView.setVisibility(View.GONE);
        }


        // Keeps the answer area at least the default science height, even when there are no
        // strokes.
        answerImageView.setMinimumHeight(QTHandWriteViewFactor.sDefScienceHeight);
        // Merge order is the teacher's correction, then the teacher's revise corrections, then the
        // student's revise strokes.
        String allCorrectStroke = HandWritingViewHelper.mergeStrokes(new String[]{reviseData.getTchCorrect(),
                reviseData.getTchCorrectReviseData(),
                reviseData.getStuReviseData()});
        Map<String, Integer> map = HandWritingViewHelper.getWidthAndHeight(allCorrectStroke);
        int strokeHeight = 0;
        // A null map or a missing "height" key leaves strokeHeight at 0.
        if (map != null) {
            Integer intValue = map.get("height");//获取高度
            strokeHeight = intValue == null ? 0 : intValue;
        }
        // A zero height selects the overload that takes no explicit height; otherwise the measured
        // stroke height is passed.
        HandWritingView handWritingView = strokeHeight == 0
                ? HandWritingViewHelper.getHandWriteViewByStroke(context, allCorrectStroke, true)
                : HandWritingViewHelper.getHandWriteViewByStroke(context, allCorrectStroke, strokeHeight, true);

        // If no view or bitmap is produced, the frame keeps its layout height and nothing is shown
        // in the image view.
        if (handWritingView != null) {
            Bitmap scienceBitmap = handWritingView.getBitmap();
            if (null != scienceBitmap) {
                answerImageView.setImageBitmap(scienceBitmap);
                ViewGroup.LayoutParams layoutParams = answerFrameLayout.getLayoutParams();
                // The frame height is derived by ReviseFactor.getReallyHeight from the bitmap's
                // pixel height.
                layoutParams.height = ReviseFactor.getReallyHeight(scienceBitmap.getHeight());
                answerFrameLayout.setLayoutParams(layoutParams);
            } else {
                Log.e(TAG, "choice stroke create bitmap is null");
            }
        }

        // The item is attached even when stroke rendering failed.
        stemLayout.addView(teacorrectView);

        AppMethodBeat.o(5586);
        return handWritingView;
    }
}
