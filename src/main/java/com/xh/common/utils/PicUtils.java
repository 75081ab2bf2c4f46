/*
 * Glide loads local picture files into image views. When a student's avatar file is absent, a
 * 160-pixel circular badge is painted by hand instead, its colour picked from a fixed palette by
 * the student id.
 */
package com.xh.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

public class PicUtils {
    /**
     * Six colours; the badge uses the one at index |studentId| mod 6.
     */
    private static final int[] AVATAR_COLORS = {
            0xFF6C9FFF, 0xFF52C41A, 0xFFFAAD14, 0xFFFF7A45, 0xFF9254DE, 0xFF13C2C2};

    private PicUtils() {
    }

    /**
     * Loads a local picture file into the view.
     */
    public static void loadImageFile(Context context, String path, ImageView imageView) {
        if (context == null || imageView == null || TextUtils.isEmpty(path)) return;
        Glide.with(context).load(new File(path)).into(imageView);
    }

    /**
     * The student's avatar picture when the platform has one, otherwise a round badge with the
     * last character of the name, in a colour that stays the same for the same student id.
     */
    public static void setImageAvatar(ImageView imageView, String avatarPath, String name, long studentId) {
        if (imageView == null) return;
        // The path must name an existing file; a missing file falls through to the badge.
        if (!TextUtils.isEmpty(avatarPath) && new File(avatarPath).isFile()) {
            Glide.with(imageView.getContext()).load(new File(avatarPath)).into(imageView);
            return;
        }
        imageView.setImageBitmap(createNameAvatar(name, studentId));
    }

    private static Bitmap createNameAvatar(String name, long studentId) {
        int size = 160;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Example: id 14 gives 14 % 6 = 2, the third colour; id -7 gives 1.
        paint.setColor(AVATAR_COLORS[(int) (Math.abs(studentId) % AVATAR_COLORS.length)]);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        if (!TextUtils.isEmpty(name)) {
            // The last character only; an empty name leaves just the coloured circle.
            String text = name.substring(name.length() - 1);
            paint.setColor(Color.WHITE);
            paint.setTextSize(size * 0.45f);
            paint.setTextAlign(Paint.Align.CENTER);
            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);
            // exactCenterY is negative above the baseline, so subtracting it centres the glyph
            // vertically on the circle.
            canvas.drawText(text, size / 2f, size / 2f - bounds.exactCenterY(), paint);
        }
        return bitmap;
    }
}
