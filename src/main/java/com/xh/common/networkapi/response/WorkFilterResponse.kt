/*
 * Holds filter options for work (subject ids, terms, textbooks) and turns them into a default
 * choice or into selectable lists. defaultSelect picks one subject, term and textbook.
 * fillSubjectList and fillTextBookList wrap each option in a SelectBean and mark the entry whose
 * id matches the given id. Subject names are looked up by id through DictionaryHelper.
 */
package com.xh.common.networkapi.response

import com.xh.common.databaseapi.helper.DictionaryHelper

data class WorkFilterResponse(
    var subjectIdList: List<Int>? = null,
    var schoolTerm: List<SchoolTerm>? = null,
    var textBook: List<TextBook>? = null,
) {
    /**
     * Throws NoSuchElementException if subjectIdList or schoolTerm is an empty list; a null list
     * gives null fields instead. An empty or null textBook list gives no textbook.
     */
    fun defaultSelect(): SelectItem {
        // 默认学科：列表中有 2 就取 2，否则取第一个
        val subjectId = subjectIdList?.let {
            if (it.contains(2)) 2 else it.first()
        }

        // 学期：取列表中第一个
        val termId = schoolTerm?.first()?.termId
        val termName = schoolTerm?.first()?.termName

        //默认教材 有浙教版就默认浙教版  否则列表中第一个版本为默认版本
        val textBook = textBook?.run {
            find { it.textBookName?.contains("浙教") == true } ?: firstOrNull()
        }
        // The first argument repeats the subject rule: [1, 2, 3] gives 2 and [5, 7] gives 5.
        return SelectItem(
            subjectIdList?.run {
                if (contains(2)) 2 else first()
            },
            subjectId?.run {
                // The name comes from the DictionaryHelper lookup of the chosen id.
                DictionaryHelper.querySubjectById(this).name
            },
            termId,
            termName,
            textBook?.textBookId,
            textBook?.textBookName,
        )
    }

    /**
     * Builds subject entries in list order and marks only the entry equal to selectedId. A null
     * selectedId marks none, and a null subjectIdList gives an empty list.
     */
    fun fillSubjectList(selectedId: Int? = null): List<SelectBean> {
        return mutableListOf<SelectBean>().apply {
            subjectIdList?.forEach {
                var name = DictionaryHelper.querySubjectById(it).name
                val select = selectedId != null && selectedId == it
                add(
                    SelectBean(
                        it,
                        name,
                        select
                    )
                )
            }
        }
    }


    /**
     * Builds textbook entries in list order. Unlike the subject list, the mark is plain equality
     * with each textBookId, so a null selectedId is compared too.
     */
    fun fillTextBookList(selectedId: Int? = null): List<SelectBean> {
        return mutableListOf<SelectBean>().apply {
            textBook?.forEach {
                add(
                    SelectBean(
                        it.textBookId,
                        it.textBookName,
                        selectedId == it.textBookId
                    )
                )
            }
        }
    }
}
