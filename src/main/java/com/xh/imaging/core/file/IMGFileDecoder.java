/*
 * Decodes the file at the Uri's path with BitmapFactory.decodeFile. It returns null early for a
 * null Uri, an empty path or a missing file, so only an existing file reaches the decoder.
 */
package com.xh.imaging.core.file;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

/**
 * Decodes the local file a file:// Uri names
 */
public class IMGFileDecoder extends IMGDecoder {

    public IMGFileDecoder(Uri uri) {
        super(uri);
    }

    @Override
    public Bitmap decode(BitmapFactory.Options options) {
        Uri uri = getUri();
        if (uri == null) return null;
        String path = uri.getPath();
        if (TextUtils.isEmpty(path)) return null;
        File file = new File(path);
        if (!file.exists()) return null;
        return BitmapFactory.decodeFile(path, options);
    }
}
