/*
 * Static helpers for screens and views: hiding the soft keyboard, two text checks by regular
 * expression, a loading overlay per screen, and drawing a RecyclerView's items into one bitmap.
 * showProgress and hideProgress work as a pair on the same Context. Screens of either BaseActivity
 * type handle the overlay themselves. Any other activity gets a borderless dialog kept in a weak
 * map until hideProgress removes it or the screen is found destroyed.
 */
package com.xh.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import androidx.recyclerview.widget.RecyclerView;

import com.xh.android.view.DefaultLoaderLayout;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Pattern;

public class JavaUtils {
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s.]+$");
    /**
     * The CJK Unified Ideographs block; isChinese uses find, so one such character anywhere is
     * enough.
     */
    private static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]");
    /**
     * Keyed weakly by screen, so a collected screen's entry goes away by itself.
     */
    private static final Map<Context, Dialog> PROGRESS = new WeakHashMap<>();

    private JavaUtils() {
    }

    public static void hideKeyBoard(Activity activity) {
        if (activity == null) return;
        View focus = activity.getCurrentFocus();
        // With nothing focused, the decor view's window token still identifies the window whose
        // keyboard is hidden.
        if (focus == null) focus = activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Shape of an address only (something@domain.tld); Chinese characters are checked apart by
     * isChinese.
     */
    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text.trim()).matches();
    }

    /**
     * Whether the text holds any Chinese character.
     */
    public static boolean isChinese(String text) {
        return text != null && CHINESE.matcher(text).find();
    }

    /**
     * Shows the screen's loading overlay: the base screens' own, otherwise a loading dialog.
     */
    public static void showProgress(Context context) {
        // The base types are checked first, so their screens never get a dialog from PROGRESS.
        if (context instanceof com.xh.android.base.BaseActivity) {
            ((com.xh.android.base.BaseActivity) context).showProgress();
        } else if (context instanceof com.xh.common.base.BaseActivity) {
            ((com.xh.common.base.BaseActivity) context).showProgress();
        } else if (context instanceof Activity && !((Activity) context).isFinishing()) {
            // Destroyed screens are pruned before the lookup, so their dialogs are not kept.
            dropClosedScreens();
            // Repeated calls on one screen reuse one dialog instead of stacking new ones.
            Dialog dialog = PROGRESS.get(context);
            if (dialog == null) {
                dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(new DefaultLoaderLayout(context));
                // The back key cannot close it; only hideProgress does.
                dialog.setCancelable(false);
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                PROGRESS.put(context, dialog);
            }
            dialog.show();
        }
    }

    private static void dropClosedScreens() {
        Iterator<Context> it = PROGRESS.keySet().iterator();
        while (it.hasNext()) {
            Context key = it.next();
            // Removing through the key-set iterator removes the whole map entry.
            if (key instanceof Activity && ((Activity) key).isDestroyed()) {
                it.remove();
            }
        }
    }

    public static void hideProgress(Context context) {
        if (context instanceof com.xh.android.base.BaseActivity) {
            ((com.xh.android.base.BaseActivity) context).hideProgress();
        } else if (context instanceof com.xh.common.base.BaseActivity) {
            ((com.xh.common.base.BaseActivity) context).hideProgress();
        } else {
            // Removing first means the next showProgress builds a fresh dialog; a screen with no
            // dialog makes this a no-op.
            Dialog dialog = PROGRESS.remove(context);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * One bitmap of the adapter's items start to end stacked top to bottom, each drawn at the
     * RecyclerView's width. The RecyclerView must have been measured.
     */
    public static Bitmap shotRecyclerView(RecyclerView view, int start, int end) {
        RecyclerView.Adapter adapter = view.getAdapter();
        // start equal to end draws one item; the indices are not checked against the adapter's
        // item count.
        if (adapter == null || end < start) return null;
        // The content width: measured 1080 with 24 px padding on each side gives 1032.
        int width = view.getMeasuredWidth() - view.getPaddingLeft() - view.getPaddingRight();
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        // UNSPECIFIED lets each item take its full content height.
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        Bitmap[] parts = new Bitmap[end - start + 1];
        int height = 0;
        for (int i = start; i <= end; i++) {
            // Fresh holders, not the ones on screen, so scrolled-off items are drawn too.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(view, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            View item = holder.itemView;
            item.measure(widthSpec, heightSpec);
            item.layout(0, 0, item.getMeasuredWidth(), item.getMeasuredHeight());
            // createBitmap rejects a zero width or height, hence the floor of 1.
            Bitmap part = Bitmap.createBitmap(Math.max(1, item.getMeasuredWidth()), Math.max(1, item.getMeasuredHeight()),
                    Bitmap.Config.ARGB_8888);
            item.draw(new Canvas(part));
            parts[i - start] = part;
            height += part.getHeight();
        }
        // Items of 200, 150 and 300 px at width 1032 give a 1032 by 650 bitmap.
        Bitmap result = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // White shows through wherever an item is transparent.
        canvas.drawColor(Color.WHITE);
        int top = 0;
        for (Bitmap part : parts) {
            canvas.drawBitmap(part, 0, top, null);
            top += part.getHeight();
            // Each part is freed once copied; only the result is kept.
            part.recycle();
        }
        return result;
    }
}
