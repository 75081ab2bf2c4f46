/*
 * Gives greenDAO table access to OffLineQuestion rows by handing the generated OffLineQuestionDao
 * to BaseTable, with String keys.
 */
package com.xh.common.databaseapi.table;

import com.xh.common.databaseapi.greendao.BaseTable;
import com.xh.gqstu.greendao.OffLineQuestionDao;

/**
 * Table access for OffLineQuestion through OffLineQuestionDao.
 */
public class OffLineQuestionTable extends BaseTable<OffLineQuestion, String> {

    public OffLineQuestionTable(OffLineQuestionDao dao) {
        super(dao);
    }
}
