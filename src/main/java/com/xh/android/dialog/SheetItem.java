package com.xh.android.dialog;

import java.io.Serializable;

/**
 * One choice of an action sheet: the id handed back on a tap and the text shown.
 */
public class SheetItem implements Serializable {
    private int id;
    private String text;

    public SheetItem(int id, String text) {
        this.id = id;
        this.text = text;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }
}
