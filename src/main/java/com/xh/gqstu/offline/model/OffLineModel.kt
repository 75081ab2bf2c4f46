/*
 * Loads a subject's offline wrong questions page by page from the local database. It also forwards
 * delete, recategorise and trust-level calls to the network layer. For page 1 a server fetch by
 * update time runs first. Whether that fetch succeeds or fails, the page is then read from the
 * local table; later pages are read locally only. Local queries combine the caller's filters with
 * the stored semester range and sort newest first.
 */
package com.xh.gqstu.offline.model

import com.xh.android.bean.RequestFailBean
import com.xh.common.bean.TimeRange
import com.xh.common.consts.TabSortEnum
import com.xh.common.databaseapi.greendao.DBUtil
import com.xh.common.databaseapi.helper.DictionaryHelper
import com.xh.common.databaseapi.helper.OffLineQuestionHelper
import com.xh.common.databaseapi.helper.UserInfoHelper
import com.xh.common.databaseapi.table.OffLineQuestion
import com.xh.common.mmkv.MmkvUtils
import com.xh.common.networkapi.HomeApiImpl
import com.xh.common.networkapi.NetworkApiFactoryImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.request.CategoryUpdateRequest
import com.xh.common.networkapi.request.DeleteCollectQuestionsReqBean
import com.xh.gqstu.greendao.OffLineQuestionDao
import com.xh.gqstu.main.view.condition.bean.OffLineSelectionsBean
import com.xh.gqstu.offline.contract.OffLineContract
import com.xh.gqstu.offline.dialogfragment.CacheTagBean
import com.xh.xhcore.common.util.JsonUtil
import kotlin.math.max
import kotlin.math.min

class OffLineModel(//id
        val subjectId: Int?) : OffLineContract.Model {

    //获取学科名称
    override fun getSubjectName(): String? {
        val subjectId = subjectId ?: return null
        val subjectBean = DictionaryHelper.querySubjectById(subjectId)
        return subjectBean?.name
    }

    /**
     * The page size is fixed at 10. successData is called on both fetch success and fetch error,
     * so this method never reports an error to its caller.
     */
    override fun getDataByPageNum(selectionsBean: OffLineSelectionsBean?, pageIndex: Int, dataCallBack: DataCallBack) {
        if (pageIndex == 1) {
            HomeApiImpl.getHomeApi().getOffLineQuestionByUpdateTime(object : AbstractOnApiListener<List<OffLineQuestion>>() {
                override fun onSuccess(data: List<OffLineQuestion>) {
                    // The fetched list is not used here; its arrival only decides when the local
                    // read runs.
                    var offLineQuestions = getOffLineQuestionByLocal(selectionsBean, pageIndex, 10)
                    dataCallBack.successData(offLineQuestions)
                }

                override fun onError(reason: RequestFailBean) {
                    var arrayMap = getOffLineQuestionByLocal(selectionsBean, pageIndex, 10)
                    dataCallBack.successData(arrayMap);
                }
            })
        } else {
            var arrayMap = getOffLineQuestionByLocal(selectionsBean, pageIndex, 10)
            dataCallBack.successData(arrayMap)
        }

    }

    /*获取本地数据*/
    private fun getOffLineQuestionByLocal(selectionsBean: OffLineSelectionsBean?,
                                          pageIndex: Int,
                                          limit: Int): List<OffLineQuestion> {
        // Without selections there is no query, and an empty list is returned.
        if (selectionsBean == null) {
            return ArrayList()
        }
        val arrayMap: List<OffLineQuestion>
        // When semesterTime is null, no semester bound is applied.
        val semesterTime = JsonUtil.parseObject(MmkvUtils.getSemesterTime(), TimeRange::class.java)
        val timeInterval: LongArray
        // A caller interval with at least two entries is clipped to the semester. For example,
        // [100, 900] with semester [300, 1000] gives [300, 900]. If the two ranges do not overlap,
        // the start ends at or above the end and nothing matches. Without a usable interval, the
        // semester itself is used, or 0 to now when no semester is stored.
        if (selectionsBean.timeInterval != null && selectionsBean.timeInterval!!.size >= 2) {
            timeInterval = if (semesterTime == null) {
                selectionsBean.timeInterval!!
            } else {
                longArrayOf(max(semesterTime.startTime, selectionsBean.timeInterval!![0]), min(semesterTime.endTime, selectionsBean.timeInterval!![1]))
            }
        } else {
            if (semesterTime == null) {
                timeInterval = longArrayOf(0, System.currentTimeMillis())
            } else {
                timeInterval = longArrayOf(semesterTime.startTime, semesterTime.endTime)
            }
        }

        var builder = DBUtil.getOffLineQuestionTable().queryBuilder()

        if (selectionsBean.sortBean != null) {
            val id: String? = selectionsBean.sortBean?.id
            // Precedence: a non-empty ids list wins. Otherwise id "-1" adds no catalog filter. The
            // textbook tab with an id matches CatalogId exactly. All other cases match an element
            // of CategoryIdList.
            if (selectionsBean.sortBean?.ids?.isNotEmpty() == true) {
                builder = builder.where(OffLineQuestionDao.Properties.CatalogId.`in`(selectionsBean.sortBean?.ids))
            } else if (id != "-1") {
                val sortBean = selectionsBean.sortBean
                if (sortBean?.tabSortType == TabSortEnum.TAB_SORT_TEXTBOOK && !id.isNullOrEmpty()) {
                    builder = builder.where(OffLineQuestionDao.Properties.CatalogId.eq(id))
                } else {
                    // The list is stored as JSON, so the quoted id matches that element only.
                    builder = builder.where(OffLineQuestionDao.Properties.CategoryIdList.like("%\"$id\"%"))
                }
            }
        }
        // Subject and creation time always apply. The range includes its start and excludes its
        // end.
        builder = builder
                .where(OffLineQuestionDao.Properties.SubjectId.eq(selectionsBean.subjectId),
                        OffLineQuestionDao.Properties.CreateTime.ge(timeInterval[0]),
                        OffLineQuestionDao.Properties.CreateTime.lt(timeInterval[1]))
        // An empty mastery list adds no filter, so every mastery value passes.
        if (selectionsBean.masteryIdList.isNotEmpty()) {
            builder = builder.where(OffLineQuestionDao.Properties.MasteryId.`in`(selectionsBean.masteryIdList))
        }
        //原因
        if (selectionsBean.wrongReasonList.isNotEmpty()) {
            // Each reason becomes a substring LIKE on the stored label list, and the reasons are
            // ORed, so matching any one reason is enough. whereOr needs two conditions before its
            // varargs, hence the split by size; three reasons give whereOr(c0, c1, c2).
            var condition=selectionsBean.wrongReasonList.map { OffLineQuestionDao.Properties.WrongLabelList.like("%$it%") }
            when {
                condition.size==1 -> builder = builder.where(condition[0])
                condition.size==2 -> builder = builder.whereOr(condition[0], condition[1])
                condition.size>2 -> builder = builder.whereOr(condition[0], condition[1],*condition.subList(2,condition.size).toTypedArray())
            }
        }
        // Pages start at 1: pageIndex 1 gives offset 0, and pageIndex 3 gives offset 20 with limit
        // 10.
        val offset = (pageIndex - 1) * limit
        // Rows are sorted newest first by RealCreateTime, with ties ordered by CreateTime.
        val list = builder
                .limit(limit)
                .offset(offset)
                .orderDesc(OffLineQuestionDao.Properties.RealCreateTime)
                .orderDesc(OffLineQuestionDao.Properties.CreateTime)
                .build().list()

        arrayMap = list
        return arrayMap
    }

    /**
     * Counts one catalog's records in the current semester, or from 0 to now when no semester is
     * stored, using this model's subjectId. It loads every matching row and returns the list size.
     */
    fun queryNumber(catalogId: String, tabSortType: TabSortEnum): Int {
        val semesterTime = JsonUtil.parseObject(MmkvUtils.getSemesterTime(), TimeRange::class.java)
        val timeInterval = if (semesterTime == null) {
            longArrayOf(0, System.currentTimeMillis())
        } else {
            longArrayOf(semesterTime.startTime, semesterTime.endTime)
        }
        var builder = DBUtil.getOffLineQuestionTable().queryBuilder()
        // The textbook tab matches CatalogId exactly, even for "-1". Other tabs use the quoted
        // JSON match, and "-1" leaves the catalog unfiltered.
        builder = if (tabSortType == TabSortEnum.TAB_SORT_TEXTBOOK) {
            builder.where(OffLineQuestionDao.Properties.CatalogId.eq(catalogId))
        } else {
            if (catalogId != "-1")
                builder.where(OffLineQuestionDao.Properties.CategoryIdList.like("%\"$catalogId\"%")) else builder
        }

        val list = builder.where(OffLineQuestionDao.Properties.SubjectId.eq(subjectId),
                OffLineQuestionDao.Properties.CreateTime.ge(timeInterval[0]),
                OffLineQuestionDao.Properties.CreateTime.lt(timeInterval[1]))
                .orderDesc(OffLineQuestionDao.Properties.CreateTime)
                .build().list()
        // A null list counts as 0.
        return list?.size ?: 0
    }

    /**
     * Only the network API is called here; local rows are removed separately through
     * deleteDbCollectQuestions.
     */
    override fun deleteCollectQuestions(selectedQuestions: List<String>,
                                        listener: AbstractOnApiListener<String>) {
        val bean = DeleteCollectQuestionsReqBean(subjectId, selectedQuestions, 1)
        NetworkApiFactoryImpl.getInstance().collectTypeApi.deleteCollectQuestions(bean, listener)
    }

    override fun deleteDbCollectQuestions(dataList: List<OffLineQuestion?>) {
        OffLineQuestionHelper.deleteOffQuestionList(dataList)
    }

    override fun updateCategoryType(selectedQuestionIds: List<String>,
                                    cacheTagBean: CacheTagBean,
                                    abstractOnApiListener: AbstractOnApiListener<String>) {
        // Category, mastery, subject and reasons come from cacheTagBean, while the selected ids
        // and this model's subjectId are added, all in one request.
        val request = CategoryUpdateRequest(cacheTagBean.sortId,
                cacheTagBean.mastery, cacheTagBean.subjectId,
                cacheTagBean.wrongReasonList,
                selectedQuestionIds, subjectId, 1)
        NetworkApiFactoryImpl.getInstance().collectTypeApi.updateCategoryType(request, abstractOnApiListener)

    }

    /**
     * Reports the server's sincerityDegree. A network error passes straight to the listener with
     * no local fallback.
     */
    override fun getUserDegree(listener: AbstractOnApiListener<Int>) {
        HomeApiImpl.getHomeApi().getUserDegree(object : AbstractOnApiListener<String?>() {
            override fun onSuccess(data: String?) {
                val degreeInfo = JsonUtil.parseObject(data, DegreeInfo::class.java)
                if (degreeInfo != null) {
                    listener.onSuccess(degreeInfo.sincerityDegree)
                } else {
                    // If the response does not parse into DegreeInfo, the value stored in the
                    // local user info is reported instead.
                    val userInfo = UserInfoHelper.getUserInfo()
                    listener.onSuccess(userInfo.sincerityDegree)
                }
            }

            override fun onError(bean: RequestFailBean) {
                listener.onError(bean)
            }
        })
    }

    /**
     * The shown calls always pass a non-null list, which is empty when nothing matches.
     */
    interface DataCallBack {
        fun successData(dataList: List<OffLineQuestion>?)
    }

    /**
     * Target for parsing the degree response; only sincerityDegree is read from it.
     */
    internal class DegreeInfo(
            var studentId: Long = 0,
            /*诚信等级*/
            var sincerityDegree: Int)
}
