/*
 * Shows the review plan introduction layout and closes the screen when the exit image is tapped.
 */
package com.xh.gqstu.review.ui

import android.widget.ImageView

import com.xh.common.base.BaseVM
import com.xh.common.base.BaseVmActivity
import com.xh.questiontype.ext.ViewExt.onClick

class ReviewPlanIntroduceActivity: BaseVmActivity<BaseVM>() {
    /**
     * Looked up on first access, after the layout exists.
     */
    val ivExit: ImageView by lazy { findViewById<ImageView>(com.xh.study_helper.R.id.iv_exit) }
    override fun initView() {
        super.initView()
        ivExit.onClick {
            finish()
        }
    }

    override fun getLayoutResId(): Int {
        return com.xh.gqstu.R.layout.activity_review_plan_introduce
    }
}
