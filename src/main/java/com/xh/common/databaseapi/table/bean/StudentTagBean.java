/*
 * Represents one student tag as a main type, tag code, index and name, set together by the
 * constructor and changeable through setters.
 */
package com.xh.common.databaseapi.table.bean;

import java.io.Serializable;

/**
 * 学生属性
 */
public class StudentTagBean implements Serializable {

    /**
     * No serialVersionUID is declared, so Java derives one from the class's shape, and adding or
     * changing fields can make previously serialized tags unreadable.
     */
    private int mainType; //主标签类型
    private String tagCode;
    private int tagCodeIndex;
    private String tagName;

    public StudentTagBean(int mainType, String tagCode, int tagCodeIndex, String tagName) {
        this.mainType = mainType;
        this.tagCode = tagCode;
        this.tagCodeIndex = tagCodeIndex;
        this.tagName = tagName;
    }

    public int getMainType() {
        return mainType;
    }

    public void setMainType(int mainType) {
        this.mainType = mainType;
    }

    public String getTagCode() {
        return tagCode;
    }

    public void setTagCode(String tagCode) {
        this.tagCode = tagCode;
    }

    public int getTagCodeIndex() {
        return tagCodeIndex;
    }

    public void setTagCodeIndex(int tagCodeIndex) {
        this.tagCodeIndex = tagCodeIndex;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }
}
