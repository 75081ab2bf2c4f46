/*
 * Declares no members beyond those inherited from BaseView.
 */
package com.xh.gqstu.main.ui

import com.xh.android.base.BaseView

interface ISubscribeIntroView : BaseView {

}
