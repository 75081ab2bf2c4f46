package com.xh.common.databaseapi.table.bean;

import java.io.Serializable;

/**
 * 题目与知识点标签的关联. Only held in lists; no caller reads its contents.
 */
public class TagRelationBean implements Serializable {
}
