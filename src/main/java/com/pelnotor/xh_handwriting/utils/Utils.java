/*
 * Null-safe list checks: a null list counts as empty, as does a list with no elements.
 */
package com.pelnotor.xh_handwriting.utils;

import java.util.List;

public class Utils {

    public static boolean isListEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isListNotEmpty(List<?> list) {
        return !isListEmpty(list);
    }
}
