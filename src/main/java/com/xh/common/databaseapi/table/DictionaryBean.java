/*
 * A dictionary entry made of a numeric id, a display name and a paramType string. It is paired
 * with string constants that name the parameter kinds: subject, question user type, library type,
 * stage and grade. Entries sort by ascending id through compareTo.
 */
package com.xh.common.databaseapi.table;

/**
 * 查看 字典数据类
 *
 */
public class DictionaryBean implements Comparable<DictionaryBean> {
    /**
     * 学科标识
     */
    public static final String SUBJECT = "subject";

    /**
     * 维度标识
     */
    public static final String QUESTION_USER_TYPE = "questionUserType";
    /**
     * 题库类型性标识
     */
    public static final String LIBRARY_TYPE = "libraryType";
    /**
     * 学段标识
     */
    public static final String STATE = "stage";
    /**
     * 年级
     */
    public static final String GRADE = "grade";

    private int id;
    private String name;

    public String getParamType() {
        return paramType;
    }

    public void setParamType(String paramType) {
        this.paramType = paramType;
    }

    private String paramType;

    @Override
    public int compareTo(DictionaryBean o) {
        // Subtracting the ids gives a negative value when this id is smaller, so sorting is
        // ascending. For example, id 3 compared with id 7 gives -4, so 3 is placed first.
        return this.getId()-o.getId() ;
    }

    public DictionaryBean() {
    }
    /**
     * Sets all three fields at once; the no-arg constructor instead leaves id at 0 and both
     * strings null.
     */
    public DictionaryBean(int id, String name,String paramType) {
        this.id = id;
        this.name = name;
        this.paramType = paramType;
    }
    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }
    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
