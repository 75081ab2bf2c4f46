/*
 * Small helpers for proofread results: one picks a multi-line layout for long answers, one reads
 * the effective proofread result of a question or sub-question, and one treats every result other
 * than 1 as an error.
 */
package com.telvitia.fatcory;

import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xh.questiontype.bean.QTResultEntity;

public class ProofreadFactor {

    public static boolean isNeedMultiLine(String standAnswer, String answer) {
        AppMethodBeat.i(5651);
        // Both strings must be non-null. For example, a 9-character answer gives true even when
        // the standard answer is short.
        boolean multiLine = standAnswer.length() > 8 || answer.length() > 8;
        AppMethodBeat.o(5651);
        return multiLine;
    }


    /**
     * 获取题和题/小题,的批改结果
     */
    public static int getProofreadResult(QTResultEntity res) {
        AppMethodBeat.i(5654);
        if (null == res) {
            AppMethodBeat.o(5654);
            // A missing entity yields 0, which isProofreadError counts as an error.
            return 0;
        }
        byte sectionProofreadResult = res.getSectionProofreadResult();
        byte proofreadResult = res.getProofreadResult();
        // A section result of -1 means there is no section result, so the overall proofread result
        // is used instead.
        byte result = (sectionProofreadResult == -1 ? proofreadResult : sectionProofreadResult);
        AppMethodBeat.o(5654);
        return result;
    }

    public static boolean isProofreadError(int proofreadResult) {
        return 1 != proofreadResult;
    }
}
