/*
 * Loads a subject's collected questions from the local greenDAO table one page at a time, filters
 * them by the user's selections, and reports the result through a DataCallback posted with
 * RxBusinessHelper.runMain. For page 1, queryQuestions first fetches per-question shield codes
 * from the server into controlData; that response re-enters queryQuestions. The rows then pass
 * through initQuestionBeanList, the micro lecture lookup, the cached image check (stagger mode
 * only) and the question content fetch before onSuccess. The callback and controlData fields carry
 * state across these asynchronous steps, and each queryQuestions call replaces the callback. The
 * remaining members are thin wrappers for counts, downloads, deletes and answer parsing.
 */
package com.xh.gqstu.collectedquestions.model.impl

import android.graphics.Bitmap
import android.text.TextUtils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.xh.android.bean.RequestFailBean
import com.xh.common.bean.QuestionBean
import com.xh.common.bean.TimeRange
import com.xh.common.consts.TabSortEnum
import com.xh.common.databaseapi.greendao.DBUtil
import com.xh.common.databaseapi.helper.CollectionQuestionHelper
import com.xh.common.databaseapi.helper.DictionaryHelper
import com.xh.common.databaseapi.helper.QuestionContentHelper
import com.xh.common.databaseapi.helper.UserInfoHelper
import com.xh.common.databaseapi.table.CollectQuestion
import com.xh.common.databaseapi.table.bean.AnswerDtoBean
import com.xh.common.helper.RxBusinessHelper
import com.xh.common.manager.QuestionManager
import com.xh.common.manager.ResourceDownloadManager
import com.xh.common.mmkv.MmkvUtils
import com.xh.common.networkapi.NetworkApiFactoryImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.request.DeleteCollectQuestionsReqBean
import com.xh.common.networkapi.response.QuestionControlData
import com.xh.common.utils.CompressUtil
import com.xh.common.utils.FileUtils
import com.xh.common.utils.QuestionUtils
import com.xh.common.utils.ResourceUtils
import com.xh.gqstu.R
import com.xh.gqstu.collectedquestions.model.ICollectedWrongQuestionModel
import com.xh.gqstu.collectedquestions.model.bean.CollectedQuestionBean
import com.xh.gqstu.collectedquestions.utils.CollectedQuestionUtils
import com.xh.gqstu.greendao.CollectQuestionDao
import com.xh.gqstu.main.view.condition.bean.SelectionsBean
import com.xh.gqstu.questiondetail.utils.DetailQuestionUtils
import com.xh.questiontype.bean.QTQuestion
import com.xh.xhcore.common.util.JsonUtil

import java.io.File

import kotlin.math.max
import kotlin.math.min

import org.greenrobot.greendao.query.QueryBuilder

/**
 * subjectId may be null. requestControlData turns that into an error, while queryNumber and
 * deleteCollectQuestions pass it on unchanged.
 */
class CollectedWrongQuestionModel(val subjectId: Int?) : ICollectedWrongQuestionModel {

    /**
     * Rows per page. queryCollectQuestions uses it as the limit and to compute the offset, so page
     * 3 starts at row 20.
     */
    private val pageSize = 10
    /**
     * Set by every queryQuestions call and read by onError and onSuccess. The control data
     * response re-enters queryQuestions with callback!!, which holds because queryQuestions
     * assigns it before starting the request.
     */
    private var callback: DataCallback? = null

    /**
     * Maps a question id to its shield codes. It stays null until a control data request succeeds
     * and is then kept for this instance. Codes 2 or 4 close the answer, 1 disables details, and 3
     * skips the micro lecture lookup.
     */
    private var controlData: MutableMap<String, List<Int>>? = null

    override fun saveDisplayMode(staggerMode: Boolean) {
        MmkvUtils.setCollectedQuestionInStaggerMode(staggerMode)
    }

    override fun getDisplayMode(): Boolean {
        return MmkvUtils.isCollectedQuestionsDisplayInStaggerMode()
    }

    /**
     * Returns null when subjectId is null or the dictionary has no subject with that id.
     */
    override fun getSubjectName(): String? {
        return subjectId?.let {
            DictionaryHelper.querySubjectById(it)?.name
        }
    }


    /**
     * When page 1 is requested and controlData is still null, this only starts the control data
     * request; the success handler calls back in with the same arguments. Otherwise the DB query
     * runs inside runIo. An empty page goes straight to onSuccess with an empty list. A non-empty
     * page continues through getMicroLectureQuestionIds, which ends in onSuccess or onError.
     */
    override fun queryQuestions(isStaggerMode: Boolean, pageIndex: Int, selectionsBean: SelectionsBean?, dataCallback: DataCallback) {
        this.callback = dataCallback
        // Only page 1 triggers the fetch. If the request failed, later pages run with controlData
        // null, so no shield rule applies and every question is treated as unshielded.
        if (pageIndex == 1 && controlData == null) {
            requestControlData(isStaggerMode, pageIndex, selectionsBean)
            return
        }
        RxBusinessHelper.runIo {
            val collectQuestionList: List<CollectQuestion> = queryCollectQuestions(pageIndex, selectionsBean)
            if (collectQuestionList.isEmpty()) {
                onSuccess(arrayListOf())
                return@runIo
            }
            getMicroLectureQuestionIds(initQuestionBeanList(collectQuestionList, isStaggerMode), isStaggerMode)
        }
    }

    /**
     * Posts to the main-thread helper and uses whichever callback is current when it runs. If no
     * callback is set, nothing happens.
     */
    fun onError(failBean: RequestFailBean?, customError: String?) {
        RxBusinessHelper.runMain {
            callback?.onError(failBean, customError)
        }
    }

    /**
     * Like onError, this goes through runMain to the current callback. An empty list means no row
     * matched.
     */
    fun onSuccess(questionList: MutableList<CollectedQuestionBean>) {
        RxBusinessHelper.runMain {
            callback?.onSuccess(questionList)
        }
    }

    /**
     * A null subjectId fails at once with a custom message. On a failed or null response
     * controlData stays null, so the next page-1 query retries the request.
     */
    private fun requestControlData(staggerMode: Boolean, pageIndex: Int, selectionsBean: SelectionsBean?) {
        if (subjectId == null) {
            onError(null, "参数错误，科目id为空")
            return
        }
        NetworkApiFactoryImpl.getInstance().getCommonApi().getQuesitonControlData(subjectId,
                object : AbstractOnApiListener<QuestionControlData>() {
                    override fun onError(bean: RequestFailBean) {
                        this@CollectedWrongQuestionModel.onError(bean, null)
                    }

                    override fun onSuccess(data: QuestionControlData?) {
                        if (data == null) {
                            this@CollectedWrongQuestionModel.onError(null, "数据解析异常")
                            return
                        }
                        // The map is created before it is filled. This makes the re-entrant
                        // queryQuestions call see a non-null controlData and go on to the DB query
                        // instead of requesting again. A missing questionId is stored under "",
                        // and a missing shieldList is stored as an empty list.
                        controlData = hashMapOf()
                        data.collectQuestionCheckDtoList?.forEach {
                            controlData!![it.questionId ?: ""] = it.shieldList ?: mutableListOf()
                        }
                        queryQuestions(staggerMode, pageIndex, selectionsBean, callback!!)
                    }
                })
    }

    /**
     * Wraps each DB row in a CollectedQuestionBean. Scene 3, 5, 4 and 1 each pick their own string
     * resource, and any other scene falls back to R.string.tizhou. Scene 2 uses a literal label
     * when the user's isZheEduHighSchool flag is true.
     */
    private fun initQuestionBeanList(collectQuestionList: List<CollectQuestion>, isStaggerMode: Boolean): ArrayList<CollectedQuestionBean> {
        val questionList = arrayListOf<CollectedQuestionBean>()
        collectQuestionList.forEach {
            val collectedBean = CollectedQuestionBean()
            collectedBean.collectQuestion = it
            //id
            collectedBean.questionId = it.questionId
            //新问题来源
            val source = when (it.scene) {
                3 -> getString(R.string.ketang)
                5 -> getString(R.string.liankao)
                2 -> if (UserInfoHelper.getUserInfo()?.isZheEduHighSchool == true) "题舟练" else getString(R.string.tizhou)
                4 -> getString(R.string.moni)
                1 -> getString(R.string.yunzuoye)
                else -> getString(R.string.tizhou)
            }
            collectedBean.questionSource = source
            collectedBean.scene = it.scene

            // The bean is added before its answer fields are set. The list holds the same object,
            // so the later assignments still appear in the result.
            questionList.add(collectedBean)
            //设置答案的剪切
            val tempControlData = controlData?.get(collectedBean.questionId)
            // With no shield codes, list mode (isStaggerMode false) closes the answer and stagger
            // mode opens it, and isCheckDetailEnable keeps the bean's default. Worked examples:
            // codes [1] in stagger mode leave the answer open but disable details; codes [2] close
            // the answer in both modes, set the hint text, and keep details enabled.
            if (tempControlData.isNullOrEmpty()) {
                collectedBean.isCloseAnswer = !isStaggerMode
            } else {
                //屏蔽列表含 4 或 2 时禁止查看答案，含 1 时禁止查看详情
                val cantCheckAnswer = tempControlData.contains(4) || tempControlData.contains(2)
                val forbidCheckAnswerReason = if (cantCheckAnswer)
                    getString(R.string.cant_check_answer_hint) else null
                collectedBean.forbidCheckAnswerReason = forbidCheckAnswerReason
                collectedBean.isCloseAnswer = cantCheckAnswer || !isStaggerMode
                collectedBean.isCheckDetailEnable = !tempControlData.contains(1)
            }
        }
        return questionList
    }

    private fun getString(id: Int): String {
        return ResourceUtils.getString(id)
    }


    /**
     * Builds and runs the filtered, paged greenDAO query. A null selectionsBean returns an empty
     * list, which queryQuestions reports as an empty success.
     */
    private fun queryCollectQuestions(page: Int, selectionsBean: SelectionsBean?): List<CollectQuestion> {
        if (selectionsBean == null) {
            return arrayListOf()
        }
        //时间范围默认为当前学期的时间范围
        val timeRange: TimeRange? = JsonUtil.parseObject(MmkvUtils.getSemesterTime(),
                TimeRange::class.java)
        val selectedInterval: LongArray? = selectionsBean.timeInterval
        // With no usable selected interval (null or fewer than 2 values), the semester range is
        // used, or [0, now] if the semester JSON does not parse. Otherwise the selection is
        // intersected with the semester: semester [100, 500] and selection [50, 300] give [100,
        // 300]. If the start ends up at or after the end, no row matches.
        val timeInterval: LongArray = if (selectedInterval == null || selectedInterval.size < 2) {
            if (timeRange == null) {
                longArrayOf(0, System.currentTimeMillis())
            } else {
                longArrayOf(timeRange.startTime, timeRange.endTime)
            }
        } else {
            //取交集
            timeRange?.let {
                longArrayOf(
                        max(it.startTime, selectedInterval[0]),
                        min(it.endTime, selectedInterval[1])
                )
            } ?: selectedInterval
        }

        //获取查询的集合
        var where: QueryBuilder<CollectQuestion> = DBUtil.getCollectQuestionTable()
                .queryBuilder()
        val sortId: String? = selectionsBean.sortBean?.id
        val categoryIds = selectionsBean.sortBean?.ids
        // A non-empty ids list takes precedence and matches CatalogId against any of the ids.
        // Otherwise a sortId other than null or "-1" filters the rows: the textbook tab matches
        // CatalogId exactly, and other tabs use a LIKE on CategoryIdList. The surrounding quotes
        // in that pattern keep id "12" from matching "123".
        if (categoryIds?.isNotEmpty() == true) {
            where = where.where(CollectQuestionDao.Properties.CatalogId.`in`(categoryIds))
        } else if (sortId != null && sortId != "-1") {
            // Only the textbook tab matches the catalog exactly; other tabs match an element of
            // the category id list.
            if (!sortId.isNullOrEmpty() && selectionsBean.sortBean?.tabSortType == TabSortEnum.TAB_SORT_TEXTBOOK) {
                where = where.where(CollectQuestionDao.Properties.CatalogId.eq(sortId))
            } else {
                where = where.where(CollectQuestionDao.Properties.CategoryIdList.like(
                        "%\"${sortId}\"%"))
            }
        }
        where = where.where(
                CollectQuestionDao.Properties.SubjectId.eq(selectionsBean.subjectId),
                CollectQuestionDao.Properties.Collect.eq(1),
                CollectQuestionDao.Properties.CreateTime.ge(timeInterval[0]),
                CollectQuestionDao.Properties.CreateTime.lt(timeInterval[1])
        )
        //应用场景
        if (selectionsBean.appFrom != 0) {
            where = where.where(CollectQuestionDao.Properties.Scene.eq(selectionsBean.appFrom))
        }
        //考试类型
        if (selectionsBean.questionTypeList.isNotEmpty() && selectionsBean.questionTypeList[0] != 0) {
            where = where.where(CollectQuestionDao.Properties.QuestionUserType.`in`(selectionsBean.questionTypeList))
        }
        //问题标签
        if (selectionsBean.tagList.isNotEmpty()) {
            // The tag conditions are ANDed, so a row must contain every selected tag as a
            // substring of TagList. Two earlier rules also apply here: appFrom 0 means no scene
            // filter, and a first question type of 0 means all types. Also, SubjectId comes from
            // selectionsBean, not from the model's subjectId.
            selectionsBean.tagList.forEach {
                where = where.where(CollectQuestionDao.Properties.TagList.like("%${it}%"))
            }
        }

        //掌握程度
        if (selectionsBean.masteryIdList.isNotEmpty()) {
            where.where(CollectQuestionDao.Properties.MasteryId.`in`(selectionsBean.masteryIdList))
        }

        //错因原因
        val wrongLabelList = selectionsBean.wrongLabelIdList.map {
            // Each wrong label id becomes a substring match on WrongLabelList.
            CollectQuestionDao.Properties.WrongLabelList.like("%${it}%")
        }

        // The wrong-label conditions are ORed with each other and ANDed with the rest of the
        // query. whereOr takes two required conditions plus varargs, so one condition uses where,
        // two use whereOr directly, and three or more pass the tail as varargs. An empty list adds
        // no filter. This call and the mastery filter above do not reassign where, but greenDAO's
        // QueryBuilder adds conditions to itself, so both still apply.
        when (wrongLabelList.size) {
            1 -> {
                where.where(wrongLabelList[0])
            }
            2 -> {
                where.whereOr(wrongLabelList[0], wrongLabelList[1])
            }
            else -> if (wrongLabelList.size > 2) {
                where.whereOr(wrongLabelList[0],
                        wrongLabelList[1],
                        *wrongLabelList.subList(2, wrongLabelList.size).toTypedArray()
                )
            }
        }

        // Page 1 reads from offset 0 and page 2 from offset 10. Rows are sorted newest first by
        // RealCreateTime, with CreateTime breaking ties.
        val startIndex: Int = pageSize * (page - 1)
        return where.limit(pageSize)
                .offset(startIndex)
                .orderDesc(CollectQuestionDao.Properties.RealCreateTime)
                .orderDesc(CollectQuestionDao.Properties.CreateTime)
                .build()
                .list()
    }

    /**
     * Counts collected rows for one catalog tab using only the semester range (or [0, now]) and
     * the model's subjectId. The textbook tab always matches CatalogId exactly, even for "-1".
     * Other tabs treat "-1" as all catalogs and otherwise use the quoted LIKE on CategoryIdList.
     * The count is the size of the fully loaded list.
     */
    override fun queryNumber(catalogId: String, tabSortType: TabSortEnum): Int {
        val timeRange: TimeRange? = JsonUtil.parseObject(MmkvUtils.getSemesterTime(),
                TimeRange::class.java)
        val timeInterval: LongArray = if (timeRange == null) {
            longArrayOf(0, System.currentTimeMillis())
        } else {
            longArrayOf(timeRange.startTime, timeRange.endTime)
        }
        //获取查询的集合
        var where: QueryBuilder<CollectQuestion> = DBUtil.getCollectQuestionTable()
                .queryBuilder()
                .where(
                        CollectQuestionDao.Properties.SubjectId.eq(subjectId),
                        CollectQuestionDao.Properties.Collect.eq(1),
                        CollectQuestionDao.Properties.CreateTime.ge(timeInterval[0]),
                        CollectQuestionDao.Properties.CreateTime.lt(timeInterval[1])
                )
        if (tabSortType == TabSortEnum.TAB_SORT_TEXTBOOK) {
            where = where.where(
                    CollectQuestionDao.Properties.CatalogId.eq(catalogId)
            )
        } else if (catalogId != "-1") {
            where = where.where(
                    CollectQuestionDao.Properties.CategoryIdList.like("%\"${catalogId}\"%")
            )
        }
        return where
                .orderDesc(CollectQuestionDao.Properties.CreateTime)
                .build().list()?.size ?: 0
    }

    /**
     * Ids with no stored row are simply missing from the map. If two rows share a questionId, the
     * one iterated last wins.
     */
    override fun queryQuestionsOfIdList(questionIdList: List<String>): Map<String, CollectQuestion> {
        val questions = DBUtil.getCollectQuestionTable().queryBuilder()
                .where(CollectQuestionDao.Properties.QuestionId.`in`(questionIdList))
                .list()
        val map = hashMapOf<String, CollectQuestion>()
        questions.forEach {
            map[it.questionId] = it
        }
        return map
    }

    /**
     * 查询已收藏问题图片的本地缓存，并且给收藏问题添加上图片路径
     *
     * @param collectedQuestionList 收藏问题的列表
     * @return  需要在线查询的问题ID列表
     */
    private fun queryLocalCacheImageOfCollectQuestion(collectedQuestionList: List<CollectedQuestionBean>): List<String> {
        // The cache file name joins questionId, scene, isCloseAnswer and updateTime, for example
        // "abc-3-true-42.jpg". Changing the row's update time or the answer visibility therefore
        // produces a new name and a cache miss. Only the small image decides whether an id needs
        // fetching, so bigBitmapPath may still be null for an id counted as cached. Beans without
        // a DB row are skipped.
        val needDownloadQuestionIds: ArrayList<String> = arrayListOf()
        collectedQuestionList.forEach {
            val collectQuestion = it.collectQuestion ?: return@forEach
            it.questionBitmapPath = getLocalQuestionImagePath(
                    "${collectQuestion.questionId}-${collectQuestion.scene}-${it.isCloseAnswer}-${collectQuestion.updateTime}.jpg")
            it.bigBitmapPath = getLocalQuestionImagePath(
                    "${collectQuestion.questionId}-${collectQuestion.scene}-${it.isCloseAnswer}-${collectQuestion.updateTime}-big.jpg")
            //没有缓存，需要在线查询
            if (it.questionBitmapPath.isNullOrEmpty()) {
                needDownloadQuestionIds.add(it.questionId)
            }
        }
        return needDownloadQuestionIds
    }


    /**
     * 获取本地收藏问题列表的微课
     *
     * 如果存在，则设置标志位，并在经过缓存判断之后，展示列表
     *
     * @param collectedQuestionList
     * @param isStaggerMode
     */
    private fun getMicroLectureQuestionIds(collectedQuestionList: List<CollectedQuestionBean>, isStaggerMode: Boolean) {
        // questionIds is filled as a side effect with every non-empty id; list mode later fetches
        // content for all of these ids.
        val questionIds = arrayListOf<String>()
        val needRequestIds = getNeedCheckMicroLectureIdSet(collectedQuestionList, questionIds)
        //只有可查询的微课才需要进行接口调用
        if (needRequestIds.isEmpty()) {
            afterSetMicroLectureStatus(isStaggerMode, collectedQuestionList, questionIds)
            return
        }
        // Only unshielded ids are sent. On success every bean's flag is reset by membership in the
        // response. A non-null but empty response leaves all flags as they were, and a null
        // response is reported as a parse error.
        NetworkApiFactoryImpl.getInstance().getCommonApi().getQuestionIdsOfMicroLecture(needRequestIds,
                object : AbstractOnApiListener<List<String>>() {

                    override fun onError(bean: RequestFailBean) {
                        this@CollectedWrongQuestionModel.onError(bean, null)
                    }

                    override fun onSuccess(microLectureQuestionIds: List<String>?) {
                        if (microLectureQuestionIds == null) {
                            this@CollectedWrongQuestionModel.onError(null, "数据解析失败")
                            return
                        }
                        if (!microLectureQuestionIds.isNullOrEmpty()) {
                            collectedQuestionList.forEach {
                                it.hasMicroLecture = it.questionId in microLectureQuestionIds
                            }
                        }
                        afterSetMicroLectureStatus(isStaggerMode, collectedQuestionList, questionIds)
                    }
                })

    }

    /**
     * 获取可查询的微课列表
     *
     * @param collectedQuestionList
     * @return
     */
    private fun getNeedCheckMicroLectureIdSet(collectedQuestionList: List<CollectedQuestionBean>, questionIds: MutableList<String>): Set<String> {
        // Beans with an empty or null id are skipped entirely and are not added to questionIds
        // either. Shield code 3 forces hasMicroLecture to false and leaves that id out of the
        // request. When controlData is null, every id is queried.
        val microLectureIdSet = mutableSetOf<String>()
        collectedQuestionList.forEach {
            val questionId = it.questionId
            if (questionId.isNullOrEmpty()) {
                return@forEach
            }
            questionIds.add(questionId)
            //屏蔽列表含 3 时不查询微课
            val microLectureShielded = controlData?.get(questionId)?.contains(3) ?: false
            if (!microLectureShielded) {
                microLectureIdSet.add(it.questionId)
            } else {
                it.hasMicroLecture = false
            }
        }
        return microLectureIdSet
    }

    /**
     * 微课查询完之后的回调，查看缓存，查不到的在线查询
     *
     * @param collectedQuestionList
     * @param questionIds
     */
    private fun afterSetMicroLectureStatus(staggerMode: Boolean, collectedQuestionList: List<CollectedQuestionBean>, questionIds: List<String>) {
        // In stagger mode only ids missing a cached small image go to the content fetch, and if
        // every image is cached, success is reported without any fetch. In list mode content is
        // fetched for all ids.
        if (staggerMode) {
            val needDownloadQuestionIds: List<String> = queryLocalCacheImageOfCollectQuestion(collectedQuestionList)
            if (needDownloadQuestionIds.isNotEmpty()) {
                getQuestionContentAndKnowledgeNodes(needDownloadQuestionIds, collectedQuestionList)
                return
            }
            onSuccess(collectedQuestionList.toMutableList())
        } else {
            getQuestionContentAndKnowledgeNodes(questionIds, collectedQuestionList)
        }
    }


    /**
     * 根据问题ID列表请求问题内容
     *
     * @param questionIds 问题ID列表
     */
    private fun getQuestionContentAndKnowledgeNodes(questionIds: List<String>, list: List<CollectedQuestionBean>) {
        // On success the same beans are handed on in a new mutable list; this method does not
        // change them.
        QuestionManager.instance.getQuestionContent(questionIds, object : QuestionManager.QuestionContentCallback {
            override fun onSuccess() {
                this@CollectedWrongQuestionModel.onSuccess(list.toMutableList())
            }

            override fun onError(errorBean: RequestFailBean?, msg: String?) {
                this@CollectedWrongQuestionModel.onError(errorBean, msg)
            }
        })
    }

    /**
     * Fills the bean from the first stored content row for the id and then sets its user type name
     * from the dictionary. It returns silently, leaving the bean unchanged, when the id is empty
     * or no content row is found.
     */
    override fun queryQuestionById(questionId: String?, collectQuestion: CollectedQuestionBean) {
        if (questionId.isNullOrEmpty()) {
            return
        }
        val questionContentList = QuestionContentHelper.queryQuestionContentByIds(arrayListOf(questionId))
        if (questionContentList.isEmpty()) {
            return
        }
        QuestionUtils.toQuestionBean(questionContentList[0], collectQuestion)
        collectQuestion.questionUserTypeString = queryQuestionUserTypeName(collectQuestion.questionUserType)
    }

    /**
     * sonQuestionIds is a comma-separated id string. An empty string gives an empty list, and each
     * returned content row becomes its own bean.
     */
    override fun getQTSonQuestionList(sonQuestionIds: String): List<CollectedQuestionBean> {
        val sonQuestionList = arrayListOf<CollectedQuestionBean>()
        if (TextUtils.isEmpty(sonQuestionIds)) {
            return sonQuestionList
        }
        val toTypedArray = sonQuestionIds.split(",".toRegex())

        QuestionContentHelper.queryQuestionContentByIds(toTypedArray).forEach {
            val sonQuestion = CollectedQuestionBean()
            QuestionUtils.toQuestionBean(it, sonQuestion)
            sonQuestionList.add(sonQuestion)
        }
        return sonQuestionList
    }

    private fun queryQuestionUserTypeName(questionUserType: Int): String? {
        return DictionaryHelper.queryUserType(questionUserType)?.name
    }

    /**
     * Creates a new ResourceDownloadManager for each call.
     */
    override fun downloadListeningFile(listeningUrl: String?, listener: ResourceDownloadManager.ResourceDownloadListener) {
        ResourceDownloadManager().downloadListenerFile(listeningUrl, listener)
    }

    /**
     * 获取图片在本地会否存在
     *
     * @param bitmapFileName
     * @return
     */
    override fun getLocalQuestionImagePath(bitmapFileName: String): String? {
        // Returns the full cache path only when the file exists; otherwise it returns null, which
        // callers treat as a cache miss.
        val bitmapFilePath = FileUtils.getLocalImageCachePath() + File.separator + bitmapFileName
        val file = File(bitmapFilePath)

        return if (!file.exists()) null else bitmapFilePath
    }

    /**
     * 将Bitmap保存到文件中
     *
     * @param bitmapFileName
     * @param bitmap
     * @return
     */
    override fun saveBitmapAsFile(bitmapFileName: String, bitmap: Bitmap): String? {
        // On success this returns a path in the same form that getLocalQuestionImagePath checks;
        // it returns null when FileUtils.saveBitmap reports failure.
        val saveActionSuccess: Boolean = FileUtils.saveBitmap(bitmapFileName, bitmap)
        return if (saveActionSuccess) {
            FileUtils.getLocalImageCachePath() + File.separator + bitmapFileName
        } else {
            null
        }
    }

    /**
     * studentAnswer is parsed as a Gson JSON array of child answers keyed by their questionId, and
     * a later duplicate key overwrites an earlier one. A null answer, a parse exception (only
     * printed) or an empty array all return an empty map.
     */
    override fun getSonQuestionAnswerMap(questionAnswer: AnswerDtoBean?): HashMap<String, AnswerDtoBean> {
        val answerMap = hashMapOf<String, AnswerDtoBean>()
        if (questionAnswer == null) {
            return answerMap
        }
        var studentAnswerList: List<AnswerDtoBean>? = ArrayList()
        try {
            val gson = Gson()
            studentAnswerList = gson.fromJson<List<AnswerDtoBean>>(
                    questionAnswer.studentAnswer,
                    object : TypeToken<List<AnswerDtoBean>>() {}.type
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (studentAnswerList.isNullOrEmpty()) {
            return answerMap
        }
        studentAnswerList.forEach { answerDto ->
            answerMap[answerDto.questionId] = answerDto
        }
        return answerMap
    }

    override fun downloadAnswerFiles(dataList: List<CollectedQuestionBean>,
                                     listener: ResourceDownloadManager.ResourceDownloadListener) {
        // Wraps the caller's listener and forwards all four events unchanged.
        ResourceDownloadManager().downloadAnswerFiles(getNeedDownloadAnswerUrls(dataList),
                object : ResourceDownloadManager.ResourceDownloadListener {
                    override fun onSuccess(path: String) {
                        listener.onSuccess(path)
                    }

                    override fun onError(e: Throwable) {
                        listener.onError(e)
                    }

                    override fun showProgress(vararg msgs: String) {
                        listener.showProgress(*msgs)
                    }

                    override fun hideProgress() {
                        listener.hideProgress()
                    }
                })
    }

    /**
     * Only beans with no cached image and a DB row contribute URLs. parseWithYunzuoyeMode picks
     * which URL layout to read from answerDto.
     */
    private fun getNeedDownloadAnswerUrls(currentQuestionList: List<CollectedQuestionBean>): List<String> {
        val answerUrlList = arrayListOf<String>()
        currentQuestionList.forEach {
            if (!it.questionBitmapPath.isNullOrEmpty()) {
                return@forEach
            }
            val collectQuestion: CollectQuestion = it.collectQuestion ?: return@forEach
            answerUrlList.addAll(if (CollectedQuestionUtils.parseWithYunzuoyeMode(collectQuestion.answerDto)) {
                getAnswerUrlListForYunZuoYe(collectQuestion)
            } else {
                getAnswerUrlListForTizhou(collectQuestion)
            })
        }
        return answerUrlList
    }

    private fun getAnswerUrlListForTizhou(collectQuestion: CollectQuestion): List<String> {
        return QuestionUtils.getAnswerUrlFromAnswerDto(collectQuestion.answerDto)
    }

    /**
     * Collects the non-empty annotation, children and corrected URLs in that order. proofsUrl is
     * used directly if it is a URL; if it is Base64, it is un-gzipped and kept only when the
     * result is a URL. Anything else is dropped.
     */
    private fun getAnswerUrlListForYunZuoYe(collectQuestion: CollectQuestion): List<String> {
        val answerUrlList = arrayListOf<String>()
        val answerDto = collectQuestion.answerDto ?: return answerUrlList

        if (!answerDto.annotationUrl.isNullOrEmpty()) {
            answerUrlList.add(answerDto.annotationUrl)
        }

        if (!answerDto.childrenUrl.isNullOrEmpty()) {
            answerUrlList.add(answerDto.childrenUrl)
        }
        if (!answerDto.correctedUrl.isNullOrEmpty()) {
            answerUrlList.add(answerDto.correctedUrl)
        }
        if (!answerDto.proofsUrl.isNullOrEmpty()) {
            // The non-empty check above already rules out null, so the fallback only satisfies the
            // type.
            val proofs = answerDto.proofsUrl ?: ""
            if (FileUtils.checkIsUrl(proofs)) {
                answerUrlList.add(proofs)
            } else if (CompressUtil.isBase64(proofs)) {
                val url = CompressUtil.unGzip(proofs)
                if (FileUtils.checkIsUrl(url)) {
                    answerUrlList.add(url)
                }
            }
        }
        return answerUrlList
    }

    /**
     * Delegates the incremental sync to CollectionQuestionHelper, which reports through the given
     * listener.
     */
    override fun updateCollectQuestions(listener: AbstractOnApiListener<List<CollectQuestion>>) {
        CollectionQuestionHelper.getCollectQuestionByUpdateTime(listener)
    }

    /**
     * Sends the model's subjectId with the selected ids; the server result reaches the caller's
     * listener.
     */
    override fun deleteCollectQuestions(selectedQuestions: List<String>, listener: AbstractOnApiListener<String>) {
        val req = DeleteCollectQuestionsReqBean(subjectId, selectedQuestions, 2)
        NetworkApiFactoryImpl.getInstance().getCollectTypeApi().deleteCollectQuestions(req, listener)
    }

    /**
     * Writes the given rows back through insertOrUpdateList; no row is removed here.
     */
    override fun deleteDbCollectQuestions(selectedQuestions: List<CollectQuestion>) {
        CollectionQuestionHelper.insertOrUpdateList(selectedQuestions)
    }

    override fun buildQtQuestionListOfTiled(collectQuestion: CollectQuestion): List<QTQuestion> {
        return CollectedQuestionUtils.buildQtQuestionListOfTiled(collectQuestion)
    }

    override fun getChildTypeLayoutQuestion(
        questionIds: List<String>,
        sceneType: Int
    ): Map<String, QuestionBean> {
        return DetailQuestionUtils.getChildTypeLayoutQuestion(questionIds, sceneType)
    }

    /**
     * The model calls this through runMain. onError receives a fail bean, a custom message, or
     * both.
     */
    interface DataCallback {
        fun onError(failBean: RequestFailBean?, customError: String?)

        /**
         *  query question data success
         * @param questionList  list, empty when no question matches
         */
        fun onSuccess(questionList: MutableList<CollectedQuestionBean>)
    }
}
