// Stand-in for the maker's core library (com.xh.xhcore), not to be had here: the view side of the
// presenter pattern, with the calls presenters make on their view.
package com.xh.xhcore.common.base;

import android.content.Context;

public interface IBaseView {

    Context getContext();

    void showProgress(String... messages);

    void hideProgress();

    void showToast(String msg);

    void requestFailed(String... message);
}
