/*
 * Builds revision panels: each one shows the student's reply, the correct answer, a proofread mark
 * and a handwriting area, and is attached to a caller-supplied parent. Stroke data from teacher
 * correction, teacher revise data and student revise data is merged and drawn to a bitmap. The
 * container holding the bitmap is resized to a whole number of one-line rows by getReallyHeight.
 * initAddResultAnswerList and initAddResultAnswer route each answer to the Latex or the text
 * builder by its content type, and both builders fill the rows through
 * addTextResultAnswerOfReviseArea. Callers pass in two SparseArrays, keyed by answer index, that
 * collect the number label and the student revise view of every row built.
 */
package com.telvitia.fatcory;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xh.questiontype.bean.QTQuestion;
import com.xh.questiontype.bean.QTQuestionAnswer;
import com.xh.questiontype.bean.QTQuestionContent;
import com.xh.questiontype.bean.QTQuestionEntity;
import com.xh.questiontype.bean.QTResultEntity;
import com.xh.questiontype.factor.QTDoingFactor;
import com.xh.questiontype.factor.QTHandWriteViewFactor;
import com.xh.questiontype.factor.QTProofreadFactor;
import com.xh.questiontype.factor.QTRightAnswerFactor;
import com.xh.questiontype.utils.QTLatexUtils;
import com.xh.questiontype.utils.QTStringUtils;
import com.xh.questiontype.utils.QTUtils;
import com.xh.xhcore.common.util.DensityUtil;
import com.telvitia.R;
import com.pelnotor.xh_handwriting.HandWritingView;
import com.pelnotor.xh_handwriting.HandWritingViewHelper;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Description: 订正输入面板 工厂类
 */
public class ReviseFactor {

    //子问题作答区行高
    private final static int DEF_SUB_ONE_LINE_HEIGHT = 56;

    private static final String TAG = "ReviseFactor";
    //默认答案区单行高度
    public static int sDefOneLineHeight = DensityUtil.dp2px(DEF_SUB_ONE_LINE_HEIGHT);
    //默认答案区双行高度
    public static int sDefMultiLineHeight = QTHandWriteViewFactor.sDefSubHeight;

    /**
     * Fixed 280 dp height, converted to pixels once when the class loads, the same way as the two
     * heights above.
     */
    public static int sDefScienceHeight_5Line = DensityUtil.dp2px(280);

    //选择题 (主观题放大)
    public static HandWritingView initAddReviseOfChoiceLayout(Context context, ViewGroup parent, QTQuestionContent questionContent, QTResultEntity resultEntity) {
        // Inflated with a null root, so the panel is fully set up before it is attached at the
        // end; when parent is null it is never attached and only the student view is returned.
        LinearLayout qtReviseAreaLayout = (LinearLayout) View.inflate(context, R.layout.layout_item_revise_area, null);
        FrameLayout qtReviseHWAreaLayout = qtReviseAreaLayout.findViewById(R.id.qt_revise_hand_writing_root_fl);
        //修改的气泡
        LinearLayout qtAddOrSubLl = qtReviseAreaLayout.findViewById(R.id.add_subtract_root_ll);
        ImageView qtAddOrSubBtnIv = qtReviseAreaLayout.findViewById(R.id.qt_subtract_btn);
        ImageView qtAddBtnIv = qtReviseAreaLayout.findViewById(R.id.qt_add_btn);
        //学生订正区
        HandWritingView qtStuReviseHandWritingView = qtReviseAreaLayout.findViewById(R.id.qt_stu_revise_hw);
        ImageView restoreBitmapImg = qtReviseAreaLayout.findViewById(R.id.restoreBitmap);
        //作答图片
        ImageButton answerImgIb = qtReviseAreaLayout.findViewById(R.id.qt_answer_img_ib);
        //题目序号按钮
        View qtQuestionNumBtn = qtReviseAreaLayout.findViewById(R.id.qt_item_question_num_btn);

        // The choice panel shows no question number and no add or subtract buttons, so all three
        // start hidden here.
        qtQuestionNumBtn.setVisibility(View.GONE);
        qtAddOrSubBtnIv.setVisibility(View.GONE);
        qtAddBtnIv.setVisibility(View.GONE);

        //作答图片
        String fileDrawingUrl = questionContent.getFileDrawingUrl();
        // The answer image button is shown only when a drawing URL exists; with a null or empty
        // URL it stays hidden and initAnswerImg is not called.
        if (!TextUtils.isEmpty(fileDrawingUrl)) {
            answerImgIb.setVisibility(View.VISIBLE);
            QTDoingFactor.initAnswerImg(qtStuReviseHandWritingView, answerImgIb, qtReviseHWAreaLayout, resultEntity, fileDrawingUrl, questionContent.getAnswerImgWidth(), questionContent.getAnswerImgHeight(), 4);
        } else {
            answerImgIb.setVisibility(View.GONE);
        }

        //学生订正落笔提交的笔迹
        String[] strokes = {resultEntity.getTchCorrect(), resultEntity.getTchCorrectReviseData(), resultEntity.getStuReviseData()};
        // Merges the three stroke strings in this order: teacher correction, teacher revise data,
        // student revise data. This path merges even when all three are empty, while the text
        // revise area skips the merge in that case.
        String mergeStrokes = HandWritingViewHelper.mergeStrokes(strokes);
        Map<String, Integer> widthAndHeight = HandWritingViewHelper.getWidthAndHeight(mergeStrokes);
        // Height stays 0 when the helper returns no map or the map has no "height" key, and that
        // selects the overload below that takes no height.
        int height = 0;
        if (widthAndHeight != null) {
            Integer hNullable = widthAndHeight.get("height");
            if (hNullable != null) height = hNullable;
        }
        HandWritingView handWritingView;
        if (height == 0) {
            handWritingView = HandWritingViewHelper.getHandWriteViewByStroke(context, mergeStrokes, true);
        } else {
            // Passes the measured stroke height here; the text revise area instead passes its
            // default row height.
            handWritingView = HandWritingViewHelper.getHandWriteViewByStroke(context, mergeStrokes, height, true);
        }
        // If no view or no bitmap is produced, the restore image stays empty and the area keeps
        // its layout height.
        if (handWritingView != null) {
            Bitmap bitmap = handWritingView.getBitmap();
            if (bitmap != null) {
                restoreBitmapImg.setImageBitmap(bitmap);
                ViewGroup.LayoutParams layoutParams = qtReviseHWAreaLayout.getLayoutParams();
                // Rounds the bitmap height up to whole one-line rows, so the area never clips the
                // last partial row of strokes.
                layoutParams.height = getReallyHeight(bitmap.getHeight());
                qtReviseHWAreaLayout.setLayoutParams(layoutParams);
            } else {
                Log.e(TAG, "choice stroke create bitmap is null");
            }
        }

        qtAddOrSubLl.setVisibility(View.GONE);
        if (parent != null) parent.addView(qtReviseAreaLayout);
        // Returns the student revise view found in the inflated layout; the view built from the
        // merged strokes is only used to render the bitmap.
        return qtStuReviseHandWritingView;
    }


    //批量添加结果页面答案项
    public static void initAddResultAnswerList(
            Context context,
            ViewGroup parent,
            QTQuestion question,
            SparseArray<HandWritingView> spRightReviseMap,
            SparseArray<TextView> spQuestionNo) {
        // Returns without adding anything when the entity or content is null or the answer list is
        // empty.
        QTQuestionEntity questionEntity = question.getQTQuestionEntity_2();
        QTQuestionContent questionContent;
        if (questionEntity == null) return;
        questionContent = questionEntity.getQuestionContent_2();
        if (questionContent == null) return;
        List<QTQuestionAnswer> qtQuestionAnswer = questionContent.getAnswerFileList();
        if (QTUtils.isListEmpty(qtQuestionAnswer)) return;
        int questionSystemType = questionContent.getQuestionSystemType();
        SparseArray<QTResultEntity> resultDataSparse = questionEntity.getResultDataSparse();
        // Each answer's result is looked up by its index, and the lookup can give null. Both
        // builders then skip that answer, because they only build rows when resultEntity is
        // non-null.
        for (QTQuestionAnswer answer : qtQuestionAnswer) {
            QTResultEntity resultEntity = resultDataSparse.get(answer.getIndex());
            // Answers with content type 7 use the Latex builder and read the question's text size;
            // all other types use the plain text builder with the question's system type.
            if (answer.getAnswerContentType() == 7) {
                initAddLatexResultAnswer(context, parent, answer, resultEntity, question.getTextSize(), question.isShowAnswer(), spRightReviseMap, spQuestionNo);
            } else {
                initAddTextResultAnswer(context, parent, questionSystemType, answer, resultEntity, question.isShowAnswer(), spRightReviseMap, spQuestionNo);
            }
        }
    }

    /**
     * 添加Latex富文本 学生答案 和 订正、正确答案
     *
     * @param parent            添加到的父布局
     * @param qtQuestionAnswer  答案项
     * @param resultEntity      作答结果
     * @param spQuestionNo      问题编号map
     * @param spRightReviseMap  订正手写区map
     */
    public static void initAddLatexResultAnswer(
            Context context,
            ViewGroup parent,
            QTQuestionAnswer qtQuestionAnswer,
            QTResultEntity resultEntity,
            float textSize,
            boolean isShowAnswer,
            SparseArray<HandWritingView> spRightReviseMap,
            SparseArray<TextView> spQuestionNo) {
        // Same as the full overload with isShowAllAnswer set to false.
        initAddLatexResultAnswer(context, parent, qtQuestionAnswer, resultEntity, textSize, isShowAnswer, false, spRightReviseMap, spQuestionNo);
    }

    public static void initAddLatexResultAnswer(
            Context context,
            ViewGroup parent,
            QTQuestionAnswer qtQuestionAnswer,
            QTResultEntity resultEntity,
            float textSize,
            boolean isShowAnswer,
            boolean isShowAllAnswer,
            SparseArray<HandWritingView> spRightReviseMap,
            SparseArray<TextView> spQuestionNo) {
        if (qtQuestionAnswer != null && resultEntity != null) {
            int position = qtQuestionAnswer.getIndex();
            // A 1dp divider is inflated into the parent above the first answer (index 0) only, so
            // a list of answers gets exactly one top line.
            if (position == 0) View.inflate(context, R.layout.item_line_1dp, parent);
            ViewGroup qtItemQuestionSubAreaLayoutView = (ViewGroup) View.inflate(context, R.layout.layout_proofread_result_keyboard_one_line, null);
            TextView qtQuestionNumRb = qtItemQuestionSubAreaLayoutView.findViewById(R.id.qt_num_rb);
            ImageView qtProofreadResultIv = qtItemQuestionSubAreaLayoutView.findViewById(R.id.qt_proofread_result_iv);
            TextView qtStuReplyTv = qtItemQuestionSubAreaLayoutView.findViewById(R.id.qt_reply_tv);
            TextView qtRightAnswerTv = qtItemQuestionSubAreaLayoutView.findViewById(R.id.qt_right_answer_tv);
            qtQuestionNumRb.setSelected(false);
            // Labels are 1-based: index 0 shows "1", index 3 shows "4".
            qtQuestionNumRb.setText(String.valueOf(position + 1));
            // Keyed by answer index, so a second answer with the same index replaces the earlier
            // label in the map.
            spQuestionNo.put(position, qtQuestionNumRb);
            // The repeat-revise style is used when either the student flag or the teacher flag is
            // set.
            setRepeatReviseNumStyle(qtQuestionNumRb, resultEntity.isRepeatRevise() || resultEntity.isTchRepeatRevise());

            //学生答案
            SpannableStringBuilder tempStuReply = new SpannableStringBuilder("学生: ");
            String stuReply = resultEntity.getStuReply();
            // A null or empty reply becomes "" so the "学生: " prefix is still shown with nothing
            // after it.
            if (TextUtils.isEmpty(stuReply)) stuReply = "";
            QTLatexUtils.appendLatexStuReplySpan(tempStuReply, stuReply, textSize);
            qtStuReplyTv.setText(tempStuReply);

            //设置正确答案
            QTRightAnswerFactor.initShowLatexRightAnswer(qtRightAnswerTv, qtQuestionAnswer, textSize, isShowAnswer, isShowAllAnswer);

            //设置批阅符号
            QTProofreadFactor.initShowProofreadResult(qtProofreadResultIv, resultEntity);
            // Latex rows always use the one-line layout, so the revise area gets the one-line
            // default height.
            spRightReviseMap.put(position, addTextResultAnswerOfReviseArea(qtItemQuestionSubAreaLayoutView, resultEntity, sDefOneLineHeight));
            if (parent != null) parent.addView(qtItemQuestionSubAreaLayoutView);
        }
    }

    //添加文本富文本 学生答案 和 订正、正确答案
    public static void initAddTextResultAnswer(
            Context context,
            ViewGroup parent,
            int systemType,
            QTQuestionAnswer qtQuestionAnswer,
            QTResultEntity resultEntity,
            boolean isShowAnswer,
            SparseArray<HandWritingView> spRightReviseMap,
            SparseArray<TextView> spQuestionNo) {
        // Same as the full overload with isShowAllAnswer set to false.
        initAddTextResultAnswer(context, parent, systemType, qtQuestionAnswer, resultEntity, isShowAnswer, false, spRightReviseMap, spQuestionNo);
    }

    public static void initAddTextResultAnswer(
            Context context,
            ViewGroup parent,
            int systemType,
            QTQuestionAnswer qtQuestionAnswer,
            QTResultEntity resultEntity,
            boolean isShowAnswer,
            boolean isShowAllAnswer,
            SparseArray<HandWritingView> spRightReviseMap,
            SparseArray<TextView> spQuestionNo) {
        if (qtQuestionAnswer != null && resultEntity != null) {
            int index = qtQuestionAnswer.getIndex();
            // Same single top divider rule as in the Latex builder.
            if (index == 0) View.inflate(context, R.layout.item_line_1dp, parent);
            String stuReply = resultEntity.getStuReply();
            if (TextUtils.isEmpty(stuReply)) stuReply = "";
            String answerContent = qtQuestionAnswer.getAnswerContent();
            //判断题
            if (systemType == 2) {

                // Both strings are converted before the multi-line check, so the layout choice and
                // the displayed text use the same replaced values.
                stuReply = QTStringUtils.replaceJudgeAnswer(stuReply);
                answerContent = QTStringUtils.replaceJudgeAnswer(answerContent);
            }
            ViewGroup qtItemQuestionSubAreaLayoutView;
            int defHeight;
            // Layout and default height are chosen together: the multi-line layout gets
            // sDefMultiLineHeight and the one-line layout gets sDefOneLineHeight. Both layouts
            // must contain the same view ids looked up below.
            if (ProofreadFactor.isNeedMultiLine(stuReply, answerContent)) {
                qtItemQuestionSubAreaLayoutView = (ViewGroup) View.inflate(context, R.layout.layout_proofread_result_keyboard_multi_line, null);
                defHeight = sDefMultiLineHeight;
            } else {
                qtItemQuestionSubAreaLayoutView = (ViewGroup) View.inflate(context, R.layout.layout_proofread_result_keyboard_one_line, null);
                defHeight = sDefOneLineHeight;
            }
            TextView qtQuestionNumRb = qtItemQuestionSubAreaLayoutView.findViewById(R.id.qt_num_rb);
            ImageView qtProofreadResultIv = qtItemQuestionSubAreaLayoutView.findViewById(R.id.qt_proofread_result_iv);
            TextView qtStuReplyTv = qtItemQuestionSubAreaLayoutView.findViewById(R.id.qt_reply_tv);
            TextView qtRightAnswerTv = qtItemQuestionSubAreaLayoutView.findViewById(R.id.qt_right_answer_tv);

            qtQuestionNumRb.setSelected(false);
            qtQuestionNumRb.setText(String.valueOf(index + 1));
            spQuestionNo.put(index, qtQuestionNumRb);
            setRepeatReviseNumStyle(qtQuestionNumRb, resultEntity.isRepeatRevise() || resultEntity.isTchRepeatRevise());

            //设置批阅符号
            QTProofreadFactor.initShowProofreadResult(qtProofreadResultIv, resultEntity);
            // The revise area is measured against the same default height as the layout chosen
            // above.
            spRightReviseMap.put(index, addTextResultAnswerOfReviseArea(qtItemQuestionSubAreaLayoutView, resultEntity, defHeight));

            //设置正确答案
            QTRightAnswerFactor.initShowRightAnswer(qtRightAnswerTv, answerContent, isShowAnswer, isShowAllAnswer);

            //学生答案
            qtStuReplyTv.setText(String.format(Locale.CHINA, "学生: %s", stuReply));
            if (parent != null) parent.addView(qtItemQuestionSubAreaLayoutView);
        }
    }

    /**
     * Swaps the background selector and sets the selected state together, so the selected drawable
     * of the chosen selector is the one that shows.
     */
    public static void setRepeatReviseNumStyle(TextView qtQuestionNumRb, boolean isRepeatRevise) {
        if (isRepeatRevise) {
            qtQuestionNumRb.setBackgroundResource(R.drawable.question_number_bg_selector_fd945f);
            qtQuestionNumRb.setSelected(true);
        } else {
            qtQuestionNumRb.setBackgroundResource(R.drawable.qt_question_number_bg_selector);
            qtQuestionNumRb.setSelected(false);
        }
    }


    /**
     * Fills the revise part of a result row. It merges the stroke data into a bitmap on the
     * restore image, sizes the write container to whole rows, and returns the student revise view
     * for the caller to store.
     */
    private static HandWritingView addTextResultAnswerOfReviseArea(
            ViewGroup handWritingReviseLayout,
            QTResultEntity resultEntity,
            int defHeight) {
        final Context context = handWritingReviseLayout.getContext();
        FrameLayout qtWriteRootFl = handWritingReviseLayout.findViewById(R.id.qt_write_root_fl);
        HandWritingView qtTchCorrectReviseBgHw = handWritingReviseLayout.findViewById(R.id.qt_tch_correct_revise_bg_hw);
        HandWritingView qtStuReviseHw = handWritingReviseLayout.findViewById(R.id.qt_stu_revise_hw);
        ImageView wrongBookRestoreImg = handWritingReviseLayout.findViewById(R.id.wrong_book_restore_img);
        qtTchCorrectReviseBgHw.closeHandWrite();

        // The minimum height keeps at least one default row visible even when there are no strokes
        // to draw.
        wrongBookRestoreImg.setMinimumHeight(defHeight);

        //老师订正和学生订正笔迹合并
        String[] strokes = {resultEntity.getTchCorrect(), resultEntity.getTchCorrectReviseData(), resultEntity.getStuReviseData()};
        // The merge runs only if at least one stroke string is non-empty; otherwise the empty
        // string goes on to getWidthAndHeight.
        String mergeStrokes = "";
        if (!TextUtils.isEmpty(resultEntity.getTchCorrect())
                || !TextUtils.isEmpty(resultEntity.getTchCorrectReviseData())
                || !TextUtils.isEmpty(resultEntity.getStuReviseData())) {
            mergeStrokes = HandWritingViewHelper.mergeStrokes(strokes);
        }
        Map<String, Integer> widthAndHeight = HandWritingViewHelper.getWidthAndHeight(mergeStrokes);
        int height = 0;
        if (widthAndHeight != null) {
            Integer hNullable = widthAndHeight.get("height");
            if (hNullable != null) height = hNullable;
        }
        HandWritingView handWritingView;
        if (height == 0) {
            handWritingView = HandWritingViewHelper.getHandWriteViewByStroke(context, mergeStrokes, true);
        } else {
            // When strokes have a measured height, the default row height is passed instead of
            // that measured height. The bitmap's actual height still decides the container size
            // below.
            handWritingView = HandWritingViewHelper.getHandWriteViewByStroke(context, mergeStrokes, defHeight, true);
        }
        if (handWritingView != null) {
            Bitmap bitmap = handWritingView.getBitmap();
            if (bitmap != null) {
                wrongBookRestoreImg.setImageBitmap(bitmap);
                ViewGroup.LayoutParams layoutParams = qtWriteRootFl.getLayoutParams();
                // For example, if a one-line row is 112 px, a 150 px bitmap gives a 224 px
                // container.
                layoutParams.height = getReallyHeight(bitmap.getHeight());
                qtWriteRootFl.setLayoutParams(layoutParams);
            } else {
                Log.e(TAG, "wrong stroke create bitmap is null");
            }
        }

        // The returned view is what callers put into spRightReviseMap at the answer's index.
        return qtStuReviseHw;
    }


    /**
     * Same as the full overload with isShowAllAnswer set to false. isLatexQuestion is passed
     * through but is not read by the routing.
     */
    public static void initAddResultAnswer(
            Context context,
            ViewGroup parent,
            QTQuestionAnswer qtQuestionAnswer,
            QTResultEntity resultEntity,
            QTQuestion question,
            SparseArray<HandWritingView> spRightReviseMap,
            SparseArray<TextView> spQuestionNo,
            boolean isLatexQuestion
    ) {
        initAddResultAnswer(context, parent, qtQuestionAnswer, resultEntity, question, false, spRightReviseMap, spQuestionNo, isLatexQuestion);
    }

    public static void initAddResultAnswer(
            Context context,
            ViewGroup parent,
            QTQuestionAnswer qtQuestionAnswer,
            QTResultEntity resultEntity,
            QTQuestion question,
            boolean isShowAllAnswer,
            SparseArray<HandWritingView> spRightReviseMap,
            SparseArray<TextView> spQuestionNo,
            boolean isLatexQuestion
    ) {
        // qtQuestionAnswer must be non-null here, because its type is read before the builders'
        // own null checks run.
        if (qtQuestionAnswer.getAnswerContentType() == 7) {
            initAddLatexResultAnswer(context, parent, qtQuestionAnswer, resultEntity, question.getTextSize(), question.isShowAnswer(), isShowAllAnswer, spRightReviseMap, spQuestionNo);
        } else {
            // For non-Latex answers, the question's entity and content chains must be non-null,
            // since the system type is read from them directly.
            initAddTextResultAnswer(
                    context,
                    parent,
                    question.getQTQuestionEntity_2().getQuestionContent_2().getQuestionSystemType(),
                    qtQuestionAnswer,
                    resultEntity,
                    question.isShowAnswer(),
                    isShowAllAnswer,
                    spRightReviseMap,
                    spQuestionNo
            );
        }
    }

    /**
     * Rounds a pixel height up to the next multiple of sDefOneLineHeight. The cast to double
     * avoids integer division. For example, with a 112 px row, 150 gives 150/112 ≈ 1.34, which
     * rounds up to 2 and returns 224; 224 stays 224, and 0 stays 0.
     */
    public static int getReallyHeight(int height) {
        double d = (double) height * 1.0 / ReviseFactor.sDefOneLineHeight;
        double ceil = Math.ceil(d);
        double oneLineHeight = ReviseFactor.sDefOneLineHeight;
        return (int) (ceil * oneLineHeight);
    }
}
