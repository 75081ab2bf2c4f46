package com.xh.common.consts;

/**
 * How the collected questions are grouped: by the student's own categories or by textbook
 * catalogue.
 */
public enum TabSortEnum {
    TAB_SORT_CUSTOM,
    TAB_SORT_TEXTBOOK
}
