/*
 * Picks the wrong-book scene by collect version: WrongBookScene is used from version 2 up, and
 * OldWrongBookScene for null or lower versions, regardless of the question passed.
 */
package com.telvitia.scene

import com.xh.questiontype.bean.QTQuestion
import com.xh.questiontype.scene.QTBaseScene
import com.xh.questiontype.scene.QTSceneFactory
import com.telvitia.CollectVersionUtils

class SceneFactory(val collectVersion: Int?) : QTSceneFactory() {

    override fun <S : QTBaseScene?> initWrongBookScene(qtQuestion: QTQuestion): S {
        if (CollectVersionUtils.supportNewQT(collectVersion)) return WrongBookScene() as S
        return OldWrongBookScene() as S
    }

}
