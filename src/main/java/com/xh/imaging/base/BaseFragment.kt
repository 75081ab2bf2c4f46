/*
 * Base fragment that inflates the layout a subclass names, lets the subclass set up its views, and
 * reports visibility and lifecycle events to SensorsDataAutoTrackHelper. Subclasses supply
 * layoutId and initView; mRootView is assigned before initView runs and cleared in onDestroyView.
 */
package com.xh.imaging.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

abstract class BaseFragment : Fragment() {
    /**
     * Non-null only between onCreateView and onDestroyView, so read it only while the view exists.
     */
    protected var mRootView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mRootView = inflater.inflate(layoutId(), container, false)
        // Runs after mRootView is assigned, so initView can find child views through it, but
        // before onViewCreated.
        initView()
        return mRootView!!
    }

    override fun onDestroyView() {
        mRootView = null
        super.onDestroyView()
    }

    protected abstract fun layoutId(): Int

    protected abstract fun initView()
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden)
    }

    override fun onResume() {
        super.onResume()
        SensorsDataAutoTrackHelper.trackFragmentResume(this)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, bundle)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser)
    }
}
