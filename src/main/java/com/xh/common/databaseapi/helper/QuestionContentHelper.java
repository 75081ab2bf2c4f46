/*
 * Reads and writes question bodies keyed by question id, and lists child questions linked by a
 * parent id. Single and batch upserts replace rows with the same key, and lookups by id use the
 * first matching row.
 */
package com.xh.common.databaseapi.helper;

import android.text.TextUtils;

import com.xh.android.utils.Utils;
import com.xh.common.databaseapi.greendao.DBUtil;
import com.xh.common.databaseapi.table.QuestionContent;
import com.xh.common.databaseapi.table.QuestionContentTable;
import com.xh.gqstu.greendao.QuestionContentDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述:题目内容操作，数据库相关操作
 *
 */

public class QuestionContentHelper {
	
	private QuestionContentHelper() {
		
	}

	
	/**
	 * 根据questionId查询questionContent
	 */
	public static QuestionContent queryQuestionContentById(String questionId) {
		QuestionContentTable questionContentTable = DBUtil.getQuestionContentTable();
		questionContentTable.detachAll();
		List<QuestionContent> list = questionContentTable.queryBuilder().
				where(QuestionContentDao.Properties.QuestionId.eq(questionId)).list();
		if (!Utils.isListEmpty(list)) {
			return list.get(0);
		} else {
			return null;
		}
	}
	
	
	/**
	 * 根据QuestionIds查询多个QuestionContent
	 */
	public static List<QuestionContent> queryQuestionContentByIds(List<String> ids) {
		// Null or empty ids give an empty list, not null.
		List<QuestionContent> questionContentList = new ArrayList<>();
		if (ids == null || ids.isEmpty()) {
			return questionContentList;
		}
		QuestionContentTable questionContentTable = DBUtil.getQuestionContentTable();
		questionContentTable.detachAll();
		// Runs one query per id, so the results follow the order of ids. Ids with no row are
		// skipped, and a repeated id adds its row again.
		for (String id : ids) {
			List<QuestionContent> list = questionContentTable.queryBuilder().
					where(QuestionContentDao.Properties.QuestionId.eq(id)).list();
			if (list != null && !list.isEmpty()) {
				questionContentList.add(list.get(0));
			}
		}
		
		return questionContentList;
	}
	
	/**
	 * 批量插入或更新以questionId为key的questionContent
	 */
	public static void insertOrUpdateQuestionContents(List<QuestionContent> contents) {
		// The whole batch is written in one transaction.
		DBUtil.getQuestionContentTable().insertOrReplaceInTx(contents);
	}
	
	/**
	 * 插入或更新以questionId为key的questionContent
	 */
	public static void insertOrUpdateQuestionContents(QuestionContent content) {
		DBUtil.getQuestionContentTable().insertOrReplace(content);
	}

	/**
	 * 查询子问题
	 */
	public static List<QuestionContent> queryChild(String parentQuestionId) {
		// Returns null for a null or empty parent id; otherwise the children come sorted by
		// QuestionIndex ascending.
		if(TextUtils.isEmpty(parentQuestionId))  return null;
		return DBUtil.getQuestionContentTable().queryBuilder().
				where(QuestionContentDao.Properties.ParentQuestionId.eq(parentQuestionId)).orderAsc(QuestionContentDao.Properties.QuestionIndex).list();
	}
}
