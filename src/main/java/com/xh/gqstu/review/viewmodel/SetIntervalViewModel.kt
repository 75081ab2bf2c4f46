/*
 * Holds the five selectable review interval nodes for one subject, marks the nodes the subject
 * already uses, numbers the selected ones in list order, and posts the selection back to the
 * server. initData must run before saveNode, because saveNode reads the subject id from the stored
 * bean and throws if that bean or its subjectId is null. checkData renumbers the labels after the
 * selection changes, and checkOnlyOneNode tells whether anything is selected.
 */
package com.xh.gqstu.review.viewmodel

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.xh.android.bean.RequestFailBean
import com.xh.android.utils.ToastUtils
import com.xh.common.base.BaseVM
import com.xh.common.manager.UserManager
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.gqstu.review.bean.SelectNodeBean
import com.xh.gqstu.review.bean.SelectNodeReqBean
import com.xh.gqstu.review.bean.SelectedNodeInfo

class SetIntervalViewModel : BaseVM() {
    val TAG = SetIntervalViewModel::class.java.simpleName
    var result = MutableLiveData<String?>()
    var bean: SelectedNodeInfo? = null
    /**
     * The num values 1 to 5 are matched against selectedNode and are what saveNode sends. The same
     * node objects live as long as the view model, so their isSelect flags persist between calls.
     */
    val list =
        listOf(
            SelectNodeBean(1),
            SelectNodeBean(2, "4天后"),
            SelectNodeBean(3, "7天后"),
            SelectNodeBean(4, "15天后"),
            SelectNodeBean(5, "30天后")
        )

    fun initData(bean: SelectedNodeInfo?) {
        this.bean = bean
        // 根据学科id注入相应科目已选数据
        var i = 1
        list.forEach {node->
            bean?.selectedNode?.forEach {
                if (node.num == it) {
                    node.isSelect = true
                    setReviewCount(i,node)
                    i++
                }
            }
        }
    }

    /**
     * 设置首次复习、第几次复习
     *
     * @param i    第几次
     * @param node 节点
     */
    private fun setReviewCount(i: Int, node: SelectNodeBean) {
        // Both callers start i at 1, so the first selected node gets 首次复习 and the third gets
        // 第3次复习.
        if (i == 1) {
            node.numCount = "首次复习"
        } else {
            node.numCount = "第" + i + "次复习"
        }
    }

    /**
     * 复习选中节点展示内容
     */
    fun checkData() {
        var i = 1
        // Only selected nodes are relabelled. A node that was deselected keeps its previous
        // numCount text.
        list.forEach {
            if (it.isSelect) {
                setReviewCount(i,it)
                i++
            }
        }
    }

    /*
     * 校验是否至少有一个节点选中
     */
    fun checkOnlyOneNode(): Boolean {
        return (list.filter { it.isSelect }).isNotEmpty()
    }

    /**
     * 调用接口保存复习节点
     */
    fun saveNode() {
        // Nums are sent in list order, so selecting nodes 5, 1 and 3 in any order gives [1, 3, 5].
        val nodeList = list.filter { it.isSelect }.map { it.num }
        val req = SelectNodeReqBean(nodeList, bean?.subjectId!!)

        val url = String.format(
            "/api/v1/repeat/learn/studentId/%s/node",
            UserManager.getInstance().userId
        )

        postRequest(
            "SA101018",
            url,
            req,
            object : AbstractOnApiListener<String>() {
                override fun onSuccess(data: String) {
                    // Posting a value signals success to observers. The response data itself is
                    // not forwarded.
                    result.value = ""
                }

                // A failure shows only a toast and a log line. result is not updated, so its
                // observers see no change on error.
                override fun onError(bean: RequestFailBean?) {
                    ToastUtils.showShort("保存失败")
                    Log.d(TAG, "保存节点失败 msg：${bean?.businessErrorMsg}")
                }
            })
    }

}
