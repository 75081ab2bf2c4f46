package com.xh.common.base1

import android.os.Bundle
import android.view.View
import com.xh.xhcore.common.base.XhBaseFragment
import com.xh.xhcore.common.base.XhBasePresenter

/**
 * Fragment shown as a page of a ViewPager. The pager tells it when it becomes the shown page
 * (dispatchFragmentResume) and when it stops being it (dispatchFragmentPause); a call that comes
 * before the view exists is kept until it does. The first time the page is shown
 * onFragmentFirstVisible runs, so data can be loaded only for pages the student opens.
 */
abstract class BaseFragment<P : XhBasePresenter<*>> : XhBaseFragment<P>() {
    private var viewReady = false
    private var shown = false
    private var shownOnce = false
    private var resumePending = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        viewReady = true
        if (resumePending) {
            resumePending = false
            dispatchFragmentResume()
        }
    }

    fun dispatchFragmentResume() {
        if (!viewReady) {
            resumePending = true
            return
        }
        if (shown) return
        shown = true
        if (!shownOnce) {
            shownOnce = true
            onFragmentFirstVisible()
        }
        onFragmentVisibleChange(true)
        onFragmentResume()
    }

    fun dispatchFragmentPause() {
        resumePending = false
        if (!shown) return
        shown = false
        onFragmentVisibleChange(false)
        onFragmentPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A page whose view is built again loads its data again when next shown.
        viewReady = false
        shown = false
        shownOnce = false
    }

    protected open fun onFragmentFirstVisible() {}

    protected open fun onFragmentVisibleChange(isVisible: Boolean) {}

    protected open fun onFragmentResume() {}

    protected open fun onFragmentPause() {}
}
