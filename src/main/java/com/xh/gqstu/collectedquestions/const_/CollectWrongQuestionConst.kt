/*
 * Holds the fixed values for the wrong-question module: integer codes for tags, detail scenes and
 * answer-blocking reasons, plus string event names. Each string's value is the same as its
 * constant's name.
 */
package com.xh.gqstu.collectedquestions.const_

/**
 * @desc 错题本模块的常量类
 */
object CollectWrongQuestionConst {
    /**
     * Tag codes run from 1 to 5, with one value for each tag kind.
     */
    const val TAG_STAR = 1
    const val TAG_PIN = 2
    const val TAG_HEART = 3
    const val TAG_QUESTION = 4
    const val TAG_RIGHT = 5

    /**
     * 用于通知的action常量
     * 收集新题目的通知
     */
    const val EVENT_COLLECT_NEW_QUESTION = "EVENT_COLLECT_NEW_QUESTION"
    /**
     * 收藏的题目的state发生变化的通知
     */
    const val EVENT_ACTION_QUESTION_CHANGED = "EVENT_ACTION_QUESTION_CHANGED"
    /**
     * Its value equals its name, like the event constants above.
     */
    const val REANSWER_QUESTION_LIST = "REANSWER_QUESTION_LIST"

    /**
     * 错题详情时的场景
     * 云做业
     * 题周
     * 课堂
     */
    const val SCENE_YUN_ZUO_YE = 1
    /**
     * Scene codes run from 1 to 5. The two codes after this one continue the same sequence.
     */
    const val SCENE_TI_ZHOU = 2
    const val SCENE_KE_TANG = 3
    const val SCENE_MONI_KAOLIAN = 4
    const val SCENE_LIAN_KAO = 5

    /**
     * 错题集题目禁止查看答案的原因类型
     * 解答详解
     * 云做业禁止显示答案
     * 微课禁止显示答案
     * 题周禁止显示答案
     */
    const val CONTROL_STATUS_DISALLOW_QUESTION_DETAIL = 1
    /**
     * Reason codes run from 1 to 4 in the order the list above gives.
     */
    const val CONTROL_STATUS_DISALLOW_QUESTION_ANSWER_YUNZUOYE = 2
    const val CONTROL_STATUS_DISALLOW_QUESTION_MICRO_LECTURE = 3
    const val CONTROL_STATUS_DISALLOW_QUESTION_ANSWER_TIZHOU = 4
}
