/*
 * Runs one re-do session. initData fetches the question, keeps only the sub-questions chosen by
 * filterWrongQuestions, shows them and starts a timer. judgeDoingNextScene checks that the answers
 * are complete, moves every question to the next scene, computes accuracy and hands off to
 * doQuestionFinished, which builds the StudentGameBean submission. uploadHwIfNeed uploads any
 * local files and swaps their paths for URLs, then doRequest submits and shows the result. The
 * order matters because qtQuestionList is assigned only by a successful initData, and
 * questionResult is read with !! after judgeDoingNextScene sets it.
 */
package com.xh.gqstu.redoquestion.presenter

import android.os.SystemClock
import com.xh.android.base.BasePresenter
import com.xh.android.bean.RequestFailBean
import com.xh.android.utils.Utils
import com.xh.common.bean.QuestionBean
import com.xh.common.manager.ResourceUploadManager
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.response.ReasonRequest
import com.xh.common.networkapi.response.RecommendResponse
import com.xh.gqstu.redoquestion.IReDoQuestionView
import com.xh.gqstu.redoquestion.bean.QuestionResultBean
import com.xh.gqstu.redoquestion.bean.ReDoQuestionBean
import com.xh.gqstu.redoquestion.bean.StudentGameBean
import com.xh.gqstu.redoquestion.bean.StudentQuestionBean
import com.xh.gqstu.redoquestion.model.DoQuestionModel
import com.xh.gqstu.redoquestion.utils.DoQuestionUtils
import com.xh.questiontype.bean.QTQuestion

class ReDoQuestionPresenter : BasePresenter<IReDoQuestionView>() {

    /**
     * Copied into gameBean.subjectId when the submission is built.
     */
    private var curSubjectId = 0

    private val model: DoQuestionModel

    /**
     * One payload reused for this presenter's lifetime: doQuestionFinished overwrites its fields,
     * and questionList is replaced again once uploads return URLs.
     */
    private var gameBean: StudentGameBean

    /**
     * Holds 0 until initData shows the questions, then an elapsedRealtime stamp that
     * doQuestionFinished subtracts to get milliseconds spent.
     */
    private var doQuestionTime: Long

    /**
     * The value -1 means no exercise was given, and it selects gameType 1 instead of 2.
     */
    private var curExerciseId: Long = -1L

    /**
     * Stays null until judgeDoingNextScene computes it, and later steps dereference it with !!.
     */
    private var questionResult: QuestionResultBean? = null

    /**
     * Index 0 is the main question, and any further entries are the sub-questions of a composite
     * question.
     */
    private lateinit var qtQuestionList: List<QTQuestion>


    init {
        model = DoQuestionModel()
        doQuestionTime = 0
        gameBean = StudentGameBean()
    }

    /**
     * Any list with more than one entry is treated as a composite question.
     */
    private fun isComplexQuestion(): Boolean {
        return qtQuestionList.size > 1
    }

    /**
     * Stores the ids for the later submission and loads the question asynchronously, so the view
     * shows the result or an error only in the callbacks.
     */
    fun initData(reDoQuestionBean: ReDoQuestionBean, subjectId: Int, exerciseId: Long) {
        curExerciseId = exerciseId
        curSubjectId = subjectId
        mView?.showProgress()
        model.getQuestionContent(
            reDoQuestionBean,
            object : AbstractOnApiListener<List<QuestionBean>>() {
                override fun onSuccess(data: List<QuestionBean>?) {
                    mView?.hideProgress()
                    try {
                        // Only the first returned bean is used, and null or empty data leads to
                        // the error path below.
                        val qtQuestionList: List<QTQuestion>? = if (!data.isNullOrEmpty()) {
                            data[0].qtQuestionList
                        } else {
                            null
                        }

                        if (qtQuestionList.isNullOrEmpty()) {
                            // The message says no such question was found.
                            mView?.showErrorView(Exception("没有查到此题目"))
                            return
                        }

                        // If the filter leaves nothing, the [0] below throws and the catch shows
                        // the error view.
                        this@ReDoQuestionPresenter.qtQuestionList =
                            DoQuestionUtils.filterWrongQuestions(qtQuestionList, reDoQuestionBean.sonQuestionData)

                        val curQuestion = this@ReDoQuestionPresenter.qtQuestionList[0]
                        // A null or non-QuestionBean content makes this cast throw, which also
                        // ends in showErrorView.
                        val userType = (curQuestion.getQTQuestionEntity_2()?.getQuestionContent_2() as QuestionBean).questionUserType
                        mView?.updateHead(
                            userType,
                            reDoQuestionBean.questionId,
                            DoQuestionUtils.isMultiChoice(curQuestion),
                            exerciseId
                        )
                        mView?.updateQuestion(this@ReDoQuestionPresenter.qtQuestionList)
                        // The timer starts only once the questions are shown, so loading time is
                        // not counted.
                        doQuestionTime = SystemClock.elapsedRealtime()
                    } catch (e: Exception) {
                        mView?.showErrorView(e)
                    }
                }

                override fun onError(bean: RequestFailBean) {
                    mView?.hideProgress()
                    mView?.showErrorView(Exception(Utils.getHttpFailedMsg(bean)))
                }
            })
    }

    /**
     * Composite questions are checked as a whole list, and single questions only by their first
     * entry. When answers are incomplete, a toast says so and nothing changes.
     */
    fun judgeDoingNextScene(nextSceneType: Int) {
        val curQuestion = qtQuestionList[0]

        val isFinish = if (isComplexQuestion()) {
            DoQuestionUtils.judgeDoingProblemFinishForComplex(
                qtQuestionList
            )
        } else {
            DoQuestionUtils.judgeDoingProblemFinish(curQuestion)
        }

        if (!isFinish) {
            mView?.showToast("没有做完呢")
            return
        }

        curQuestion.sceneType = nextSceneType
        if (isComplexQuestion()) {
            // In a composite question index 0 is set again here, which is harmless since the value
            // is the same.
            for (i in qtQuestionList.indices) {
                val question = qtQuestionList[i]
                question.sceneType = nextSceneType
            }
        }

        // The result must exist before doQuestionFinished, which reads its counts with !!.
        questionResult = DoQuestionUtils.calculateAccuracy(
            isComplexQuestion(),
            qtQuestionList
        )

        doQuestionFinished()
    }

    fun doQuestionFinished() {
        val duration = SystemClock.elapsedRealtime() - doQuestionTime
        gameBean.timeConsuming = duration
        gameBean.localId = DoQuestionUtils.getLocalId()
        // For example, the default curExerciseId of -1 gives gameType 1, and any real exercise id
        // gives 2.
        gameBean.gameType = if (curExerciseId == -1L) {
            1
        } else {
            2
        }
        gameBean.exerciseId = curExerciseId.toString()
        gameBean.subjectId = curSubjectId

        val curSonQuestion = qtQuestionList[0]


        // Holds entries 1 to size-1, so it is empty for a single question.
        val orderList = ArrayList<QTQuestion>()
        for (i in 1 until qtQuestionList.size) {
            orderList.add(qtQuestionList[i])
        }

        val sonQuestionList = ArrayList<StudentQuestionBean>()

        val curQuestion = StudentQuestionBean()

        DoQuestionUtils.storeStudentQuestionBean(curQuestion, curSonQuestion)

        // Accuracy uses only the counts of answers that need no proofreading, and it is attached
        // to the main question only.
        val stemRight = questionResult!!.notNeedProofreadRightCount
        val stemErrorAndRight = questionResult!!.notNeedProofreadCount

        val mainProblemAccuracyScore =
            DoQuestionUtils.formatAccuracy(stemRight!!, stemErrorAndRight!!)

        curQuestion.accuracy = mainProblemAccuracyScore.toFloat()
        // The value is truncated before comparing, so 99.5 becomes 99 and gives right = 0. Only a
        // full 100 gives 1.
        curQuestion.right = if (curQuestion.accuracy.toInt() == 100) {
            1
        } else {
            0
        }

        // The main question always comes first, followed by the sub-questions in their original
        // order.
        sonQuestionList.add(curQuestion)

        // 只有一道题的时候 orderList 为空
        if (isComplexQuestion()) {
            for (item in orderList) {
                val sonQuestion = StudentQuestionBean()
                DoQuestionUtils.storeStudentQuestionBean(sonQuestion, item)
                sonQuestionList.add(sonQuestion)
            }
        }

        gameBean.questionList = sonQuestionList

        uploadHwIfNeed()
    }


    fun uploadHwIfNeed() {
        val uploadFiles = DoQuestionUtils.needUploadPaths(gameBean.questionList)
        // With no local files to upload, the submission goes out directly.
        if (uploadFiles.size == 0) {
            doRequest()
            return
        }
        ResourceUploadManager().uploadHwFiles(uploadFiles, object : ResourceUploadManager.ResourceUploadListener {
            override fun onSuccess(pathUrlMap: Map<String, String>) {
                // Local paths are replaced by the returned URLs before submitting, so the server
                // receives URLs.
                gameBean.questionList = DoQuestionUtils.convertPathsToUrls(gameBean.questionList, pathUrlMap)
                doRequest()
            }

            // An upload failure is reported through httpFailed, and no submission is sent.
            override fun onError(e: Throwable?) {
                val bean = RequestFailBean()
                bean.customMsg = e?.message
                mView?.httpFailed(bean)
            }

            override fun hideProgress() {
                mView?.hideProgress()
            }

            override fun showProgress(vararg params: String) {
                mView?.showProgress()
            }
        })
    }


    fun doRequest() {
        mView?.showProgress()
        model.requestGameSubmit(
            gameBean,
            object : AbstractOnApiListener<Boolean>() {
                override fun onSuccess(data: Boolean?) {
                    mView?.hideProgress()
                    // The list is passed again so the view redraws the questions in their new
                    // scene type, then shows the total and right counts.
                    mView?.updateQuestion(qtQuestionList)
                    mView?.showResultView(
                        isComplexQuestion(),
                        questionResult?.notNeedProofreadCount!!,
                        questionResult?.notNeedProofreadRightCount!!
                    )
                }

                override fun onError(bean: RequestFailBean?) {
                    mView?.hideProgress()
                    mView?.httpFailed(bean)
                }
            })
    }

    fun reasonRequest(typeId: Int, request: ReasonRequest) {
        mView?.showProgress()
        model.reasonRequest(typeId, request, object : AbstractOnApiListener<Boolean>() {
            override fun onSuccess(data: Boolean?) {
                mView?.hideProgress()
                // typeId 1 shows a thank-you-for-feedback message, and any other type shows a
                // submitted-successfully message.
                val msg = if (typeId == 1) {
                    "感谢您的反馈"
                } else {
                    "提交成功"
                }
                mView?.showToast(msg)
            }

            override fun onError(bean: RequestFailBean?) {
                mView?.hideProgress()
                mView?.httpFailed(bean)
            }
        })
    }

    fun recommendRequest(subjectId: Int, questionId: String) {
        mView?.showProgress()

        model.recommend(subjectId, questionId, object : AbstractOnApiListener<RecommendResponse>() {
            override fun onSuccess(data: RecommendResponse) {
                mView?.hideProgress()
                // A null or empty id list shows a no-more-questions toast. Otherwise the view
                // moves on to the next re-do.
                if (data.questionIds == null || data.questionIds.size == 0) {
                    mView?.showToast("没有更多了")
                    return
                }

                mView?.nextRedo(data)
            }

            override fun onError(bean: RequestFailBean?) {
                mView?.hideProgress()
                mView?.httpFailed(bean)
            }
        })
    }
}
