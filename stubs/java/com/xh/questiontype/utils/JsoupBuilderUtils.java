// Stand-in for the maker's question-type library (com.xh.questiontype), not to be had here: builds
// rich text for the library's views. The real one parses with jsoup; this one hands HTML to
// Android's Html.fromHtml, loads <img> pictures (http(s), files, data: URIs) and keeps LaTeX as
// text.
package com.xh.questiontype.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.util.TypedValue;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.xh.questiontype.QTConfiguration;
import com.xh.richtext.XHRichText;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class JsoupBuilderUtils {

    private static final Pattern HTML_TAG = Pattern.compile("<\\s*/?\\s*[a-zA-Z][^>]*>");

    public interface BitmapCallback {
        /**
         * Called on the main thread; bitmap is null when loading failed.
         */
        void onBitmap(Bitmap bitmap);
    }

    /**
     * Shows html in the rich text view in textColor at textSizeSp.
     */
    public static void fromBuilder(XHRichText richText, String html, int textColor, int textSizeSp) {
        richText.setTextColor(textColor);
        richText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        build(richText, html, 1f, null);
    }

    /**
     * Shows html in textView (text without tags keeps its line breaks). Pictures are scaled by
     * imgScale and fitted to the view's width; onImagesLoaded runs on the main thread once every
     * picture has loaded or failed, at once when there is none.
     */
    public static void build(final TextView textView, String html, float imgScale, final Runnable onImagesLoaded) {
        String source = html == null ? "" : html;
        if (!HTML_TAG.matcher(source).find()) {
            source = TextUtils.htmlEncode(source).replace("\n", "<br>");
        }
        Spanned spanned = Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY, src -> new PictureDrawable(), null);
        textView.setText(trimTrailingWhitespace(spanned));
        CharSequence shown = textView.getText();
        List<ImageSpan> spans = new ArrayList<>();
        if (shown instanceof Spanned) {
            for (ImageSpan span : ((Spanned) shown).getSpans(0, shown.length(), ImageSpan.class)) {
                if (span.getDrawable() instanceof PictureDrawable) {
                    spans.add(span);
                }
            }
        }
        if (spans.isEmpty()) {
            if (onImagesLoaded != null) {
                QTConfiguration.sMainHandler.post(onImagesLoaded);
            }
            return;
        }
        final int[] pending = {spans.size()};
        for (ImageSpan span : spans) {
            final PictureDrawable drawable = (PictureDrawable) span.getDrawable();
            final float density = textView.getResources().getDisplayMetrics().density;
            loadBitmap(textView.getContext(), span.getSource(), bitmap -> {
                if (bitmap != null) {
                    int width = Math.round(bitmap.getWidth() * density * imgScale);
                    int height = Math.round(bitmap.getHeight() * density * imgScale);
                    int maxWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
                    if (maxWidth > 0 && width > maxWidth) {
                        height = Math.round(height * (float) maxWidth / width);
                        width = maxWidth;
                    }
                    drawable.setPicture(new BitmapDrawable(textView.getResources(), bitmap), width, height);
                    // Setting the text again lays the line out with the picture's size.
                    textView.setText(textView.getText());
                }
                if (--pending[0] == 0 && onImagesLoaded != null) {
                    onImagesLoaded.run();
                }
            });
        }
    }

    /**
     * The source of the picture at offset in textView's text, or null.
     */
    public static String imageSourceAt(TextView textView, int offset) {
        CharSequence text = textView.getText();
        if (!(text instanceof Spanned) || offset < 0 || offset > text.length()) {
            return null;
        }
        Spanned spanned = (Spanned) text;
        for (ImageSpan span : spanned.getSpans(Math.max(0, offset - 1), Math.min(text.length(), offset + 1), ImageSpan.class)) {
            int start = spanned.getSpanStart(span);
            int end = spanned.getSpanEnd(span);
            if (offset >= start && offset <= end) {
                return span.getSource();
            }
        }
        return null;
    }

    /**
     * The word at offset: a run of Latin letters (with ' and -), or the single character there;
     * null outside the text.
     */
    public static String wordAt(CharSequence text, int offset) {
        if (text == null || offset < 0 || offset >= text.length()) {
            return null;
        }
        if (!isWordChar(text.charAt(offset))) {
            char c = text.charAt(offset);
            return Character.isWhitespace(c) || c == '\uFFFC' ? null : String.valueOf(c);
        }
        int start = offset;
        int end = offset;
        while (start > 0 && isWordChar(text.charAt(start - 1))) {
            start--;
        }
        while (end < text.length() && isWordChar(text.charAt(end))) {
            end++;
        }
        return text.subSequence(start, end).toString();
    }

    private static boolean isWordChar(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '\'' || c == '-';
    }

    /**
     * Loads a picture from a data: URI, a local path or a URL (through Glide).
     */
    public static void loadBitmap(Context context, String url, final BitmapCallback callback) {
        if (TextUtils.isEmpty(url)) {
            QTConfiguration.sMainHandler.post(() -> callback.onBitmap(null));
            return;
        }
        if (url.startsWith("data:")) {
            Bitmap bitmap = null;
            int comma = url.indexOf(',');
            try {
                byte[] bytes = Base64.decode(url.substring(comma + 1), Base64.DEFAULT);
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            } catch (RuntimeException e) {
                QTLogUtils.i("JsoupBuilderUtils", "bad data uri: " + e.getMessage());
            }
            final Bitmap result = bitmap;
            QTConfiguration.sMainHandler.post(() -> callback.onBitmap(result));
            return;
        }
        try {
            Glide.with(context.getApplicationContext()).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    callback.onBitmap(resource);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    callback.onBitmap(null);
                }
            });
        } catch (RuntimeException e) {
            QTLogUtils.i("JsoupBuilderUtils", "load failed: " + url + " " + e.getMessage());
            QTConfiguration.sMainHandler.post(() -> callback.onBitmap(null));
        }
    }

    private static CharSequence trimTrailingWhitespace(Spanned spanned) {
        int end = spanned.length();
        while (end > 0 && Character.isWhitespace(spanned.charAt(end - 1))) {
            end--;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(spanned, 0, end);
        return builder;
    }

    /**
     * Empty until its picture has loaded, then draws it at the size given.
     */
    private static class PictureDrawable extends Drawable {

        private Drawable picture;

        void setPicture(Drawable picture, int width, int height) {
            this.picture = picture;
            picture.setBounds(0, 0, width, height);
            setBounds(0, 0, width, height);
        }

        @Override
        public void draw(Canvas canvas) {
            if (picture != null) {
                picture.draw(canvas);
            }
        }

        @Override
        public void setAlpha(int alpha) {
            if (picture != null) {
                picture.setAlpha(alpha);
            }
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            if (picture != null) {
                picture.setColorFilter(colorFilter);
            }
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
