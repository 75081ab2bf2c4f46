// Stand-in for the maker's wrong-answer module (com.xh.wronganswer), not to be had here: the
// in-app message actions (com.xh.common.util.ContextMessage) the module and the app share.
package com.xh.wronganswer.base;

public final class CommonConstant {
    /** The count of unread messages changed; the data is the new count (Integer). */
    public static final String ACTION_MSG_NEW = "com.xh.wronganswer.ACTION_MSG_NEW";
    /** Questions were handed in to a QA-room task. */
    public static final String ACTION_STU_SUBMIT_SUCCESS = "com.xh.wronganswer.ACTION_STU_SUBMIT_SUCCESS";

    private CommonConstant() {
    }
}
