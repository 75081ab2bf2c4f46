package com.xh.common.consts;

/**
 * Shared constants of the handwriting screens.
 */
public class KeyConst {
    /**
     * Height in pixels by which a handwriting page grows or shrinks per step.
     */
    public static final int LEVEL_HEIGHT = 300;

    private KeyConst() {
    }
}
