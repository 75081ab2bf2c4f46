// Stand-in for the maker's question-type library (com.xh.questiontype), not to be had here: the
// parts of a question a student answers in (choices, judge marks, typed blanks, sections,
// handwriting) and the drawing image some answer areas show. Choices, judge marks, sections and
// typed blanks of automatically proofread questions are proofread as they are answered.
package com.xh.questiontype.factor;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnotor.xh_handwriting.HandWritingView;
import com.xh.questiontype.QTHelper;
import com.xh.questiontype.bean.QTQuestion;
import com.xh.questiontype.bean.QTQuestionAnswer;
import com.xh.questiontype.bean.QTQuestionContent;
import com.xh.questiontype.bean.QTQuestionEntity;
import com.xh.questiontype.bean.QTResultEntity;
import com.xh.questiontype.utils.JsoupBuilderUtils;
import com.xh.questiontype.utils.QTStringUtils;
import com.xh.questiontype.utils.QTUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class QTDoingFactor {

    private static final int DEF_OPTIONS_NUM = 4;

    public interface OnAnswerImgLoadListener {
        void onLoadFinished(ImageView imageView);
    }

    /**
     * Drawing images keep their aspect ratio within 720 x 480 dp.
     */
    public static void initDrawingImgMaxSize(ImageView imageView) {
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_START);
        imageView.setMaxWidth(QTViews.dp(imageView.getContext(), 720));
        imageView.setMaxHeight(QTViews.dp(imageView.getContext(), 480));
    }

    /**
     * Loads the drawing image of an answer area into imageView, sized width x height (mdpi, when
     * given) and placed at the result's image margins; listener hears when it loaded or failed.
     * A question view laying a question out counts the load until the listener marks it finished.
     */
    public static void loadAnswerImg(ImageView imageView, String url, int width, int height,
                                     QTResultEntity resultEntity, OnAnswerImgLoadListener listener) {
        QTQuestion building = QTHelper.getBuildingQuestion();
        if (building != null) {
            building.addPendingDrawingImg();
        }
        Context context = imageView.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams && resultEntity != null) {
            ((ViewGroup.MarginLayoutParams) params).leftMargin = Math.round(resultEntity.getAnswerImgLeftMargin() * density);
            ((ViewGroup.MarginLayoutParams) params).topMargin = Math.round(resultEntity.getAnswerImgTopMargin() * density);
            imageView.setLayoutParams(params);
        }
        JsoupBuilderUtils.loadBitmap(context, url, bitmap -> {
            if (bitmap != null) {
                if (width > 0 && height > 0) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(width * density), Math.round(height * density), true);
                }
                imageView.setImageBitmap(bitmap);
            }
            if (listener != null) {
                listener.onLoadFinished(imageView);
            }
        });
    }

    /**
     * Puts the drawing image under the pad inside answerArea; toggleBtn shows or hides it (kept in
     * the result). While shown, the area grows in steps of the pad's height, at most
     * maxHeightLevel steps, to hold the image.
     */
    public static void initAnswerImg(HandWritingView handWritingView, ImageButton toggleBtn, FrameLayout answerArea,
                                     QTResultEntity resultEntity, String url, int width, int height, int maxHeightLevel) {
        Context context = answerArea.getContext();
        ImageView answerImg = new ImageView(context);
        answerArea.addView(answerImg, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        initDrawingImgMaxSize(answerImg);
        int step = Math.max(handWritingView.getMinimumHeight(), QTHandWriteViewFactor.sDefSubHeight);
        QTQuestion question = QTHelper.getBuildingQuestion();
        loadAnswerImg(answerImg, url, width, height, resultEntity, imageView -> {
            if (question != null) {
                question.markDrawingImgLoadFinished();
            }
            fitAnswerArea(answerArea, imageView, resultEntity.isShowAnswerImg(), step, maxHeightLevel);
        });
        answerImg.setVisibility(resultEntity.isShowAnswerImg() ? View.VISIBLE : View.GONE);
        toggleBtn.setSelected(resultEntity.isShowAnswerImg());
        toggleBtn.setOnClickListener(v -> {
            boolean show = !resultEntity.isShowAnswerImg();
            resultEntity.setShowAnswerImg(show);
            v.setSelected(show);
            answerImg.setVisibility(show ? View.VISIBLE : View.GONE);
            fitAnswerArea(answerArea, answerImg, show, step, maxHeightLevel);
        });
    }

    private static void fitAnswerArea(FrameLayout answerArea, ImageView imageView, boolean show, int step, int maxHeightLevel) {
        if (!show || imageView.getDrawable() == null) {
            answerArea.setMinimumHeight(0);
            return;
        }
        int needed = imageView.getDrawable().getIntrinsicHeight();
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            needed += ((ViewGroup.MarginLayoutParams) params).topMargin;
        }
        int levels = Math.min(Math.max(1, maxHeightLevel), (needed + step - 1) / step);
        answerArea.setMinimumHeight(levels * step);
    }

    /**
     * Proofreads a multi-section question: a section is right when its chosen section (letter or
     * 0-based number) is the answer's. Each result gets its section result; gives 1 when all are
     * right, 2 when any is wrong or unanswered, 0 without answer areas or results.
     */
    public static int autoProofreadMultiSubSectionType(QTQuestionContent content, SparseArray<QTResultEntity> results) {
        if (content == null || results == null || QTUtils.isListEmpty(content.getAnswerFileList())) {
            return 0;
        }
        boolean allRight = true;
        for (QTQuestionAnswer answer : content.getAnswerFileList()) {
            QTResultEntity result = results.get(answer.getIndex());
            if (result == null || result.getSectionIndex() < 0) {
                allRight = false;
                continue;
            }
            boolean right = isSectionRight(answer, result.getSectionIndex());
            result.setSectionProofreadResult((byte) (right ? 1 : 2));
            allRight &= right;
        }
        return allRight ? 1 : 2;
    }

    private static boolean isSectionRight(QTQuestionAnswer answer, int sectionIndex) {
        String right = answer.getAnswerContent() == null ? "" : answer.getAnswerContent().trim();
        return right.equalsIgnoreCase(QTViews.letter(sectionIndex)) || right.equals(String.valueOf(sectionIndex));
    }

    /**
     * The stored result of an answer area, created (and stored) when there is none.
     */
    public static QTResultEntity getOrCreateResult(QTQuestionEntity entity, QTQuestionAnswer answer) {
        SparseArray<QTResultEntity> results = entity.getResultDataSparse();
        if (results == null) {
            results = new SparseArray<>();
            entity.setResultDataSparse(results);
        }
        QTResultEntity result = results.get(answer.getIndex());
        if (result == null) {
            result = new QTResultEntity();
            result.setIndex(answer.getIndex());
            result.setInputType(answer.getInputType());
            results.put(answer.getIndex(), result);
        }
        return result;
    }

    /**
     * The options of a choice question. All answer areas share the result stored under key 0:
     * its reply is the chosen letters ("A", "AC"), right when they are exactly the answer's.
     */
    public static void addChoiceOptions(Context context, ViewGroup parent, QTQuestionEntity entity,
                                        float textSize, Runnable onChange) {
        List<QTQuestionAnswer> answers = entity.getQuestionContent_2().getAnswerFileList();
        QTQuestionAnswer first = answers.get(0);
        QTQuestionAnswer shared = new QTQuestionAnswer();
        shared.setIndex(0);
        shared.setInputType(first.getInputType());
        QTResultEntity result = getOrCreateResult(entity, shared);
        List<String> rightLetters = QTViews.rightLetters(answers);
        boolean multi = answers.size() > 1 || rightLetters.size() > 1;
        int optionsNum = optionsNum(first, rightLetters);
        List<String> chosen = QTViews.letters(result.getStuReply());
        LinearLayout row = QTViews.row(context, parent);
        List<TextView> options = new ArrayList<>();
        for (int i = 0; i < optionsNum; i++) {
            String letter = QTViews.letter(i);
            TextView option = QTViews.option(context, row, letter, textSize);
            QTViews.paintOption(option, chosen.contains(letter), QTViews.COLOR_SELECTED);
            options.add(option);
            option.setOnClickListener(v -> {
                List<String> now = QTViews.letters(result.getStuReply());
                if (now.contains(letter)) {
                    now.remove(letter);
                } else {
                    if (!multi) {
                        now.clear();
                    }
                    now.add(letter);
                }
                Collections.sort(now);
                result.setStuReply(TextUtils.join("", now));
                result.setProofreadResult((byte) (rightLetters.isEmpty() ? 0 : rightLetters.equals(now) ? 1 : 2));
                for (int j = 0; j < options.size(); j++) {
                    QTViews.paintOption(options.get(j), now.contains(QTViews.letter(j)), QTViews.COLOR_SELECTED);
                }
                if (onChange != null) {
                    onChange.run();
                }
            });
        }
    }

    static int optionsNum(QTQuestionAnswer answer, List<String> rightLetters) {
        int optionsNum = answer.getOptionsNum() != null && answer.getOptionsNum() > 0 ? answer.getOptionsNum() : DEF_OPTIONS_NUM;
        for (String letter : rightLetters) {
            optionsNum = Math.max(optionsNum, letter.charAt(0) - 'A' + 1);
        }
        return optionsNum;
    }

    /**
     * √ and × for one judge answer area; the reply is the chosen mark.
     */
    public static void addJudgeOptions(Context context, ViewGroup parent, QTQuestionEntity entity, QTQuestionAnswer answer,
                                       float textSize, Runnable onChange) {
        QTResultEntity result = getOrCreateResult(entity, answer);
        LinearLayout row = QTViews.row(context, parent);
        QTViews.number(context, row, answer.getIndex(), textSize);
        String[] marks = {QTStringUtils.JUDGE_RIGHT, QTStringUtils.JUDGE_WRONG};
        TextView[] options = new TextView[marks.length];
        String right = QTStringUtils.replaceJudgeAnswer(answer.getAnswerContent());
        for (int i = 0; i < marks.length; i++) {
            String mark = marks[i];
            options[i] = QTViews.option(context, row, mark, textSize);
            QTViews.paintOption(options[i], mark.equals(QTStringUtils.replaceJudgeAnswer(result.getStuReply())), QTViews.COLOR_SELECTED);
            options[i].setOnClickListener(v -> {
                result.setStuReply(mark);
                result.setProofreadResult(TextUtils.isEmpty(right) ? 0 : (byte) (mark.equals(right) ? 1 : 2));
                for (int j = 0; j < marks.length; j++) {
                    QTViews.paintOption(options[j], marks[j].equals(mark), QTViews.COLOR_SELECTED);
                }
                if (onChange != null) {
                    onChange.run();
                }
            });
        }
    }

    /**
     * The sections of one answer area of a multi-section question; choosing one keeps its 0-based
     * number as the section index and its letter as the reply.
     */
    public static void addSectionOptions(Context context, ViewGroup parent, QTQuestionEntity entity, QTQuestionAnswer answer,
                                         float textSize, Runnable onChange) {
        QTResultEntity result = getOrCreateResult(entity, answer);
        LinearLayout row = QTViews.row(context, parent);
        QTViews.number(context, row, answer.getIndex(), textSize);
        int optionsNum = optionsNum(answer, new ArrayList<>());
        TextView[] options = new TextView[optionsNum];
        for (int i = 0; i < optionsNum; i++) {
            final int section = i;
            options[i] = QTViews.option(context, row, QTViews.letter(i), textSize);
            QTViews.paintOption(options[i], result.getSectionIndex() == i, QTViews.COLOR_SELECTED);
            options[i].setOnClickListener(v -> {
                result.setSectionIndex(section);
                result.setStuReply(QTViews.letter(section));
                result.setSectionProofreadResult((byte) (isSectionRight(answer, section) ? 1 : 2));
                for (int j = 0; j < options.length; j++) {
                    QTViews.paintOption(options[j], j == section, QTViews.COLOR_SELECTED);
                }
                if (onChange != null) {
                    onChange.run();
                }
            });
        }
    }

    /**
     * A typed blank; when autoProofread, the reply is right when it equals the answer (case and
     * surrounding spaces aside).
     */
    public static EditText addKeyboardInput(Context context, ViewGroup parent, QTQuestionEntity entity, QTQuestionAnswer answer,
                                            boolean autoProofread, float textSize, Runnable onChange) {
        QTResultEntity result = getOrCreateResult(entity, answer);
        LinearLayout row = QTViews.row(context, parent);
        QTViews.number(context, row, answer.getIndex(), textSize);
        EditText input = new EditText(context);
        input.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        input.setSingleLine(true);
        input.setText(result.getStuReply());
        row.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String reply = s.toString();
                result.setStuReply(reply);
                if (autoProofread) {
                    String right = answer.getAnswerContent();
                    boolean isRight = right != null && normalize(right).equals(normalize(reply));
                    result.setProofreadResult(TextUtils.isEmpty(reply) ? 0 : (byte) (isRight ? 1 : 2));
                }
                if (onChange != null) {
                    onChange.run();
                }
            }
        });
        return input;
    }

    private static String normalize(String text) {
        return text.trim().replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
    }

    /**
     * A pad for one handwritten answer area, with the strokes already written on it.
     */
    public static HandWritingView addHandWritingInput(Context context, ViewGroup parent, QTQuestionEntity entity,
                                                      QTQuestionAnswer answer, int height, float textSize) {
        QTResultEntity result = getOrCreateResult(entity, answer);
        LinearLayout row = QTViews.row(context, parent);
        QTViews.number(context, row, answer.getIndex(), textSize);
        return QTHandWriteViewFactor.addHandWritingView(parent, height, result.getStuReply(), false);
    }
}
