/*
 * Builds the sheet's views in code rather than from a layout: a padded vertical root holds a white
 * group of text rows with one-pixel dividers, then a separate cancel row below a margin. The
 * window is pinned to the bottom with a transparent background in onCreateView, and widened to the
 * full screen width in onStart.
 */
package com.xh.android.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xh.android.base.BaseDialogFragment;

import java.util.ArrayList;
import java.util.List;

import butterknife.Unbinder;

/**
 * A list of choices sliding up from the bottom with a cancel row under it. A tap on a choice
 * closes the sheet and hands the choice's id and item to the listener; cancel only closes.
 */
public class ActionSheetDialogFragment extends BaseDialogFragment {

    public interface OnSheetItemClickListener {
        void onItemClick(int which, SheetItem item);
    }

    /**
     * Starts empty, so a sheet made without items shows only the cancel row.
     */
    private List<SheetItem> items = new ArrayList<>();
    private OnSheetItemClickListener listener;

    public static ActionSheetDialogFragment newInstance(List<SheetItem> items, OnSheetItemClickListener listener) {
        ActionSheetDialogFragment fragment = new ActionSheetDialogFragment();
        // Copies the caller's list, so later changes to it do not alter the sheet.
        if (items != null) fragment.items = new ArrayList<>(items);
        fragment.listener = listener;
        return fragment;
    }

    // The view is built in code, see onCreateView.
    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        context = getContext();

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // 10dp of padding around the sheet, also used as the gap above cancel; at density 2 that
        // is 20 pixels.
        int margin = dp(10);
        root.setPadding(margin, margin, margin, margin);

        LinearLayout group = new LinearLayout(context);
        group.setOrientation(LinearLayout.VERTICAL);
        group.setBackgroundColor(Color.WHITE);
        root.addView(group, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        for (int i = 0; i < items.size(); i++) {
            final SheetItem item = items.get(i);
            // A divider goes before each row except the first, so n items get n-1 dividers.
            if (i > 0) {
                View line = new View(context);
                line.setBackgroundColor(Color.parseColor("#EEEEEE"));
                group.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            TextView row = createRow(item.getText(), Color.parseColor("#333333"));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sheet is closed before the listener runs, and the listener gets the
                    // item's own id as which, not its row position.
                    dismissDialog();
                    if (listener != null) listener.onItemClick(item.getId(), item);
                }
            });
            group.addView(row);
        }

        TextView cancel = createRow("取消", Color.parseColor("#999999"));
        cancel.setBackgroundColor(Color.WHITE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = margin;
        root.addView(cancel, lp);

        // rootView and unbinder are the base class's fields; no ButterKnife binding is made on a
        // view built in code, so the empty Unbinder is set.
        rootView = root;
        unbinder = Unbinder.EMPTY;
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Width MATCH_PARENT makes the sheet span the screen width; the window is laid out
            // here once the dialog has started.
            getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    private TextView createRow(String text, int color) {
        TextView row = new TextView(context);
        row.setText(text);
        row.setTextColor(color);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setGravity(Gravity.CENTER);
        row.setMinHeight(dp(50));
        return row;
    }

    private int dp(float value) {
        // The pixel value is truncated: 10dp at density 1.5 is 15, while 0.5dp at density 1.5 is
        // 0.75 and becomes 0.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
