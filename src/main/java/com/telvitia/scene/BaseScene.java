/*
 * Scene base that keeps the question, and optionally a LinearLayout root, in fields for subclasses
 * before the parent scene's init runs.
 */
package com.telvitia.scene;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.xh.questiontype.bean.QTQuestion;
import com.xh.questiontype.scene.QTBaseScene;

public abstract class BaseScene extends QTBaseScene {

    protected QTQuestion mQuestion;

    protected LinearLayout mQTSceneRoot;

    @Override
    public void init(ViewGroup vVsQTScene, QTQuestion qtQuestion) {
        mQuestion = qtQuestion;
        super.init(vVsQTScene, qtQuestion);
    }

    /**
     * Stores the root, then goes through the two-argument init, which sets mQuestion again before
     * the parent init.
     */
    public void init(LinearLayout qtSceneRoot, ViewGroup vVsQTScene, QTQuestion qtQuestion) {
        mQTSceneRoot = qtSceneRoot;
        mQuestion = qtQuestion;
        init(vVsQTScene, qtQuestion);
    }
}
