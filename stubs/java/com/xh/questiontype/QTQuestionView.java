// Stand-in for the maker's question-type library (com.xh.questiontype), not to be had here: lays a
// question out: the stem (HTML through Html.fromHtml, pictures loaded, LaTeX left as text), the
// scene the QTSceneFactory picks for its scene type (choices, answer areas, results, right
// answers), the explanation when it is to be shown, and its child questions. It reports clicks,
// stem pictures, words tapped, revise clicks, changes, listening and load-finished to listeners,
// and passes the pen settings on to its handwriting pads.
package com.xh.questiontype;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnotor.xh_handwriting.DrawType;
import com.pelnotor.xh_handwriting.HandWritingView;
import com.xh.questiontype.bean.QTQuestion;
import com.xh.questiontype.bean.QTQuestionContent;
import com.xh.questiontype.bean.QTQuestionEntity;
import com.xh.questiontype.bean.QTResultEntity;
import com.xh.questiontype.scene.QTBaseScene;
import com.xh.questiontype.scene.QTSceneFactory;
import com.xh.questiontype.utils.JsoupBuilderUtils;

import java.util.ArrayList;
import java.util.List;

public class QTQuestionView extends LinearLayout {

    private static final int COLOR_TEXT = 0xDD000000;

    public interface IQTonClickListener {
        /**
         * subIndex is the child question (-1 for the question itself), index the answer area (-1
         * for none).
         */
        void onClick(int subIndex, int index);
    }

    public interface IQTListeningClickListener {
        void play();

        void pause();
    }

    public interface IQTOnReviseClickListener {
        /**
         * index is the answer area (-1 for the whole question), isRevise the new revise state.
         */
        void onClick(long index, boolean isRevise);
    }

    public interface IQtQuestionChangeListener {
        void onChange(QTQuestion question, int changeType, QTResultEntity resultEntity);
    }

    public interface IQTQuestionAsyncLoadFinishedListener {
        void onQTQuestionAsyncLoadFinished(QTQuestionView questionView);
    }

    public interface IQTStemViewLoadFinishedListener {
        void onStemViewLoadFinished(View stemView);
    }

    public interface IQTStemImgClickListener {
        void onClick(String url);
    }

    public interface IQTClickTranslateListener {
        void onClickTranslate(String text);
    }

    private QTQuestion mQuestion;
    private QTBaseScene mScene;
    private final List<QTQuestionView> mChildViews = new ArrayList<>();
    // set on the views of child questions
    private QTQuestionView mParentView;

    // loads still running for the current question (the build itself counts as one)
    private int mPendingLoads;
    // bumped for every new question, so callbacks of an earlier one are dropped
    private int mGeneration;

    private IQTonClickListener mQtOnClickListener;
    private IQTListeningClickListener mListeningClickListener;
    private IQTOnReviseClickListener mOnReviseClickListener;
    private IQtQuestionChangeListener mQuestionChangeListener;
    private IQTQuestionAsyncLoadFinishedListener mAsyncLoadFinishedListener;
    private IQTStemViewLoadFinishedListener mStemViewLoadFinishedListener;
    private IQTStemImgClickListener mStemImgListener;
    private IQTClickTranslateListener mClickTranslateListener;

    private DrawType mDrawType;
    private Integer mPenColor;
    private Integer mGeometryPaintColor;
    private Float mPaintSizeThreshold;
    // 0 pen, 1 eraser, -1 not set
    private int mPaintOrEraser = -1;
    private HandWritingView.IGeometryViewListener mGeometryViewListener;

    public QTQuestionView(Context context) {
        this(context, null);
    }

    public QTQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setQuestion(QTQuestion question) {
        setQuestion(question, null);
    }

    /**
     * Lays question out with the scenes of sceneFactory (the library's own when null). A scene
     * that cannot lay the question out throws.
     */
    public void setQuestion(QTQuestion question, QTSceneFactory sceneFactory) {
        clear();
        mQuestion = question;
        final int generation = ++mGeneration;
        mPendingLoads = 1;
        if (question != null) {
            build(question, sceneFactory, generation);
        } else {
            notifyStemLoaded(this, generation);
        }
        endLoad(generation);
    }

    /**
     * The question with what was answered written back into it; null before one is set.
     */
    public QTQuestion getQuestion() {
        for (QTQuestionView child : mChildViews) {
            child.getQuestion();
        }
        return mScene != null ? mScene.getQuestion() : mQuestion;
    }

    public void release() {
        // pending load callbacks of the released question are dropped
        mGeneration++;
        if (mScene != null) {
            mScene.release();
        }
        for (QTQuestionView child : mChildViews) {
            child.release();
        }
    }

    private void clear() {
        if (mScene != null) {
            mScene.release();
            mScene = null;
        }
        for (QTQuestionView child : mChildViews) {
            child.release();
        }
        mChildViews.clear();
        removeAllViews();
    }

    private void build(QTQuestion question, QTSceneFactory sceneFactory, int generation) {
        QTQuestionEntity entity = question.getQTQuestionEntity_2();
        QTQuestionContent content = entity == null ? null : entity.getQuestionContent_2();
        float textSize = QTHelper.textSizePx(getContext(), question);

        if (content != null && !question.isHideStem()) {
            addStem(content.getStemContent(), question.getImgScale(), textSize, generation);
        } else {
            notifyStemLoaded(this, generation);
        }

        if (entity != null) {
            LinearLayout sceneContainer = new LinearLayout(getContext());
            sceneContainer.setOrientation(VERTICAL);
            addView(sceneContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            // drawing images the scene loads count as one load
            mPendingLoads++;
            question.beginDrawingImgCount(() -> endLoad(generation));
            QTQuestion previous = QTHelper.sBuildingQuestion;
            QTHelper.sBuildingQuestion = question;
            try {
                mScene = (sceneFactory != null ? sceneFactory : QTSceneFactory.DEFAULT).createScene(question);
                mScene.init(sceneContainer, question);
            } finally {
                QTHelper.sBuildingQuestion = previous;
            }
            if (!question.hasPendingDrawingImg()) {
                question.beginDrawingImgCount(null);
                endLoad(generation);
            }
        }

        if (content != null && question.isShowExplain() && !TextUtils.isEmpty(content.getExplainContent())) {
            TextView label = text("解析:", textSize);
            label.setPadding(0, dp(12), 0, dp(4));
            addView(label);
            TextView explain = text(null, textSize);
            addView(explain, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            mPendingLoads++;
            JsoupBuilderUtils.build(explain, content.getExplainContent(), question.getImgScale(), () -> endLoad(generation));
        }

        List<QTQuestionEntity> children = question.getQTQuestionEntityList();
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                addChild(i, children.get(i), question, sceneFactory, textSize, generation);
            }
        }
        applyPenSettings();
    }

    private void addStem(String stemContent, float imgScale, float textSize, int generation) {
        final TextView stem = text(null, textSize);
        addView(stem, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mPendingLoads++;
        JsoupBuilderUtils.build(stem, stemContent, imgScale, () -> {
            notifyStemLoaded(stem, generation);
            endLoad(generation);
        });
        final float[] touch = {-1, -1};
        stem.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_UP) {
                touch[0] = event.getX();
                touch[1] = event.getY();
            }
            return false;
        });
        stem.setOnClickListener(v -> onStemClick(stem, stem.getOffsetForPosition(touch[0], touch[1])));
    }

    /**
     * A picture tapped goes to the stem picture listener; then the word tapped goes to the
     * translate listener, or, without one, the tap counts as a click on the question.
     */
    private void onStemClick(TextView stem, int offset) {
        String source = JsoupBuilderUtils.imageSourceAt(stem, offset);
        IQTStemImgClickListener imgListener = getStemImgListener();
        if (source != null && imgListener != null) {
            imgListener.onClick(source);
        }
        IQTClickTranslateListener translateListener = getClickTranslateListener();
        if (translateListener != null) {
            String word = JsoupBuilderUtils.wordAt(stem.getText(), offset);
            translateListener.onClickTranslate(word != null ? word : stem.getText().toString());
        } else {
            performQtClick(-1, -1);
        }
    }

    private void addChild(final int subIndex, QTQuestionEntity childEntity, QTQuestion parent, QTSceneFactory sceneFactory,
                          float textSize, int generation) {
        QTQuestion child = new QTQuestion();
        child.setQTQuestionEntity(childEntity);
        child.setSceneType(parent.getSceneType());
        child.setClientType(parent.getClientType());
        child.setShowAnswer(parent.isShowAnswer());
        child.setShowExplain(parent.isShowExplain());
        child.setTextSize(parent.getTextSize());
        child.setImgScale(parent.getImgScale());

        TextView number = text("(" + (subIndex + 1) + ")", textSize);
        number.setPadding(0, dp(12), 0, 0);
        addView(number);
        QTQuestionView childView = new QTQuestionView(getContext());
        childView.mParentView = this;
        childView.mQtOnClickListener = (sub, index) -> performQtClick(subIndex, index);
        childView.setOnClickListener(v -> performQtClick(subIndex, -1));
        mPendingLoads++;
        childView.mAsyncLoadFinishedListener = view -> endLoad(generation);
        mChildViews.add(childView);
        addView(childView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        childView.setQuestion(child, sceneFactory);
    }

    private void notifyStemLoaded(View stemView, int generation) {
        QTConfiguration.sMainHandler.post(() -> {
            if (generation == mGeneration && mStemViewLoadFinishedListener != null) {
                mStemViewLoadFinishedListener.onStemViewLoadFinished(stemView);
            }
        });
    }

    private void endLoad(int generation) {
        if (generation != mGeneration || --mPendingLoads != 0) {
            return;
        }
        // reported after the binding code that set the question has returned
        QTConfiguration.sMainHandler.post(() -> {
            if (generation == mGeneration && mAsyncLoadFinishedListener != null) {
                mAsyncLoadFinishedListener.onQTQuestionAsyncLoadFinished(this);
            }
        });
    }

    private void performQtClick(int subIndex, int index) {
        if (mQtOnClickListener != null) {
            mQtOnClickListener.onClick(subIndex, index);
        }
    }

    public void setQtOnClickListener(IQTonClickListener listener) {
        mQtOnClickListener = listener;
        setOnClickListener(listener == null ? null : v -> performQtClick(-1, -1));
    }

    public void setQTListeningClickListener(IQTListeningClickListener listener) {
        mListeningClickListener = listener;
    }

    public IQTListeningClickListener getQTListeningClickListener() {
        if (mListeningClickListener == null && mParentView != null) {
            return mParentView.getQTListeningClickListener();
        }
        return mListeningClickListener;
    }

    public void setQTOnReviseClickListener(IQTOnReviseClickListener listener) {
        mOnReviseClickListener = listener;
    }

    public IQTOnReviseClickListener getQTOnReviseClickListener() {
        if (mOnReviseClickListener == null && mParentView != null) {
            return mParentView.getQTOnReviseClickListener();
        }
        return mOnReviseClickListener;
    }

    public void setQtQuestionChangeListener(IQtQuestionChangeListener listener) {
        mQuestionChangeListener = listener;
    }

    public IQtQuestionChangeListener getQtQuestionChangeListener() {
        if (mQuestionChangeListener == null && mParentView != null) {
            return mParentView.getQtQuestionChangeListener();
        }
        return mQuestionChangeListener;
    }

    public void setQuestionAsyncLoadFinishedListener(IQTQuestionAsyncLoadFinishedListener listener) {
        mAsyncLoadFinishedListener = listener;
    }

    public void setOnStemViewLoadFinishedListener(IQTStemViewLoadFinishedListener listener) {
        mStemViewLoadFinishedListener = listener;
    }

    public void setStemImgListener(IQTStemImgClickListener listener) {
        mStemImgListener = listener;
    }

    private IQTStemImgClickListener getStemImgListener() {
        if (mStemImgListener == null && mParentView != null) {
            return mParentView.getStemImgListener();
        }
        return mStemImgListener;
    }

    public void setClickTranslateListener(IQTClickTranslateListener listener) {
        mClickTranslateListener = listener;
    }

    private IQTClickTranslateListener getClickTranslateListener() {
        if (mClickTranslateListener == null && mParentView != null) {
            return mParentView.getClickTranslateListener();
        }
        return mClickTranslateListener;
    }

    public void setDrawType(DrawType drawType) {
        mDrawType = drawType;
        applyPenSettings();
    }

    public void setPenColor(int penColor) {
        mPenColor = penColor;
        applyPenSettings();
    }

    public void setGeometryPaintColor(int geometryPaintColor) {
        mGeometryPaintColor = geometryPaintColor;
        applyPenSettings();
    }

    public void setPaintSizeThreshold(float paintSizeThreshold) {
        mPaintSizeThreshold = paintSizeThreshold;
        applyPenSettings();
    }

    /**
     * 0 writes with the pen, 1 erases.
     */
    public void setPaintOrEraser(int paintOrEraser) {
        mPaintOrEraser = paintOrEraser;
        applyPenSettings();
    }

    public void setGeometryViewListener(HandWritingView.IGeometryViewListener listener) {
        mGeometryViewListener = listener;
        for (HandWritingView pad : QTHelper.findHandWritingViews(this)) {
            pad.setGeometryViewListener(listener);
        }
        for (QTQuestionView child : mChildViews) {
            child.setGeometryViewListener(listener);
        }
    }

    /**
     * Passes the pen settings made so far on to every pad of this question and its children.
     */
    private void applyPenSettings() {
        for (HandWritingView pad : QTHelper.findHandWritingViews(this)) {
            if (mGeometryViewListener != null) {
                pad.setGeometryViewListener(mGeometryViewListener);
            }
            if (mPaintOrEraser == 1) {
                pad.setToRubber();
            } else if (mPaintOrEraser == 0) {
                pad.setToWriting();
            }
            if (mDrawType != null) {
                pad.setDrawType(mDrawType);
            }
            if (mPenColor != null) {
                pad.setPenColor(mPenColor);
            }
            if (mGeometryPaintColor != null) {
                pad.setGeometryPaintColor(mGeometryPaintColor);
            }
            if (mPaintSizeThreshold != null) {
                pad.setPaintSizeThreshold(mPaintSizeThreshold);
            }
        }
        for (QTQuestionView child : mChildViews) {
            child.mDrawType = mDrawType;
            child.mPenColor = mPenColor;
            child.mGeometryPaintColor = mGeometryPaintColor;
            child.mPaintSizeThreshold = mPaintSizeThreshold;
            child.mPaintOrEraser = mPaintOrEraser;
            child.mGeometryViewListener = mGeometryViewListener;
            child.applyPenSettings();
        }
    }

    private TextView text(CharSequence text, float textSize) {
        TextView textView = new TextView(getContext());
        textView.setTextColor(COLOR_TEXT);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setLineSpacing(0, 1.2f);
        textView.setText(text);
        return textView;
    }

    private int dp(float dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }
}
