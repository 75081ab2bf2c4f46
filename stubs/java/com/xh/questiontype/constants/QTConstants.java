// Stand-in for the maker's question-type library (com.xh.questiontype), not to be had here: its
// constants.
package com.xh.questiontype.constants;

public interface QTConstants {

    interface PenColor {
        int BLUE = 0xFF2979FF;
    }
}
