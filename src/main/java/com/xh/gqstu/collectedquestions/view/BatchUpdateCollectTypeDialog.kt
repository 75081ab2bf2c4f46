package com.xh.gqstu.collectedquestions.view

import com.xh.android.base.BaseDialogFragment
import com.xh.android.bean.RequestFailBean
import com.xh.android.utils.ToastUtils
import com.xh.android.utils.Utils
import com.xh.common.bean.EventMsg
import com.xh.common.databaseapi.helper.CollectionQuestionHelper
import com.xh.common.databaseapi.table.CollectQuestion
import com.xh.common.networkapi.HomeApiImpl
import com.xh.common.networkapi.NetworkApiFactoryImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.request.UpdateCollectTypeReqBean
import com.xh.common.networkapi.response.CollectCategoryBean
import com.xh.gqstu.R
import com.xh.gqstu.collectedquestions.model.bean.CollectedQuestionBean
import com.xh.gqstu.main.view.CollectFooterView
import com.xh.gqstu.main.view.condition.adapter.CollectListAdapter
import kotlinx.android.synthetic.main.dialog_fragment_collect_list.view.*

import org.greenrobot.eventbus.EventBus

/**
 * Dialog for moving the selected collected questions into one collect category: it loads the
 * subject's categories, lets the user check one, and saves the move on the server and in the local
 * table.
 */
class BatchUpdateCollectTypeDialog : BaseDialogFragment() {

    private lateinit var listAdapter: CollectListAdapter
    var footerView: CollectFooterView? = null

    /**
     * Read by initData, the update request and the create dialog. A null value is sent to the
     * category and create calls as 0, but it is passed unchanged into the update request.
     */
    var subjectId: Int? = null
    /**
     * The questions being moved. The title count, the default selection, the request ids and the
     * local updates all come from this list.
     */
    var questionBeanList: List<CollectedQuestionBean>? = null
    /**
     * Kept in a field so the update callbacks can close the create dialog after success or
     * failure.
     */
    var createCollectTypeDialog: CreateCollectTypeDialogFragment? = null

    override fun initView() {
        super.initView()
        // Back and outside taps are ignored, so the dialog closes only through cancel, the footer,
        // a failed load or a successful update.
        isCancelable = false
        listAdapter = CollectListAdapter(context)
        rootView.listView.adapter = listAdapter
        footerView = CollectFooterView(context)
        rootView.listView.addFooterView(footerView)
        // The count falls back to 0 when the list is null. For example, with 3 questions the title
        // reads 将已选3题移动到···.
        rootView.dialogTitle.text = StringBuilder("将已选").append(questionBeanList?.size
                ?: 0).append("题移动到···").toString()
    }

    override fun initListener() {
        super.initListener()
        // Every item is cleared before the toggle, so the clicked item always ends up checked.
        // Clicking an already checked item keeps it checked, and at most one item stays checked.
        listAdapter.setOnItemChildViewClickListener { view, pos, i, obj ->
            //单选：先清除全部选中状态
            for (index in 0 until listAdapter.list.size) {
                listAdapter.getItem(index).isChecked = false
            }
            val item = listAdapter.getItem(pos)
            item.isChecked = !item.isChecked
            listAdapter.notifyDataSetChanged()
        }
        // This dialog closes before the create dialog opens. The create dialog's callback still
        // calls back into this instance and uses its fields.
        footerView?.setOnChildViewClickListener { view, pos, obj ->
            dismissDialog()
            showCreateCollectTypeDialog() //创建收藏分类
        }
        rootView.okText.setOnClickListener { view ->
            val list = listAdapter.list ?: return@setOnClickListener
            val bean = list.find {
                it.isChecked
            }
            //保存修改
            updateCollectType(bean)
        }
        rootView.cancelText.setOnClickListener { view ->
            dismissDialog()
        }
    }

    /**
     * 弹出添加收藏夹分类用dialog
     */
    private fun showCreateCollectTypeDialog() {
        createCollectTypeDialog = CreateCollectTypeDialogFragment()
        createCollectTypeDialog?.subjectId = this.subjectId ?: 0
        createCollectTypeDialog?.list = listAdapter.list
        createCollectTypeDialog?.afterCreate = { bean ->
            updateCollectType(bean)
        }
        createCollectTypeDialog?.show(activity?.supportFragmentManager)
    }

    override fun initData() {
        super.initData()
        showLoader()
        HomeApiImpl.getHomeApi().getCategoryList(subjectId ?: 0, 1, object : AbstractOnApiListener<List<CollectCategoryBean>>() {
            override fun onSuccess(data: List<CollectCategoryBean>?) {
                closeLoader()
                // Defaults are marked on the beans before they reach the adapter, so the first
                // render already shows the selection.
                setDefaultSelectedCollectType(data)
                listAdapter.list = data
                listAdapter.notifyDataSetChanged()
            }

            override fun onError(bean: RequestFailBean?) {
                closeLoader()
                dismissDialog()
                Utils.httpFailed(activity, bean)
            }
        })
    }

    /**
     * 设置默认选中的分类
     */
    private fun setDefaultSelectedCollectType(list: List<CollectCategoryBean>?) {
        // This guard makes beanList[0] and list[0] below safe to index.
        if (list.isNullOrEmpty() || questionBeanList.isNullOrEmpty()) {
            return
        }

        val beanList = questionBeanList ?: mutableListOf()
        val firstId = beanList[0].collectQuestion?.categoryIdList?.firstOrNull()
        //所选题目分类一致时才默认选中该分类，否则选中第一个分类
        val defaultSelectedId = if (beanList.all { it.collectQuestion?.categoryIdList?.firstOrNull() == firstId }) firstId else null
        if (defaultSelectedId.isNullOrEmpty()) {
            list[0].isChecked = true
            return
        }
        // If the shared id is not in the loaded list, no item is checked.
        for (bean in list) {
            if (bean.id == defaultSelectedId) {
                bean.isChecked = true
                break
            }
        }
    }

    /**
     * 更新收藏分类
     */
    private fun updateCollectType(newCollectType: CollectCategoryBean?) {
        if (newCollectType == null) {
            ToastUtils.showShort("未选择待修改的分类")
            return
        }
        if (questionBeanList.isNullOrEmpty()) {
            ToastUtils.showShort("未选择待修改的题目")
            return
        }

        // Every selected question id goes into the request, including questions whose
        // collectQuestion is null.
        val idList = mutableListOf<String>()
        questionBeanList!!.forEach { bean -> idList.add(bean.questionId) }
        val bean = UpdateCollectTypeReqBean(subjectId, idList, newCollectType.id)
        NetworkApiFactoryImpl.getInstance().collectTypeApi.updateCollectType(bean, object : AbstractOnApiListener<String>() {
            // The response text is used as the update time, so it must be numeric or toLong
            // throws.
            override fun onSuccess(data: String) {
                val collectList = mutableListOf<CollectQuestion>()
                questionBeanList?.forEach { bean ->
                    val entity = bean.collectQuestion
                    // Only questions with a local entity are written back. Each one's category
                    // list is replaced by the single new id.
                    if (entity != null) {
                        entity.categoryIdList = listOf(newCollectType.id)
                        entity.updateTime = data.toLong()
                        collectList.add(entity)
                    }
                }
                CollectionQuestionHelper.insertOrUpdateList(collectList) //更新收藏列表
                closeLoader()
                dismissDialog()
                ToastUtils.showToast("题目已保存至${newCollectType.categoryName
                        ?: ""}")
                createCollectTypeDialog?.dismissAllowingStateLoss() //移动成功后需要关闭"添加分类"的弹框
                // Posted after the local write, so receivers that reload see the new category.
                EventBus.getDefault().post(EventMsg("EVENT_BATCH_MODIFY_COLLECT_TYPE", null)) //通知重新获取数据
            }

            override fun onError(bean: RequestFailBean?) {
                closeLoader()
                // This dialog may already be detached after the footer path, so the create
                // dialog's activity is used for the error.
                Utils.httpFailed(activity ?: createCollectTypeDialog?.activity, bean)
                createCollectTypeDialog?.dismissAllowingStateLoss() //请求失败时也关闭"添加分类"的弹框
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_fragment_collect_list
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
