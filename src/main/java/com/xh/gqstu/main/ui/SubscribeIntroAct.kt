/*
 * A screen that only shows act_subscribe_intro_layout and attaches a SubscribeIntroPresenter; it
 * adds no behavior of its own.
 */
package com.xh.gqstu.main.ui

import com.xh.android.base.BaseActivity
import com.xh.gqstu.R
import com.xh.gqstu.main.presenter.SubscribeIntroPresenter

class SubscribeIntroAct : BaseActivity(), ISubscribeIntroView {
    override fun initPresenter(): SubscribeIntroPresenter {
        return SubscribeIntroPresenter()
    }

    override fun getLayoutResId(): Int {
        return R.layout.act_subscribe_intro_layout
    }

}
