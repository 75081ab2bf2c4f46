// Stand-in for the maker's question-type library (com.xh.questiontype), not to be had here: its
// view extensions.
package com.xh.questiontype.ext

import android.view.View

object ViewExt {

    /**
     * Runs block with the view when it is clicked.
     */
    fun <T : View> T.onClick(block: (T) -> Unit) {
        setOnClickListener { block(this) }
    }
}
