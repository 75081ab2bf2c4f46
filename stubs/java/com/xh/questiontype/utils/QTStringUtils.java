// Stand-in for the maker's question-type library (com.xh.questiontype), not to be had here: text
// helpers.
package com.xh.questiontype.utils;

public class QTStringUtils {

    public static final String JUDGE_RIGHT = "√";
    public static final String JUDGE_WRONG = "×";

    /**
     * Turns a judge answer code into its mark: 1/T/true/对/✓ give √, 0/F/false/错/✗ give ×, anything
     * else (null included) is returned as it is.
     */
    public static String replaceJudgeAnswer(String answer) {
        if (answer == null) {
            return null;
        }
        String a = answer.trim();
        if (a.equals("1") || a.equalsIgnoreCase("T") || a.equalsIgnoreCase("true") || a.equals("对")
                || a.equals("✓") || a.equals("✔") || a.equals(JUDGE_RIGHT)) {
            return JUDGE_RIGHT;
        }
        if (a.equals("0") || a.equalsIgnoreCase("F") || a.equalsIgnoreCase("false") || a.equals("错")
                || a.equals("✗") || a.equals("✘") || a.equalsIgnoreCase("x") || a.equals(JUDGE_WRONG)) {
            return JUDGE_WRONG;
        }
        return answer;
    }
}
