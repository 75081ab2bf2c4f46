// Stand-in for the maker's question-type library (com.xh.questiontype), not to be had here: a
// scene lays out the answer part of a question (choices, answer areas, results) under the stem
// for one use (browse, doing, results, wrong book). QTQuestionView picks it through a
// QTSceneFactory and reads the question back through getQuestion().
package com.xh.questiontype.scene;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnotor.xh_handwriting.HandWritingView;
import com.xh.questiontype.QTHelper;
import com.xh.questiontype.QTQuestionView;
import com.xh.questiontype.bean.QTQuestion;
import com.xh.questiontype.bean.QTQuestionContent;
import com.xh.questiontype.bean.QTQuestionEntity;

public abstract class QTBaseScene {

    protected Context mContext;
    protected QTQuestion mQTQuestion;
    protected QTQuestionEntity mCurrentQuestionEntity;
    protected QTQuestionContent mQuestionContent;
    protected ViewGroup mSceneRoot;

    private TextView mListeningBtn;
    private boolean mListeningPlaying;

    /**
     * Inflates layoutId() (a vertical LinearLayout when it is 0) into vVsQTScene as the scene
     * root, then lets initView() fill it.
     */
    public void init(ViewGroup vVsQTScene, QTQuestion qtQuestion) {
        mContext = vVsQTScene.getContext();
        mQTQuestion = qtQuestion;
        mCurrentQuestionEntity = qtQuestion.getQTQuestionEntity_2();
        if (mCurrentQuestionEntity == null) {
            mCurrentQuestionEntity = new QTQuestionEntity();
        }
        mQuestionContent = mCurrentQuestionEntity.getQuestionContent_2();
        int layoutId = layoutId();
        if (layoutId != 0) {
            mSceneRoot = (ViewGroup) LayoutInflater.from(mContext).inflate(layoutId, vVsQTScene, false);
        } else {
            LinearLayout root = new LinearLayout(mContext);
            root.setOrientation(LinearLayout.VERTICAL);
            mSceneRoot = root;
        }
        vVsQTScene.addView(mSceneRoot, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        initView();
    }

    protected abstract int layoutId();

    protected abstract void initView();

    /**
     * The question with what the scene holds (strokes, typed answers) written back into it.
     */
    public QTQuestion getQuestion() {
        return mQTQuestion;
    }

    public boolean isGeometryEditable() {
        if (mSceneRoot == null) {
            return false;
        }
        for (HandWritingView pad : QTHelper.findHandWritingViews(mSceneRoot)) {
            if (pad.isGeometryEditable()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Frees the pads' drawing resources; the views stay until the question view is cleared.
     */
    public void release() {
        if (mSceneRoot != null) {
            for (HandWritingView pad : QTHelper.findHandWritingViews(mSceneRoot)) {
                pad.release();
            }
        }
        mListeningPlaying = false;
    }

    /**
     * Adds the listening button to the scene root when the question is a listening one (type 9)
     * or has a listening file.
     */
    protected void addListeningIfAny() {
        if (mQuestionContent.getQuestionSystemType() == 9 || !TextUtils.isEmpty(mQuestionContent.getFileListeningUrl())) {
            listeningOperation(mSceneRoot);
        }
    }

    /**
     * Adds the listening button: it toggles between play and pause and reports each to the
     * question view's listening listener.
     */
    protected void listeningOperation(ViewGroup parent) {
        mListeningBtn = new TextView(mContext);
        mListeningBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx());
        mListeningBtn.setPadding(0, dp(8), 0, dp(8));
        showListeningState();
        mListeningBtn.setOnClickListener(v -> {
            mListeningPlaying = !mListeningPlaying;
            showListeningState();
            QTQuestionView questionView = QTHelper.findQTQuestionView(v);
            QTQuestionView.IQTListeningClickListener listener =
                    questionView == null ? null : questionView.getQTListeningClickListener();
            if (listener != null) {
                if (mListeningPlaying) {
                    listener.play();
                } else {
                    listener.pause();
                }
            }
        });
        parent.addView(mListeningBtn);
    }

    private void showListeningState() {
        mListeningBtn.setText(mListeningPlaying ? "❚❚ 暂停听力" : "▶ 播放听力");
    }

    /**
     * The question's text size in px, 22sp when it has none.
     */
    protected float textSizePx() {
        return QTHelper.textSizePx(mContext, mQTQuestion);
    }

    protected int dp(float dp) {
        return Math.round(dp * mContext.getResources().getDisplayMetrics().density);
    }
}
