/*
 * Provides a toolbar view whose pen, eraser and geometry buttons drive an attached HandWritingView
 * and report each mode change to listeners. Button taps (onClick) and popup picks (onItemClick)
 * update the button highlight and the default mode fields. Most changes then funnel through
 * dispatchDrawTypeChangeListener. It records lastDrawType and lastIsEraser, pushes eraser or
 * writing settings into the drawing view and notifies each OnDrawTypeChangeListener. Geometry
 * shapes are temporary: when the drawing view reports a saved or cancelled shape, onReset returns
 * to defaultDrawType and defaultIsEraser. Color and pen size picks only update fields and take
 * effect at the next dispatch.
 */
package com.xh.handwritetoolview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xh.handwritetoolview.beans.ColorBean;
import com.xh.handwritetoolview.paints.PaintsPopupWindow;
import com.xh.handwritetoolview.paints.ToolsType;
import com.xh.xhcore.common.http.strategy.LogUtils;
import com.pelnotor.xh_handwriting.DrawType;
import com.pelnotor.xh_handwriting.HandWritingView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Acts as the click listener of the three button frames, the item listener of every popup it
 * creates and the geometry listener of the attached drawing view, so all three event sources share
 * the same mode fields.
 */
public class HandWriteToolView extends LinearLayout implements View.OnClickListener, PaintsPopupWindow.OnItemClickListener, HandWritingView.IGeometryViewListener {

    /**
     * Font sizes sent to the OnFontSizeChangeListener, each paired with the image scale of the
     * same suffix: BIG sends 32 with 1.1, GREAT 42 with 1.8 and SUPER_BIG 52 with 2.5.
     */
    public static final int FONT_LARGE = 32;
    public static final int FONT_LARGE1 = 42;
    public static final int FONT_LARGE2 = 52;

    public static final float IMAGE_LARGE = 1.1f;

    /**
     * Freehand type the toolbar starts in and the initial value of defaultDrawType.
     */
    public static final DrawType DEFAULT_DRAW_TYPE = DrawType.CURVE;

    public static final int DEFAULT_FONT_LARGE = FONT_LARGE;
    public static final float DEFAULT_IMAGE_LARGE = IMAGE_LARGE;

    public static final float IMAGE_LARGE1 = 1.8f;
    public static final float IMAGE_LARGE2 = 2.5f;

    /**
     * Set before init() in the three-argument constructor, because init() inflates the layout and
     * resolves colors through it.
     */
    private Context context;

    //是否为默认绘制橡皮擦模式
    private boolean defaultIsEraser = false;
    //默认绘制类型
    private DrawType defaultDrawType = DEFAULT_DRAW_TYPE;

    //画笔颜色
    private int selectColorId = -1;
    //画笔粗细
    private int penSize = -1;

    //是否为橡皮擦模式
    private Boolean lastIsEraser = null;
    //绘制类型
    private DrawType lastDrawType = null;

    //日志ID
    private String logFileId = null;

    //颜色集合
    private List<ColorBean> showColors = new ArrayList<>();

    //组件
    private LineTypeView lineType;
    private ImageView ivEraser, ivGeometry, ivPen;
    /**
     * The frames hold the selected state that onClick checks; the images serve as popup anchors,
     * and ivGeometry also shows the icon of the picked shape.
     */
    private FrameLayout flGeometry, flPen, flEraser;

    /**
     * Called only when the geometry button is tapped, or the pen button is tapped while already
     * selected, with the tapped view.
     */
    private OnSelectedChangedListener onSelectedChangedListener = null;
    //画笔操作窗口
    private PaintsPopupWindow pwPaint, pwEraser, pwTools;

    /**
     * Created lazily as a HashSet, so each listener is held once and the notification order is
     * unspecified.
     */
    private Set<OnDrawTypeChangeListener> mOnDrawTypeChangeListenerSet;//状态改变监听
    private OnFontSizeChangeListener onFontSizeChangeListener;//字体大小改变监听

    //手写绘制
    private HandWritingView handWritingView;

    /**
     * Only constructor that calls init(); the other two delegate here, so context is already
     * assigned when the layout is inflated.
     */
    public HandWriteToolView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    public HandWriteToolView(Context context) {
        this(context, null);
        this.context = context;
    }

    public HandWriteToolView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    private void init() {
        // Clears any existing children so the inflated toolbar is the only child.
        removeAllViews();
        View view = LayoutInflater.from(context).inflate(R.layout.layout_paints_view_hand, this, false);
        addView(view);

        ivEraser = view.findViewById(R.id.iv_pv_eraser);
        flGeometry = view.findViewById(R.id.fl_pv_geometry);
        flPen = view.findViewById(R.id.fl_pv_pen);
        flEraser = view.findViewById(R.id.fl_pv_eraser);

        ivGeometry = view.findViewById(R.id.iv_pv_geometry);
        ivPen = view.findViewById(R.id.iv_pv_pen);

        lineType = view.findViewById(R.id.line_type);

        flPen.setOnClickListener(this);
        flEraser.setOnClickListener(this);
        flGeometry.setOnClickListener(this);

        // Fills showColors with the six-entry default palette; pwPaint does not exist yet, so no
        // popup is refreshed.
        setMoreColor(false);

        //默认第一个
        int selectColorRes = showColors.get(0).getColor();

        // The first palette entry becomes both the preview color and the selected pen color.
        setColor(selectColorRes);
        selectColorId = selectColorRes;

        // No drawing view or listener can be attached during construction, so this dispatch only
        // records CURVE and non-eraser as the last state; currentIsTools() is false because
        // lastDrawType is still null.
        dispatchDrawTypeChangeListener(defaultDrawType, false, currentIsTools());
        selectPen();
    }

    /**
     * 设置当前画笔颜色
     */
    public void setColor(int color) {
        // Changes only the preview; selectColorId and the drawing view are untouched.
        lineType.setColor(color);
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        int id = v.getId();

        // A tap on an unselected eraser switches modes, while a tap on the already selected eraser
        // opens its options popup instead.
        if (id == R.id.iv_pv_eraser || id == R.id.fl_pv_eraser) {//橡皮擦
            if (ivEraser.isSelected() || flEraser.isSelected()) {//显示橡皮擦各种选项
                showPopEraser();
            } else {//修改默认绘制类型为橡皮擦
                selectEraser();
                // Arguments are evaluated left to right, and currentIsTools() reads the previous
                // state: coming from RECTANGLE it returns true. onReset(false) then dispatches the
                // same eraser mode again with false.
                dispatchDrawTypeChangeListener(defaultDrawType, defaultIsEraser = true, currentIsTools());
                onReset(false);
            }
        } else if (id == R.id.iv_pv_geometry || id == R.id.fl_pv_geometry) {//几何线条
            // Tapping geometry never changes the mode by itself; the mode changes only when a
            // shape is picked in the tools popup.
            dispatchSelectedChangedListener(v);
            showPopTools();
        } else if (id == R.id.iv_pv_pen || id == R.id.fl_pv_pen) {//画笔

            // Same pattern as the eraser: the first tap switches to writing, and a tap on the
            // already selected pen opens the paint options.
            if (ivPen.isSelected() || flPen.isSelected()) {//显示画笔各种选项
                dispatchSelectedChangedListener(v);
                showPopPaint();
            } else {//修改默认绘制类型为画笔各种选项
                selectPen();
                dispatchDrawTypeChangeListener(defaultDrawType, defaultIsEraser = false, currentIsTools());
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void hideSoft() {
        if (context != null && context instanceof Activity
                && "com.xh.acldstu.module.answersheet.ui.impl.DoSheetWorkAct".equals(((Activity) context).getClass().getName())) {
            try {
                Activity mAct = (Activity) context;
                View view = mAct.getWindow().getCurrentFocus();
                if (view != null) {
                    InputMethodManager manager = (InputMethodManager) mAct.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (manager != null) {
                        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 当前是否绘制工具
     */
    public boolean currentIsTools() {
        // True only for a non-eraser last state whose type is a shape. CURVE, LINE, DASH and
        // DASHLINE fall through to false, while ARROW counts as a shape even though onItemClick
        // picks it like a freehand type.
        if (lastIsEraser != null && lastIsEraser) {
            return false;
        }
        if (lastDrawType == null) {
            return false;
        }
        switch (lastDrawType) {
            case ARROW:
            case TRIANGLE:
            case RECTANGLE:
            case TRAPEZIUM:
            case OVAL:
            case COORDINATE:
            case NUMBER_AXIS:
            case CIRCLE:
            case CIRCLE_INCLUSIVE_CENTER:
            case ARC2:
                return true;
        }
        return false;
    }

    /**
     * 设置画笔颜色
     */
    public void setSelectColor(int selectColorRes) {
        // Takes a color resource id and stores the resolved value, unlike setColor and setColors,
        // which take resolved color values.
        selectColorId = getContext().getResources().getColor(selectColorRes);
        lineType.setColor(selectColorId);

        // Picking a color forces writing mode and pushes the new color to the drawing view at
        // once.
        dispatchDrawTypeChangeListener(defaultDrawType, defaultIsEraser = false, currentIsTools());
        if (pwPaint != null) {
            pwPaint.setSelectColor(selectColorId);
        }
    }

    public void setMoreColor(boolean showZero) {
        // Builds a new list rather than editing the current one. It holds four fixed colors, then
        // two more when showZero is true or one otherwise, then white: six or seven entries. The
        // selected color is not changed.
        List<ColorBean> showColors = new ArrayList<>();
        showColors.add(new ColorBean(getColorId(R.color.color_1749b3), false));
        showColors.add(new ColorBean(getColorId(R.color.color_006fff), false));
        showColors.add(new ColorBean(getColorId(R.color.color_00733b), false));
        showColors.add(new ColorBean(getColorId(R.color.color_60ba46), false));

        if (showZero) {
            showColors.add(new ColorBean(getColorId(R.color.color_ed2424), false));
            showColors.add(new ColorBean(getColorId(R.color.color_fa9d00), false));
        } else {
            showColors.add(new ColorBean(getColorId(R.color.color_8c1ef7), false));
        }
        showColors.add(new ColorBean(getColorId(R.color.white), false));
        this.showColors = showColors;
        // Only an existing paint popup is refreshed; one created later reads showColors when it is
        // constructed.
        if (pwPaint != null) {
            pwPaint.showMoreColor(showColors);
        }
    }

    public void addColors(List<Integer> colors) {

    }

    public void setMoreColorWithAuthority(boolean showZero, boolean hasAuthority) {
        // Same leading colors as setMoreColor plus two more before white, then eight extra colors
        // whose ColorBean flag is hasAuthority while the earlier ones carry false; 16 or 17
        // entries in all.
        List<ColorBean> showColors = new ArrayList<>();
        showColors.add(new ColorBean(getColorId(R.color.color_1749b3), false));
        showColors.add(new ColorBean(getColorId(R.color.color_006fff), false));
        showColors.add(new ColorBean(getColorId(R.color.color_00733b), false));
        showColors.add(new ColorBean(getColorId(R.color.color_60ba46), false));

        if (showZero) {
            showColors.add(new ColorBean(getColorId(R.color.color_ed2424), false));
            showColors.add(new ColorBean(getColorId(R.color.color_fa9d00), false));
        } else {
            showColors.add(new ColorBean(getColorId(R.color.color_8c1ef7), false));
        }
        showColors.add(new ColorBean(getColorId(R.color.color_e9737b), false));
        showColors.add(new ColorBean(getColorId(R.color.color_999999), false));
        showColors.add(new ColorBean(getColorId(R.color.white), false));

        showColors.add(new ColorBean(getColorId(R.color.color_black), hasAuthority));
        showColors.add(new ColorBean(getColorId(R.color.color_c93175), hasAuthority));
        showColors.add(new ColorBean(getColorId(R.color.color_fa9d00), hasAuthority));
        showColors.add(new ColorBean(getColorId(R.color.color_ed5724), hasAuthority));
        showColors.add(new ColorBean(getColorId(R.color.color_69917c), hasAuthority));
        showColors.add(new ColorBean(getColorId(R.color.color_64b9b8), hasAuthority));
        showColors.add(new ColorBean(getColorId(R.color.color_b57457), hasAuthority));
        showColors.add(new ColorBean(getColorId(R.color.color_a36fd5), hasAuthority));
        this.showColors = showColors;
        if (pwPaint != null) {
            pwPaint.showMoreColor(showColors);
        }
    }

    public void setColors(List<ColorBean> showColors) {
        // A null list is stored as is and the rest is skipped; a non-null list must be non-empty,
        // because get(0) supplies the new selected color.
        this.showColors = showColors;
        if (showColors != null) {

            int selectColorRes = showColors.get(0).getColor();

            setColor(selectColorRes);
            selectColorId = selectColorRes;

            // Re-dispatches writing mode so the drawing view receives the new first color.
            dispatchDrawTypeChangeListener(defaultDrawType, false, currentIsTools());
            if (pwPaint != null) {
                pwPaint.showMoreColor(showColors);
            }
        }

    }

    private int getColorId(int color) {
        // Resolves a color resource id to its color value through the stored context.
        return context.getResources().getColor(color);
    }

    /**
     * 显示画笔选项
     */
    private void showPopPaint() {
        if (this.ivPen == null) {
            return;
        }
        // Created once, with the color selected at that moment and the current palette; later
        // palette changes reach it through showMoreColor.
        if (this.pwPaint == null) {
            this.pwPaint = new PaintsPopupWindow(context, 0, selectColorId, showColors);
            this.pwPaint.setOnItemClickListener(this);
            this.pwPaint.showMoreArea(true);
        }
        if (this.pwPaint.isShowing()) {
            return;
        }

        this.pwPaint.show(ivPen);
        // Set on every show. When the popup closes, writing mode is dispatched again, which is how
        // a color from onColorItemClick or a size from onItemClick reaches the drawing view.
        this.pwPaint.setOnDismissListener(() -> dispatchDrawTypeChangeListener(defaultDrawType, defaultIsEraser = false,
                currentIsTools()));
    }

    /**
     * 显示绘制工具选项
     */
    private void showPopTools() {
        if (this.ivGeometry == null) {
            return;
        }
        if (this.pwTools == null) {
            this.pwTools = new PaintsPopupWindow(context, 1);
            this.pwTools.setOnItemClickListener(this);
        } else {
            // A reused tools popup has showTools() called before it is shown; a new one is shown
            // as constructed.
            this.pwTools.showTools();
        }
        if (this.pwTools.isShowing()) {
            return;
        }
        this.pwTools.show(ivGeometry);
    }

    /**
     * 显示橡皮擦选项
     */
    private void showPopEraser() {
        if (this.ivEraser == null) {
            return;
        }
        if (this.pwEraser == null) {
            // Eraser options use popup mode 3; no dismiss listener is set, so closing this popup
            // dispatches nothing.
            this.pwEraser = new PaintsPopupWindow(context, 3);
            this.pwEraser.setOnItemClickListener(this);
        }
        if (this.pwEraser.isShowing()) {
            return;
        }
        this.pwEraser.show(ivEraser);
    }

    /**
     * 几何图形取消保存的回调
     */
    @Override
    public void onCancelGeometry(HandWritingView handWritingView) {
        try {
            // Cancelling a shape returns to the default pen or eraser mode with isSavedGeometry
            // false; ARC2 stays in geometry mode.
            if (this.lastDrawType != DrawType.ARC2) {
                onReset(false);
                LogUtils.v(logFileId, "取消保存切换到手写模式");
            } else {
                LogUtils.v(logFileId, "圆弧模式，不自动切换模式");
            }
        } catch (Exception e) {
            e.printStackTrace();
            showException(e);
            LogUtils.v(logFileId, "【ERROR】取消保存切换到手写模式 -> " + e.getMessage());
        }
    }

    /**
     * 几何图形自动保存的回调
     */
    @Override
    public void onSaveGeometry(HandWritingView handwriting) {
        try {
            if (this.lastDrawType != DrawType.ARC2) {
                // Posting queues onReset(true) on the view's message queue, so the switch back
                // runs after the drawing view's callback has returned rather than inside it.
                post(new Runnable() {
                    @Override
                    public void run() {
                        onReset(true);
                    }
                });
                LogUtils.v(logFileId, "自动保存切换到手写模式");
            } else {
                LogUtils.v(logFileId, "圆弧模式，不自动切换模式");
            }
        } catch (Exception e) {
            e.printStackTrace();
            showException(e);
            LogUtils.v(logFileId, "【ERROR】自动保存切换到手写模式 -> " + e.getMessage());
        }
    }

    /**
     * 更多颜色的点击事件
     */
    @Override
    public void onColorItemClick(int selectColorId) {
        // Only the preview and selectColorId change; the drawing view gets the color at the next
        // dispatch, e.g. when the paint popup is dismissed.
        lineType.setColor(selectColorId);
        this.selectColorId = selectColorId;
    }

    /**
     * 工具选项的点击事件
     */
    @Override
    public void onItemClick(ToolsType toolsType) {
        switch (toolsType) {
            // Freehand types change defaultDrawType and the preview but do not dispatch, so the
            // drawing view keeps its current type until the next dispatch.
            case CURVE:
                selectPen();
                lineType.setDrawType(defaultDrawType = DrawType.CURVE);
                break;
            case LINE:
                selectPen();
                lineType.setDrawType(defaultDrawType = DrawType.LINE);
                break;
            case DASH:
                selectPen();
                lineType.setDrawType(defaultDrawType = DrawType.DASH);
                break;
            case DASH_LINE:
                selectPen();
                lineType.setDrawType(defaultDrawType = DrawType.DASHLINE);
                break;
            case ARROW:
                selectPen();
                lineType.setDrawType(defaultDrawType = DrawType.ARROW);
                break;

            // Shapes are dispatched at once with isSavedGeometry null and leave defaultDrawType
            // alone. With default CURVE, picking RECTANGLE makes lastDrawType RECTANGLE, and a
            // later onSaveGeometry resets to CURVE.
            case NUMBER_AXIS:
                selectGeometry();
                ivGeometry.setImageResource(R.drawable.ic_shuzhou);
                dispatchDrawTypeChangeListener(DrawType.NUMBER_AXIS, defaultIsEraser = false, null);
                break;
            case COORDINATE:
                selectGeometry();
                ivGeometry.setImageResource(R.drawable.ic_zuobiaozhou);
                dispatchDrawTypeChangeListener(DrawType.COORDINATE, defaultIsEraser = false, null);
                break;
            case RECTANGLE:
                selectGeometry();
                ivGeometry.setImageResource(R.drawable.ic_juxing);
                dispatchDrawTypeChangeListener(DrawType.RECTANGLE, defaultIsEraser = false, null);
                break;
            case TRIANGLE:
                selectGeometry();
                ivGeometry.setImageResource(R.drawable.ic_sanjiaoxing);
                dispatchDrawTypeChangeListener(DrawType.TRIANGLE, defaultIsEraser = false, null);
                break;
            case OVAL:
                selectGeometry();
                ivGeometry.setImageResource(R.drawable.ic_tuoyuan);
                dispatchDrawTypeChangeListener(DrawType.OVAL, defaultIsEraser = false, null);
                break;
            case TRAPEZIUM:
                selectGeometry();
                ivGeometry.setImageResource(R.drawable.ic_tixing);
                dispatchDrawTypeChangeListener(DrawType.TRAPEZIUM, defaultIsEraser = false, null);
                break;
            case RIGHT_CIRCLE:
                selectGeometry();
                ivGeometry.setImageResource(R.drawable.ic_yuanxing);
                dispatchDrawTypeChangeListener(DrawType.CIRCLE, defaultIsEraser = false, null);
                break;
            case DOT_CIRCLE:
                selectGeometry();
                ivGeometry.setImageResource(R.drawable.ic_yuanxin);
                dispatchDrawTypeChangeListener(DrawType.CIRCLE_INCLUSIVE_CENTER, defaultIsEraser = false, null);
                break;
            case ARC2:
                selectGeometry();
                ivGeometry.setImageResource(R.drawable.ic_huxing);
                dispatchDrawTypeChangeListener(DrawType.ARC2, defaultIsEraser = false, null);
                break;
            case BIG:
                // Font size picks only notify the font size listener and leave the drawing mode
                // unchanged.
                dispatchFontSizeChangeListener(FONT_LARGE, IMAGE_LARGE);
                break;
            case GREAT:
                dispatchFontSizeChangeListener(FONT_LARGE1, IMAGE_LARGE1);
                break;
            case SUPER_BIG:
                dispatchFontSizeChangeListener(FONT_LARGE2, IMAGE_LARGE2);
                break;
            case CLEAR_STROKES:
                // Clears the drawing view first, then returns to writing mode with isClear true so
                // listeners can tell this dispatch from the others.
                if (handWritingView != null) {
                    handWritingView.clear();
                }
                selectPen();
                dispatchDrawTypeChangeListener(defaultDrawType, defaultIsEraser = false, currentIsTools(), true);
                break;
            case THIN:
            case NORMAL:
            case THICK:
            case STRONG_THICK:
                // getObj() is used as a dimension resource id, resolved to whole pixels. penSize
                // stays -1 until one of these is picked, and dispatches pass that -1 on.
                int sx = getResources().getDimensionPixelOffset(toolsType.getObj());
                penSize = sx;
                break;

        }
    }


    /**
     * 当前画笔状态的回调
     * @param isEraser 当前是否是橡皮擦
     * @param drawType 当前画笔类型
     * @param isSavedGeometry 是否切换到手写模式
     */
    private void dispatchDrawTypeChangeListener(DrawType drawType, boolean isEraser, Boolean isSavedGeometry) {
        // Delegates with isClear false; only CLEAR_STROKES passes true.
        dispatchDrawTypeChangeListener(drawType, isEraser, isSavedGeometry, false);
    }

    private void dispatchDrawTypeChangeListener(DrawType drawType, boolean isEraser, Boolean isSavedGeometry, boolean
            isClear) {
        LogUtils.d("", String.format("onDrawTypeChange( drawType = %s , isEraser = %s , isSavedGeometry = %s)", drawType, isEraser, isSavedGeometry));
        // The last state is recorded before anything is notified, so a listener calling
        // currentIsTools() or getCurrentDrawType() sees the new mode.
        this.lastDrawType = drawType;
        this.lastIsEraser = isEraser;

        if (handWritingView != null) {
            // Eraser mode only switches the view to rubber; type, color and size stay as they were
            // and are pushed again when writing mode returns.
            if (isEraser) {
                handWritingView.setToRubber();//切换橡皮擦模式
            } else {
                handWritingView.setToWriting();//切换手写模式
                handWritingView.setDrawType(drawType);//设置绘制类型
                handWritingView.setPenColor(selectColorId);//设置画笔颜色
                handWritingView.setPaintSizeThreshold(penSize);//设置画笔粗细
                handWritingView.setGeometryPaintColor(selectColorId);
            }
        }

        // isSavedGeometry is null for shape picks, the value handed to onReset after a save or
        // cancel, and otherwise the currentIsTools() result computed before this call.
        if (mOnDrawTypeChangeListenerSet != null && mOnDrawTypeChangeListenerSet.size() > 0) {
            for (OnDrawTypeChangeListener listener : mOnDrawTypeChangeListenerSet) {
                listener.onDrawTypeChange(isEraser, drawType, isSavedGeometry, selectColorId, penSize, isClear);
            }
        }


    }

    public void setHandWritingView(HandWritingView handwriting) {
        this.handWritingView = handwriting;
        // Only the first palette color is pushed here; type, selected color and pen size reach the
        // view at the next dispatch. Registering as geometry listener is what routes
        // onSaveGeometry and onCancelGeometry back to this toolbar.
        if (handwriting != null) {
            if (showColors != null && !showColors.isEmpty() && showColors.get(0) != null) {
                handwriting.setPenColor(showColors.get(0).getColor());
                handwriting.setGeometryPaintColor(showColors.get(0).getColor());
            }
            handwriting.setGeometryViewListener(this);
        }
    }

    public void setLogFileId(String logFileId) {
        this.logFileId = logFileId;
    }

    /**
     * Null only before the first dispatch, which init() already performs.
     */
    public DrawType getCurrentDrawType() {
        return lastDrawType;
    }

    public Boolean currentIsEraser() {
        return lastIsEraser;
    }

    /**
     * Returns to the default mode: eraser if the eraser button was last chosen, otherwise pen,
     * with defaultDrawType. The argument is passed through as isSavedGeometry.
     */
    public void onReset(Boolean isSavedGeometry) {
        if (defaultIsEraser) {
            selectEraser();
        } else {
            selectPen();
        }
        dispatchDrawTypeChangeListener(defaultDrawType, defaultIsEraser, isSavedGeometry);
    }

    public void onResetDefault() {
        // Only resets the button highlight and geometry icon; nothing is dispatched, so the
        // drawing view keeps its mode.
        selectPen();
    }

    /**
     * 选择画笔的状态
     */
    private void selectPen() {
        // Exactly one of the three frames is selected after each select method; onClick relies on
        // this to choose between switching modes and opening a popup.
        flEraser.setSelected(false);
        flGeometry.setSelected(false);
        flPen.setSelected(true);
        // Restores the generic shape icon that a shape pick replaced, and clears the tools popup's
        // chosen shape if that popup exists.
        ivGeometry.setImageResource(R.drawable.ic_shape);
        if (pwTools != null) {
            pwTools.releaseDrawType();
        }
    }

    /**
     * 选择橡皮擦的状态
     */
    private void selectEraser() {
        flEraser.setSelected(true);
        flGeometry.setSelected(false);
        flPen.setSelected(false);
        ivGeometry.setImageResource(R.drawable.ic_shape);
        if (pwTools != null) {
            pwTools.releaseDrawType();
        }
    }

    /**
     * 选择绘制工具的状态
     */
    private void selectGeometry() {
        // Keeps the shape icon set by onItemClick and does not release the popup's chosen shape.
        flEraser.setSelected(false);
        flGeometry.setSelected(true);
        flPen.setSelected(false);
    }

    private void dispatchSelectedChangedListener(View view) {
        if (this.onSelectedChangedListener != null) {
            this.onSelectedChangedListener.onSelectedChanged(view);
        }
    }

    private void dispatchFontSizeChangeListener(int fontSize, float imageScale) {
        if (this.onFontSizeChangeListener != null) {
            this.onFontSizeChangeListener.onFontSizeChange(fontSize, imageScale);
        }
    }

    private void showException(Exception e) {
        if (e == null) {
            return;
        }
        if (e.getMessage() == null) {
            return;
        }
    }

    /**
     * Null is ignored and the set is created on first use; adding the same listener twice keeps a
     * single entry.
     */
    public void addOnDrawTypeChangeListener(OnDrawTypeChangeListener listener) {
        if (listener == null) {
            return;
        }
        if (mOnDrawTypeChangeListenerSet == null) {
            mOnDrawTypeChangeListenerSet = new HashSet<>();
        }
        mOnDrawTypeChangeListenerSet.add(listener);
    }

    public void removeOnDrawTypeChangeListener(OnDrawTypeChangeListener listener) {
        if (listener == null) {
            return;
        }
        if (mOnDrawTypeChangeListenerSet != null) {
            mOnDrawTypeChangeListenerSet.remove(listener);
        }
    }

    public void setOnFontSizeChangeListener(OnFontSizeChangeListener onFontSizeChangeListener) {
        this.onFontSizeChangeListener = onFontSizeChangeListener;
    }

    public void setOnSelectedChangedListener(OnSelectedChangedListener onSelectedChangedListener) {
        this.onSelectedChangedListener = onSelectedChangedListener;
    }

    /**
     * Receives every dispatch, including ones that repeat the current mode, such as the two
     * dispatches an eraser tap produces.
     */
    public interface OnDrawTypeChangeListener {
        /**
         * 当前画笔状态的回调
         *
         * @param isEraser               当前是否是橡皮擦
         * @param drawType               当前画笔类型
         * @param isSavedGeometry        是否切换到手写模式
         * @param ColorId                颜色id
         * @param PaintSizeThreshold     画笔粗细
         */
        void onDrawTypeChange(boolean isEraser, DrawType drawType, Boolean isSavedGeometry, int ColorId, int
                PaintSizeThreshold, boolean isClear);
    }

    public interface OnFontSizeChangeListener {
        /**
         * 字体大小改变时回调
         */
        void onFontSizeChange(int xhFontSize, float xhImageScale);
    }

    /**
     * 当前选择图标被点击的监听接口
     */
    public interface OnSelectedChangedListener {
        void onSelectedChanged(View currentSelectedView);
    }

    /**
     * Releases the drawing view and drops the reference; later dispatches then only record state
     * and notify listeners.
     */
    public void release() {
        if (handWritingView != null) {
            handWritingView.release();
            handWritingView = null;
        }
    }


}
