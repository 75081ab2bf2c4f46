package com.xh.android.base;

/**
 * Presenter for screens that keep all their logic in the view.
 */
public class DefaultPresenter<V extends BaseView> extends BasePresenter<V> {
}
