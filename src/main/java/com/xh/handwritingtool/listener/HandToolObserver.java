/*
 * Groups the tool bar's callback interfaces under one holder that cannot be instantiated. Each
 * interface has a single method, so each can be written as a lambda. Page toggling passes the
 * direction, and scratch paper, micro record and cover pass their selected state. Closing passes
 * the clicked view, and photo, screenshot and clear carry nothing. Config changes pass the whole
 * HandWritingToolMoreConfig.
 */
package com.xh.handwritingtool.listener;

import android.view.View;

import com.xh.handwritingtool.bean.HandWritingToolMoreConfig;

/**
 * Click and state callbacks of the handwriting tool bar
 */
public final class HandToolObserver {

    private HandToolObserver() {
    }

    public interface ICloseActivityObserver {
        void onCloseActivity(View view);
    }

    /**
     * @param isNext true for the next page, false for the previous one
     */
    public interface ITogglePageObserver {
        void onTogglePage(boolean isNext);
    }

    public interface IAddScratchPaperObserver {
        void onScratchClicked(boolean isSelected);
    }

    public interface ITakePhotoObserver {
        void onTakePhotoClicked();
    }

    public interface IMicroRecordObserver {
        void onMicroRecordClicked(boolean isSelected);
    }

    public interface ICoverObserver {
        void onCoverClicked(boolean isSelected);
    }

    public interface IScreenshotObserver {
        void onScreenshotClicked();
    }

    public interface IClearStrokesObserver {
        void onClearAll();
    }

    public interface IToolConfigChangeObserver {
        void onConfigChange(HandWritingToolMoreConfig config);
    }
}
