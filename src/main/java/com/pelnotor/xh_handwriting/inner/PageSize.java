package com.pelnotor.xh_handwriting.inner;

/**
 * Size of a page in pixels
 */
public class PageSize {
    public final int pageWidth;
    public final int pageHeight;

    public PageSize(int pageWidth, int pageHeight) {
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
    }
}
