/*
 * Singleton client for home-screen and collection endpoints. Each method reads the current user id
 * from UserManager, formats it into a REST path, and hands the path, a request code and any
 * parameters to the inherited getRequest, postRequest or deleteRequest along with a listener. Each
 * method first runs a UserManager check and, when it fails, returns without sending a request or
 * calling any callback. Three methods wrap the caller's listener with their own. The two
 * update-time fetches write the returned records into local tables through
 * CollectionQuestionHelper or OffLineQuestionHelper. The collect toggle edits the collection table
 * and posts an EventBus update. In all three, that work happens before the caller's listener runs.
 */
package com.xh.common.networkapi;

import com.xh.android.bean.RequestFailBean;
import com.xh.android.utils.Utils;
import com.xh.common.bean.EventMsg;
import com.xh.common.databaseapi.helper.CollectionQuestionHelper;
import com.xh.common.databaseapi.helper.OffLineQuestionHelper;
import com.xh.common.databaseapi.table.CollectQuestion;
import com.xh.common.databaseapi.table.OffLineQuestion;
import com.xh.common.manager.UserManager;
import com.xh.common.networkapi.listener.AbstractOnApiListener;
import com.xh.common.networkapi.request.CollectEventMsg;
import com.xh.common.networkapi.request.OfflineQuestionReqBean;
import com.xh.common.networkapi.request.QuestionCollectRequest;
import com.xh.common.networkapi.response.CollectCategoryBean;
import com.xh.common.networkapi.response.CollectCreateRequest;
import com.xh.common.networkapi.response.CollectSubjectCheckResponse;
import com.xh.common.networkapi.response.OfflineQuestionListResponse;
import com.xh.common.networkapi.response.StudentStatisticsResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds no instance fields. The shared instance comes from getHomeApi, and CANCEL_COLLECT is the
 * collect value that sends updateCollectQuestionStatus down its delete path.
 */
public class HomeApiImpl extends BaseBrushApiImpl implements HomeApi {
  /**
   * 取消收藏
   */
  public static final int CANCEL_COLLECT = 2;

  /**
   * Returns the single instance held by the nested holder, which the JVM initialises on the
   * holder's first use, so the first call here is what builds it.
   */
  public static HomeApiImpl getHomeApi() {
    return HomeApiImplHolder.instance;
  }

  private static class HomeApiImplHolder {
    private static HomeApiImpl instance = new HomeApiImpl();
  }

  /**
   * 获取收藏全题题目列表
   * SA101018
   */
  @Override
  public void getCollectQuestionByUpdateTime(final AbstractOnApiListener<List<CollectQuestion>> listener) {
    // When this check fails the method simply ends, so a caller waiting on the listener gets
    // neither success nor error.
    if (UserManager.getInstance().isNotEmpty()) {
      String studentId = UserManager.getInstance().getUserId();
      String url = String.format(Locale.getDefault(), "/api/v1/collect/student/%s/all/questions", studentId);
      // The largest update time already stored in the local collection table is sent as
      // updateTime, so the request depends on what the table already holds.
      final long maxUpdateTime = CollectionQuestionHelper.getMaxUpdateTime();
      HashMap<String, String> params = new HashMap<>();
      params.put("updateTime", String.valueOf(maxUpdateTime));
      getRequest("SA101018", url, params, new AbstractOnApiListener<List<CollectQuestion>>() {
        @Override
        public void onSuccess(List<CollectQuestion> response) {
          // An empty or null list skips the database work but is still handed to the caller's
          // listener.
          if (!Utils.isListEmpty(response)) {
            //获取到的数据先判断数据库中是否已经有了，如果有了先赋上本地ID
            for (CollectQuestion item : response) {
              // Looks up an existing row by subject id and question id. Copying its local id onto
              // the incoming record means insertOrUpdateList receives records that carry the ids
              // of the rows already stored.
              CollectQuestion currentQuestion = CollectionQuestionHelper.getCollectQuestion(item.getSubjectId(), item.getQuestionId(), false);
              if (currentQuestion != null) {
                item.setId(currentQuestion.getId());
              }
            }
            CollectionQuestionHelper.insertOrUpdateList(response);
          }
          if (listener != null) {
            // Passes along the same list that was just written to the table, ids included.
            listener.success(response);
          }
        }

        @Override
        public void onError(RequestFailBean errorResponse) {
          if (listener != null) {
            listener.onError(errorResponse);
          }
        }
      });
    }
  }

  /**
   * 首页统计数据
   */
  @Override
  public void getHomeStatistic(final AbstractOnApiListener<StudentStatisticsResponse> listener) {
    if (UserManager.getInstance().isNotEmpty()) {
      String studentId = UserManager.getInstance().getUserId();
      // The same user id fills both the user segment and the student segment of the path.
      String url = String.format(Locale.getDefault(), "/demo/api/v1/statistics/user/%s/student/%s/statistic", studentId, studentId);
      getRequest("CA107001", url, null, false, listener);
    }
  }

  /**
   * 收藏题目分类
   */
  @Override
  public void getCategoryList(final int subjectId, final int sortType, final AbstractOnApiListener<List<CollectCategoryBean>> listener) {
    if (UserManager.getInstance().isNotEmpty()) {
      String studentId = UserManager.getInstance().getUserId();
      // subjectId is an int formatted with %s, so subject 3 yields
      // ".../subject/3/collect/category/list". sortType goes as a query parameter instead.
      String url = String.format(Locale.getDefault(), "/demo/api/v1/category/student/%s/subject/%s/collect/category/list", studentId, subjectId);
      HashMap<String, String> params = new HashMap<>();
      params.put("sortType", String.valueOf(sortType));
      getRequest("CA107001", url, params, listener);
    }
  }

  @Override
  public void createCategory(CollectCreateRequest request, AbstractOnApiListener<CollectCategoryBean> listener) {
    if (UserManager.getInstance().isNotEmpty()) {
      String studentId = UserManager.getInstance().getUserId();
      String url = String.format(Locale.getDefault(), "/api/v1/category/student/%s/collect/category/create", studentId);
      postRequest("SA101018", url, request, listener);
    }
  }

  @Override
  public void updateCategory(CollectCreateRequest request, AbstractOnApiListener<CollectCategoryBean> listener) {
    if (UserManager.getInstance().isNotEmpty()) {
      String studentId = UserManager.getInstance().getUserId();
      String url = String.format(Locale.getDefault(), "/api/v1/category/student/%s/collect/category/name/update", studentId);
      postRequest("SA101018", url, request, listener);
    }
  }

  @Override
  public void deleteCategory(String primaryId, AbstractOnApiListener<String> listener) {
    if (UserManager.getInstance().isNotEmpty()) {
      String studentId = UserManager.getInstance().getUserId();
      String url = String.format(Locale.getDefault(), "/api/v1/category/student/%s/collect/category/delete", studentId);
      HashMap<String, String> params = new HashMap<>();
      params.put("primaryId", primaryId);
      // The category's primaryId travels as a request parameter, not as part of the path.
      deleteRequest("SA101018", url, params, listener);
    }
  }

  /**
   * 收藏|取消试题 该接口内部执行了数据库的操作
   */
  @Override
  public void updateCollectQuestionStatus(final QuestionCollectRequest collectRequest, final AbstractOnApiListener<Long> listener) {
    if (UserManager.getInstance().isNotEmpty()) {
      String studentId = UserManager.getInstance().getUserId();
      String url = String.format(Locale.getDefault(), "/api/v1/collect/student/%s/question", studentId);
      // The wrapper keeps the local collection table in step with the server's answer. The
      // caller's listener is only reached after that table work and the event post.
      postRequest("SA101018", url, collectRequest, new AbstractOnApiListener<Long>() {
        @Override
        public void onSuccess(Long response) {
          //收藏操作后操作数据表并通知前端显示
          if (collectRequest.getCollect() == CANCEL_COLLECT) {//取消收藏
            // Cancel path: the row for this subject and question is deleted using the returned id,
            // and the posted event carries a null category with code 3.
            CollectionQuestionHelper.deleteCollectQuestion(collectRequest.getSubjectId(), collectRequest.getQuestionId(), response);
            EventBus.getDefault().post(new EventMsg("EVENT_COLLECT_UPDATE", new CollectEventMsg(null, collectRequest.getQuestionId(), 3)));
          } else {//收藏状态
            // Any collect value other than 2 lands here. The request and the returned id become a
            // row written by insertOrReplace, and the event reads getCategoryIdList().get(0), so
            // this path needs a non-empty category list.
            CollectQuestion collectQuestion = CollectionQuestionHelper.toCollectQuestion(collectRequest, response);
            //操作数据库
            CollectionQuestionHelper.insertOrReplace(collectQuestion);
            //通知刷新
            EventBus.getDefault().post(new EventMsg("EVENT_COLLECT_UPDATE", new CollectEventMsg(collectRequest.getCategoryIdList().get(0), collectRequest.getQuestionId(), 2)));
          }
          if (listener != null) {
            // Forwards the server's Long result only after the table change and the EventBus post.
            listener.onSuccess(response);
          }
        }

        @Override
        public void onError(RequestFailBean errorResponse) {
          if (listener != null) {
            // On error the table is left untouched and no event is posted.
            listener.onError(errorResponse);
          }
        }
      });
    }
  }

  /**
   * 科目验证收藏错题
   */
  @Override
  public void subjectCheck(int subjectId, AbstractOnApiListener<CollectSubjectCheckResponse> listener) {
    if (UserManager.getInstance().isNotEmpty()) {
      String studentId = UserManager.getInstance().getUserId();
      String url = String.format(Locale.getDefault(), "/api/v1/collect/student/%s/subject/check", studentId);
      HashMap<String, String> params = new HashMap<>();
      params.put("subjectId", String.valueOf(subjectId));
      getRequest("SA101018", url, params, listener);
    }
  }

  @Override
  public void getSemesterTime(final int grade, final AbstractOnApiListener<String> listener) {

    if (UserManager.getInstance().isNotEmpty()) {
      String studentId = UserManager.getInstance().getUserId();
      String url = String.format(Locale.getDefault(), "/api/v1/student/%s/semester/between/time", studentId);
      HashMap<String, String> params = new HashMap<>();
      params.put("grade", String.valueOf(grade));
      getRequest("SA101018", url, params, listener);
    }
  }

  @Override
  public void getOffLineQuestionByUpdateTime(AbstractOnApiListener<List<OffLineQuestion>> listener) {
    if (UserManager.getInstance().isNotEmpty()) {
      String studentId = UserManager.getInstance().getUserId();
      String url = String.format(Locale.getDefault(), "/demo/api/v1/collect/students/%s/offline/question/list", studentId);
      // Same update-time scheme as the collection fetch, but read from the offline question table
      // and sent to another endpoint under another request code.
      final long maxUpdateTime = OffLineQuestionHelper.getMaxUpdateTime();
      HashMap<String, String> params = new HashMap<>();
      params.put("updateTime", String.valueOf(maxUpdateTime));
      getRequest("CA107001", url, params, new AbstractOnApiListener<OfflineQuestionListResponse>() {
        @Override
        public void onSuccess(OfflineQuestionListResponse response) {
          // The list is unwrapped from the response's getOffLineInfoDto. The caller receives that
          // list, possibly null or empty, rather than the wrapper object.
          List<OffLineQuestion> offLineQuestionList = response.getOffLineInfoDto();
          if (!Utils.isListEmpty(offLineQuestionList)) {
            OffLineQuestionHelper.insertOrUpdateList(offLineQuestionList);
          }
          if (listener != null) {
            listener.success(offLineQuestionList);
          }
        }

        @Override
        public void onError(RequestFailBean errorResponse) {
          if (listener != null) {
            listener.onError(errorResponse);
          }
        }
      });
    }
  }

  @Override
  public void collectOfflineQuestion(OfflineQuestionReqBean offlineQuestionReqBean, AbstractOnApiListener<String> listener) {
    // These last two methods use the isEmpty check with an early return instead of wrapping the
    // body in an isNotEmpty block.
    if (UserManager.getInstance().isEmpty()) {
      return;
    }
    String studentId = UserManager.getInstance().getUserId();
    String url = String.format(java.util.Locale.getDefault(), "/api/v2/collect/students/%s/offline/question", studentId);
    postRequest("SA101018", url, offlineQuestionReqBean, listener);
  }

  @Override
  public void getUserDegree(AbstractOnApiListener<String> listener) {
    if (UserManager.getInstance().isEmpty()) {
      return;
    }
    String studentId = UserManager.getInstance().getUserId();
    String url = String.format(java.util.Locale.getDefault(), "/api/v1/student/%s/sincerityDegree", studentId);
    getRequest("SA101018", url, null, listener);
  }
}
