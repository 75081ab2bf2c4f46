/*
 * Shows a dialog listing textbook terms in a three-column grid and lets the user pick one.
 * setGrades supplies the preselected term, the list and a callback. It may run before or after
 * initView, because initView reads the stored list and setGrades refreshes the adapter only once
 * one exists. The fragment's grade field holds the selection: item taps toggle it and the confirm
 * button reads it. Confirm will not close while nothing is selected; otherwise it dismisses and
 * passes the chosen term to the callback.
 */
package com.xh.gqstu.main.view

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chu.adapter.BaseListRecyclerViewAdapter
import com.chu.adapter.viewholder.BaseRecyclerViewHolder
import com.xh.android.base.BaseDialogFragment
import com.xh.android.view.FontAdjustTextView
import com.xh.common.ext.dp2px
import com.xh.common.ext.shakeClickNoMsg
import com.xh.common.networkapi.response.TextBookSchoolTermBean
import com.xh.gqstu.R

class SemesterDialogFragment : BaseDialogFragment(){

    /**
     * The currently selected term; null means nothing is selected, so confirm shows a toast
     * instead of closing.
     */
    var grade: TextBookSchoolTermBean?= null

    private var grades: MutableList<TextBookSchoolTermBean>? = null
    private var adapter: Adapter? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Defaults to a no-op, so confirm does nothing more than dismiss if setGrades was never
     * called.
     */
    private var back:(grade: TextBookSchoolTermBean) -> Unit = {}

    override fun initView() {
        super.initView()
        val confirmText: TextView = rootView.findViewById(R.id.confirmText)
        val cancelText: TextView = rootView.findViewById(R.id.cancelText)
        recyclerView = rootView.findViewById(R.id.recyclerView)
        cancelText.shakeClickNoMsg {
            dismissDialog()
        }
        confirmText.shakeClickNoMsg {
            if (grade == null) {
                Toast.makeText(context, "请选择一个学期", Toast.LENGTH_SHORT).show()
            } else {
                // The dialog is dismissed before the callback runs, so the callback receives the
                // term after the dialog has closed.
                dismissDialog()
                this@SemesterDialogFragment.back(grade!!)
            }
        }
        recyclerView?.layoutManager = GridLayoutManager(context, 3)
        recyclerView?.addItemDecoration(
            object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    // Each cell gets these offsets on every side, so neighbouring cells sit 20 dp
                    // apart horizontally and 24 dp vertically, while edge cells keep 10 dp and 12
                    // dp.
                    outRect.bottom = 12f.dp2px()
                    outRect.top = 12f.dp2px()
                    outRect.left = 10f.dp2px()
                    outRect.right = 10f.dp2px()
                }
            }
        )
        adapter = Adapter(context)
        recyclerView?.adapter = adapter
        // grades is still null here if setGrades has not been called yet; a later setGrades call
        // fills it.
        adapter?.list = grades
        adapter?.setOnItemChildViewClickListener { view, _, _, _ ->
            view.isSelected = true
        }
    }

    fun setGrades(grade: TextBookSchoolTermBean, grades: MutableList<TextBookSchoolTermBean>, back: (grade: TextBookSchoolTermBean) -> Unit) {
        this.back = back
        this.grades = grades
        this.grade = grade
        // Before initView there is no adapter, so the list is only stored and initView attaches
        // it.
        if (adapter != null) {
            adapter?.list = grades
            adapter?.notifyDataSetChanged()
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_dialog_semester

    override fun onDestroyView() {
        super.onDestroyView()
    }

    inner class Adapter(context: Context) : BaseListRecyclerViewAdapter<TextBookSchoolTermBean>(context) {

        /**
         * The TextView of the row last marked selected, so a tap on another row can clear its
         * highlight without rebinding the list.
         */
        var textView: FontAdjustTextView? = null

        override fun getViewHolder(viewType: Int): GradeHolder = GradeHolder(context, parent)

        inner class GradeHolder(context: Context, parent: ViewGroup) : BaseRecyclerViewHolder<TextBookSchoolTermBean>(context, parent) {

            lateinit var tv: FontAdjustTextView

            override fun initView() {
                super.initView()
                tv = itemView.findViewById(R.id.tv)
            }

            override fun update(data: TextBookSchoolTermBean?) {
                if (data == null) return
                tv.text = data.termName
                // Matching uses the bean's equals, so the term passed to setGrades is highlighted
                // when its row binds.
                if (grade == data) {
                    tv.isSelected = true
                    textView = tv
                } else {
                    tv.isSelected = false
                }
                // Tapping the selected term clears the selection; otherwise it moves the selection here
                tv.shakeClickNoMsg {
                    // Example: with term A selected, tapping A sets grade to null. Tapping B
                    // instead clears A's highlight through textView, then selects B.
                    val ckBack = grade == data
                    if (ckBack) {
                        grade = null
                        textView = null
                        tv.isSelected = false
                    } else {
                        textView?.isSelected = false
                        grade = data
                        tv.isSelected = true
                        textView = tv
                    }
                }
            }

            override fun layoutId(): Int = R.layout.item_semester
        }

    }

}
