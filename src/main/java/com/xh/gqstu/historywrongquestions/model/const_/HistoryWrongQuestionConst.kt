/*
 * Work-mode values, 1 for normal practice and 2 for exam, kept as companion constants.
 */
package com.xh.gqstu.historywrongquestions.model.const_

class HistoryWrongQuestionConst {

    companion object {

        /**
         * 普通做题
         */
        const val WORK_MODE_NORMAL = 1

        /**
         * 考试模式
         */
        const val WORK_MODE_EXAM = 2
    }
}
