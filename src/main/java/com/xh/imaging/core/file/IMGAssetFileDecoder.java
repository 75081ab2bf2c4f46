package com.xh.imaging.core.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes the asset an asset:// Uri names; the Uri's path is the path inside the assets
 */
public class IMGAssetFileDecoder extends IMGDecoder {

    private final Context mContext;

    public IMGAssetFileDecoder(Context context, Uri uri) {
        super(uri);
        mContext = context;
    }

    @Override
    public Bitmap decode(BitmapFactory.Options options) {
        Uri uri = getUri();
        if (uri == null || mContext == null) return null;
        String path = uri.getPath();
        if (TextUtils.isEmpty(path)) return null;
        // "asset:///dir/a.jpg" has the path "/dir/a.jpg"; assets are opened without the slash.
        path = path.substring(1);
        InputStream is = null;
        try {
            is = mContext.getAssets().open(path);
            return BitmapFactory.decodeStream(is, null, options);
        } catch (IOException e) {
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
