/*
 * Gives BaseTable the generated DAO for AllRelationBean rows, whose primary key is a String.
 */
package com.xh.common.databaseapi.table;

import com.xh.common.databaseapi.greendao.BaseTable;
import com.xh.gqstu.greendao.AllRelationBeanDao;

/**
 * Table access for AllRelationBean through AllRelationBeanDao.
 */
public class AllRelationBeanTable extends BaseTable<AllRelationBean, String> {

    public AllRelationBeanTable(AllRelationBeanDao dao) {
        super(dao);
    }
}
