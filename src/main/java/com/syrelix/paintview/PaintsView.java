/*
 * A drawing toolbar that lets the user pick pen, eraser, a geometry shape or a font size, and
 * pushes each choice to the attached question views and handwriting view. Button clicks and item
 * picks from three lazily built popups update which buttons look selected, then call
 * dispatchDrawTypeChangeListener. That method records the choice in lastDrawType/lastIsEraser,
 * configures every target view, and notifies the registered listeners. defaultDrawType and
 * defaultIsEraser keep the pen-or-eraser state that onReset returns to after a shape is saved or
 * cancelled. params carries a color resource id and a pen-size dimen id, which popup picks
 * overwrite in place.
 */
package com.syrelix.paintview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.syrelix.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xh.android.utils.ToastUtils;
import com.xh.common.mmkv.MmkvUtils;
import com.xh.handwritetoolview.LineTypeView;
import com.xh.handwritetoolview.paints.PaintsPopupWindow;
import com.xh.handwritetoolview.paints.ToolsType;
import com.xh.questiontype.QTQuestionView;
import com.pelnotor.xh_handwriting.DrawType;
import com.pelnotor.xh_handwriting.HandWritingView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 画笔工具
 */

public class PaintsView extends LinearLayout implements View.OnClickListener, PaintsPopupWindow.OnItemClickListener, HandWritingView.IGeometryViewListener {
    private LineTypeView lineType;
    private ImageView ivGeometry, ivEraser, ivPen, ivFrontSize;
    private FrameLayout flGeometry, flEraser, flPen, flFontSize;

    private PaintsPopupWindow pwFont, pwPaint, pwTools;

    /**
     * Only one view is held here, and setQTView replaces it. qtViews below is a separate list, and
     * each dispatch configures both.
     */
    private QTQuestionView qtView;
    private List<QTQuestionView> qtViews;
    private HandWritingView handWritingView;

    public static final DrawType DEFAULT_DRAW_TYPE = DrawType.CURVE;
    public static final int DEFAULT_PAINT_OR_ERASER = 0;
    public static final int DEFAULT_FONT_LARGE = 32;
    public static final float DEFAULT_IMAGE_LARGE = (float) 1.1;

    /**
     * The pen-or-eraser mode that onReset restores. It is set inline in dispatch calls: true on an
     * eraser click, false on pen clicks and shape picks.
     */
    private boolean defaultIsEraser = false;
    /**
     * The line style picked from the pen popup. Shape picks never change it, so after a shape is
     * saved or cancelled onReset draws with this style again.
     */
    private DrawType defaultDrawType = DEFAULT_DRAW_TYPE;
    private Context context;

    /**
     * Boxed so that null can mean nothing has been dispatched yet. init only selects the pen and
     * does not dispatch, so both fields stay null until the first click.
     */
    private Boolean lastIsEraser = null;
    private com.pelnotor.xh_handwriting.DrawType lastDrawType = null;


    /**
     * Decides which set of views holds the selection state: the FrameLayouts when floating, the
     * ImageViews when docked.
     */
    private boolean isFloatShow;
    /**
     * The three font-size and image-scale pairs sent for the BIG, GREAT and SUPER_BIG items.
     */
    public static final int FONT_LARGE = 32, FONT_LARGE1 = 42, FONT_LARGE2 = 52;
    public static final float IMAGE_LARGE = 1.1f, IMAGE_LARGE1 = 1.8f, IMAGE_LARGE2 = 2.5f;
    /**
     * Holds a dimen resource id, not a pixel width. getNumber turns such ids into a stroke width.
     */
    private int penSize = R.dimen.dp2_5;

    /**
     * Index 0 is a color resource id and index 1 a dimen id. It is null until setParmas runs. The
     * array is stored as passed, so the writes in onItemClick also change the caller's array when
     * one was passed.
     */
    private int[] params;

    /**
     * Maps the four known dimen ids to stroke widths, for example R.dimen.dp_9 to 9. Any other id
     * falls through to 2.5, the same as dp2_5.
     */
    public static float getNumber(int number) {
        if (number == R.dimen.dp_1) {
            return 1;
        } else if (number == R.dimen.dp2_5) {
            return 2.5f;
        } else if (number == R.dimen.dp_5) {
            return 5;
        } else if (number == R.dimen.dp_9) {
            return 9;
        }
        return 2.5f;
    }

    public PaintsView(Context context) {
        this(context, null);
        this.context = context;
    }

    public PaintsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public PaintsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // context must be set before init, because init inflates the layout with it.
        this.context = context;
        init();
    }

    private void init() {
        // Clears any existing children first, so the inflated layout is present exactly once.
        removeAllViews();
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_paints_view, this, false);
        addView(contentView);
        ivEraser = contentView.findViewById(R.id.iv_pv_eraser);
        flFontSize = contentView.findViewById(R.id.fl_pv_font_size);
        flGeometry = contentView.findViewById(R.id.fl_pv_geometry);
        flPen = contentView.findViewById(R.id.fl_pv_pen);
        flEraser = contentView.findViewById(R.id.fl_pv_eraser);
        ivGeometry = contentView.findViewById(R.id.iv_pv_geometry);
        ivPen = contentView.findViewById(R.id.iv_pv_pen);
        ivFrontSize = contentView.findViewById(R.id.iv_front_size);
        lineType = contentView.findViewById(R.id.line_type);
        ivEraser.setOnClickListener(this);
        flFontSize.setOnClickListener(this);
        flPen.setOnClickListener(this);
        flEraser.setOnClickListener(this);
        flGeometry.setOnClickListener(this);
        ivGeometry.setOnClickListener(this);
        ivPen.setOnClickListener(this);
        // The font button starts hidden. While it stays hidden and the bar is docked, the select*
        // methods mark the ImageViews rather than the frames.
        flFontSize.setVisibility(View.GONE);
        // updateBack must run before selectPen, because selectPen reads isFloatShow to choose
        // which views to mark.
        updateBack(false);
        selectPen();
    }

    /**
     * Switches between the docked look and the floating look. Docked, the three icons get the
     * tool_bi background; floating, setBackgroundResource(0) removes it. setLayoutBack then moves
     * the selection state to the matching view set.
     */
    public void updateBack(boolean isFloatShow) {
        this.isFloatShow = isFloatShow;
        if (!isFloatShow) {
            setBack(R.drawable.tool_bi);
        } else {
            setBack(0);
        }
        setLayoutBack();
    }

    private void setBack(int resId) {
        ivEraser.setBackgroundResource(resId);
        ivGeometry.setBackgroundResource(resId);
        ivPen.setBackgroundResource(resId);
    }

    /**
     * Floating mode copies each icon's selection onto its frame. Docked mode moves each frame's
     * selection back onto its icon and clears the frames. Example: with ivPen selected, switching
     * to floating selects flPen; switching back selects ivPen and clears flPen.
     */
    private void setLayoutBack() {
        if (isFloatShow) {
            flEraser.setBackgroundResource(R.drawable.paint_bg_center);
            flGeometry.setBackgroundResource(R.drawable.paint_right_bg);
            flPen.setBackgroundResource(R.drawable.paint_left_bg);

            flEraser.setSelected(ivEraser.isSelected());
            flGeometry.setSelected(ivGeometry.isSelected());
            flPen.setSelected(ivPen.isSelected());
        } else {
            flEraser.setBackgroundResource(R.drawable.bg_center);
            flGeometry.setBackgroundResource(R.drawable.bg_right_cornor_dp4);
            flPen.setBackgroundResource(R.drawable.bg_left_cornor_dp4);
            // The frame states are read before the frames are cleared below; otherwise they would
            // be lost.
            boolean eraserSelected = flEraser.isSelected();
            boolean geometrySelected = flGeometry.isSelected();
            boolean penSelected = flPen.isSelected();

            flEraser.setSelected(false);
            flGeometry.setSelected(false);
            flPen.setSelected(false);

            ivEraser.setSelected(eraserSelected);
            ivGeometry.setSelected(geometrySelected);
            ivPen.setSelected(penSelected);
        }
    }

    /**
     * Changes only the preview color. params is not touched and nothing is dispatched.
     */
    public void setColor(int color) {
        lineType.setColor(color);
    }

    /**
     * Expects a color resource id followed by a dimen id. Any exception, such as fewer than two
     * values, a null array or a color id that cannot be resolved, replaces params with a new
     * default array of default_paint_color and dp2_5.
     */
    public void setParmas(int... params) {
        try {
            // The log line indexes params[0] and params[1], so a short array throws here, before
            // the array is stored.
            Log.e("paint", "setParmas:length=" + params.length + "params[0]=" + params[0] + ", params[1]=" + params[1]);
            this.params = params;
            lineType.setColor(ContextCompat.getColor(context, params[0]));
            penSize = params[1];
        } catch (Exception e) {
            e.printStackTrace();
            // The nested try guards the diagnostic logging, since the same indexing or
            // getResourceName can throw again.
            try {
                Log.e("paint", "setParmas异常:length=" + params.length + "params[0]=" + params[0] + ", params[1]=" + params[1]);
                Log.e("paint", "setParmas异常:id=" + getResources().getResourceName(params[0]));
            } catch (Exception e2) {
                Log.e("paint", "setParmas异常,日志错误");
                e2.printStackTrace();
            }
            this.params = new int[]{R.color.default_paint_color, R.dimen.dp2_5};
            lineType.setColor(ContextCompat.getColor(context, this.params[0]));
            penSize = this.params[1];
        }

    }

    @Override
    public void onClick(View v) {
        // A null view is still reported to the analytics helper before the method returns.
        if (v == null) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        int id = v.getId();
        if (id == R.id.iv_pv_eraser || id == R.id.fl_pv_eraser) {
            selectEraser();
            dispatchSelectedChangedListener(v);
            // The inline assignment stores true and passes it. currentIsTools() is evaluated
            // before dispatch updates lastDrawType, so it describes the previous state. Example:
            // after a TRIANGLE pick, an eraser click passes true.
            dispatchDrawTypeChangeListener(defaultDrawType, defaultIsEraser = true, currentIsTools());
        } else if (id == R.id.fl_pv_font_size) {
            dispatchSelectedChangedListener(v);
            selectFont();
            showPopFont();
        } else if (id == R.id.iv_pv_geometry || id == R.id.fl_pv_geometry) {
            // Both views are checked because the selection sits on one set or the other, depending
            // on the mode. Clicking a selected shape button returns to pen or eraser; otherwise
            // the popup opens, and the button is marked only once a shape is picked.
            if (ivGeometry.isSelected() || flGeometry.isSelected()) {
                onReset(true);
            } else {
                dispatchSelectedChangedListener(v);
                showPopTools();
            }
        } else if (id == R.id.iv_pv_pen || id == R.id.fl_pv_pen) {
            // A second click on an already selected pen opens the style popup. A first click only
            // selects the pen and dispatches the current defaultDrawType.
            if (ivPen.isSelected() || flPen.isSelected()) {
                dispatchSelectedChangedListener(v);
                showPopPaint();
            } else {
                selectPen();
                dispatchDrawTypeChangeListener(defaultDrawType, defaultIsEraser = false, currentIsTools());
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Returns true only when the last dispatch was not the eraser and its type is one of the ten
     * listed. RHOMBUS, PARALLELOGRAM, CUBE, CYLINDER and CONE return false, and so does a null
     * type before any dispatch. ARROW counts even when it was picked as a pen line style.
     */
    public boolean currentIsTools() {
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
            default:
                return false;
        }
    }

    private void showPopFont() {
        if (flFontSize == null) {
            return;
        }

        if (pwFont == null) {
            // The int argument differs per popup: 2 here, 0 for the pen popup, 1 for the shape
            // popup.
            pwFont = new PaintsPopupWindow(context, 2);
            pwFont.setOnItemClickListener(this);
        }
        if (pwFont.isShowing()) {
            return;
        }
        pwFont.show(ivFrontSize);

        // Once the font popup closes, the bar goes back to pen or eraser with isTools false.
        pwFont.setOnDismissListener(() -> onReset(false));
    }

    /**
     * The popup is built with params on first use, and later shows refresh it only when params is
     * non-null. The dismiss listener is what actually applies a pen style chosen in the popup.
     */
    private void showPopPaint() {
        if (ivPen == null) {
            return;
        }

        if (pwPaint == null) {
            pwPaint = new PaintsPopupWindow(context, 0, params);
            pwPaint.setOnItemClickListener(this);
        } else {
            if (params != null) {
                pwPaint.setParams(params);
            }
        }

        // When the popup is already showing, the method returns before the dismiss listener below
        // is set again.
        if (pwPaint.isShowing()) {
            return;
        }

        pwPaint.show(ivPen);
        pwPaint.setOnDismissListener(() -> {
            if (params == null) {
                dispatchDrawTypeChangeListener(defaultDrawType, defaultIsEraser = false, currentIsTools());
            } else {
                // The extras are the resolved color int, not the resource id, followed by the
                // dimen id. dispatch passes the first to setPenColor and converts the second with
                // getNumber.
                dispatchDrawTypeChangeListener(defaultDrawType, defaultIsEraser = false, currentIsTools(), ContextCompat.getColor(context, params[0]), params[1]);
            }
        });
    }

    private void showPopTools() {
        if (ivGeometry == null) {
            return;
        }

        if (pwTools == null) {
            pwTools = new PaintsPopupWindow(context, 1);
            pwTools.setOnItemClickListener(this);
        }
        if (pwTools.isShowing()) {
            return;
        }
        // No dismiss listener is set here. Leaving shape mode happens through onSaveGeometry or
        // onCancelGeometry, or through a second click on the shape button.
        pwTools.show(ivGeometry);
    }

    @Override
    public void onCancelGeometry(HandWritingView handWritingView) {
        try {
            if (lastDrawType != DrawType.ARC2) {
                onReset(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            showException(e);
        }
    }

    @Override
    public void onSaveGeometry(HandWritingView handWritingView) {
        try {
            if (lastDrawType != DrawType.ARC2) {
                onReset(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            showException(e);
        }
    }

    @Override
    public void onItemClick(ToolsType type) {
        switch (type) {
            case LINE:
                // Line styles only update the preview and defaultDrawType; nothing is dispatched
                // here. The pen popup's dismiss listener sends the choice when the popup closes.
                selectPen();
                lineType.setDrawType(DrawType.LINE);
                defaultDrawType = DrawType.LINE;
                break;
            case CURVE:
                selectPen();
                lineType.setDrawType(DrawType.CURVE);
                defaultDrawType = DrawType.CURVE;
                break;
            case DASH:
                selectPen();
                lineType.setDrawType(DrawType.DASH);
                defaultDrawType = DrawType.DASH;
                break;
            case DASH_LINE:
                selectPen();
                lineType.setDrawType(DrawType.DASHLINE);
                defaultDrawType = DrawType.DASHLINE;
                break;
            case ARROW:
                selectPen();
                lineType.setDrawType(DrawType.ARROW);
                defaultDrawType = DrawType.ARROW;
                break;

            /** 几何 **/
            case TRIANGLE:
                // Each shape marks the shape button, shows its icon and dispatches at once with
                // currentIsTools null. defaultDrawType is left alone. Some item names map to
                // different draw types: DIAMOND becomes RHOMBUS, RIGHT_CIRCLE becomes CIRCLE and
                // DOT_CIRCLE becomes CIRCLE_INCLUSIVE_CENTER.
                selectGeometry();
                ivGeometry.setImageResource(R.mipmap.ic_sanjiaoxing);
                dispatchDrawTypeChangeListener(DrawType.TRIANGLE, defaultIsEraser = false, null);
                break;
            case RECTANGLE:
                selectGeometry();
                ivGeometry.setImageResource(R.mipmap.ic_juxing);
                dispatchDrawTypeChangeListener(DrawType.RECTANGLE, defaultIsEraser = false, null);
                break;
            case DIAMOND:
                selectGeometry();
                ivGeometry.setImageResource(R.mipmap.ic_lx);
                dispatchDrawTypeChangeListener(DrawType.RHOMBUS, defaultIsEraser = false, null);
                break;
            case TRAPEZIUM:
                selectGeometry();
                ivGeometry.setImageResource(R.mipmap.ic_tixing);
                dispatchDrawTypeChangeListener(DrawType.TRAPEZIUM, defaultIsEraser = false, null);
                break;
            case OVAL:
                selectGeometry();
                ivGeometry.setImageResource(R.mipmap.ic_tuoyuan);
                dispatchDrawTypeChangeListener(DrawType.OVAL, defaultIsEraser = false, null);
                break;
            case ARC2:
                selectGeometry();
                ivGeometry.setImageResource(R.mipmap.ic_huxing);
                dispatchDrawTypeChangeListener(DrawType.ARC2, defaultIsEraser = false, null);
                break;
            case RIGHT_CIRCLE:
                selectGeometry();
                ivGeometry.setImageResource(R.mipmap.ic_yuanxing);
                dispatchDrawTypeChangeListener(DrawType.CIRCLE, defaultIsEraser = false, null);
                break;
            case DOT_CIRCLE:
                selectGeometry();
                ivGeometry.setImageResource(R.mipmap.ic_yuanxin);
                dispatchDrawTypeChangeListener(DrawType.CIRCLE_INCLUSIVE_CENTER, defaultIsEraser = false, null);
                break;
            case COORDINATE:
                selectGeometry();
                ivGeometry.setImageResource(R.mipmap.ic_zuobiaozhou);
                dispatchDrawTypeChangeListener(DrawType.COORDINATE, defaultIsEraser = false, null);
                break;
            case NUMBER_AXIS:
                selectGeometry();
                ivGeometry.setImageResource(R.mipmap.ic_shuzhou);
                dispatchDrawTypeChangeListener(DrawType.NUMBER_AXIS, defaultIsEraser = false, null);
                break;
            case PARALLELOGRAM:
                selectGeometry();
                ivGeometry.setImageResource(R.mipmap.ic_pxsbx);
                dispatchDrawTypeChangeListener(DrawType.PARALLELOGRAM, defaultIsEraser = false, null);
                break;
            case CUBE:
                selectGeometry();
                ivGeometry.setImageResource(R.mipmap.ic_lifangti);
                dispatchDrawTypeChangeListener(DrawType.CUBE, defaultIsEraser = false, null);
                break;

            case CYLINDER:
                selectGeometry();
                ivGeometry.setImageResource(R.mipmap.ic_yuanzhuti);
                dispatchDrawTypeChangeListener(DrawType.CYLINDER, defaultIsEraser = false, null);
                break;
            case CONE:
                selectGeometry();
                ivGeometry.setImageResource(R.mipmap.ic_yuanzuiti);
                dispatchDrawTypeChangeListener(DrawType.CONE, defaultIsEraser = false, null);
                break;

            /** 字体大小 **/
            case BIG:
                // Font sizes only reach the font-size listener. Selection and draw type stay as
                // they are.
                dispatchFontSizeChangeListener(FONT_LARGE, IMAGE_LARGE);
                break;
            case GREAT:
                dispatchFontSizeChangeListener(FONT_LARGE1, IMAGE_LARGE1);
                break;
            case SUPER_BIG:
                dispatchFontSizeChangeListener(FONT_LARGE2, IMAGE_LARGE2);
                break;
            case PURPLE:
            case WHITE:
            case YELLOW:
            case RED:
            case GREEN:
            case DEEP_GREEN:
            case BLUE:
            case DEEP_BLUE:
            case GRAY:
            case BLACK:
                // For color items getObj() is a color resource id, stored raw in params[0]. params
                // is updated only when it was already set through setParmas.
                int color = ContextCompat.getColor(context, type.getObj());
                lineType.setColor(color);
                // The resource id, not the resolved color int, is what gets persisted.
                MmkvUtils.putStudentColor(type.getObj());
                if (params != null) {
                    params[0] = type.getObj();
                }
                break;
            //画笔的粗细，以dimen为准（type.getObj()）
            case THIN:
            case NORMAL:
            case THICK:
            case STRONG_THICK:
                penSize = type.getObj();
                // Before setParmas has run, params is null, so the new size lives only in penSize.
                // The popup's dismiss listener reads params, not penSize.
                MmkvUtils.putStudentThickness(penSize);
                if (params != null) {
                    params[1] = penSize;
                }
                break;
            default:
                break;
        }
    }

    public void setQTView(QTQuestionView qtView) {
        this.qtView = qtView;
        if (qtView != null) {
            // Registers this bar as the geometry listener, so that saving or cancelling a shape in
            // that view resets the toolbar.
            qtView.setGeometryViewListener(this);
        }
    }

    public void setQTViews(QTQuestionView qtView) {
        if (qtViews == null) {
            qtViews = new ArrayList<>();
        }
        if (qtView != null) {
            qtView.setGeometryViewListener(this);
        }
        // contains keeps each view in the list once. Every view in the list is configured on each
        // dispatch.
        if (!qtViews.contains(qtView)) {
            qtViews.add(qtView);
        }
    }

    public void setHandWritingView(HandWritingView handWritingView) {
        this.handWritingView = handWritingView;
        if (handWritingView != null) {
            handWritingView.setGeometryViewListener(this);
        }
    }

    /**
     * Also moves the pen selection from the icon onto its frame, because a visible font button
     * makes the select* methods use the frames. The move happens whatever visibility is passed in.
     */
    public void setFontSizeVisibility(int visibility) {
        if (flFontSize == null) {
            return;
        }

        flFontSize.setVisibility(visibility);
        ivPen.setSelected(false);
        flPen.setSelected(true);
    }

    public DrawType getCurrentDrawType() {
        // Returns the type of the last dispatch, or null before any dispatch.
        return lastDrawType;
    }

    public Boolean currentIsEraser() {
        // Null before any dispatch; otherwise true when the last dispatch chose the eraser.
        return lastIsEraser;
    }

    /**
     * 恢复到上一次点击的状态（橡皮、DrawType）
     */
    public void onReset(Boolean isTools) {
        // Replays defaultDrawType, so after a shape the bar draws with the last line style again.
        // isTools is forwarded to listeners as currentIsTools.
        if (defaultIsEraser) {
            selectEraser();
        } else {
            selectPen();
        }
        dispatchDrawTypeChangeListener(defaultDrawType, defaultIsEraser, isTools);
    }

    /**
     * 恢复到最近初始化状态
     */
    public void onResetDefault() {
        // Forces pen mode and clears the eraser default. When params is set, its color is resolved
        // to an int and sent with the dimen id.
        selectPen();
        if (params == null) {
            dispatchDrawTypeChangeListener(defaultDrawType, defaultIsEraser = false, null);
        } else {
            dispatchDrawTypeChangeListener(defaultDrawType, defaultIsEraser = false, null, ContextCompat.getColor(context, params[0]), params[1]);
        }

    }

    private void selectPen() {
        // A visible font button or floating mode puts the selection on the frames; otherwise it
        // goes on the icons. The shape icon is reset to the generic one.
        if (flFontSize.getVisibility() == View.VISIBLE || isFloatShow) {
            flEraser.setSelected(false);
            flGeometry.setSelected(false);
            flPen.setSelected(true);
        } else {
            ivEraser.setSelected(false);
            ivGeometry.setSelected(false);
            ivPen.setSelected(true);
        }
        flFontSize.setSelected(false);
        ivGeometry.setImageResource(R.mipmap.ic_shape);
    }

    private void selectEraser() {
        if (flFontSize.getVisibility() == View.VISIBLE || isFloatShow) {
            flEraser.setSelected(true);
            flGeometry.setSelected(false);
            flPen.setSelected(false);
        } else {
            ivEraser.setSelected(true);
            ivGeometry.setSelected(false);
            ivPen.setSelected(false);
        }
        flFontSize.setSelected(false);
        ivGeometry.setImageResource(R.mipmap.ic_shape);
    }

    private void selectFont() {
        if (flFontSize.getVisibility() == View.VISIBLE || isFloatShow) {
            flEraser.setSelected(false);
            flGeometry.setSelected(false);
            flPen.setSelected(false);
        } else {
            ivEraser.setSelected(false);
            ivGeometry.setSelected(false);
            ivPen.setSelected(false);
        }
        flFontSize.setSelected(true);
        ivGeometry.setImageResource(R.mipmap.ic_shape);
    }

    private void selectGeometry() {
        // Unlike the other select* methods, this one leaves the shape icon alone, because
        // onItemClick sets the picked shape's icon right after.
        if (flFontSize.getVisibility() == View.VISIBLE || isFloatShow) {
            flEraser.setSelected(false);
            flGeometry.setSelected(true);
            flPen.setSelected(false);
        } else {
            ivEraser.setSelected(false);
            ivGeometry.setSelected(true);
            ivPen.setSelected(false);
        }
        flFontSize.setSelected(false);
    }

    private OnFontSizeChangeListener onFontSizeChangeListener;

    public void setOnFontSizeChangeListener(OnFontSizeChangeListener listener) {
        this.onFontSizeChangeListener = listener;
    }

    public interface OnFontSizeChangeListener {
        void onFontSizeChange(int fontSize, float imageLarge);
    }

    private void dispatchFontSizeChangeListener(int fontSize, float imageLarge) {
        if (onFontSizeChangeListener != null) {
            onFontSizeChangeListener.onFontSizeChange(fontSize, imageLarge);
        }
    }

    /**
     * A set, so adding the same listener twice still means one call per dispatch. HashSet gives no
     * fixed order of notification.
     */
    private Set<OnDrawTypeChangeListener> mOnDrawTypeChangeListenerSet;

    /**
     * 类型改变监听
     */
    public interface OnDrawTypeChangeListener {
        /**
         * @param paintOrEraser 0为画笔，1为橡皮
         * @param drawType      画笔类型
         */
        void onDrawTypeChange(int paintOrEraser, DrawType drawType, Boolean currentIsTools, int... type);
    }

    private void dispatchDrawTypeChangeListener(DrawType drawType, boolean isEraser, Boolean currentIsTools, int... type) {
        // These fields are updated first, so currentIsTools() called afterwards reflects this
        // dispatch.
        lastDrawType = drawType;
        lastIsEraser = isEraser;
        // Only views whose tag equals this string resource get the color and size from the extras.
        // Other views get just the mode and draw type.
        String tag = getResources().getString(R.string.tag);

        if (qtView != null) {
            setQtView(qtView, drawType, isEraser ? 1 : 0, tag, type);
        }
        if (qtViews != null && qtViews.size() > 0) {
            for (int i = 0; i < qtViews.size(); i++) {
                QTQuestionView qtView = qtViews.get(i);
                setQtView(qtView, drawType, isEraser ? 1 : 0, tag, type);
            }
        }
        if (handWritingView != null) {
            // In eraser mode only setToRubber is called, and the draw type is not applied to this
            // view.
            if (isEraser) {
                handWritingView.setToRubber();
            } else {
                handWritingView.setToWriting();
                handWritingView.setDrawType(drawType);

                // Non-empty extras must hold at least two values: type[0] is a color int and
                // type[1] a dimen id. A call with no extras passes an empty array, so this block
                // is skipped.
                if (tag.equals(handWritingView.getTag())
                        && type != null && type.length != 0) {
                    handWritingView.setPenColor(type[0]);
                    handWritingView.setPaintSizeThreshold(getNumber(type[1]));
                    handWritingView.setGeometryPaintColor(type[0]);
                }
            }
        }

        if (mOnDrawTypeChangeListenerSet != null && mOnDrawTypeChangeListenerSet.size() > 0) {
            for (OnDrawTypeChangeListener listener : mOnDrawTypeChangeListenerSet) {
                // Listeners receive 1 for the eraser and 0 for the pen, plus the same extras
                // array.
                listener.onDrawTypeChange(isEraser ? 1 : 0, drawType, currentIsTools, type);
            }
        }
    }

    /**
     * Unlike the handwriting view, a question view gets both the mode and the draw type even in
     * eraser mode.
     */
    private void setQtView(QTQuestionView qtView, DrawType drawType, int paintOrEraser, String tag, int... type) {
        if (qtView != null) {
            qtView.setPaintOrEraser(paintOrEraser);
            qtView.setDrawType(drawType);
            if (tag.equals(qtView.getTag())
                    && type != null && type.length != 0) {
                qtView.setPenColor(type[0]);
                qtView.setPaintSizeThreshold(getNumber(type[1]));
                qtView.setGeometryPaintColor(type[0]);
            }
        }
    }

    private OnSelectedChangedListener onSelectedChangedListener;

    public interface OnSelectedChangedListener {
        void onSelectedChanged(View view);
    }

    public void setOnSelectedChangedListener(OnSelectedChangedListener listener) {
        onSelectedChangedListener = listener;
    }

    private void dispatchSelectedChangedListener(View view) {
        if (onSelectedChangedListener != null) {
            onSelectedChangedListener.onSelectedChanged(view);
        }
    }

    /**
     * 添加绘制类型改变监听
     */
    public void addOnDrawTypeChangeListener(OnDrawTypeChangeListener onDrawTypeChangeListener) {
        // A null listener is ignored, and the set is created on the first add.
        if (onDrawTypeChangeListener == null) {
            return;
        }

        if (mOnDrawTypeChangeListenerSet == null) {
            mOnDrawTypeChangeListenerSet = new HashSet<>();
        }

        mOnDrawTypeChangeListenerSet.add(onDrawTypeChangeListener);
    }

    /**
     * 移除绘制类型改变监听
     */
    public void removeOnDrawTypeChangeListener(OnDrawTypeChangeListener onDrawTypeChangeListener) {
        if (onDrawTypeChangeListener == null) {
            return;
        }

        if (mOnDrawTypeChangeListenerSet != null) {
            mOnDrawTypeChangeListenerSet.remove(onDrawTypeChangeListener);
        }
    }

    public void release() {
        // Releases and drops the single question view and the handwriting view. The qtViews list,
        // the listeners and the popups are left as they are.
        if (qtView != null) {
            qtView.release();
            qtView = null;
        }

        if (handWritingView != null) {
            handWritingView.release();
            handWritingView = null;
        }
    }

    public void hidePop() {
        // Only popups that have been created and are showing are dismissed.
        if (pwFont != null && pwFont.isShowing()) {
            pwFont.dismiss();
        }
        if (pwPaint != null && pwPaint.isShowing()) {
            pwPaint.dismiss();
        }
        if (pwTools != null && pwTools.isShowing()) {
            pwTools.dismiss();
        }
    }

    private void showException(Exception e) {
        if (e == null) {
            return;
        }
        String message = e.getMessage();
        // A toast appears only when the exception has a message.
        if (message != null) {
            ToastUtils.showLong("出错了（" + message + "）");
        }
    }
}
