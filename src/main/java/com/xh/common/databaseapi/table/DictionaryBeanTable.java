/*
 * Gives greenDAO table access to DictionaryBean rows by handing the generated DictionaryBeanDao to
 * BaseTable, with Void as the key type.
 */
package com.xh.common.databaseapi.table;

import com.xh.common.databaseapi.greendao.BaseTable;
import com.xh.gqstu.greendao.DictionaryBeanDao;

/**
 * Table access for DictionaryBean through DictionaryBeanDao.
 */
public class DictionaryBeanTable extends BaseTable<DictionaryBean, Void> {

    public DictionaryBeanTable(DictionaryBeanDao dao) {
        super(dao);
    }
}
