/*
 * Screen for picking a term, a subject/textbook pair and one catalog entry, then opening the next
 * step with a WorkSaveRequest built from them. initView asks the presenter for filter data. The
 * answer arrives in update(WorkFilterResponse), which sets the default selection and calls
 * requestData. The catalog list then comes back through update(List). The shared selectItem,
 * response and lastPosition fields tie the pickers, the list and the add button together. The
 * screen closes when a WrongQuestionSaveEvent is posted.
 */
package com.xh.gqstu.classpractice.ui

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.xh.android.base.BaseActivity
import com.xh.android.utils.StatusBarCompat
import com.xh.common.bean.WrongQuestionSaveEvent
import com.xh.common.ext.shakeClickNoMsg
import com.xh.common.networkapi.response.SchoolTerm
import com.xh.common.networkapi.response.SelectItem
import com.xh.common.networkapi.response.WorkCatalog
import com.xh.common.networkapi.response.WorkFilterResponse
import com.xh.common.utils.ResourceUtils
import com.xh.common.widget.OptionsPopupWindow
import com.xh.gqstu.AppRouter
import com.xh.gqstu.R
import com.xh.gqstu.classpractice.adapter.ChooseZYJAdapter
import com.xh.gqstu.classpractice.dialog.SelectSubjectTextBookDialog
import com.xh.gqstu.classpractice.presenter.ChooseZYJPresenter
import com.xh.gqstu.classpractice.view.ChooseZYJView
import com.xh.gqstu.http.req.WorkSaveRequest
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

//选择作业集
class ChooseZYJActivity : BaseActivity(), ChooseZYJView {
    /**
     * Stays null until update(WorkFilterResponse) runs, so the term popup and subject dialog get
     * empty lists if opened before that.
     */
    private var response: WorkFilterResponse? = null

    private val recyclerView: RecyclerView by lazy {
        findViewById<RecyclerView>(com.syrelix.R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }
    }
    private val listAdapter: ChooseZYJAdapter by lazy {
        ChooseZYJAdapter().apply {
            // Registering contentLayout is what routes row taps to the item-child listener below;
            // without it the selection never changes.
            addChildClickViewIds(R.id.contentLayout)
        }
    }
    private val tvAdd: TextView by lazy { findViewById(R.id.tvAdd) }

    override fun initPresenter(): ChooseZYJPresenter {
        return ChooseZYJPresenter()
    }

    override fun getLayoutResId(): Int = R.layout.activity_choose_zyj

    override fun initView() {
        super.initView()
        StatusBarCompat.compat(this, resources.getColor(R.color.color_f5f5f5))
        recyclerView.adapter = listAdapter
        (presenter as ChooseZYJPresenter).requestWorkFilter()
    }

    override fun initListener() {
        super.initListener()
        rightText.shakeClickNoMsg {
            // The callback runs only when a term is picked; it stores the term and reloads
            // catalogs for the new combination.
            showChooseModeDialog(it, response?.schoolTerm) { schoolTerm ->
                rightText.text = schoolTerm.termName
                selectItem.termId = schoolTerm.termId
                selectItem.termName = schoolTerm.termName
                requestData()
            }
        }
        findViewById<RelativeLayout>(R.id.rlSubject).shakeClickNoMsg {
            // Falls back to empty lists when the filter response has not arrived yet.
            SelectSubjectTextBookDialog.newInstance(response?.fillSubjectList(selectItem.subjectId)
                ?: ArrayList(),
                response?.fillTextBookList(selectItem.textBookId) ?: ArrayList()) { subject, textBook ->
                selectItem.subjectId = subject.selectId
                selectItem.subjectName = subject.selectName
                selectItem.textBookId = textBook.selectId
                findViewById<TextView>(R.id.tvSubjectName).text =
                    "${subject.selectName}/${textBook.selectName}"
                requestData()
            }.show(supportFragmentManager)
        }
        tvAdd.shakeClickNoMsg {
            // There is at most one checked row, because the row listener unchecks the previous one
            // before checking a new one.
            val catalog = listAdapter.data.find { it.isChecked } ?: run {
                showToast("请选择目录")
                return@shakeClickNoMsg
            }
            // Checks run in this order, and only the first missing value is reported before
            // returning.
            if (selectItem.termId == null) {
                showToast("请选择学期")
                return@shakeClickNoMsg
            }
            if (selectItem.subjectId == null) {
                showToast("请选择学科")
                return@shakeClickNoMsg
            }
            if ((presenter as ChooseZYJPresenter).bookId == null) {
                showToast("书籍id不能为空")
                return@shakeClickNoMsg
            }
            AppRouter.nextCheckError(
                context,
                WorkSaveRequest(
                    (presenter as ChooseZYJPresenter).bookId!!,
                    catalog.catalogId!!,
                    catalog.catalogName!!,
                    selectItem.termId!!,
                    selectItem.subjectId!!
                )
            )
        }

        // Single-choice toggle. For example, with row 0 checked, tapping row 2 unchecks row 0,
        // checks row 2 and sets lastPosition to 2. Tapping row 2 again unchecks it, and tvAdd
        // becomes disabled.
        listAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (lastPosition != -1 && lastPosition != position) {
                listAdapter.getItem(lastPosition).isChecked = false
                listAdapter.notifyItemChanged(lastPosition)
            }
            val item = listAdapter.getItem(position)
            item.isChecked = !item.isChecked
            listAdapter.notifyItemChanged(position)
            lastPosition = position
            tvAdd.isEnabled = listAdapter.data.find { it.isChecked } != null
        }
    }

    /**
     * Replaced entirely by defaultSelect() when filter data loads, so any choice made earlier is
     * overwritten.
     */
    internal var selectItem = SelectItem()

    fun showChooseModeDialog(
        view: View,
        terms: List<SchoolTerm>?,
        callBack: (SchoolTerm) -> Unit
    ) {
        // The popup text list is built from this sorted list, so a clicked index maps back to the
        // same SchoolTerm.
        val termsList = terms?.sortedBy { it.termId }
        view.isSelected = true
        //弹窗
        OptionsPopupWindow().apply {
            setBackgroundColor(ResourceUtils.getColor(resources, R.color.color_333333))
            val selectOpts = ArrayList<String>()
            termsList?.run {
                forEach {
                    selectOpts.add("\u3000${it.termName}\u3000")
                }
            }
            init(context, selectOpts, 0)
            val checked = ResourceUtils.getColor(context.resources, R.color.color_white)
            setCheckStatusColors(intArrayOf(checked, checked))
            showAsDropDown(view, view.width, -view.height / 2 + 20)
            //弹窗点击事件
            setOnItemClickListener { position ->
                termsList?.run {
                    // The size check keeps get() from running when there are no terms; the popup
                    // is dismissed either way.
                    if (size > 0) callBack(get(position))
                }
                dismiss()
            }
            // Clears the selected state set on the anchor view when the popup opened.
            setOnDismissListener {
                view.isSelected = false
            }
        }
    }

    /**
     * -1 means no row was tapped since the last load.
     */
    private var lastPosition = -1
    internal fun requestData() {
        (presenter as ChooseZYJPresenter).requestCatalogData(
            selectItem.subjectId,
            selectItem.termId,
            selectItem.textBookId
        )
    }

    override fun update(workCatalogList: List<WorkCatalog>?) {
        // Reset because indexes from the previous list no longer apply to the new data.
        lastPosition = -1
        if (workCatalogList.isNullOrEmpty()) {
            listAdapter.setNewInstance(ArrayList())
            listAdapter.setEmptyView(R.layout.view_empty_default_center)
        } else {
            listAdapter.setNewInstance(workCatalogList.toMutableList())
        }
        // Posting defers the scroll until the adapter change has been laid out.
        runCatching { recyclerView.post { recyclerView.scrollToPosition(0) } }
    }

    override fun update(data: WorkFilterResponse) {
        this.response = data
        selectItem = data.defaultSelect()
        selectItem.termName?.let {
            // The term label stays hidden when the default selection has no term name.
            rightText.visibility = View.VISIBLE
            rightText.text = it
        }
        findViewById<TextView>(R.id.tvSubjectName).text =
            "${selectItem.subjectName}/${selectItem.textBookName}"
        requestData()
    }

    override fun isRegisterEventBus() = true

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(event: WrongQuestionSaveEvent) {
        // Any save event received on the main thread closes this screen.
        runCatching { finish() }
    }
}
