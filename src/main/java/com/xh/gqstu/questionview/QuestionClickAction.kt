package com.xh.gqstu.questionview

/**
 * Action codes for question clicks. Each value is distinct, so a new action needs an unused
 * number; 17 is the next free one.
 */
object QuestionClickAction {
    /**取消收藏*/
    const val CANCEL_COLLECT = 1
    /**微课*/
    const val QUESTION_MICRO_LECTURE = 2
    /**播放/暂停 听力*/
    const val PLAY_OR_PAUSE_LISTENING = 3
    /**查看详情*/
    const val START_QUESTION_DETAIL = 4
    /**收藏*/
    const val QUESTION_COLLECT = 5
    /**题目更新*/
    const val QUESTION_UPDATED = 6
    //上报错题
    const val REPORT_ERROR = 7
    /**查看笔记*/
    const val CHECK_NOTE = 8
    /**选择或取消选择题目*/
    const val SELECT_OR_CANCEL_QUESTION = 9
    /**错题重新作答*/
    const val WRONG_QUESTION_REANSWER = 10
    /**类似题*/
    const val QUESTION_SIMILAR = 11
    /*开启手写*/
    const val OPEN_QUESTION_HANDWRITE = 12
    /*取消手写*/
    const val CLOSE_QUESTION_HANDWRITE = 13
    /*签错*/
    const val SIGN_ERROR = 14
    /*取消错题*/
    const val CANCEL_ERROR = 15
    /*选择题目*/
    const val SELECT_QUESTION = 16
}
