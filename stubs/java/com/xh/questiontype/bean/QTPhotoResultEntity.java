// Stand-in for the maker's question-type library (com.xh.questiontype), not to be had here: one
// photo a student answered with; sizes are at mdpi, views scale them by the density.
package com.xh.questiontype.bean;

public class QTPhotoResultEntity {

    private String photoUrl;
    private int photoWidthMdpi;
    private int photoHeightMdpi;

    public String getPhotoUrl() {
        return photoUrl;
    }

    public int getPhotoWidthMdpi() {
        return photoWidthMdpi;
    }

    public int getPhotoHeightMdpi() {
        return photoHeightMdpi;
    }
}
