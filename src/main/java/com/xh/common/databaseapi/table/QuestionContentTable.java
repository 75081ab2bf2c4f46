/*
 * Gives greenDAO table access to QuestionContent rows by handing the generated QuestionContentDao
 * to BaseTable, with Long keys.
 */
package com.xh.common.databaseapi.table;

import com.xh.common.databaseapi.greendao.BaseTable;
import com.xh.gqstu.greendao.QuestionContentDao;

/**
 * Table access for QuestionContent through QuestionContentDao.
 */
public class QuestionContentTable extends BaseTable<QuestionContent, Long> {

    public QuestionContentTable(QuestionContentDao dao) {
        super(dao);
    }
}
