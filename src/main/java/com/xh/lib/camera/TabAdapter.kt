/*
 * Feeds a ViewPager with fragments from a list, plus optional tab titles. getItemPosition always
 * returns POSITION_NONE, so when refreshDatas swaps the lists and calls notifyDataSetChanged, the
 * pager discards every existing page and asks getItem again instead of keeping stale fragments.
 * Titles are optional, and getPageTitle returns null when there are none or the list is too short.
 */
package com.xh.lib.camera

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.tencent.matrix.trace.core.AppMethodBeat

class TabAdapter : FragmentStatePagerAdapter {
    var list: List<Fragment>
    var titles: List<String>? = null

    constructor(fm: FragmentManager, list: List<Fragment>) : super(fm) {
        AppMethodBeat.i(11427)
        this.list = list
        AppMethodBeat.o(11427)
    }

    /**
     * Delegates to the first constructor for the fragment list, then adds the titles.
     */
    constructor(fm: FragmentManager, list: List<Fragment>, titles: List<String>) : this(fm, list) {
        AppMethodBeat.i(11432)
        this.titles = titles
        AppMethodBeat.o(11432)
    }

    override fun getCount(): Int {
        AppMethodBeat.i(11433)
        val size = list.size
        AppMethodBeat.o(11433)
        return size
    }

    override fun getItem(position: Int): Fragment {
        AppMethodBeat.i(11435)
        val f = list[position]
        AppMethodBeat.o(11435)
        return f
    }

    /**
     *
     * 提示：通知UI刷新接口，用以解决 fragment 数据更新
     */
    override fun getItemPosition(obj: Any): Int {
        AppMethodBeat.i(11441)
        AppMethodBeat.o(11441)
        // Every notifyDataSetChanged therefore rebuilds all pages, even when they are unchanged.
        return POSITION_NONE
    }

    /**
     * 刷新数据
     */
    fun refreshDatas(datas: List<Fragment>, titles: List<String>? = this.titles) {
        AppMethodBeat.i(11443)
        this.list = datas
        this.titles = titles
        notifyDataSetChanged()
        AppMethodBeat.o(11443)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        AppMethodBeat.i(11450)
        val fmTitles = titles
        if (fmTitles == null) {
            AppMethodBeat.o(11450)
            return null
        }
        // A page beyond the end of the title list gets no title, rather than an index error.
        if (position >= fmTitles.size) {
            AppMethodBeat.o(11450)
            return null
        }
        val title = fmTitles[position]
        AppMethodBeat.o(11450)
        return title
    }
}
