/*
 * Base fragment that inflates layoutResId once and caches the root view. On later onCreateView
 * calls it detaches the cached root from its old parent and returns it again, so initView and the
 * copy of arguments into b run only on the first inflation. It keeps the host activity from
 * onAttach. It also forwards hide, resume, view-created and visibility-hint events to the Sensors
 * Data auto-track helper. Subclasses supply the layout and initView, and they use findViewById,
 * which needs root to be non-null.
 */
package com.xh.lib.camera

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

/**
 * Fragment基类
 *
 */
abstract class BaseFragment : Fragment() {
    protected var hostActivity: Activity? = null

    protected var title: String? = null

    private var root: View? = null

    /**
     * bundle中的数据
     */
    protected var b: Bundle? = null

    @get:LayoutRes
    abstract val layoutResId: Int

    /**
     * 初始化view
     */
    protected abstract fun initView()

    /**
     * A view that still has a parent cannot be added to another container, because Android throws
     * IllegalStateException. The cached root is therefore removed from its old parent before it is
     * returned.
     */
    private fun getRoot(): View? {
        if (root != null) {
            val viewGroup = root!!.parent as ViewGroup?
            if (viewGroup != null)
                viewGroup.removeView(root)
        }

        return root
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState:
        Bundle?
    ): View? {

        root = getRoot()
        if (root != null) {
            return root
        }

        // With a layout id of 0, root stays null, onCreateView returns null, and findViewById's !!
        // throws.
        if (layoutResId != 0) {
            root = inflater.inflate(layoutResId, container, false)
        }

        // b is assigned before initView so that subclasses can read the arguments during setup.
        b = arguments
        initView()
        return root
    }

    @Suppress("UNCHECKED_CAST")
    protected fun <T : View> findViewById(id: Int): T {
        // The cast is unchecked, so asking for the wrong view type throws ClassCastException where
        // the result is used.
        return root!!.findViewById<View>(id) as T
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The context must be an Activity, or this cast throws.
        hostActivity = context as Activity
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden)
    }

    override fun onResume() {
        super.onResume()
        SensorsDataAutoTrackHelper.trackFragmentResume(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser)
    }

}
