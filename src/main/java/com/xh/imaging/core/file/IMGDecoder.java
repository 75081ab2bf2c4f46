package com.xh.imaging.core.file;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

/**
 * Decodes a bitmap from the source a Uri names
 */
public abstract class IMGDecoder {

    private Uri uri;

    public IMGDecoder(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public Bitmap decode() {
        return decode(null);
    }

    /**
     * With inJustDecodeBounds set only the options' outWidth and outHeight are filled and null is
     * returned, as with BitmapFactory. Null also when the source cannot be read.
     */
    public abstract Bitmap decode(BitmapFactory.Options options);
}
