/*
 * Builds a date-range dialog in code: a title, two DatePickers side by side and two equal buttons
 * in a white rounded column on a transparent window. setStartDate sets the lower limit on both
 * pickers, and the constructor caps both at the moment it runs. setStartAndEnd clamps a given
 * range into those limits before showing it. On confirm, onSure turns the two picked days into a
 * millisecond range and passes it to the listener after dismissing, or keeps the dialog open with
 * a toast when the start is later.
 */
package com.xh.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 错题时间段选择对话框
 * Picks a range of whole days with a start and an end calendar. The earliest day can be set with
 * {@link #setStartDate(String)}, the latest is today. "确定" reports the start of the first day
 * and the last millisecond of the last day; a start after the end is refused with a toast.
 */
public class WrongTimeSelectDialog extends Dialog {

    /**
     * sure gets the first millisecond of the start day and the last millisecond of the end day;
     * this dialog's cancel button passes null to cancel.
     */
    public interface OnTimeDialogClickListener {
        void sure(long startTime, long endTime);

        void cancel(Object data);
    }

    private final DatePicker startPicker;
    private final DatePicker endPicker;
    /**
     * May stay null; both buttons check it before calling.
     */
    private OnTimeDialogClickListener onDialogClickListener;

    /**
     * @param type the kind of range; 1 (the only one in use) is a range of days
     */
    public WrongTimeSelectDialog(Context context, int type) {
        super(context);
        // Comes before setContentView, as window features must be requested before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Converts dp to pixels; at density 3 the 16 dp corner is 48 px.
        float density = context.getResources().getDisplayMetrics().density;
        // Read once, so a dialog kept open past midnight still caps at the moment it was built.
        long today = System.currentTimeMillis();

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(16 * density);
        root.setBackground(background);

        TextView title = new TextView(context);
        title.setText("自定义时间");
        title.setGravity(Gravity.CENTER);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextColor(Color.parseColor("#CC000000"));
        title.setPadding(0, (int) (24 * density), 0, (int) (8 * density));
        root.addView(title, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout pickers = new LinearLayout(context);
        pickers.setOrientation(LinearLayout.HORIZONTAL);
        startPicker = new DatePicker(context);
        endPicker = new DatePicker(context);
        pickers.addView(labelled(context, "开始时间", startPicker), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        pickers.addView(labelled(context, "结束时间", endPicker), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(pickers, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        startPicker.setMaxDate(today);
        endPicker.setMaxDate(today);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        int buttonHeight = (int) (72 * density);
        TextView cancel = CommonDialog.createButton(context, "取消", Color.parseColor("#99000000"));
        // Dismisses before calling the listener.
        cancel.setOnClickListener(v -> {
            dismiss();
            if (onDialogClickListener != null) {
                onDialogClickListener.cancel(null);
            }
        });
        // Zero width with equal weights splits the row into halves.
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, buttonHeight, 1f));
        TextView sure = CommonDialog.createButton(context, "确定", Color.parseColor("#FF4893B0"));
        sure.setOnClickListener(v -> onSure());
        buttons.addView(sure, new LinearLayout.LayoutParams(0, buttonHeight, 1f));
        root.addView(buttons, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
        // The transparent window lets the rounded corners of the root show.
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void setOnDialogClickListener(OnTimeDialogClickListener listener) {
        this.onDialogClickListener = listener;
    }

    /** Shows the given range (milliseconds) in the two calendars. */
    public void setStartAndEnd(long startTime, long endTime) {
        // Out-of-range times are clamped by showDay rather than refused.
        showDay(startPicker, startTime);
        showDay(endPicker, endTime);
    }

    /** Sets the earliest day that can be picked, as "yyyy-M-d". */
    public WrongTimeSelectDialog setStartDate(String date) {
        try {
            // Non-lenient parsing refuses values such as month 13 instead of rolling them over;
            // the result is local midnight of that day.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d", Locale.getDefault());
            format.setLenient(false);
            long minDate = format.parse(date).getTime();
            startPicker.setMinDate(minDate);
            endPicker.setMinDate(minDate);
        } catch (ParseException | NullPointerException e) {
            // an unreadable date leaves the calendars without a lower limit
        }
        // Returns the dialog so calls can be chained.
        return this;
    }

    private void onSure() {
        Calendar start = Calendar.getInstance();
        // clear() drops the current time of day, so set gives local midnight of the picked day.
        start.clear();
        start.set(startPicker.getYear(), startPicker.getMonth(), startPicker.getDayOfMonth());
        Calendar end = Calendar.getInstance();
        end.clear();
        end.set(endPicker.getYear(), endPicker.getMonth(), endPicker.getDayOfMonth());
        // Equal days pass and give a one-day range.
        if (start.after(end)) {
            Toast.makeText(getContext(), "开始时间不能晚于结束时间", Toast.LENGTH_SHORT).show();
            return;
        }
        // Next day's midnight minus one is the end day's last millisecond; on a 24-hour day a
        // one-day range runs from midnight to midnight plus 86,399,999.
        end.add(Calendar.DAY_OF_MONTH, 1);
        long endTime = end.getTimeInMillis() - 1;
        dismiss();
        if (onDialogClickListener != null) {
            onDialogClickListener.sure(start.getTimeInMillis(), endTime);
        }
    }

    private static void showDay(DatePicker picker, long time) {
        Calendar calendar = Calendar.getInstance();
        // Clamps into the picker's own limits, so a time before the earliest allowed day shows
        // that day.
        calendar.setTimeInMillis(Math.max(picker.getMinDate(), Math.min(picker.getMaxDate(), time)));
        picker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Puts the label above the picker in a centred column.
     */
    private static View labelled(Context context, String label, DatePicker picker) {
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView text = new TextView(context);
        text.setText(label);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        text.setTextColor(Color.parseColor("#99000000"));
        column.addView(text);
        column.addView(picker);
        return column;
    }
}
