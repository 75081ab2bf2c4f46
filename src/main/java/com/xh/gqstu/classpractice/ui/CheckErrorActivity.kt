/*
 * Shows a refreshable list of questions where the student picks the ones answered wrong, and saves
 * that choice through CheckErrorPresenter. The adapter's errors collection holds the picked
 * question ids and is the only selection state; the item-child callback and the select-all button
 * both read it and keep the count label, save button and select-all icon in step with it. initData
 * hands the intent to the presenter before any load. On save, matching results in the presenter's
 * list are marked with right = 0 and sent to saveWork. saveSuccess then posts
 * WrongQuestionSaveEvent and closes the screen.
 */
package com.xh.gqstu.classpractice.ui

import android.graphics.Rect
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chu.adapter.IListAdapter
import com.tencent.matrix.trace.core.AppMethodBeat
import com.xh.android.refresh.BaseRefreshRecyclerListActivity
import com.xh.android.view.FontAdjustTextView
import com.xh.common.bean.WrongQuestionSaveEvent
import com.xh.common.ext.dp2px
import com.xh.common.ext.shakeClickNoMsg
import com.xh.gqstu.R
import com.xh.gqstu.classpractice.adapter.CheckErrorAdapter
import com.xh.gqstu.classpractice.contract.ICheckError
import com.xh.gqstu.classpractice.presenter.CheckErrorPresenter
import com.xh.gqstu.http.res.QuestionRelation
import com.xh.xhcore.common.adaptation.TextViewAdaptationUtil
import org.greenrobot.eventbus.EventBus

class CheckErrorActivity : BaseRefreshRecyclerListActivity<QuestionRelation>(),
    ICheckError.ICheckErrorDetailView {
    private val divider by lazy { 2f.dp2px() }

    override fun createAdapter(): IListAdapter<QuestionRelation> = adapter

    override fun initPresenter(): CheckErrorPresenter = CheckErrorPresenter()

    private val adapter by lazy { CheckErrorAdapter(this) }

    override fun initView() {
        super.initView()
        TextViewAdaptationUtil.setIsNewVersion(true)
        // With automatic pull-down off, the list loads only when updateView calls refreshBegin.
        refreshController.setAutoPullDownRefresh(false)
        val refreshController = refreshController
        refreshController.contentView!!.layoutManager = LinearLayoutManager(context)
        refreshController.contentView!!.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect, view: View,
                parent: RecyclerView, state: RecyclerView.State
            ) {
                // The spacing splits a 2dp gap between neighbours. With 3 items, item 0 gets
                // bottom 2dp, item 1 gets top and bottom, and item 2 gets top, so each gap is 4dp.
                // A single item gets no offset.
                val position = parent.getChildAdapterPosition(view)
                val mAdapter = refreshController.contentView!!.adapter
                val itemCount = mAdapter?.itemCount ?: 0
                if (position == 0 && itemCount != 1) {
                    outRect.bottom = divider
                } else if (position != 0 && position == itemCount - 1) {
                    outRect.top = divider
                } else if (position != 0) {
                    outRect.bottom = divider
                    outRect.top = divider
                }
            }
        })
    }

    override fun initListener() {
        super.initListener()
        // The callback returns early when the position has no item, so the type is never handled
        // for a stale position.
        adapter.setOnItemChildViewClickListener { _, position, type, data ->
            val item = adapter.getItem(position)
                ?: return@setOnItemChildViewClickListener
            when (type) {
                // 更新已选数量、保存按钮和全选状态
                9 -> {
                    // The select-all icon is on only when every item is picked. The save button is
                    // enabled only when at least one item is picked.
                    val selectedCount = adapter.errors.size
                    val totalCount = adapter.itemCount
                    findViewById<FontAdjustTextView>(R.id.tv_save).isEnabled =
                        selectedCount != 0
                    findViewById<FontAdjustTextView>(R.id.tv_question_selected_count).text =
                        selectedCount.toString()
                    findViewById<ImageView>(R.id.cb_select_all_status).isSelected =
                        selectedCount == totalCount
                }
            }
        }
        setOnRefreshListener { (presenter as CheckErrorPresenter).getQuestionDetail() }
        findViewById<ImageView>(R.id.cb_select_all_status).shakeClickNoMsg {
            val size: Int = adapter.itemCount
            // When every item is already picked, the click clears the selection and sets right = 1
            // on all items. Otherwise it picks every item by questionId with right = 0. An empty
            // list takes the clear branch, since 0 == 0.
            if (adapter.errors.size == size) {
                // 取消或全选
                adapter.errors.clear()
                adapter.list.forEach {
                    it.right = 1
                }
                findViewById<FontAdjustTextView>(R.id.tv_question_selected_count).text = "0"
                // The whole list is redrawn so every row shows its new right value.
                adapter.notifyDataSetChanged()
                findViewById<ImageView>(R.id.cb_select_all_status).isSelected = false
                findViewById<FontAdjustTextView>(R.id.tv_save).isEnabled = false
            } else {
                adapter.errors.clear()
                adapter.list.forEach {
                    it.right = 0
                    adapter.errors.add(it.questionId)
                }
                findViewById<FontAdjustTextView>(R.id.tv_question_selected_count).text =
                    size.toString()
                adapter.notifyDataSetChanged()
                findViewById<ImageView>(R.id.cb_select_all_status).isSelected = true
                findViewById<FontAdjustTextView>(R.id.tv_save).isEnabled = true
            }
        }
        findViewById<FontAdjustTextView>(R.id.tv_save).shakeClickNoMsg {
            // If the presenter has no result list yet, saving does nothing.
            val questionResultList = (presenter as CheckErrorPresenter).questionResultList
                ?: return@shakeClickNoMsg
            val errors = adapter.errors
            for (result in questionResultList) {
                // A result also counts as wrong when its parent question was picked, so
                // sub-questions follow their parent. Results that were not picked keep whatever
                // right value they already had.
                if (-1 != errors.indexOf(result.questionId) || -1 != errors.indexOf(
                        result.parentQuestionId
                    )
                ) {
                    result.right = 0
                }
            }
            (presenter as CheckErrorPresenter).saveWork(questionResultList)
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_check_error

    override fun initData() {
        super.initData()
        (presenter as CheckErrorPresenter).initBundle(intent)
    }

    override fun refreshComplete(list: MutableList<QuestionRelation>?) {
        super.refreshComplete(list)
        // The view with id layout shows only when the loaded list is null or empty.
        if (list != null && !list.isNullOrEmpty()) {
            findViewById<View>(R.id.layout).visibility = View.GONE
        } else {
            findViewById<View>(R.id.layout).visibility = View.VISIBLE
        }
    }

    override fun showView(name: String) {
        titleText.text = name
    }

    override fun updateView() {
        refreshController.refreshBegin()
    }

    override fun saveSuccess() {
        showToast("保存成功")
        // The event is posted before finish so other listeners can react to the saved errors.
        EventBus.getDefault().post(WrongQuestionSaveEvent())
        finish()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Reports focus changes to Matrix's method tracing.
        AppMethodBeat.at(this, hasFocus)
    }
}
