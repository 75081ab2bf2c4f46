// Stand-in for the maker's question-type library (com.xh.questiontype), not to be had here: where
// a pattern matched in a text; start and end are -1 when it did not match.
package com.xh.questiontype.format;

public class QTMatchResult {

    private final int start;
    private final int end;

    public QTMatchResult(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
