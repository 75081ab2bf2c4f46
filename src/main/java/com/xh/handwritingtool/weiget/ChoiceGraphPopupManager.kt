/*
 * Shows a popup grid, four columns wide, that lets the user pick a graph draw type from
 * PenResConfig.graphDrawTypeList, anchored next to a given view. initPopupWindow wires everything
 * up and shows the popup, and it must run before dismissPopupWindow has any effect. A tapped item
 * becomes the adapter's selection, is reported to the listener, and closes the popup. Every
 * dismissal reports a hidden state to the listener.
 */
package com.xh.handwritingtool.weiget

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tencent.matrix.trace.core.AppMethodBeat
import com.xh.handtoolview.R
import com.xh.handwritingtool.adapter.ChoiceGraphDrawTypeAdapter
import com.xh.handwritingtool.listener.IGraphStateListener
import com.xh.handwritingtool.uils.HandToolUtils
import com.xh.handwritingtool.uils.PenResConfig
import com.pelnotor.xh_handwriting.DrawType

class ChoiceGraphPopupManager(private val mContext: Context) {
    init {
        AppMethodBeat.i(14451)
    }

    private val mLayoutInflater: LayoutInflater =
        mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    /**
     * The size dimensions are read once, when the manager is constructed.
     */
    private val mPopupWindowWidth =
        HandToolUtils.getDimension(mContext, R.dimen.dp_416)
    private val mPopupWindowHeight =
        HandToolUtils.getDimension(mContext, R.dimen.dp_126)
    private val mMarginDimension = HandToolUtils.getDimension(mContext, R.dimen.dp_8)

    init {
        AppMethodBeat.o(14451)
    }

    /**
     * The root layout is inflated only on the first call and reused, while the RecyclerView setup,
     * popup and adapter are rebuilt on every call.
     */
    private var mRootLayout: View? = null
    private var mRecyclerView: RecyclerView? = null

    private var mIGraphStateListener: IGraphStateListener? = null
    private var mPopupWindow: BasePopupWindow? = null

    private var mChoiceGraphDrawTypeAdapter: ChoiceGraphDrawTypeAdapter? = null

    fun initPopupWindow(
        view: View, orientationIsVertical: Boolean, selectedGraphType: DrawType?,
        listener: IGraphStateListener?, hasGraphicsArc2: Boolean
    ) {
        AppMethodBeat.i(14459)
        mIGraphStateListener = listener

        val dataList = PenResConfig.graphDrawTypeList
        if (mRootLayout == null) {
            mRootLayout = mLayoutInflater.inflate(
                R.layout.layout_hand_writing_tool_graph_popup_window,
                null
            )
        }
        val rootLayout = mRootLayout!!
        mRecyclerView =
            rootLayout.findViewById(R.id.recycler_view_graph_hand_writing_tool)
        mRecyclerView!!.layoutManager =
            GridLayoutManager(mContext, 4)
        mPopupWindow = BasePopupWindow(mContext)
        mPopupWindow!!.contentView = rootLayout
        mPopupWindow!!.width = mPopupWindowWidth
        // One row of four items per started group, plus one extra row
        mPopupWindow!!.height =
            (dataList.size / 4 + 1) * mPopupWindowHeight
        // Runs for every dismissal: outside touches, item clicks and dismissPopupWindow.
        mPopupWindow!!.setOnDismissListener {
            AppMethodBeat.i(14463)
            mIGraphStateListener?.onGraphPopupWindowShowStateChange(false)
            AppMethodBeat.o(14463)
        }
        mChoiceGraphDrawTypeAdapter =
            ChoiceGraphDrawTypeAdapter(dataList, selectedGraphType, hasGraphicsArc2)
        mRecyclerView!!.adapter = mChoiceGraphDrawTypeAdapter
        // The selection callback fires before dismiss, so the listener sees the chosen type before
        // the hidden-state change.
        mChoiceGraphDrawTypeAdapter!!.setOnItemClickListener { _, _, position ->
            AppMethodBeat.i(14471)
            val choiceGraphDrawTypeAdapter = mChoiceGraphDrawTypeAdapter
            if (choiceGraphDrawTypeAdapter != null) {
                val drawType = choiceGraphDrawTypeAdapter.data[position]
                choiceGraphDrawTypeAdapter.setSelectedGraphType(drawType)
                mIGraphStateListener?.onGraphDrawTypeSelected(drawType)
                mPopupWindow!!.dismiss()
            }
            AppMethodBeat.o(14471)
        }
        mPopupWindow!!.isOutsideTouchable = true
        // A non-null background lets isOutsideTouchable dismiss the popup on outside touches.
        mPopupWindow!!.setBackgroundDrawable(ColorDrawable())
        // With clipping off, the popup may extend past the screen edges.
        mPopupWindow!!.isClippingEnabled = false
        // When vertical, the popup's top lines up with the anchor's top, shifted right of it by
        // the margin. Otherwise it sits the margin below the anchor.
        if (orientationIsVertical) {
            mPopupWindow!!.showAsDropDown(
                view, view.width + mMarginDimension,
                -view.height
            )
        } else {
            mPopupWindow!!.showAsDropDown(view, 0, mMarginDimension)
        }
        mIGraphStateListener?.onGraphPopupWindowShowStateChange(true)
        AppMethodBeat.o(14459)
    }

    fun dismissPopupWindow() {
        AppMethodBeat.i(14461)
        // This does nothing if initPopupWindow was never called.
        mPopupWindow?.dismiss()
        AppMethodBeat.o(14461)
    }
}
