/*
 * Binds ISubscribeIntroView to BaseRxPresenter and adds no behaviour of its own.
 */
package com.xh.gqstu.main.presenter

import com.xh.common.base1.BaseRxPresenter
import com.xh.gqstu.main.ui.ISubscribeIntroView

class SubscribeIntroPresenter  :BaseRxPresenter<ISubscribeIntroView>(){

}
