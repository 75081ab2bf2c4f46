// Stand-in for the maker's core library (com.xh.xhcore), not to be had here: a presenter holding
// the view it was attached to until it is detached.
package com.xh.xhcore.common.base;

public abstract class XhBasePresenter<V extends IBaseView> implements IBasePresenter {

    protected V mView;

    public void attach(V view) {
        mView = view;
    }

    public void detach() {
        mView = null;
    }
}
