/*
 * Builds the popup entirely in code. build() throws away and recreates all of its content from
 * fields, and it runs from the constructor, from each setter, before each show and after most
 * picks. mType fixes which sections appear. Selection lives in fields (line type, size, geometry
 * tool, font) and in mParams or mSelectColor, and each item is drawn highlighted by comparing
 * against them. Picks go out through OnItemClickListener. mParams is a clone, so the writes made
 * on clicks never reach the caller's array.
 */
package com.xh.handwritetoolview.paints;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.pelnotor.xh_handwriting.DrawType;
import com.xh.handwritetoolview.LineTypeView;
import com.xh.handwritetoolview.beans.ColorBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup of the paint tool bar
 * <p>Type 0 holds line types, colors and pen sizes; 1 the geometry tools; 2 the font sizes; 3 the
 * eraser options. Colors come either as a list of ColorBean (picked through onColorItemClick) or,
 * when the popup is built with params, as the color tools (picked through onItemClick); params
 * hold the selected color resource and pen size resource.
 */
public class PaintsPopupWindow extends PopupWindow {

    /**
     * Values for the type argument. Any other value leaves the popup empty, since build has no
     * case for it.
     */
    public static final int TYPE_PAINT = 0;
    public static final int TYPE_TOOLS = 1;
    public static final int TYPE_FONT = 2;
    public static final int TYPE_ERASER = 3;

    /** Colors shown while the "more" area is closed. */
    private static final int COLLAPSED_COLOR_COUNT = 7;
    /**
     * Items wrap into rows of five: the 14 geometry tools give rows of 5, 5 and 4.
     */
    private static final int ITEMS_PER_ROW = 5;
    /**
     * Highlight for selected items. selectionBackground uses the same RGB at 0x1A alpha.
     */
    private static final int COLOR_SELECTED = Color.parseColor("#3684F7");

    private final Context mContext;
    private final int mType;
    private final float mDensity;
    private final LinearLayout mRoot;
    /**
     * May stay null. Clicks still update the popup's own selection state.
     */
    private OnItemClickListener mOnItemClickListener;

    /**
     * Index 0 is a color resource and index 1 a dimension resource. Color and size clicks write
     * back into them.
     */
    private int[] mParams;
    private int mSelectColor;
    private List<ColorBean> mColors;
    /**
     * Only decides whether the ColorBean list is cut to its first seven entries.
     */
    private boolean mShowMoreArea;

    /**
     * Starts at CURVE and is never read from params, so every new popup highlights the curve.
     */
    private ToolsType mSelectedLineType = ToolsType.CURVE;
    /**
     * Null when params are missing or match no size, which leaves no size highlighted.
     */
    private ToolsType mSelectedSize;
    /**
     * Null until a tool is picked, so no geometry item is highlighted at first.
     */
    private ToolsType mSelectedTool;
    /**
     * Null until a font size is picked, so no font item is highlighted at first.
     */
    private ToolsType mSelectedFont;

    public PaintsPopupWindow(Context context, int type) {
        this(context, type, null, 0, null);
    }

    public PaintsPopupWindow(Context context, int type, int[] params) {
        this(context, type, params, 0, null);
    }

    public PaintsPopupWindow(Context context, int type, int selectColor, List<ColorBean> colors) {
        this(context, type, null, selectColor, colors);
    }

    /**
     * buildColors checks mColors first, so a ColorBean list wins over params when both end up set,
     * for example through setParams followed by showMoreColor.
     */
    private PaintsPopupWindow(Context context, int type, int[] params, int selectColor, List<ColorBean> colors) {
        super(context);
        mContext = context;
        mType = type;
        mDensity = context.getResources().getDisplayMetrics().density;
        mParams = params == null ? null : params.clone();
        mSelectColor = selectColor;
        mColors = colors == null ? null : new ArrayList<>(colors);
        // Derived before build runs, so the first build already highlights the matching size.
        mSelectedSize = findSize(mParams);

        mRoot = new LinearLayout(context);
        mRoot.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(12);
        mRoot.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(8));
        // Half a dp but at least 1px: at density 3, dp(1) is 3 and 3/2 is 1.
        background.setStroke(Math.max(1, dp(1) / 2), Color.parseColor("#1A000000"));
        mRoot.setBackground(background);

        setContentView(mRoot);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent window background lets the rounded corners of mRoot's own background show.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
        // Runs last, so every field is set before the item views are created.
        build();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * params[0] the selected color resource, params[1] the selected pen size resource.
     */
    public void setParams(int[] params) {
        // Cloned again, and the size highlight is rederived from the new params[1].
        mParams = params == null ? null : params.clone();
        mSelectedSize = findSize(mParams);
        build();
    }

    public void setSelectColor(int selectColor) {
        mSelectColor = selectColor;
        build();
    }

    public void showMoreColor(List<ColorBean> colors) {
        mColors = colors == null ? null : new ArrayList<>(colors);
        build();
    }

    public void showMoreArea(boolean showMoreArea) {
        mShowMoreArea = showMoreArea;
        build();
    }

    /**
     * Refreshes the geometry tools, e.g. after the chosen tool was released.
     */
    public void showTools() {
        build();
    }

    /**
     * Forgets the chosen geometry tool.
     */
    public void releaseDrawType() {
        mSelectedTool = null;
        // Rebuilds only the geometry section, because only there is mSelectedTool read.
        if (mType == TYPE_TOOLS) build();
    }

    /**
     * Shows the popup under the anchor, or above it when the anchor sits in the lower half of the
     * screen.
     */
    public void show(ImageView anchor) {
        // Does nothing for a null anchor or when the popup is already showing.
        if (anchor == null || isShowing()) return;
        build();
        // Measured without limits because the popup isn't laid out yet, and its height is needed
        // for the upward offset.
        mRoot.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;
        int yOff = 0;
        // For an anchor in the lower half of the screen: with an anchor 48px tall and content
        // 300px tall, yOff is -348, which places the popup just above the anchor.
        if (location[1] > screenHeight / 2) {
            yOff = -(anchor.getHeight() + mRoot.getMeasuredHeight());
        }
        showAsDropDown(anchor, 0, yOff);
    }

    /* building */

    private void build() {
        // Earlier item views and their listeners are dropped, so highlights always reflect the
        // current fields.
        mRoot.removeAllViews();
        switch (mType) {
            case TYPE_PAINT:
                addTitle("线型");
                addRows(ToolsType.LINE_TYPES, this::lineTypeItem);
                addTitle("颜色");
                buildColors();
                addTitle("粗细");
                addRows(ToolsType.SIZE_TYPES, this::sizeItem);
                break;
            case TYPE_TOOLS:
                // The highlight follows the last tool picked or cleared by releaseDrawType.
                addRows(ToolsType.GEOMETRY_TYPES, type -> textItem(type, type == mSelectedTool));
                break;
            case TYPE_FONT:
                addRows(ToolsType.FONT_TYPES, type -> textItem(type, type == mSelectedFont));
                break;
            case TYPE_ERASER:
                // Eraser options are never highlighted.
                addRows(ToolsType.ERASER_TYPES, type -> textItem(type, false));
                break;
            default:
                break;
        }
    }

    private void buildColors() {
        List<View> items = new ArrayList<>();
        if (mColors != null) {
            // When collapsed, at most seven are shown: 10 colors show 7, and 4 colors show 4.
            int count = mShowMoreArea ? mColors.size() : Math.min(COLLAPSED_COLOR_COUNT, mColors.size());
            for (int i = 0; i < count; i++) {
                ColorBean bean = mColors.get(i);
                // Selection compares the actual color int with mSelectColor. Locked entries are
                // still added, drawn faded.
                items.add(colorItem(bean.getColor(), bean.getColor() == mSelectColor, bean.isLock(), v -> onColorBeanClick(bean)));
            }
        } else {
            for (ToolsType type : ToolsType.COLOR_TYPES) {
                // Selected when params[0] holds the type's color resource id, while the dot is
                // filled with the resolved color.
                boolean selected = mParams != null && mParams.length > 0 && mParams[0] == type.getObj();
                items.add(colorItem(resolveColor(type.getObj()), selected, false, v -> onToolClick(type)));
            }
        }
        addRows(items);
    }

    /**
     * Lets build pass lambdas and method references that create one item view per type.
     */
    private interface ItemFactory {
        View create(ToolsType type);
    }

    private void addRows(ToolsType[] types, ItemFactory factory) {
        List<View> items = new ArrayList<>(types.length);
        for (ToolsType type : types) items.add(factory.create(type));
        addRows(items);
    }

    private void addRows(List<View> items) {
        LinearLayout row = null;
        for (int i = 0; i < items.size(); i++) {
            // Starts a row at index 0, 5, 10 and so on. Index 0 always opens one, so row is never
            // null when used.
            if (i % ITEMS_PER_ROW == 0) {
                row = new LinearLayout(mContext);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.CENTER_VERTICAL);
                mRoot.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            int margin = dp(4);
            params.setMargins(margin, margin, margin, margin);
            row.addView(items.get(i), params);
        }
    }

    private void addTitle(String title) {
        TextView textView = new TextView(mContext);
        textView.setText(title);
        textView.setTextSize(12);
        textView.setTextColor(Color.GRAY);
        textView.setPadding(dp(4), dp(4), dp(4), 0);
        mRoot.addView(textView);
    }

    private View lineTypeItem(ToolsType type) {
        LineTypeView view = new LineTypeView(mContext);
        view.setDrawType(toDrawType(type));
        // The selected line type is drawn in the highlight colour, the others in dark grey.
        view.setColor(type == mSelectedLineType ? COLOR_SELECTED : Color.DKGRAY);
        view.setBackground(selectionBackground(type == mSelectedLineType));
        view.setContentDescription(type.getLabel());
        view.setOnClickListener(v -> {
            // Stored before onToolClick, whose rebuild then highlights it.
            mSelectedLineType = type;
            onToolClick(type);
        });
        return sized(view, 40, 24);
    }

    private View sizeItem(ToolsType type) {
        LineTypeView view = new LineTypeView(mContext);
        view.setDrawType(DrawType.LINE);
        // The dimension resource, in pixels, becomes the preview's stroke width, at least 1.
        view.setLineWidth(Math.max(1f, mContext.getResources().getDimension(type.getObj())));
        boolean selected = type == mSelectedSize;
        view.setColor(selected ? COLOR_SELECTED : Color.DKGRAY);
        view.setBackground(selectionBackground(selected));
        view.setContentDescription(type.getLabel());
        view.setOnClickListener(v -> {
            mSelectedSize = type;
            // Keeps the popup's params[1] in step with the highlighted size, so later rebuilds
            // agree.
            if (mParams != null && mParams.length > 1) mParams[1] = type.getObj();
            onToolClick(type);
        });
        return sized(view, 40, 24);
    }

    private View colorItem(int color, boolean selected, boolean locked, View.OnClickListener listener) {
        View view = new View(mContext);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        // Selected dots get a 3dp highlight ring, the others a ring of at least 1px in light grey.
        circle.setStroke(selected ? dp(3) : Math.max(1, dp(1)), selected ? COLOR_SELECTED : Color.LTGRAY);
        view.setBackground(circle);
        // Locked dots stay clickable, and onColorBeanClick refuses them with a toast.
        view.setAlpha(locked ? 0.35f : 1f);
        view.setSelected(selected);
        view.setOnClickListener(listener);
        return sized(view, 28, 28);
    }

    private View textItem(ToolsType type, boolean selected) {
        TextView textView = new TextView(mContext);
        textView.setText(type.getLabel());
        textView.setTextSize(14);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(dp(8), dp(6), dp(8), dp(6));
        textView.setTextColor(selected ? COLOR_SELECTED : Color.DKGRAY);
        textView.setBackground(selectionBackground(selected));
        textView.setSelected(selected);
        textView.setOnClickListener(v -> {
            // Only tool and font popups remember the pick. Eraser picks aren't stored.
            if (mType == TYPE_TOOLS) mSelectedTool = type;
            if (mType == TYPE_FONT) mSelectedFont = type;
            onToolClick(type);
            // A tool, font size or eraser option is a single choice, so the popup closes.
            dismiss();
        });
        return textView;
    }

    private View sized(View view, int widthDp, int heightDp) {
        view.setLayoutParams(new ViewGroup.LayoutParams(dp(widthDp), dp(heightDp)));
        // The fixed-size view sits in a plain wrapper, so each row measures its items at the same
        // size.
        LinearLayout wrapper = new LinearLayout(mContext);
        wrapper.addView(view, new LinearLayout.LayoutParams(dp(widthDp), dp(heightDp)));
        return wrapper;
    }

    private GradientDrawable selectionBackground(boolean selected) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(dp(4));
        drawable.setColor(selected ? Color.parseColor("#1A3684F7") : Color.TRANSPARENT);
        return drawable;
    }

    /* clicks */

    private void onToolClick(ToolsType type) {
        // Only color types write params[0]. Size picks write params[1] in sizeItem.
        if (isColor(type) && mParams != null && mParams.length > 0) {
            mParams[0] = type.getObj();
        }
        if (mOnItemClickListener != null) mOnItemClickListener.onItemClick(type);
        // Only the paint section rebuilds here to move its highlights. The other sections close in
        // textItem instead.
        if (mType == TYPE_PAINT) build();
    }

    private void onColorBeanClick(ColorBean bean) {
        // A locked color changes nothing and never reaches the listener.
        if (bean.isLock()) {
            Toast.makeText(mContext, "暂无使用该颜色的权限", Toast.LENGTH_SHORT).show();
            return;
        }
        mSelectColor = bean.getColor();
        if (mOnItemClickListener != null) mOnItemClickListener.onColorItemClick(bean.getColor());
        build();
    }

    private static boolean isColor(ToolsType type) {
        for (ToolsType color : ToolsType.COLOR_TYPES) {
            if (color == type) return true;
        }
        return false;
    }

    private static ToolsType findSize(int[] params) {
        // Fewer than two entries means no size index, so nothing is selected.
        if (params == null || params.length < 2) return null;
        for (ToolsType type : ToolsType.SIZE_TYPES) {
            // Returns the first size whose dimension resource equals params[1].
            if (type.getObj() == params[1]) return type;
        }
        return null;
    }

    private static DrawType toDrawType(ToolsType type) {
        // Maps line-type items to the handwriting library's types. CURVE and any other value fall
        // back to CURVE.
        switch (type) {
            case LINE:
                return DrawType.LINE;
            case DASH:
                return DrawType.DASH;
            case DASH_LINE:
                return DrawType.DASHLINE;
            case ARROW:
                return DrawType.ARROW;
            default:
                return DrawType.CURVE;
        }
    }

    private int resolveColor(int colorRes) {
        try {
            return ContextCompat.getColor(mContext, colorRes);
        } catch (RuntimeException e) {
            return Color.BLACK;
        }
    }

    private int dp(float value) {
        // Rounded: 4dp at density 1.5 gives 6px.
        return Math.round(value * mDensity);
    }

    /**
     * Item clicks
     */
    public interface OnItemClickListener {
        /**
         * Called for each line type, size, color tool, geometry tool, font and eraser pick. The
         * default on the color method means implementers need only this one.
         */
        void onItemClick(ToolsType type);

        /**
         * A color of the ColorBean list was picked.
         */
        default void onColorItemClick(int color) {
        }
    }
}
