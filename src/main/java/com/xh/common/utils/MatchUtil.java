package com.xh.common.utils;

import com.xh.questiontype.format.QTMatchResult;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the blanks of a question stem. A blank is written as <answer>n</answer>, n being its
 * number; ANSWER_START and ANSWER_END match its two tags.
 */
public class MatchUtil {
    public static final String ANSWER_START = "<answer[^>]*>";
    public static final String ANSWER_END = "</answer>";

    private MatchUtil() {
    }

    /**
     * Where pattern first matches in text; start and end are -1 when it does not.
     */
    public static QTMatchResult getResult(String text, Pattern pattern) {
        if (text == null || pattern == null) return new QTMatchResult(-1, -1);
        Matcher matcher = pattern.matcher(text);
        if (matcher.find()) {
            return new QTMatchResult(matcher.start(), matcher.end());
        }
        return new QTMatchResult(-1, -1);
    }
}
