/*
 * Supplies the home screen's data by wrapping network calls in listener callbacks. getHomeData can
 * first refresh the stored user profile and subject list, then fetches statistics in either case.
 * The statistics are reshaped to the user's subjects in dictionary order, cached as JSON in MMKV,
 * and delivered on the main thread. The other methods forward review statistics, subject checks,
 * semester time and the sincerity degree; the degree falls back to the locally stored profile.
 */
package com.xh.gqstu.main.model

import com.google.gson.Gson
import com.xh.android.bean.RequestFailBean
import com.xh.common.databaseapi.helper.DictionaryHelper
import com.xh.common.databaseapi.helper.UserInfoHelper
import com.xh.common.databaseapi.table.UserInfoBean
import com.xh.common.helper.RxBusinessHelper
import com.xh.common.manager.UserManager
import com.xh.common.mmkv.MmkvUtils
import com.xh.common.networkapi.BaseBrushApiImpl
import com.xh.common.networkapi.HomeApiImpl
import com.xh.common.networkapi.NetworkApiFactoryImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.response.CollectSubjectCheckResponse
import com.xh.common.networkapi.response.StudentStatisticsResponse
import com.xh.common.networkapi.response.SubjectCountDto
import com.xh.common.utils.TimeUtils
import com.xh.gqstu.main.bean.ReviewStatisitcBean
import com.xh.gqstu.main.const_.HomeConst
import com.xh.xhcore.common.util.JsonUtil
import java.util.Locale

/**
 * 首页的Model
 */

class HomeModel : BaseBrushApiImpl(), IHomeModel {

    /**
     * Both outcomes of the profile request lead to the statistics fetch, so a failed profile
     * refresh only leaves the stored profile unchanged.
     */
    override fun getHomeData(getUserInfo: Boolean, abstractOnApiListener: AbstractOnApiListener<StudentStatisticsResponse>) {
        if (!getUserInfo) {
            getStatisticResponse(abstractOnApiListener)
        } else {
            NetworkApiFactoryImpl.getInstance()
                    .commonApi.getUserInfo(object : AbstractOnApiListener<UserInfoBean>() {
                override fun onSuccess(bean: UserInfoBean?) {
                    //保存个人信息
                    if (bean != null) {
                        UserInfoHelper.insertOrUpdate(bean)
                        //保存用户得科目
                        MmkvUtils.updateSubjectIdList(bean.subjectIdList)
                        MmkvUtils.updateCustomer(bean.isCustomer)
                    }
                    //获取首页统计数据
                    getStatisticResponse(abstractOnApiListener)

                }

                override fun onError(bean: RequestFailBean) {
                    //获取首页统计数据
                    getStatisticResponse(abstractOnApiListener)
                }
            })
        }
    }

    /**
     * Puts the user id into the path and passes the start of the current day as dateTime; the
     * listener goes straight to getRequest with code SA101018.
     */
    fun getReviewData(abstractOnApiListener: AbstractOnApiListener<ReviewStatisitcBean>) {
        val userId = UserManager.getInstance().userId
        val requestUrl = String.format(Locale.getDefault(), "/api/v1/repeat/learn/studentId/%s/statistics", userId)
        val requestParams = HashMap<String, String>(1)
        requestParams["dateTime"] = TimeUtils.getStartOfDay(System.currentTimeMillis()).toString()
        getRequest("SA101018", requestUrl, requestParams, abstractOnApiListener)
    }


    /**
     * 获取统计的数据
     */
    private fun getStatisticResponse(abstractOnApiListener: AbstractOnApiListener<StudentStatisticsResponse>) {
        HomeApiImpl.getHomeApi()
                .getHomeStatistic(object : AbstractOnApiListener<StudentStatisticsResponse>() {
                    override fun onSuccess(bean: StudentStatisticsResponse?) {

                        val subjectIdList = MmkvUtils.getSubjectIdList() ?: ArrayList<Int>()

                        // A null body is replaced by a fresh response, so the steps below and the
                        // cache write run on an object rather than null.
                        val temp = bean ?: StudentStatisticsResponse()


                        // Indexes counts by subjectId in first-seen order; a later entry with the
                        // same id replaces the earlier value.
                        val listMap = LinkedHashMap<Int, SubjectCountDto>()
                        for (item in temp.subjectCountDtoList) {
                            listMap[item.subjectId] = item
                        }

                        // With no counts at all, zero-count placeholders for ids 1 and 2 are used;
                        // they only survive if the dictionary lookup below returns those ids.
                        if (listMap.isEmpty()) {
                            listMap.put(1, SubjectCountDto(1, 0, "语文", 0))
                            listMap.put(2, SubjectCountDto(2, 0, "数学", 0))
                        }

                        val temListCount = ArrayList<SubjectCountDto>()
                        // The dictionary list for the user's subject ids sets the order and which
                        // subjects appear, not the server's order. A subject without a count is
                        // skipped, and a count without a dictionary entry is dropped. For example,
                        // counts for ids 2 and 5 with dictionary ids 1 and 2 give only id 2.
                        val lis = DictionaryHelper.getDictionaryList(subjectIdList, "subject")
                        for (item in lis) {
                            val dto = listMap.get(item.id) ?: continue
                            val name = item.name
                            // The dictionary name replaces whatever name the count entry carried,
                            // including the placeholder names.
                            dto.subjectName = name!!
                            temListCount.add(dto)
                        }
                        temp.subjectCountDtoList = temListCount

                        //本周文字提示
                        if (temp.weekQuestionDtoList != null && temp.weekQuestionDtoList.size == 4) {
                            val dto = temp.weekQuestionDtoList[temp
                                    .weekQuestionDtoList.size - 1]
                            dto.weekStr = "本周"
                        }

                        //保存统计信息
                        saveStatisticData(temp)

                        RxBusinessHelper.runMain { abstractOnApiListener.onSuccess(temp) }
                    }

                    override fun onError(bean: RequestFailBean?) {
                        RxBusinessHelper.runMain { abstractOnApiListener.onError(bean) }
                    }
                })
    }

    /**
     * 保存数据
     *
     * @param statisticsResponse 数据
     */
    fun saveStatisticData(statisticsResponse: StudentStatisticsResponse) {
        MmkvUtils.updateValueByKey(HomeConst.HOME_STATISTICS_CACHE, Gson().toJson(statisticsResponse))
    }

    /**
     * Returns null when nothing is cached, since Gson yields null for null input.
     */
    fun getStatisticsCache(): StudentStatisticsResponse? =
            Gson()
                    .fromJson(MmkvUtils.getValueByKey(HomeConst.HOME_STATISTICS_CACHE), StudentStatisticsResponse::class.java)


    override fun getUserInfo() = UserInfoHelper.getUserInfo()


    override fun subjectCheck(subjectId: Int, abstractOnApiListener: AbstractOnApiListener<CollectSubjectCheckResponse>) {
        HomeApiImpl.getHomeApi()
                .subjectCheck(subjectId, object : AbstractOnApiListener<CollectSubjectCheckResponse>() {
                    // Relays both outcomes unchanged on the thread the API calls back on, unlike
                    // getStatisticResponse, which switches to the main thread.
                    override fun onSuccess(bean: CollectSubjectCheckResponse?) {
                        abstractOnApiListener.onSuccess(bean)
                    }

                    override fun onError(bean: RequestFailBean?) {
                        abstractOnApiListener.onError(bean)
                    }
                })
    }

    override fun getSemesterTime(gradeId: Int, listener: AbstractOnApiListener<String>) {
        HomeApiImpl.getHomeApi().getSemesterTime(gradeId,
                object : AbstractOnApiListener<String>() {
                    override fun onSuccess(bean: String) {
                        listener.onSuccess(bean)
                    }

                    override fun onError(bean: RequestFailBean?) {
                        listener.onError(bean)
                    }
                })
    }

    override fun getUserDegree(listener: AbstractOnApiListener<Int>) {
        HomeApiImpl.getHomeApi().getUserDegree(object : AbstractOnApiListener<String>() {
            override fun onSuccess(bean: String?) {
                // When the reply parses to null, the degree comes from the stored profile and is
                // still reported as success.
                val info = JsonUtil.parseObject(bean, DegreeInfo::class.java)
                if (info != null)
                    listener.onSuccess(info.sincerityDegree)
                else
                    listener.onSuccess(UserInfoHelper.getUserInfo().sincerityDegree)
            }

            override fun onError(bean: RequestFailBean?) {
                listener.onError(bean)
            }
        })

    }

    /**
     * Mirrors the fields of the JSON reply; only sincerityDegree is read.
     */
    private class DegreeInfo(var studentId:Long,var sincerityDegree: Int)

}
