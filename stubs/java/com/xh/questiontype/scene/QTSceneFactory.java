// Stand-in for the maker's question-type library (com.xh.questiontype), not to be had here: picks
// the scene for a question's scene type. Apps subclass it to put in their own scenes.
package com.xh.questiontype.scene;

import com.xh.questiontype.bean.QTQuestion;

public abstract class QTSceneFactory {

    public static final int SCENE_BROWSE = 0;
    public static final int SCENE_DOING = 1;
    public static final int SCENE_PROOFREAD = 2;
    public static final int SCENE_SUBMITTED = 4;
    public static final int SCENE_FINISH = 5;
    public static final int SCENE_QUESTION_BANK = 6;
    public static final int SCENE_WRONG_BOOK = 15;

    /**
     * The library's own scenes.
     */
    public static final QTSceneFactory DEFAULT = new QTSceneFactory() {
    };

    public QTBaseScene createScene(QTQuestion qtQuestion) {
        switch (qtQuestion.getSceneType()) {
            case SCENE_DOING:
                return initDoingScene(qtQuestion);
            case SCENE_PROOFREAD:
            case SCENE_SUBMITTED:
            case SCENE_FINISH:
                return initResultScene(qtQuestion);
            case SCENE_WRONG_BOOK:
                return initWrongBookScene(qtQuestion);
            default:
                return initBrowseScene(qtQuestion);
        }
    }

    public QTBaseScene initBrowseScene(QTQuestion qtQuestion) {
        return new QTBrowseScene();
    }

    public QTBaseScene initDoingScene(QTQuestion qtQuestion) {
        return new QTDoingScene();
    }

    public QTBaseScene initResultScene(QTQuestion qtQuestion) {
        return new QTResultScene();
    }

    /**
     * The wrong book shows the answered question with its results, as the result scene does.
     */
    @SuppressWarnings("unchecked")
    public <S extends QTBaseScene> S initWrongBookScene(QTQuestion qtQuestion) {
        return (S) new QTResultScene();
    }
}
