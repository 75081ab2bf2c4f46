// Stand-in for the maker's question-type library (com.xh.questiontype), not to be had here: small
// helpers.
package com.xh.questiontype.utils;

import java.util.List;

public class QTUtils {

    // Debug logging of the library's views; off.
    public static final boolean IS_DEBUG = false;

    public static boolean isListEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
