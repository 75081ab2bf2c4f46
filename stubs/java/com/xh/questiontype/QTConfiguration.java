// Stand-in for the maker's question-type library (com.xh.questiontype), not to be had here: the
// library's shared settings.
package com.xh.questiontype;

import android.os.Handler;
import android.os.Looper;

public class QTConfiguration {

    public static final Handler sMainHandler = new Handler(Looper.getMainLooper());
}
