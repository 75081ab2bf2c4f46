/*
 * Constants shared by the question detail screens. They cover source-retained IntDef groups for
 * screen areas, label marks, work progress and right/wrong results, plus a switch interval, zoom
 * limits, a pixel height and string keys. The IntDef groups only help lint check int arguments and
 * add nothing at runtime. The error-book height is converted from 112 dp once, when the interface
 * is first initialised.
 */
package com.xh.gqstu.questiondetail;

import androidx.annotation.IntDef;

import com.xh.xhcore.common.util.DensityUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface DetailConst {
    String DETAIL_TAG = "Detail";

    /**
     * 区域常量
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({Area.STEM, Area.ANSWER, Area.REVISE})
    @interface Area {
        int STEM = 1;
        int ANSWER = 2;
        // Area.REVISE (3) and Process.REVISE (1) differ, so a bare REVISE must be read through its
        // enclosing group.
        int REVISE = 3;
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({LabelStatus.STAR_TAG, LabelStatus.TAG_IMG, LabelStatus.HEART_TAG, LabelStatus.QUESTION_TAG, LabelStatus.RIGHT_TAG})
    @interface LabelStatus {
        //五角星
        int STAR_TAG = 1;

        //标签图
        int TAG_IMG = 2;

        //爱心
        int HEART_TAG = 3;

        //问号
        int QUESTION_TAG = 4;

        //正确标记
        int RIGHT_TAG = 5;
    }

    /**
     * 做题进度状态
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({Process.DOING, Process.REVISE})
    @interface Process {
        // DOING is 0, so an int that was never set reads as DOING.
        int DOING = 0;
        int REVISE = 1;
    }

    /**
     * 对错状态
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ProofResult.NONE, ProofResult.RIGHT, ProofResult.WRONG, ProofResult.HALF})
    @interface ProofResult {
        // NONE is 0, so an int field that was never set reads as not graded.
        int NONE = 0;
        int RIGHT = 1;
        int WRONG = 2;
        int HALF = 3;
    }

    /**
     * 布局切换时间间隔，避免频繁切换
     */
    long MIN_CHANGE_INTERVAL_BY_DO_WORK_TOPIC = 400;

    /**
     * 设置手势的最低最高放大比
     */
    int MIN_HAND_ADD_LEVEL = 0;
    int MAX_HAND_ADD_LEVEL = 3;

    /**
     * 错题本添加区域的单个高度
     */
    int ERRORBOOK_ADD_HEIGHT_SINGLE = DensityUtil.dp2px(112);

    /**
     * 分隔符
     */
    String SEPARATOR = "_";

    String QUESTION_DETAIL_SHOW_DATA = "question_detail_show_data";
    String QUESTION_DETAIL_DEFAULT_INDEX = "question_detail_show_index";
    String QUESTION_FRAGMENT_TOPIC = "detail_fragment_topic_id";

    String KEY_SUBSECTION_STU_DOING = "<<<<<sectionIndex>>>>>";
}
