package com.xh.common.consts;

/**
 * Dictionary types as the dictionary request names them.
 */
public enum DictionaryParamEnum {
    STAGE("stage"),
    GRADE("grade"),
    SUBJECT("subject"),
    TEXT_BOOK_VERSION("textBookVersion");

    private final String text;

    DictionaryParamEnum(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
