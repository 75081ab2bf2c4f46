/*
 * Gives BaseTable the generated DAO for CollectQuestion rows, whose primary key is a Long.
 */
package com.xh.common.databaseapi.table;

import com.xh.common.databaseapi.greendao.BaseTable;
import com.xh.gqstu.greendao.CollectQuestionDao;

/**
 * Table access for CollectQuestion through CollectQuestionDao.
 */
public class CollectQuestionTable extends BaseTable<CollectQuestion, Long> {

    public CollectQuestionTable(CollectQuestionDao dao) {
        super(dao);
    }
}
