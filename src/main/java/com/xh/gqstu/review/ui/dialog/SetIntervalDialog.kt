/*
 * Bottom dialog that lets the user toggle review nodes in a list and save the selection. initView
 * reads a SelectedNodeInfo from the arguments, passes it to the view model to build its list, then
 * shows the view model's list in the adapter. Tapping a row flips its isSelect flag and asks the
 * view model to check the data again. Confirm saves only when checkOnlyOneNode passes. When the
 * observed save result arrives, the dialog runs successCallback and then dismisses.
 */
package com.xh.gqstu.review.ui.dialog

import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.jaeger.recyclerviewdivider.RecyclerViewDivider
import com.xh.android.base.BaseVmDialog
import com.xh.android.utils.ToastUtils
import com.xh.common.ext.shakeClickNoMsg
import com.xh.gqstu.R
import com.xh.gqstu.review.adapter.SetIntervalAdapter
import com.xh.gqstu.review.bean.SelectNodeBean
import com.xh.gqstu.review.bean.SelectedNodeInfo
import com.xh.gqstu.review.viewmodel.SetIntervalViewModel

/**
 * @description: 设置时间间隔弹窗
 */
class SetIntervalDialog : BaseVmDialog<SetIntervalViewModel>() {
    companion object {
        /**
         * Argument key the caller must use for the SelectedNodeInfo; if it is missing, initData
         * receives null.
         */
        val NODE_DATA = "bean"
    }

    /**
     * Views are found lazily from contentView, so they resolve to null if accessed before the
     * content view exists.
     */
    val confirm by lazy { contentView?.findViewById<Button>(R.id.btn_confirm) }
    val ivClose by lazy { contentView?.findViewById<ImageView>(R.id.iv_close) }
    val rv by lazy { contentView?.findViewById<RecyclerView>(R.id.recycler_view) }
    val adapter by lazy { SetIntervalAdapter() }

    /**
     * Set by the caller; it runs on every result emission, just before dismiss.
     */
    var successCallback: (() -> Unit)? = null


    override fun initView(view: View) {
        rv?.adapter = adapter
        //获取
        var belongNode = arguments?.getParcelable<SelectedNodeInfo>(NODE_DATA)
        //初始化数据
        mViewModel.initData(belongNode)
        //添加分割线
        rv?.addItemDecoration(
            RecyclerViewDivider.Builder(requireContext())
                .setStyle(3)
                .setColorRes(R.color.transparent)
                .setSize(8f)
                .build()
        )
        //设置数据
        adapter.setList(mViewModel.list)

        // Listeners are attached after the list is set, since the item click handler indexes into
        // adapter.data.
        setListener()
    }


    //设置点击事件回调
    private fun setListener() {
        confirm.shakeClickNoMsg {
            //做个判断,至少选择一个复习节点，否则提示报错
            if (mViewModel.checkOnlyOneNode())
                // The save outcome comes back through mViewModel.result, which is observed below.
                mViewModel.saveNode()
            else
                ToastUtils.showShort("至少选择一个复习节点")
        }
        ivClose.shakeClickNoMsg {
            //点击关闭弹窗
            dismiss()
        }
        //复习保存结果回调
        mViewModel.result.observe(viewLifecycleOwner) {
            successCallback?.invoke()
            dismiss()
        }
        adapter.setOnItemClickListener { adapter, _, position ->
            //取反
            (adapter.data[position] as SelectNodeBean).isSelect =
                !(adapter.data[position] as SelectNodeBean).isSelect
            //重新校验数据
            mViewModel.checkData()
            adapter.notifyDataSetChanged()
        }
    }


    /**
     * The dialog spans the full width, sits at the bottom and slides in from below.
     */
    override fun initConfiguration(configuration: BaseVmDialog.Configuration) {
        super.initConfiguration(configuration)
        configuration
            .setDialogWidth(WindowManager.LayoutParams.MATCH_PARENT)
            .setGravity(Gravity.BOTTOM)
            .animFromBottom()
    }

    override fun getLayout(): Int {
        return R.layout.dialog_set_interval
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }


}
