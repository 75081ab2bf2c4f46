/*
 * Declares asynchronous calls for statistics, semester time, user degree, collected and offline
 * question lists, subject checks, collection status, category management and offline question
 * collection. Every method returns void and delivers its typed result through an
 * AbstractOnApiListener, so implementations must report success or failure through that listener
 * rather than a return value.
 */
package com.xh.common.networkapi;

import com.xh.common.databaseapi.table.CollectQuestion;
import com.xh.common.databaseapi.table.OffLineQuestion;
import com.xh.common.networkapi.listener.AbstractOnApiListener;
import com.xh.common.networkapi.request.OfflineQuestionReqBean;
import com.xh.common.networkapi.request.QuestionCollectRequest;
import com.xh.common.networkapi.response.CollectCategoryBean;
import com.xh.common.networkapi.response.CollectCreateRequest;
import com.xh.common.networkapi.response.CollectSubjectCheckResponse;
import com.xh.common.networkapi.response.StudentStatisticsResponse;

import java.util.List;

public interface HomeApi {
    void getHomeStatistic(AbstractOnApiListener<StudentStatisticsResponse> listener);

    void getSemesterTime(int semesterID, AbstractOnApiListener<String> listener);

    void getUserDegree(AbstractOnApiListener<String> homeCallback);

    void getCollectQuestionByUpdateTime(AbstractOnApiListener<List<CollectQuestion>> listener);

    void getOffLineQuestionByUpdateTime(AbstractOnApiListener<List<OffLineQuestion>> listener);

    void subjectCheck(int subjectId, AbstractOnApiListener<CollectSubjectCheckResponse> listener);

    void updateCollectQuestionStatus(QuestionCollectRequest requestData, AbstractOnApiListener<Long> listener);

    void createCategory(CollectCreateRequest request, AbstractOnApiListener<CollectCategoryBean> listener);

    void updateCategory(CollectCreateRequest request, AbstractOnApiListener<CollectCategoryBean> listener);

    /**
     * Deletion takes a single String instead of the CollectCreateRequest used by create and
     * update.
     */
    void deleteCategory(String inputContent, AbstractOnApiListener<String> listener);

    /**
     * The user type is passed in by the caller here, while the implementations shown elsewhere
     * read it from UserManager.
     */
    void getCategoryList(int subjectId, int userType, AbstractOnApiListener<List<CollectCategoryBean>> listener);

    void collectOfflineQuestion(OfflineQuestionReqBean offlineQuestionReqBean, AbstractOnApiListener<String> listener);
}
