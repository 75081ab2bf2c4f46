// Stand-in for the maker's wrong-answer module (com.xh.wronganswer), not to be had here: the app's
// hook for handing in wrong questions to a QA-room task chosen in the module.
package com.xh.wronganswer.home;

import android.content.Context;

import com.xh.wronganswer.home.model.SubmitInfo;

public interface SubmitListener {
    /**
     * @param context the module's task screen (a FrameActivity)
     */
    void onSubmit(Context context, SubmitInfo info);
}
