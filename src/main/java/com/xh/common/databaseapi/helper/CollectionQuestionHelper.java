/*
 * Static helpers over the local COLLECT_QUESTION table of collected questions, plus one network
 * fetch. Writes go through insertOrReplace, which reuses the id of an existing row with the same
 * subject and question, so repeated saves overwrite that row. Removal is a soft delete that sets
 * the collect flag to 2 instead of deleting rows. Reads filter by question, subject, collect flag
 * 1 or upload state 3 and return either the first match or a list; getUserTypeList reads a raw SQL
 * cursor. toCollectQuestion builds an entity from a collect request, and getMaxUpdateTime gives
 * the newest updateTime stored.
 */
package com.xh.common.databaseapi.helper;

import android.database.Cursor;
import android.text.TextUtils;

import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xh.android.utils.Utils;
import com.xh.common.databaseapi.greendao.DBUtil;
import com.xh.common.databaseapi.table.CollectQuestion;
import com.xh.common.databaseapi.table.bean.WrongLabelDto;
import com.xh.common.helper.RxBusinessHelper;
import com.xh.common.networkapi.HomeApiImpl;
import com.xh.common.networkapi.listener.AbstractOnApiListener;
import com.xh.common.networkapi.request.QuestionCollectRequest;
import com.xh.common.networkapi.request.WrongLabel;
import com.xh.gqstu.greendao.CollectQuestionDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.greenrobot.greendao.query.QueryBuilder;

public class CollectionQuestionHelper {

  /**
   * Private constructor: the class is used only through its static methods.
   */
  private CollectionQuestionHelper() {
  }

  ////////////////////////////////////////////////插入/////////////////////////////////////////////////////

  /**
   * 插入或者更新列表
   */
  public static void insertOrUpdateList(List<CollectQuestion> list) {
    AppMethodBeat.i(49626);
    // Writes the whole list in one transaction. Unlike insertOrReplace it does not look up
    // existing ids, so each entity replaces only the row with its own primary key.
    DBUtil.getCollectQuestionTable().insertOrReplaceInTx(list);
    AppMethodBeat.o(49626);
  }

  /**
   * 插入或者更新
   */
  public static void insertOrUpdate(CollectQuestion collectQuestion) {
    AppMethodBeat.i(49655);
    insertOrReplace(collectQuestion);
    AppMethodBeat.o(49655);
  }

  /**
   * 插入收藏的题目
   */
  public static void insertOrReplace(CollectQuestion collectQuestion) {
    AppMethodBeat.i(49658);
    if (null == collectQuestion) {
      AppMethodBeat.o(49658);
      return;
    }
    //首先查询
    CollectQuestion queryBean;
    // isCollect=false finds the row whatever its collect flag, so a soft-deleted question (collect
    // 2) is overwritten rather than duplicated. Copying its id makes insertOrReplace replace that
    // row; with no match the entity keeps its own id.
    queryBean = getCollectQuestion(collectQuestion.getSubjectId(), collectQuestion.getQuestionId(), false);

    if (null != queryBean) {
      collectQuestion.setId(queryBean.getId());
    }
    DBUtil.getCollectQuestionTable().insertOrReplace(collectQuestion);
    AppMethodBeat.o(49658);
  }
  ////////////////////////////////////////////////删除/////////////////////////////////////////////////////

  /**
   * 删除收藏题
   */
  public static void deleteCollectQuestion(int subjectId, String questionId, long updateTime) {
    AppMethodBeat.i(49661);
    // Soft delete: the row stays, with collect set to 2 and the given updateTime, so it drops out
    // of queries requiring collect = 1 and getMaxUpdateTime sees the new time. The lookup with
    // isCollect=false also updates a row already at 2; no row means nothing happens.
    CollectQuestion queryUnique = getCollectQuestion(subjectId, questionId, false);
    if (null != queryUnique) {
      queryUnique.setCollect(2);
      queryUnique.setUpdateTime(updateTime);
      DBUtil.getCollectQuestionTable().update(queryUnique);
    }
    AppMethodBeat.o(49661);
  }

  /**
   * 根据categoryId删除
   */
  public static void deleteCollectQuestion(int subjectId, String categoryId) {
    AppMethodBeat.i(49666);
    // An empty categoryId deletes nothing.
    if (!TextUtils.isEmpty(categoryId)) {
      // CategoryIdList is matched as text with the id wrapped in double quotes, so categoryId 12
      // matches stored text containing "12" but not text containing only "123"; the subject
      // condition is ANDed on.
      List<CollectQuestion> collectQuestionList = DBUtil.getCollectQuestionTable()
              .queryBuilder()
              .where(com.xh.gqstu.greendao.CollectQuestionDao.Properties.CategoryIdList.like("%\"" + categoryId + "\"%"),
                      com.xh.gqstu.greendao.CollectQuestionDao.Properties.SubjectId.eq(subjectId))
              .build()
              .list();

      if (Utils.isListEmpty(collectQuestionList)) {
        AppMethodBeat.o(49666);
        return;
      }

      for (CollectQuestion collectQuestion : collectQuestionList) {
        // Only the collect flag changes here; updateTime keeps its stored value, unlike the
        // three-argument overload. updateInTx writes all matches in one transaction.
        collectQuestion.setCollect(2);
      }

      DBUtil.getCollectQuestionTable().updateInTx(collectQuestionList);
    }
    AppMethodBeat.o(49666);
  }

  ////////////////////////////////////////////////查询/////////////////////////////////////////////////////

  /**
   * 查询收藏题
   */
  public static CollectQuestion getCollectQuestion(String questionId) {
    AppMethodBeat.i(49669);
    // Matches on questionId alone, across subjects and collect states. When several rows share the
    // id the first returned row wins, and null means none.
    List<CollectQuestion> queryUnique = DBUtil.getCollectQuestionTable()
            .queryBuilder()
            .where(com.xh.gqstu.greendao.CollectQuestionDao.Properties.QuestionId.eq(questionId))
            .list();
    if (!Utils.isListEmpty(queryUnique)) {
      CollectQuestion collectQuestion = queryUnique.get(0);
      AppMethodBeat.o(49669);
      return collectQuestion;
    }
    AppMethodBeat.o(49669);
    return null;
  }

  public static CollectQuestion getCollectQuestion(int subjectId, String questionId) {
    AppMethodBeat.i(49671);
    // The two-argument form only returns rows that are still collected (collect = 1).
    CollectQuestion collectQuestion = getCollectQuestion(subjectId, questionId, true);
    AppMethodBeat.o(49671);
    return collectQuestion;
  }

  /**
   * 查询收藏题
   */
  public static CollectQuestion getCollectQuestion(int subjectId, String questionId, boolean isCollect) {
    AppMethodBeat.i(49674);
    QueryBuilder<CollectQuestion> queryBuilder = DBUtil.getCollectQuestionTable()
            .queryBuilder()
            .where(com.xh.gqstu.greendao.CollectQuestionDao.Properties.QuestionId.eq(questionId),
                    com.xh.gqstu.greendao.CollectQuestionDao.Properties.SubjectId.eq(subjectId));

    // A second where() adds Collect = 1 with AND to the question and subject conditions. With
    // isCollect false, soft-deleted rows are returned too.
    if (isCollect) {
      queryBuilder = queryBuilder.where(
              com.xh.gqstu.greendao.CollectQuestionDao.Properties.Collect.eq(1));
    }
    List<CollectQuestion> queryUnique = queryBuilder.list();
    if (!Utils.isListEmpty(queryUnique)) {
      CollectQuestion collectQuestion = queryUnique.get(0);
      AppMethodBeat.o(49674);
      return collectQuestion;
    }
    AppMethodBeat.o(49674);
    return null;
  }

  public static List<CollectQuestion> getCollectQuestionList() {
    AppMethodBeat.i(49676);
    // Returns every row, including soft-deleted ones with collect 2.
    List<CollectQuestion> collectQuestions = DBUtil.getCollectQuestionTable().loadAll();
    AppMethodBeat.o(49676);
    return collectQuestions;
  }

  /**
   * 查询收藏题中不重复的用户类型
   */
  public static List<Integer> getUserTypeList(String categoryId, int subjectId) {
    AppMethodBeat.i(49686);
    //查询指定的userType
    String sql = "SELECT DISTINCT " + com.xh.gqstu.greendao.CollectQuestionDao.Properties.QuestionUserType.columnName +
            " FROM COLLECT_QUESTION" +
            " WHERE " + com.xh.gqstu.greendao.CollectQuestionDao.Properties.SubjectId.columnName + " = ?" +
            " AND " + com.xh.gqstu.greendao.CollectQuestionDao.Properties.Collect.columnName + "= 1";
    List<String> args = new ArrayList<>();
    args.add(String.valueOf(subjectId));
    // A categoryId of "-1" turns off the category filter. Otherwise the id is bound as a LIKE
    // parameter with % on both sides, matching it anywhere in the CategoryIdList text.
    if (!"-1".equals(categoryId)) {
      sql += " AND " + com.xh.gqstu.greendao.CollectQuestionDao.Properties.CategoryIdList.columnName + " like ?";
      args.add("%" + categoryId + "%");
    }
    java.util.List<Integer> queryList = new ArrayList<>();
    // args binds to the ? placeholders in order: the subject first, then the category pattern when
    // it was added.
    Cursor query = DBUtil.getDaoSession()
            .getDatabase()
            .rawQuery(sql, args.toArray(new String[0]));
    if (null != query) {
      try {
        if (query.moveToFirst()) {
          do {
            // Column 0 is the only selected column, the distinct QuestionUserType. The finally
            // block closes the cursor even if reading throws.
            queryList.add(query.getInt(0));
          }
          while (query.moveToNext());
        }
      } finally {
        query.close();
      }
    }
    AppMethodBeat.o(49686);
    return queryList;
  }

  public static CollectQuestion toCollectQuestion(QuestionCollectRequest collectRequest, long updateTime) {
    AppMethodBeat.i(49694);
    CollectQuestion collectQuestion = new CollectQuestion();
    // Returns null, before anything is copied, when the request has no questionId or no scene, so
    // callers must check for null before saving.
    if (TextUtils.isEmpty(collectRequest.getQuestionId()) || collectRequest.getScene() == null) {
      AppMethodBeat.o(49694);
      return null;
    }
    collectQuestion.setQuestionId(collectRequest.getQuestionId());
    collectQuestion.setQuestionSystemType(collectRequest.getQuestionSystemType());
    collectQuestion.setQuestionUserType(collectRequest.getQuestionUserType());
    collectQuestion.setCollect(collectRequest.getCollect());
    collectQuestion.setAnswerDto(collectRequest.getAnswerDto());
    collectQuestion.setTagList(collectRequest.getTagList());
    collectQuestion.setCategoryIdList(collectRequest.getCategoryIdList());
    collectQuestion.setSubjectId(collectRequest.getSubjectId());
    collectQuestion.setUpdateTime(updateTime);
    collectQuestion.setScene(collectRequest.getScene());
    // realCreateTime is stamped only when the request collects (collect 1); otherwise it keeps the
    // entity's default.
    if (collectRequest.getCollect() == 1) {
      collectQuestion.setRealCreateTime(updateTime);
    }
    // A missing masteryId is stored as 0.
    collectQuestion.setMasteryId(collectRequest.getMasteryId() == null ? 0 : collectRequest.getMasteryId());
    List<WrongLabel> wrongLabelDto = collectRequest.getWrongLabelDto();
    // Each WrongLabel is reduced to its label text. With a null or empty list the entity's
    // wrongLabelList is left unset.
    if (!Utils.isListEmpty(wrongLabelDto)) {
      List<WrongLabelDto> wrongLabelDtoList = new ArrayList<>();
      for (WrongLabel wrongLabel : wrongLabelDto) {
        wrongLabelDtoList.add(new WrongLabelDto(wrongLabel.getLabel()));
      }
      collectQuestion.setWrongLabelList(wrongLabelDtoList);
    }
    collectQuestion.setGrade(collectRequest.getGrade());
    collectQuestion.setTextBookVersion(collectRequest.getTextBookVersion());
    collectQuestion.setBookId(collectRequest.getBookId());
    collectQuestion.setCatalogName(collectRequest.getCatalogName());
    collectQuestion.setCatalogId(collectRequest.getCatalogId());
    AppMethodBeat.o(49694);
    return collectQuestion;
  }

  /**
   * 获取收藏题的最大的updateTime
   */
  public static long getMaxUpdateTime() {
    AppMethodBeat.i(49698);
    List<CollectQuestion> collectQuestionList = DBUtil.getCollectQuestionTable()
            .queryBuilder()
            .orderDesc(com.xh.gqstu.greendao.CollectQuestionDao.Properties.UpdateTime)
            .limit(1)
            .list();
    if (!Utils.isListEmpty(collectQuestionList)) {
      long updateTime = collectQuestionList.get(0)
              .getUpdateTime();
      AppMethodBeat.o(49698);
      return updateTime;
    }
    AppMethodBeat.o(49698);
    return 0;
  }

  /**
   * 查询待上传的试题
   */
  public static List<CollectQuestion> queryWaitUploadData(int subjectId) {
    AppMethodBeat.i(49701);
    List<CollectQuestion> collectQuestionList = DBUtil.getCollectQuestionTable()
            .queryBuilder()
            .where(CollectQuestionDao.Properties.SubjectId.eq(subjectId),
                    CollectQuestionDao.Properties.UploadState.eq(3))
            .list();
    AppMethodBeat.o(49701);
    return collectQuestionList;
  }

  /**
   * 查询待上传的试题
   */
  public static List<CollectQuestion> queryUploadData(Set<String> stringList) {
    AppMethodBeat.i(49705);
    List<CollectQuestion> collectQuestionList = DBUtil.getCollectQuestionTable()
            .queryBuilder()
            .where(CollectQuestionDao.Properties.QuestionId.in(stringList), CollectQuestionDao.Properties.UploadState.eq(3))
            .list();
    AppMethodBeat.o(49705);
    return collectQuestionList;
  }

  /**
   * 查询待上传的试题
   */
  public static List<CollectQuestion> queryUploadData(int subjectId, Set<String> stringList) {
    AppMethodBeat.i(49708);
    List<CollectQuestion> collectQuestionList = DBUtil.getCollectQuestionTable()
            .queryBuilder()
            .where(CollectQuestionDao.Properties.QuestionId.in(stringList), CollectQuestionDao.Properties.UploadState.eq(3), CollectQuestionDao.Properties.SubjectId.eq(subjectId))
            .list();
    AppMethodBeat.o(49708);
    return collectQuestionList;
  }

  /**
   * 查询userType
   */
  public static CollectQuestion queryUserType(String questionId) {
    AppMethodBeat.i(49711);
    List<CollectQuestion> collectQuestionList = DBUtil.getCollectQuestionTable()
            .queryBuilder()
            .where(CollectQuestionDao.Properties.QuestionId.in(questionId))
            .list();
    if (!Utils.isListEmpty(collectQuestionList)) {
      CollectQuestion collectQuestion = collectQuestionList.get(0);
      AppMethodBeat.o(49711);
      return collectQuestion;
    }
    AppMethodBeat.o(49711);
    return null;
  }

  ////////////////////////////////////////////////网络请求/////////////////////////////////////////////////////

  /**
   * 根据更新时间获取收藏题
   */
  public static void getCollectQuestionByUpdateTime(AbstractOnApiListener<List<CollectQuestion>> listener) {
    AppMethodBeat.i(49714);
    // The HomeApiImpl request is made inside the lambda handed to RxBusinessHelper.runIo. Results
    // reach the caller only through listener, not through a return value.
    RxBusinessHelper.runIo(() -> {
      AppMethodBeat.i(49720);
      HomeApiImpl.getHomeApi()
              .getCollectQuestionByUpdateTime(listener);
      AppMethodBeat.o(49720);
    });
    AppMethodBeat.o(49714);
  }
}
