// Stand-in for the maker's question-type library (com.xh.questiontype), not to be had here: finds,
// from any view inside a QTQuestionView, that view's question and listeners.
package com.xh.questiontype;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.pelnotor.xh_handwriting.HandWritingView;
import com.xh.questiontype.bean.QTQuestion;

import java.util.ArrayList;
import java.util.List;

public class QTHelper {

    /**
     * The question a QTQuestionView is laying out right now (main thread only), so that factors
     * starting a drawing image load can count it; null otherwise.
     */
    static QTQuestion sBuildingQuestion;

    public static QTQuestion getBuildingQuestion() {
        return sBuildingQuestion;
    }

    /**
     * The nearest QTQuestionView holding v (v itself included), or null.
     */
    public static QTQuestionView findQTQuestionView(View v) {
        View current = v;
        while (current != null) {
            if (current instanceof QTQuestionView) {
                return (QTQuestionView) current;
            }
            ViewParent parent = current.getParent();
            current = parent instanceof View ? (View) parent : null;
        }
        return null;
    }

    public static QTQuestionView.IQTOnReviseClickListener getQTOnReviseClickListener(View v) {
        QTQuestionView view = findQTQuestionView(v);
        return view == null ? null : view.getQTOnReviseClickListener();
    }

    public static QTQuestionView.IQtQuestionChangeListener getQtQuestionChangeListener(View v) {
        QTQuestionView view = findQTQuestionView(v);
        return view == null ? null : view.getQtQuestionChangeListener();
    }

    public static QTQuestion getQtQuestion(View v) {
        QTQuestionView view = findQTQuestionView(v);
        return view == null ? null : view.getQuestion();
    }

    public static void setQtOnClickListener(QTQuestionView view, QTQuestionView.IQTonClickListener listener) {
        if (view != null) {
            view.setQtOnClickListener(listener);
        }
    }

    /**
     * The question's text size in px; 22sp when it has none.
     */
    public static float textSizePx(Context context, QTQuestion question) {
        int textSize = question == null ? 0 : question.getTextSize();
        if (textSize > 0) {
            return textSize;
        }
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22, context.getResources().getDisplayMetrics());
    }

    /**
     * Every handwriting pad under root, outside nested question views.
     */
    public static List<HandWritingView> findHandWritingViews(View root) {
        List<HandWritingView> result = new ArrayList<>();
        collectHandWritingViews(root, result, true);
        return result;
    }

    private static void collectHandWritingViews(View view, List<HandWritingView> result, boolean isRoot) {
        if (view instanceof HandWritingView) {
            result.add((HandWritingView) view);
            return;
        }
        if (!isRoot && view instanceof QTQuestionView) {
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectHandWritingViews(group.getChildAt(i), result, false);
            }
        }
    }
}
