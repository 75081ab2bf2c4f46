// Stand-in for the maker's rich text view (com.xh.richtext), not to be had here: a TextView that
// JsoupBuilderUtils fills with HTML (pictures loaded, LaTeX left as text).
package com.xh.richtext;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class XHRichText extends TextView {

    public XHRichText(Context context) {
        super(context);
    }

    public XHRichText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XHRichText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
