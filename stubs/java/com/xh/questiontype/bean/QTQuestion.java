// Stand-in for the maker's question-type library (com.xh.questiontype), not to be had here: what
// QTQuestionView shows: a question entity (its child entities, if any) and how to show it (scene,
// answer, explanation, text size). Field names are those of the stored JSON ("mQTQuestionEntity").
package com.xh.questiontype.bean;

import java.util.List;

public class QTQuestion {

    private QTQuestionEntity mQTQuestionEntity;
    // child questions shown under the stem
    private List<QTQuestionEntity> mQTQuestionEntityList;
    // 0 browse, 1 doing, 2 proofread, 4 submitted, 5 finished, 6 question bank, 15 wrong book
    private int mSceneType;
    // 0 student, 1 question bank
    private int mClientType;
    private boolean mShowAnswer;
    private boolean mShowExplain;
    private boolean mHideStem;
    private boolean mShowCountdown;
    private boolean mSeekHelp;
    // px; 0 means the view's default
    private int mTextSize;
    private float mImgScale = 1f;

    // drawing images still loading for the view that shows this question
    private transient int mPendingDrawingImgCount;
    private transient Runnable mOnDrawingImgsLoaded;

    public QTQuestionEntity getQTQuestionEntity() {
        return mQTQuestionEntity;
    }

    /**
     * The same entity as {@link #getQTQuestionEntity()}; callers use both names.
     */
    public QTQuestionEntity getQTQuestionEntity_2() {
        return mQTQuestionEntity;
    }

    public void setQTQuestionEntity(QTQuestionEntity qtQuestionEntity) {
        mQTQuestionEntity = qtQuestionEntity;
    }

    public List<QTQuestionEntity> getQTQuestionEntityList() {
        return mQTQuestionEntityList;
    }

    public void setQTQuestionEntityList(List<QTQuestionEntity> qtQuestionEntityList) {
        mQTQuestionEntityList = qtQuestionEntityList;
    }

    public int getSceneType() {
        return mSceneType;
    }

    public void setSceneType(int sceneType) {
        mSceneType = sceneType;
    }

    public int getClientType() {
        return mClientType;
    }

    public void setClientType(int clientType) {
        mClientType = clientType;
    }

    public boolean isShowAnswer() {
        return mShowAnswer;
    }

    // Kotlin callers write both `showAnswer` and `isShowAnswer`.
    public boolean getShowAnswer() {
        return mShowAnswer;
    }

    public void setShowAnswer(boolean showAnswer) {
        mShowAnswer = showAnswer;
    }

    public boolean isShowExplain() {
        return mShowExplain;
    }

    public void setShowExplain(boolean showExplain) {
        mShowExplain = showExplain;
    }

    public boolean isHideStem() {
        return mHideStem;
    }

    public void setHideStem(boolean hideStem) {
        mHideStem = hideStem;
    }

    public void setShowCountdown(boolean showCountdown) {
        mShowCountdown = showCountdown;
    }

    public void setSeekHelp(boolean seekHelp) {
        mSeekHelp = seekHelp;
    }

    public int getTextSize() {
        return mTextSize;
    }

    public void setTextSize(int textSize) {
        mTextSize = textSize;
    }

    public float getImgScale() {
        return mImgScale;
    }

    public void setImgScale(float imgScale) {
        mImgScale = imgScale;
    }

    /**
     * Counts one more drawing image loading for the view being built; it reports it loaded through
     * {@link #markDrawingImgLoadFinished()}.
     */
    public void addPendingDrawingImg() {
        mPendingDrawingImgCount++;
    }

    public boolean hasPendingDrawingImg() {
        return mPendingDrawingImgCount > 0;
    }

    /**
     * Starts a new count (a view is about to lay the question out); onAllLoaded runs once the last
     * pending drawing image is marked finished.
     */
    public void beginDrawingImgCount(Runnable onAllLoaded) {
        mPendingDrawingImgCount = 0;
        mOnDrawingImgsLoaded = onAllLoaded;
    }

    public void markDrawingImgLoadFinished() {
        if (mPendingDrawingImgCount > 0 && --mPendingDrawingImgCount == 0 && mOnDrawingImgsLoaded != null) {
            Runnable onAllLoaded = mOnDrawingImgsLoaded;
            mOnDrawingImgsLoaded = null;
            onAllLoaded.run();
        }
    }
}
