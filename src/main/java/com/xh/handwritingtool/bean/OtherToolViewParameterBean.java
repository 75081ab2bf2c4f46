package com.xh.handwritingtool.bean;

/**
 * State of an "other tool" button of the tool bar (scratch paper, screenshot, photo, micro lecture recording, cover)
 */
public class OtherToolViewParameterBean {
    private final int toolType;
    private boolean isSelect;
    private boolean isClickEnable = true;
    private final int drawableRes;

    public OtherToolViewParameterBean(int toolType, boolean isSelect, int drawableRes) {
        this.toolType = toolType;
        this.isSelect = isSelect;
        this.drawableRes = drawableRes;
    }

    public int getToolType() {
        return toolType;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public boolean isClickEnable() {
        return isClickEnable;
    }

    public void setClickEnable(boolean clickEnable) {
        isClickEnable = clickEnable;
    }

    public int getDrawableRes() {
        return drawableRes;
    }
}
