/*
 * Plain serializable holder pairing an int color with a lock flag; the two-argument constructor
 * sets both through the setters, and the empty constructor leaves color 0 and unlocked.
 */
package com.xh.handwritetoolview.beans;

import java.io.Serializable;

public class ColorBean implements Serializable {

    //锁定
    private boolean isLock;

    //颜色
    private int color;

    public ColorBean() {

    }

    public ColorBean(int color, boolean isLock) {
        setColor(color);
        setLock(isLock);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isLock() {
        return isLock;
    }

    public void setLock(boolean lock) {
        isLock = lock;
    }


}
