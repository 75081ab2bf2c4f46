/*
 * Draws a horizontally scrollable line chart of trend entries. It shows either one line with an
 * average-score line, or two lines built from each entry's Y and second Y values. setData or
 * setStuData fills mData and derives the value range and mark counts; onRefreshXYPath sizes each
 * mark, and getAllPoints turns the entries into pixel points. onDraw then paints bands, axes,
 * lines, points, labels and a legend, with every point shifted by xOffsetDistance. Drags, flings
 * and the snap after release move the chart by changing that offset, and modifyPointX recomputes
 * where each line meets the window edges. Each draw also rebuilds the tap rectangles and their
 * beans, which handleClickEvent reads to report point taps to the listeners.
 */
package com.xh.gqstu.statistic.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import androidx.core.content.ContextCompat;
import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;

import com.xh.android.utils.Utils;
import com.xh.gqstu.R;
import com.xh.gqstu.statistic.bean.DataStatisticBean;
import com.xh.gqstu.statistic.bean.StudentDataStatisticWorkBean;
import com.xh.gqstu.statistic.bean.StudentDataType;
import com.xh.view.ToastUtil;
import com.xh.xhcore.common.base.XhBaseApplication;
import com.xh.xhcore.common.http.strategy.LogUtils;
import com.xh.xhcore.common.util.DensityUtil;
import com.xh.xhcore.common.util.XHSPUtil;
import com.xh.xhcore.common.util.XHScreenUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ChartWidget extends View implements NestedScrollingChild {

    Paint yPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint xPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint contentXPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint contentYPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Fill for the first line's point circles; initAttr gives it the student colour.
     */
    Paint pPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Fill for the second line's point circles; initAttr gives it the class colour.
     */
    Paint twoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Stroke of the first line's path, 3 dp wide, in the student colour set by initAttr.
     */
    Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint twoLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint avgScorePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Filled once in init from textPaint, for the label centring offset below.
     */
    Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
    /**
     * Half of ascent plus descent, which is negative for normal fonts; subtracting it from a y
     * puts the text's vertical centre on that y, as the Y labels use.
     */
    private float textOffset = 0;
    /**
     * Gap between the right edge of a Y label and the Y axis.
     */
    private float textYGap = dp2px(12);
    private Rect textRect = new Rect();
    /**
     * Range label drawn under the right end of the X axis; set by setData, setWorkRange or a
     * stored preference read in init.
     */
    private String recentThirdy = "";
    /**
     * Pixel width of one X interval; the default holds only until onRefreshXYPath divides the axis
     * width by xMarkNum.
     */
    private float xUnit = dp2px(70);
    /**
     * Pixel height of one Y interval, which stands for 10 value units in switchData2Point.
     */
    private float yUnit = dp2px(48);
    /**
     * Entries of the current data set; the order is that of the last sort, and after a data load
     * it is by X, which getPointData and the X labels rely on.
     */
    private List<AbstractData> mData = new ArrayList<AbstractData>();
    /**
     * Unshifted pixel positions of the first line, one for each entry whose second Y value is not
     * negative, in mData order; draw code adds xOffsetDistance to each x.
     */
    private List<Point> mPoints = new ArrayList<Point>();
    /**
     * Unshifted positions of the second line, built from the same entries as mPoints in two-line
     * mode and left empty otherwise.
     */
    private List<Point> mTwoLinePoints = new ArrayList<Point>();
    /**
     * Tap rectangles of the visible first-line points, rebuilt on each draw and index-matched to
     * tempTrend or tempStuTrend.
     */
    private List<Rect> clickableBounds = new ArrayList<Rect>();
    /**
     * Tap rectangles of the visible second-line points, rebuilt on each draw in the same order as
     * clickableBounds.
     */
    private List<Rect> clickTwoAbleBounds = new ArrayList<Rect>();
    private Path mXPath = new Path();
    private Path mYPath = new Path();
    private Path linePath = new Path();
    private Path twoLinePath = new Path();
    /**
     * Pixel position where the axes meet; points, bands, grid and labels are all placed relative
     * to it.
     */
    private Point originPoint = new Point();
    /**
     * Smallest X value and lowest Y mark; subtracted from an entry's values before scaling so that
     * those values land on the origin.
     */
    private int xOffset = 0, yOffset = 0;
    /**
     * Number of X intervals: the X span, at least 1 and at most X_MARK_MAX_NUM.
     */
    private int xMarkNum = 0;
    /**
     * Number of Y intervals of 10 units each.
     */
    private int yMarkNum = 0;

    /**
     * Largest number of X intervals in view; originPoint.x + xUnit * X_MARK_MAX_NUM is the right
     * edge that scrolling and clipping use.
     */
    private final int X_MARK_MAX_NUM = 31;
    /**
     * Start and end of the first line's drawn path. setBounds seeds them from the raw points, and
     * modifyPointX moves them to the window edges on each draw.
     */
    private Point visiableFisrtPoint = new Point();
    private Point visiableLastPoint = new Point();
    /**
     * Start and end of the second line's drawn path, kept the same way as the first line's.
     */
    private Point visiableTwoFisrtPoint = new Point();
    private Point visiableTwoLastPoint = new Point();
    /**
     * Value of the lowest Y mark, a multiple of 10 for one-line data; it is also the first Y
     * label.
     */
    private int mYMinValue;
    /**
     * Horizontal scroll offset in pixels added to each point's x. Zero shows the first entry at
     * the origin; scrolling toward later entries makes it negative.
     */
    private float xOffsetDistance = 0;

    /**
     * Animated value of the previous snap frame, so that each frame moves only by the difference.
     */
    private float dxOldUpdateValue;
    private ValueAnimator dxValueAnimator;

    /**
     * Fling animation started by flyingTouch; a new fling cancels the running one.
     */
    private ValueAnimator valueAnimator;

    /**
     * Scale applied to the fling velocity after dividing it by 100.
     */
    private final float factor = 0.5f;
    /**
     * Direction of the last drag step, true when the content moved left; the snap handler uses it
     * to choose the mark to settle on.
     */
    private boolean isLeftScroll;
    /**
     * Set by onFling and cleared on release, so that the snap waits until the fling has ended.
     */
    private boolean isFling = false;
    private Drawable studentImg;
    private Drawable classImg;
    private String studentText;
    private String classText;
    private float describeSize;
    private float describeTopMargin;
    private float horizontalPadding;
    private int studentTextColor;
    private int classTextColor;
    /**
     * True after setStuData and false after setData; picks the bean type reported on taps and
     * whether the average label is drawn.
     */
    private boolean isTwoLine;

    public void setmOnPointClickListener(IChartWidgetPointClickListener mOnPointClickListener) {
        this.mOnPointClickListener = mOnPointClickListener;
    }

    /**
     * Replaces the range label and redraws; the data and the scroll position stay as they are.
     */
    public void setWorkRange(String workRange) {
        this.recentThirdy = workRange;
        invalidate();
    }

    /**
     * Receives taps on points in two-line mode, with the bean behind the point and the tap
     * coordinates as taken from the tap event.
     */
    public interface IChartWidgetTwoLinePointClickListener {

        /**
         * 数据点点击监听
         */
        void onPointClick(StudentDataStatisticWorkBean.TrendBean trendBean, float xOnScreen, float yOnScreen);
    }

    /**
     * Receives taps on first-line points in one-line mode, with the TrendListBean behind the
     * point.
     */
    public interface IChartWidgetPointClickListener {

        /**
         * 数据点点击监听
         */
        void onPointClick(DataStatisticBean.TrendListBean trendBean, float xOnScreen, float yOnScreen);
    }

    private IChartWidgetPointClickListener mOnPointClickListener;
    private IChartWidgetTwoLinePointClickListener mOnPointTwoLinePointClickListener;
    /**
     * Told false when a touch on the chart starts and true when it ends.
     */
    private IDataStatisticChildTouchListener mChildTouchListener;

    public void setmChildTouchListener(IDataStatisticChildTouchListener mChildTouchListener) {
        this.mChildTouchListener = mChildTouchListener;
    }

    /**
     * Beans of the last setStuData call, returned by getTrendBeans; null before the first call.
     */
    private List<StudentDataStatisticWorkBean.TrendBean> trendBeans;

    /**
     * Beans of the last setData call; getTrendListBeans returns an empty list instead of null
     * before one.
     */
    private List<DataStatisticBean.TrendListBean> trendListBeans;

    /**
     * Loads two-line data. Each bean gets the given StudentDataType and its 1-based list position
     * through setxFlag before it goes into mData.
     */
    public void setStuData(List<StudentDataStatisticWorkBean.TrendBean> trendBeanList, StudentDataType studentDataType) {
        isTwoLine = true;
        trendBeans = trendBeanList;
        mData.clear();
        xOffsetDistance = 0;
        for (int i = 0; i < trendBeanList.size(); i++) {
            StudentDataStatisticWorkBean.TrendBean trendBean = trendBeanList.get(i);
            trendBean.setStudentDataType(studentDataType);
            trendBean.setxFlag(i + 1);
            mData.add(trendBean);
        }
        // The scale has to exist before the points are built, because switchData2Point reads
        // xUnit, yUnit and both offsets.
        handleDoubleRawData();
        getAllPoints();
        // Starts scrolled to the end when there are more than X_MARK_MAX_NUM + 1 points. With 40
        // points and xUnit 22 the offset is -(40 - 32) * 22 = -176, which moves the last point of
        // X values 1 to 40 from 39 * 22 to 31 * 22 past the origin, the right edge.
        xOffsetDistance = mPoints.size() > X_MARK_MAX_NUM + 1 ? -((mPoints.size() - (X_MARK_MAX_NUM + 1)) * xUnit) : 0;
        invalidate();
    }


    /**
     * Loads one-line data and its range label. Each bean is numbered from 1 in list order through
     * setTimeFlag, and the mean of getAvgScore over all beans becomes the average line.
     */
    public void setData(List<DataStatisticBean.TrendListBean> trendListBeans, String workRange) {
        isTwoLine = false;
        recentThirdy = workRange;
        this.trendListBeans = trendListBeans;
        mData.clear();
        xOffsetDistance = 0;
        float avg = 0;
        for (int i = 0; i < trendListBeans.size(); i++) {
            DataStatisticBean.TrendListBean trendListBean = trendListBeans.get(i);
            trendListBean.setTimeFlag(i + 1);
            avg = avg + trendListBean.getAvgScore();
            mData.add(trendListBean);
        }
        // An empty list gives 0, which hides the average line. Scores 80, 85 and 92 sum to 257,
        // giving 85.666…, which the next step stores as 85.7.
        avgScore = trendListBeans.isEmpty() ? 0 : avg * 1.0f / trendListBeans.size();
        avgScore = get1PointFloat(avgScore);
        // As in setStuData, the scale is set before getAllPoints converts the entries.
        hanleRawData();
        getAllPoints();
        // The same start-at-the-end offset as in setStuData; with 32 or fewer points the chart
        // starts at offset 0.
        xOffsetDistance = mPoints.size() > X_MARK_MAX_NUM + 1 ? -((mPoints.size() - (X_MARK_MAX_NUM + 1)) * xUnit) : 0;
        invalidate();
    }

    /**
     * Rounds half up to one decimal through BigDecimal: 82.46 gives 82.5. The BigDecimal is built
     * from the float's exact binary value, so a float lying just below a halfway point rounds
     * down.
     */
    public float get1PointFloat(float floatV) {
        if (0 == floatV) {
            return 0;
        }
        BigDecimal b = new BigDecimal(floatV);
        float f1 = b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        return f1;
    }


    /**
     * Gives a new empty list before setData has stored any beans.
     */
    public List<DataStatisticBean.TrendListBean> getTrendListBeans() {
        return trendListBeans != null ? trendListBeans : new ArrayList<>();
    }

    public String getRecentThirdy() {
        return recentThirdy;
    }

    /**
     * Animates the offset by dx over 300 ms on an accelerating curve. The animator runs from |dx|
     * down to 0, and each frame adds the drop since the previous frame with dx's sign, so the
     * frames sum to dx: for dx = -10 the offset falls by 10 in total. A running snap is cancelled
     * first, so two snaps never push the offset at the same time.
     */
    private void adsorptionScroll(float dx) {
        // A zero distance means the offset already sits on a mark.
        if (dx == 0) return;
        if (dxValueAnimator != null && dxValueAnimator.isRunning())
            dxValueAnimator.cancel();
        dxOldUpdateValue = Math.abs(dx);
        dxValueAnimator = ValueAnimator.ofFloat(Math.abs(dx), 0);
        dxValueAnimator.setInterpolator(new AccelerateInterpolator());
        dxValueAnimator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            float realDx = dx < 0 ? value - dxOldUpdateValue : dxOldUpdateValue - value;
            if (value > 0) {
                // The offset has reached the left bound, where the first entry sits at the origin;
                // it is pinned at 0 and the animation ends.
                if (xOffsetDistance >= 0) {
                    xOffsetDistance = 0;
                    modifyPointX();
                    invalidate();
                    dxValueAnimator.cancel();
                    return;
                }
            } else if (value < 0) {
                // Right bound: once the last point would reach the window's right edge, the offset
                // is set so that it sits exactly there, and the animation ends.
                if (mPoints.get(mPoints.size() - 1).x + (xOffsetDistance + value) <= originPoint.x + xUnit * X_MARK_MAX_NUM) {
                    xOffsetDistance = float2Int(originPoint.x + xUnit * X_MARK_MAX_NUM - mPoints.get(mPoints.size() - 1).x);
                    modifyPointX();
                    invalidate();
                    dxValueAnimator.cancel();
                    return;
                }
            }
            xOffsetDistance += realDx;
            dxOldUpdateValue = value;
            modifyPointX();
            invalidate();
        });
        dxValueAnimator.setDuration(300);
        dxValueAnimator.start();
    }

    /**
     * Glides the offset after a fling. Unlike the snap, each frame adds the animated value itself,
     * which shrinks from dxDistance to 0 over 500 ms, so the total move is the sum of those
     * values. A positive dxDistance moves toward earlier entries until the offset reaches 0; a
     * negative one moves toward later entries until the last point reaches the right edge.
     */
    private void flyingTouch(float dxDistance) {
        if (valueAnimator != null && valueAnimator.isRunning())
            valueAnimator.cancel();
        valueAnimator = ValueAnimator.ofFloat(dxDistance, 0);
        valueAnimator.setInterpolator(new AccelerateInterpolator());
        valueAnimator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            if (value > 0) {
                if (xOffsetDistance >= 0) {
                    xOffsetDistance = 0;
                    modifyPointX();
                    invalidate();
                    valueAnimator.cancel();
                    return;
                }
            } else if (value < 0) {
                if (mPoints.get(mPoints.size() - 1).x + (xOffsetDistance + value) <= originPoint.x + xUnit * X_MARK_MAX_NUM) {
                    xOffsetDistance = float2Int(originPoint.x + xUnit * X_MARK_MAX_NUM - mPoints.get(mPoints.size() - 1).x);
                    modifyPointX();
                    invalidate();
                    valueAnimator.cancel();
                    return;
                }
            }
            xOffsetDistance += value;
            modifyPointX();
            invalidate();
        });
        valueAnimator.setDuration(500);
        valueAnimator.start();
    }

    public ChartWidget(Context context) {
        this(context, null);
    }

    public ChartWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The nested scrolling helper is created first; initAttr then puts the attribute colours on
     * the line paints before init sets the rest of the paints.
     */
    public ChartWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getScrollingChildHelper();
        initAttr(context, attrs);
        init(context);
    }

    /**
     * Places the origin, creates the gesture detector, and sets the colours, widths and text sizes
     * of the paints.
     */
    private void init(Context context) {
        // The origin x is the left padding; its y is that same padding above the bottom of a box
        // the Y-axis height plus 100 dp tall.
        originPoint.x = float2Int(DEFAULT_PADDING);
        int height = (int) getYHeight() + (int) dp2px(100);
        originPoint.y = float2Int(height - DEFAULT_PADDING);
        mGestureDetector = new GestureDetector(getContext(), mOnGestureListener);
        xPaint.setColor( getResources().getColor(R.color.color_e3e3e3));
        yPaint.setColor(context.getResources().getColor(R.color.color_e3e3e3));
        xPaint.setStrokeWidth(1);
        yPaint.setStrokeWidth(1);
        contentXPaint.setColor(getResources().getColor(R.color.color_EFF0F1));
        contentYPaint.setColor(context.getResources().getColor(R.color.color_EFF0F1));
        contentXPaint.setStrokeWidth(1);
        contentYPaint.setStrokeWidth(1);
        linePaint.setStrokeWidth(DensityUtil.dp2px(3f));
        twoLinePaint.setStrokeWidth(DensityUtil.dp2px(3f));
        pPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        twoPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        pContentPaint.setColor(context.getResources().getColor(R.color.color_white));
        pContentPaint.setStyle(Paint.Style.FILL);
        avgScorePaint.setStrokeWidth(0.5f);
        avgScorePaint.setColor(context.getResources().getColor(R.color.color_f87116));
        mAvgTextPaint.setColor(context.getResources().getColor(R.color.color_f87116));
        mAvgTextPaint.setTextSize(DensityUtil.sp2px(16));
        mBackWhitePaint.setColor(Color.WHITE);
        mBackGrayPaint.setColor(getResources().getColor(R.color.color_fcfc));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(DensityUtil.sp2px(16));
        textPaint.setColor(context.getResources().getColor(R.color.color_c6c6c6));
        textPaint.getFontMetrics(fontMetrics);
        // Text drawn at baseline y - textOffset is centred vertically on y.
        textOffset = (fontMetrics.ascent + fontMetrics.descent) / 2;
        textPaint.getTextBounds(recentThirdy, 0, recentThirdy.length(), textRect);
        describePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        describePaint.setTextSize(describeSize);
        // A work range stored under this key replaces the label; when the stored value is empty
        // the label keeps its current text.
        String workRange = XHSPUtil.get("class_datastatistic_work_range", "");
        if (!TextUtils.isEmpty(workRange)) {
            recentThirdy = workRange;
        }
    }

    /**
     * Reads the ChartWidget styleable by index: two legend icons and texts, their colours with
     * resource defaults, the legend text size, the horizontal step used to place legend items, and
     * the legend's top margin. The student colour goes to the first line and its points, the class
     * colour to the second line and its points. The typed array is recycled at the end, as
     * TypedArray requires.
     */
    private void initAttr(Context context, AttributeSet attributeSet) {
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.ChartWidget);
        studentImg = typedArray.getDrawable(6);
        classImg = typedArray.getDrawable(0);
        // Missing or empty text becomes "" so that drawDescribe can measure and draw it without a
        // null check.
        studentText = TextUtils.isEmpty(typedArray.getString(7)) ? "" : typedArray.getString(7);
        classText = TextUtils.isEmpty(typedArray.getString(1)) ? "" : typedArray.getString(1);
        studentTextColor = typedArray.getColor(8, ContextCompat.getColor(context, R.color.color_2fad94));
        classTextColor = typedArray.getColor(2, ContextCompat.getColor(context, R.color.color_FFBDC5CE));
        describeSize = typedArray.getDimension(4, getResources().getDimension(R.dimen.sp_16));
        horizontalPadding = typedArray.getDimension(3, getResources().getDimension(R.dimen.dp_32));
        describeTopMargin = typedArray.getDimension(5, getResources().getDimension(R.dimen.dp_15));
        linePaint.setColor(studentTextColor);
        pPaint.setColor(studentTextColor);
        twoLinePaint.setColor(classTextColor);
        twoPaint.setColor(classTextColor);
        typedArray.recycle();
    }

    /**
     * Height of the plotting area in pixels, taken from a dimension resource.
     */
    private float getYHeight() {
        return getResources().getDimension(R.dimen.dp_224);
    }

    /**
     * Axis width: the screen width less the padding on both sides, plus RIGHT_PADDING_REDRESS.
     */
    private float getXWidth() {
        float width = XHScreenUtil.getScreenWidth() - DEFAULT_PADDING * 2;
        return width + RIGHT_PADDING_REDRESS;
    }

    /**
     * Length covered by all X intervals; it is at least getXWidth, because onRefreshXYPath rounds
     * xUnit up.
     */
    private float getXAllLength() {
        float width = xUnit * xMarkNum;
        return width;
    }


    /**
     * Sets the scale for one-line data. It sorts by Y to read the lowest and highest values, then
     * sorts by X, which leaves mData in X order for the points and labels. The lowest value is
     * rounded down to a multiple of 10 and becomes the first Y mark, and the mark count comes from
     * the span above it.
     */
    private void hanleRawData() {
        AbstractData.setCompareMode(AbstractData.CompareMode.Y);
        Collections.sort(mData);
        if (!Utils.isListEmpty(mData)) {
            mYMinValue = (int) Math.floor(mData.get(0).getYValue());
            if (mYMinValue >= 0) {
                // Integer division rounds down: 67 gives 60.
                mYMinValue = mYMinValue / 10 * 10;
            } else {
                // A negative minimum rounds away from zero: -13 gives -20.
                mYMinValue = (int) -(Math.ceil(Math.abs(mYMinValue) * 1.0 / 10) * 10);
            }
            int yMax = (int) Math.ceil(mData.get(mData.size() - 1).getYValue());
            AbstractData.setCompareMode(AbstractData.CompareMode.X);
            Collections.sort(mData);
            int xMin = (int) Math.floor(mData.get(0).getXValue());
            int xMax = (int) Math.ceil(mData.get(mData.size() - 1).getXValue());
            int yAll = yMax - mYMinValue;
            int xAll = xMax - xMin;
            // A single entry, or entries with equal X values, still get one interval, so xUnit
            // stays finite.
            xAll = xAll > 0 ? xAll : 1;
            xOffset = xMin;
            yOffset = mYMinValue;
            // X values 1 to 40 give a span of 39, which is capped at 31 intervals.
            xMarkNum = Math.min(xAll, X_MARK_MAX_NUM);
            // With the lowest mark at 70 or above there are four intervals, for example labelled
            // 70, 80, 90, 100 and 110.
            if (mYMinValue >= 70) {
                yMarkNum = 4;
            } else {
                // A lowest mark of 60 and a highest value of 95 give a span of 35 and so four
                // intervals, labelled 60 to 100.
                yMarkNum = getMarkNumByValue(yAll);
            }
            // onRefreshXYPath must set the mark sizes before getBackInfo reads them.
            onRefreshXYPath();
            getBackInfo();
        } else {
            LogUtils.d("ChartWidget", "---源数据为空---");
        }
    }

    /**
     * Sets the scale for two-line data so that both lines fit: the lowest mark comes from the
     * smaller minimum of the Y and second Y values, and the span from the larger maximum. A
     * negative minimum becomes 0 here, unlike in the one-line path. mData ends sorted by X as
     * well.
     */
    private void handleDoubleRawData() {
        {
            AbstractData.setCompareMode(AbstractData.CompareMode.SECVALUE);
            Collections.sort(mData);
            if (!Utils.isListEmpty(mData)) {
                int yMin = (int) Math.floor(mData.get(0).getSecYValue());
                int yMax = (int) Math.ceil(mData.get(mData.size() - 1).getSecYValue());
                AbstractData.setCompareMode(AbstractData.CompareMode.Y);
                Collections.sort(mData);
                mYMinValue = (int) Math.floor(mData.get(0).getYValue());
                int yMax2 = (int) Math.ceil(mData.get(mData.size() - 1).getYValue());
                // Y minimum 62 and second-Y minimum 48 give 48, which becomes the lowest mark 40.
                if (mYMinValue > yMin)
                    mYMinValue = yMin;
                if (yMax2 >= yMax)
                    yMax = yMax2;
                if (mYMinValue >= 0)
                    mYMinValue = mYMinValue / 10 * 10;
                else
                    mYMinValue = 0;
                AbstractData.setCompareMode(AbstractData.CompareMode.X);
                Collections.sort(mData);
                int xMin = (int) Math.floor(mData.get(0).getXValue());
                int xMax = (int) Math.ceil(mData.get(mData.size() - 1).getXValue());
                int yAll = yMax - mYMinValue;
                xOffset = xMin;
                yOffset = mYMinValue;
                // The same X interval rules as the one-line case: at least one interval and at
                // most X_MARK_MAX_NUM.
                xMarkNum = Math.min(Math.max(xMax - xMin, 1), X_MARK_MAX_NUM);
                if (mYMinValue >= 70) {
                    yMarkNum = 4;
                } else {
                    yMarkNum = getMarkNumByValue(yAll);
                }
                onRefreshXYPath();
                getBackInfo();
            } else {
                LogUtils.d("ChartWidget", "---源数据为空---");
            }
        }
    }

    private static final int COLORDRAWABLE_DIMENSION = 2;
    /**
     * Left padding and origin x, read through the application object when the class is first
     * loaded.
     */
    public static final float DEFAULT_PADDING = XhBaseApplication.getXhBaseApplication().getResources().getDimension(R.dimen.dp_80);
    /**
     * Span at or below which getMarkNumByValue returns a single interval.
     */
    private static final int MAX_Y_MARK_NUM = 10;


    /**
     * Pixel y of the average line, computed in onRefreshXYPath from avgScore on the same scale as
     * the points.
     */
    private int mAvgLineY = 0;

    private Paint mAvgTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private GestureDetector mGestureDetector;


    private Paint pContentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mBackWhitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mBackGrayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Extra width added to the X axis beyond the screen width less both paddings.
     */
    private static final float RIGHT_PADDING_REDRESS = XhBaseApplication.getXhBaseApplication().getResources().getDimension(R.dimen.dp_25);

    private  Paint describePaint;

    /**
     * Derives the mark sizes from the counts. An axis width of 675 px over 31 marks gives xUnit =
     * ceil(21.77) = 22; a 672 px height over 4 marks gives yUnit = 168, so one value unit is 16.8
     * px.
     */
    private void onRefreshXYPath() {
        mXPath.reset();
        xUnit = (float) Math.ceil(getXWidth() / xMarkNum);
        yUnit = getYHeight() / yMarkNum;
        mXPath.moveTo(getXWidth() + originPoint.x, originPoint.y);
        mXPath.lineTo((originPoint.x), originPoint.y);
        // With avgScore 85.7 and yOffset 60, the line lies about 25.7 * 16.8 ≈ 432 px above the
        // origin.
        mAvgLineY = originPoint.y - float2Int((avgScore - yOffset) * (yUnit / 10));
    }

    /**
     * Reused rectangle for the background bands; it stays null until data has set the scale, and
     * until then drawNewBack draws nothing.
     */
    private RectF firstRectF = null;

    /**
     * Sizes the band rectangle from the current mark sizes; drawNewBack overwrites all four edges
     * before each use.
     */
    private void getBackInfo() {
        firstRectF = new RectF(0, yUnit * yMarkNum, xUnit, 0);
    }

    /**
     * 初始化点的集合
     * 必须在 {@link ChartWidget#onRefreshXYPath()}完成后
     */
    private void getAllPoints() {
        mPoints.clear();
        mTwoLinePoints.clear();
        // Sorting by X again makes the point order, and with it the index mapping in getPointData,
        // follow X.
        AbstractData.setCompareMode(AbstractData.CompareMode.X);
        Collections.sort(mData);
        for (AbstractData data : mData) {
            // An entry with a negative second Y value gets no point on either line.
            if (data.getSecYValue() >= 0) {
                mPoints.add(switchData2Point(data));
            }
        }
        if (isTwoLine) {
            for (AbstractData data : mData) {
                if (data.getSecYValue() >= 0) {
                    mTwoLinePoints.add(switchTwoLineData2Point(data));
                }
            }
        }
        // setBounds reads the finished point lists.
        setBounds();
        invalidate();
    }

    /**
     * Seeds the line ends from the unshifted points. The start is the first point; the end is the
     * point at index xMarkNum when there are more points than that, and otherwise the last one.
     * modifyPointX moves these ends on each draw.
     */
    private void setBounds() {
        if (!Utils.isListEmpty(mPoints)) {
            Point point = mPoints.get(0);
            visiableFisrtPoint.x = point.x;
            visiableFisrtPoint.y = point.y;
            Point lastPoint = mPoints.get(mPoints.size() > xMarkNum ? xMarkNum : mPoints.size() - 1);
            visiableLastPoint.x = lastPoint.x;
            visiableLastPoint.y = lastPoint.y;
        }
        if (!Utils.isListEmpty(mTwoLinePoints)) {
            Point point = mTwoLinePoints.get(0);
            visiableTwoFisrtPoint.x = point.x;
            visiableTwoFisrtPoint.y = point.y;
            Point lastPoint = mTwoLinePoints.get(mTwoLinePoints.size() > xMarkNum ? xMarkNum : mPoints.size() - 1);
            visiableTwoLastPoint.x = lastPoint.x;
            visiableTwoLastPoint.y = lastPoint.y;
        }
    }

    /**
     * Maps an entry to pixels: y rises one yUnit per 10 units above yOffset, and x moves one xUnit
     * per X unit past xOffset.
     */
    private Point switchData2Point(AbstractData data) {
        Point point = new Point();
        // yUnit 168, yOffset 60 and a Y value of 85 give 25 * 16.8 = 420, so float2Int puts the
        // point 421 px above the origin.
        point.y = originPoint.y - float2Int((data.getYValue() - yOffset) * (yUnit / 10));
        // X value 3 with xOffset 1 and xUnit 22 gives 44, which float2Int turns into 45.
        point.x = (originPoint.x + (float2Int((data.getXValue() - xOffset) * xUnit)));
        return point;
    }

    /**
     * The same mapping as switchData2Point, but from the second Y value, so both lines share their
     * x positions.
     */
    private Point switchTwoLineData2Point(AbstractData data) {
        Point point = new Point();
        point.y = originPoint.y - float2Int((data.getSecYValue() - yOffset) * (yUnit / 10));
        point.x = (originPoint.x + (float2Int((data.getXValue() - xOffset) * xUnit)));
        return point;
    }

    /**
     * Returns the number of 10-unit intervals that cover value, rounding up: 57 gives 6, 60 gives
     * 6, and any value up to MAX_Y_MARK_NUM gives 1.
     */
    private int getMarkNumByValue(int value) {
        if (value > MAX_Y_MARK_NUM) {
            boolean is10 = value % 10 == 0;
            int m = value / 10;
            int m1 = getMarkNumByValue(m);
            if (is10) {
                return m;
            }
            return m + 1;
        } else {
            return 1;
        }
    }

    /**
     * Forces the height to the plotting height plus 110 dp and keeps the parent's height mode; the
     * width follows the parent. It also rebuilds both axis paths: the Y axis rises getYHeight from
     * the origin, and the X axis spans getXAllLength, replacing the path that onRefreshXYPath set.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(((int) getYHeight()) + (int) dp2px(110), MeasureSpec.getMode(heightMeasureSpec)));
        float height1 = getYHeight();
        mXPath.reset();
        mYPath.reset();
        mYPath.moveTo(originPoint.x, originPoint.y);
        mYPath.lineTo(originPoint.x, originPoint.y - height1);
        mXPath.moveTo(originPoint.x + getXAllLength(), originPoint.y);
        mXPath.lineTo(originPoint.x, originPoint.y);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Draws nothing until data is loaded. The order matters: bands go under the axes, modifyPointX
     * updates the line ends for the current offset before the lines use them, and drawDataPoint
     * rebuilds the tap lists that handleClickEvent reads.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!Utils.isListEmpty(mData)) {
            // drawDataLine appends to the line paths, so they must start empty on each draw.
            reset();
            drawNewBack(canvas);
            drawXY(canvas);
            modifyPointX();
            drawAvgLine(canvas);
            drawDataLine(canvas);
            drawDataPoint(canvas);
            drawText(canvas);
            drawDescribe(canvas);
        }
    }

    /**
     * Paints one band per entry, xUnit wide and shifted by the scroll offset, alternating white
     * and grey by index. Each band is clipped to the span from the origin to the end of the X
     * axis.
     */
    private void drawNewBack(Canvas canvas) {
        if (firstRectF != null) {
            for (int i = 0; i < mData.size(); i++) {
                // Bands start from DEFAULT_PADDING, the same left padding that the origin x is
                // taken from.
                firstRectF.left = (xUnit * i) + DEFAULT_PADDING + xOffsetDistance;
                if (firstRectF.left < originPoint.x) {
                    firstRectF.left = originPoint.x;
                }
                firstRectF.top = originPoint.y - getYHeight();
                firstRectF.right = (xUnit * (i + 1)) + DEFAULT_PADDING + xOffsetDistance;
                if (firstRectF.right > originPoint.x + getXAllLength()) {
                    firstRectF.right = originPoint.x + getXAllLength();
                }
                firstRectF.bottom = originPoint.y;
                if (i % 2 == 0) {
                    canvas.drawRect(firstRectF, mBackWhitePaint);
                } else {
                    canvas.drawRect(firstRectF, mBackGrayPaint);
                }
            }
        }
    }

    /**
     * Draws the legend below the chart, right-aligned to the end of the axis and laid out from
     * right to left: class text, class icon, student text, then the student icon 6 dp further
     * left. Nothing is drawn unless both icons are set. Each icon's top sits half a text line
     * above the text baseline.
     */
    private void drawDescribe(Canvas canvas) {
        if (studentImg != null && classImg != null) {
            Bitmap studentBitmap = getBitmapFromDrawable(studentImg);
            Bitmap classBitmap = getBitmapFromDrawable(classImg);
            Paint.FontMetrics fontMetrics = describePaint.getFontMetrics();
            float height = fontMetrics.descent - fontMetrics.ascent;
            int dValue = 0;
            describePaint.setColor(classTextColor);
            float dWidth = describePaint.measureText(classText);
            canvas.drawText(classText, originPoint.x + getXWidth() - dWidth, originPoint.y + describeTopMargin + height  + dp2px(30), describePaint);
            if (null != classBitmap) {
                canvas.drawBitmap(classBitmap, originPoint.x + getXWidth() - dWidth - horizontalPadding, originPoint.y + describeTopMargin + (height / 2) + dp2px(30), describePaint);
                // The class icon's width pushes the student text further left; without a bitmap it
                // stays 0.
                dValue = classBitmap.getWidth();
            }

            describePaint.setColor(studentTextColor);
            float dStudentWidth = describePaint.measureText(studentText);
            canvas.drawText(studentText, originPoint.x + getXWidth() - dWidth - horizontalPadding - dValue - dStudentWidth, originPoint.y + describeTopMargin + height + dp2px(30), describePaint);
            if (null != studentBitmap) {
                int studentBitmapWidth = studentBitmap.getWidth();
                canvas.drawBitmap(studentBitmap, originPoint.x + getXWidth() - dWidth - horizontalPadding - dValue - dStudentWidth - studentBitmapWidth - dp2px(6), originPoint.y + describeTopMargin + (height / 2) + dp2px(30), describePaint);
            }
        }
    }

    private void reset() {
        linePath.reset();
        twoLinePath.reset();
    }

    /**
     * Draws the Y labels, the range label, the X labels and, in one-line mode only, the average
     * label.
     */
    private void drawText(Canvas canvas) {
        int value = mYMinValue;
        // yMarkNum intervals need yMarkNum + 1 labels counting up by 10 from mYMinValue: 60, 70,
        // 80, 90 and 100 for four intervals.
        for (int i = 0; i < yMarkNum + 1; i++) {
            String text = String.format(Locale.getDefault(), "%d", value);
            float length = textPaint.measureText(text);
            // textPaint centres text horizontally, so taking off half the width and textYGap puts
            // the label's right edge textYGap to the left of the axis.
            canvas.drawText(text, originPoint.x - length / 2 - textYGap, originPoint.y - yUnit * (i) - textOffset, textPaint);
            value = value + 10;
        }

        float firstW = textPaint.measureText(recentThirdy);
        // The range label is centred 50 dp past the axis width and placed one text-bounds height
        // plus dp_16 below the axis.
        canvas.drawText(recentThirdy, getXWidth() + dp2px(50) - firstW / 2, originPoint.y + (textRect.bottom - textRect.top) + getResources().getDimension(R.dimen.dp_16), textPaint);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float height = fontMetrics.descent - fontMetrics.ascent;

        // The marks name the entries scrolled onto them, rounded to the nearest mark.
        int firstIndex = Math.max(0, Math.min(Math.round(-xOffsetDistance / xUnit), mData.size() - 1 - xMarkNum));
        // Labels sit at fixed mark positions and do not scroll with the points; only the entries
        // they name change.
        for (int i = 0; i <= xMarkNum && firstIndex + i < mData.size(); i++) {
            if (xMarkNum > 7) {
                // With more than seven marks, only indices 0, 4, 9, 14 and so on are labelled.
                // Labels stop at the last entry.
                if (i == 0 || (i + 1) % 5 == 0) {
                    canvas.drawText(mData.get(firstIndex + i).getXDes(), originPoint.x + xUnit * (i), originPoint.y + dp2px(9) + height, textPaint);
                }
            } else {
                canvas.drawText(mData.get(firstIndex + i).getXDes(), originPoint.x + xUnit * (i), originPoint.y + dp2px(9) + height, textPaint);
            }
        }
        if (!isTwoLine) {
            // The average label sits 10 dp above the average line and 10 dp right of the left
            // padding.
            canvas.drawText("平均分: " + avgScore, DEFAULT_PADDING + dp2px(10), mAvgLineY - dp2px(10), mAvgTextPaint);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the gesture detector first, which turns drags, flings and taps into
        // the callbacks below.
        mGestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (mChildTouchListener != null) {
                    mChildTouchListener.onTouchChart(true);
                }
                // After a fling the snap is posted 500 ms later, the length of the fling
                // animation; otherwise it runs as soon as the handler receives the message.
                if (isFling) {
                    handler.sendMessageDelayed(new Message(), 500);
                } else
                    handler.sendEmptyMessage(0);
                isFling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_DOWN:
                // Vertical movement goes on to the scrolling parent through onScroll.
                startNestedScroll(View.SCROLL_AXIS_VERTICAL);
                if (mChildTouchListener != null) {
                    mChildTouchListener.onTouchChart(false);
                }
                break;
        }
        // Asks the ancestors not to intercept the rest of this gesture. This method always reports
        // the event as consumed.
        getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    /**
     * Taps go to handleClickEvent, drags move the offset within its bounds, and flings start
     * flyingTouch.
     */
    private GestureDetector.OnGestureListener mOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Only confirmed single taps report a point, so a double tap reports none.
            handleClickEvent(e.getX(), e.getY());
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The horizontal distance is reported as consumed and the vertical as unconsumed, so a
            // nested scrolling parent can scroll vertically with the drag.
            dispatchNestedScroll((int) distanceX, 0, 0, (int) distanceY, new int[2]);
            // With X_MARK_MAX_NUM points or fewer the offset does not move.
            if (mPoints.size() <= X_MARK_MAX_NUM) {
                return false;
            } else {
                // distanceX is the previous position minus the current one, so a negative value is
                // a drag to the right; at offset 0 such a drag is held at the left bound.
                if (distanceX < 0 && xOffsetDistance >= 0) {
                    xOffsetDistance = 0;
                    modifyPointX();
                    invalidate();
                    return false;
                } else if (distanceX > 0 && mPoints.get(mPoints.size() - 1).x + (xOffsetDistance - distanceX) <= originPoint.x + xUnit * X_MARK_MAX_NUM) {
                    xOffsetDistance = float2Int(originPoint.x + xUnit * X_MARK_MAX_NUM - mPoints.get(mPoints.size() - 1).x);
                    modifyPointX();
                    invalidate();
                    return false;
                }
                isLeftScroll = distanceX > 0;
                // Subtracting distanceX moves the content with the finger: a 15 px drag to the
                // left lowers the offset by 15.
                xOffsetDistance -= distanceX;
                modifyPointX();
                invalidate();
                return true;
            }
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (mPoints.size() <= X_MARK_MAX_NUM) {
                return false;
            }
            isFling = true;
            // A velocity of 2000 px/s gives a first step of 2000 / 100 * 0.5 = 10 px per frame.
            flyingTouch((velocityX / 100) * factor);
            return true;
        }
    };

    // 松手后把偏移量吸附到最近的刻度
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Java's % keeps the sign of the dividend, so with a negative offset needDis lies
            // between -xUnit and 0: offset -170 with xUnit 60 gives -50.
            float needDis = xOffsetDistance % xUnit;
            // After a drag to the left the offset goes to the nearest mark: -170 moves by 50 - 60
            // = -10 to -180, and -130 moves by +10 to -120. Otherwise it moves toward zero to the
            // next mark: -170 moves by +50 to -120.
            float needDis2 = !isLeftScroll ? (needDis > xUnit / 2 ? (xUnit - (needDis)) : (-needDis)) :
                    (isLeftScroll ? (Math.abs(needDis) > xUnit / 2 ? (Math.abs(needDis) - xUnit) : Math.abs(needDis)) : 0);
            adsorptionScroll(needDis2);
        }
    };

    /**
     * An average of exactly 0 draws no line; any other value draws one across the axis width at
     * mAvgLineY.
     */
    private void drawAvgLine(Canvas canvas) {
        if (avgScore != 0) {
            canvas.drawLine(originPoint.x, mAvgLineY, getXWidth() + originPoint.x, mAvgLineY, avgScorePaint);
        }
    }

    /**
     * 连接各点
     */
    private void drawDataLine(Canvas canvas) {
        if (!Utils.isListEmpty(mTwoLinePoints)) {
            twoLinePaint.setStyle(Paint.Style.STROKE);
            // Each path starts at the start point that modifyPointX placed on the left edge, takes
            // each shifted point inside the window, and ends at the end point placed on the right
            // edge.
            twoLinePath.moveTo(visiableTwoFisrtPoint.x, visiableTwoFisrtPoint.y);
            for (int i = 0; i < mTwoLinePoints.size(); i++) {
                Point mTwoLinePoint = mTwoLinePoints.get(i);
                int x = (int) (mTwoLinePoint.x + xOffsetDistance);
                // The second line is held to the first line's right limit, visiableLastPoint.x.
                if (x >= originPoint.x && x <= visiableLastPoint.x) {
                    twoLinePath.lineTo(x, mTwoLinePoint.y);
                }
            }
            twoLinePath.lineTo(visiableTwoLastPoint.x, visiableTwoLastPoint.y);
            canvas.drawPath(twoLinePath, twoLinePaint);
        }
        if (!Utils.isListEmpty(mPoints)) {
            linePaint.setStyle(Paint.Style.STROKE);
            //重头开始
            linePath.moveTo(visiableFisrtPoint.x, visiableFisrtPoint.y);
            for (int i = 0; i < mPoints.size(); i++) {
                Point mPoint = mPoints.get(i);
                int x = (int) (mPoint.x + xOffsetDistance);
                if (x >= originPoint.x && x <= visiableLastPoint.x) {
                    linePath.lineTo(x, mPoint.y);
                }
            }
            linePath.lineTo(visiableLastPoint.x, visiableLastPoint.y);
            canvas.drawPath(linePath, linePaint);
        }
    }

    private List<DataStatisticBean.TrendListBean> tempTrend = new ArrayList<>();
    private List<StudentDataStatisticWorkBean.TrendBean> tempStuTrend = new ArrayList<>();
    private StudentDataType studentDataType = null;
    int area = float2Int(dp2px(15));
    /**
     * 画点
     */
    private void drawDataPoint(Canvas canvas) {
        // The tap rectangles and bean lists are cleared together, so handleClickEvent sees them
        // index-matched.
        clickableBounds.clear();
        clickTwoAbleBounds.clear();
        tempTrend.clear();
        tempStuTrend.clear();
        // Points are walked from last to first, so index 0 of each tap list is the rightmost
        // visible point.
        for (int i = mTwoLinePoints.size() - 1; i >= 0; i--) {
            Point mTwoLinePoint = mTwoLinePoints.get(i);
            int x = (int) (mTwoLinePoint.x + xOffsetDistance);
            if (x >= originPoint.x && x <= visiableLastPoint.x) {
                // Each point is a dp_5 circle in the line colour with a dp_2 white circle drawn
                // over its centre.
                canvas.drawCircle(x, mTwoLinePoint.y, getContext().getResources().getDimension(R.dimen.dp_5), twoPaint);
                canvas.drawCircle(x, mTwoLinePoint.y, getContext().getResources().getDimension(R.dimen.dp_2), pContentPaint);
                clickTwoAbleBounds.add(new Rect(x - area,
                        mTwoLinePoint.y - area, x + area, mTwoLinePoint.y + area));
            }
        }
        for (int i = mPoints.size() - 1; i >= 0; i--) {
            Point mPoint = mPoints.get(i);
            int x = (int) (mPoint.x + xOffsetDistance);
            if (x >= originPoint.x && x <= visiableLastPoint.x) {
                // The bean is the entry that produced this point. It is added in the
                // same step as the tap rectangle, so tempTrend or tempStuTrend shares its indices
                // with clickableBounds.
                AbstractData pointData = getPointData(i);
                if (isTwoLine) {
                    tempStuTrend.add((StudentDataStatisticWorkBean.TrendBean) pointData);
                } else {
                    tempTrend.add((DataStatisticBean.TrendListBean) pointData);
                }
                canvas.drawCircle(x, mPoint.y, getContext().getResources().getDimension(R.dimen.dp_5), pPaint);
                canvas.drawCircle(x, mPoint.y, getContext().getResources().getDimension(R.dimen.dp_2), pContentPaint);
                clickableBounds.add(new Rect(x - area,
                        mPoint.y - area, x + area, mPoint.y + area));
            }
        }
    }

    /**
     * Finds the entry behind the point at pointIndex by counting, in mData order, only the entries
     * with a non-negative second Y value, which are the filter and order getAllPoints used.
     * Returns null when fewer such entries exist.
     */
    private AbstractData getPointData(int pointIndex) {
        int count = 0;
        for (AbstractData data : mData) {
            // count advances only for entries that pass the filter, because && skips the
            // comparison otherwise.
            if (data.getSecYValue() >= 0 && count++ == pointIndex) {
                return data;
            }
        }
        return null;
    }

    /**
     * 画X Y轴
     */
    private void drawXY(Canvas canvas) {
        yPaint.setStyle(Paint.Style.STROKE);
        xPaint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(mXPath, xPaint);
        //画Y轴
        canvas.drawPath(mYPath, yPaint);
        yPaint.setPathEffect(null);
        xPaint.setPathEffect(null);
        // Vertical grid lines at each mark boundary after the first move with the scroll; those
        // left of the origin are skipped.
        for (int i = 1; i < mData.size(); i++) {
            float start = originPoint.x + xUnit * (i) + xOffsetDistance;
            float end = originPoint.x + xUnit * (i) + xOffsetDistance;
            if (start < originPoint.x) continue;
            canvas.drawLine(start, originPoint.y, end, originPoint.y - getYHeight(), contentXPaint);
        }
        // Horizontal grid lines at each Y mark stay in place and span all X intervals.
        for (int i = 1; i <= yMarkNum; i++) {
            canvas.drawLine(originPoint.x, originPoint.y - yUnit * (i), originPoint.x + xUnit * xMarkNum, originPoint.y - yUnit * (i), contentYPaint);
        }
    }

    /**
     * Adds 0.5 and takes the ceiling: 2.3 gives 3, 2.7 gives 4 and a whole 2.0 gives 3.
     */
    public static int float2Int(float input) {
        double v = (double) input + 0.5;
        return (int) Math.ceil(v);
    }

    /**
     * Converts with the system display metrics rather than the view's context resources.
     */
    public static float dp2px(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    /**
     * Mean score of the loaded one-line data, rounded to one decimal; a value of 0 hides the
     * average line.
     */
    private float avgScore = 0;
    private Paint avgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Hit-tests a tap against the rectangles recorded by the last draw. The first line's
     * rectangles are checked first and the first match wins. The second line's rectangles are
     * tried only when nothing matched, and they report a point only in two-line mode. Taps on a
     * rectangle's edge do not match, because the comparisons are strict.
     */
    private void handleClickEvent(float xOnScreen, float yOnScreen) {
        boolean isTouchOne = false;
        for (int i = 0; i < clickableBounds.size(); i++) {
            Rect rect = clickableBounds.get(i);
            if (xOnScreen > rect.left && yOnScreen > rect.top && xOnScreen < rect.right && yOnScreen < rect.bottom) {
                isTouchOne = true;
                if (isTwoLine) {
                    if (mOnPointTwoLinePointClickListener != null) {
                        // tempStuTrend was filled in the same step as clickableBounds, so index i
                        // names the tapped point's bean.
                        StudentDataStatisticWorkBean.TrendBean trendBean = tempStuTrend.get(i);
                        mOnPointTwoLinePointClickListener.onPointClick(trendBean, xOnScreen, yOnScreen);
                    }
                } else {
                    DataStatisticBean.TrendListBean trendBean = tempTrend.get(i);
                    if (mOnPointClickListener != null) {
                        // A null bean shows an error toast instead of calling the listener.
                        if (trendBean != null) {
                            mOnPointClickListener.onPointClick(trendBean, xOnScreen, yOnScreen);
                        } else {
                            ToastUtil.showShort(getContext(), "获取点数据信息出错");
                        }
                    }
                }
                break;
            }
        }
        if (!isTouchOne) {
            for (int i = 0; i < clickTwoAbleBounds.size(); i++) {
                Rect rect = clickTwoAbleBounds.get(i);
                if (xOnScreen > rect.left && yOnScreen > rect.top && xOnScreen < rect.right && yOnScreen < rect.bottom) {
                    if (isTwoLine && mOnPointTwoLinePointClickListener != null) {
                        // Both point lists come from the same entries at the same x positions and
                        // pass the same visibility test, so the second line's rectangles share
                        // their indices with tempStuTrend.
                        StudentDataStatisticWorkBean.TrendBean trendBean = tempStuTrend.get(i);
                        mOnPointTwoLinePointClickListener.onPointClick(trendBean, xOnScreen, yOnScreen);
                    }
                    break;
                }
            }
        }
    }

    public List<StudentDataStatisticWorkBean.TrendBean> getTrendBeans() {
        return trendBeans;
    }

    /**
     * Moves the recorded line ends to the window edges for the current offset. For each line, the
     * end is placed where the segment crossing originPoint.x + xUnit * X_MARK_MAX_NUM meets that
     * edge, and the start where the segment crossing originPoint.x meets the origin, both by
     * linear interpolation. A line with no segment crossing the right edge keeps its earlier end.
     */
    private void modifyPointX() {
        for (int i = 0; i < mPoints.size(); i++) {
            Point point = mPoints.get(i);
            float maxX = originPoint.x + xUnit * X_MARK_MAX_NUM;
            int x = (int) (point.x + xOffsetDistance);
            if (x > maxX) {
                if (i != 0) {
                    visiableLastPoint.x = float2Int(maxX);
                    Point prePoint = mPoints.get(i - 1);
                    int preX = (int) (prePoint.x + xOffsetDistance);
                    int deltaY = point.y - prePoint.y;
                    int deltaX = float2Int(maxX - preX);
                    // A previous point at x 900, y 200, a next point at x 960, y 260 and an edge
                    // at 929.4 give deltaX = float2Int(29.4) = 30, so y = 200 + 30 / 60 * 60 =
                    // 230, which float2Int makes 231.
                    int height = float2Int((prePoint.y + deltaX * 1.0f / (x - preX) * deltaY));
                    visiableLastPoint.y = height;
                    break;
                }
            }
        }
        // Without a point left of the origin, each line starts at its first point.
        if (!mPoints.isEmpty()) {
            visiableFisrtPoint.x = (int) (mPoints.get(0).x + xOffsetDistance);
            visiableFisrtPoint.y = mPoints.get(0).y;
        }
        if (!mTwoLinePoints.isEmpty()) {
            visiableTwoFisrtPoint.x = (int) (mTwoLinePoints.get(0).x + xOffsetDistance);
            visiableTwoFisrtPoint.y = mTwoLinePoints.get(0).y;
        }
        // Scanning from the right finds the last point left of the origin; its segment to the next
        // point is the one that crosses the left edge.
        for (int i = mPoints.size() - 1; i >= 0; i--) {
            Point point = mPoints.get(i);
            int x = (int) (point.x + xOffsetDistance);
            if (x < originPoint.x) {
                int nextPositon = i + 1;
                if (nextPositon < mPoints.size()) {
                    Point nextPoint = mPoints.get(nextPositon);
                    int nextX = (int) (nextPoint.x + xOffsetDistance);
                    visiableFisrtPoint.x = originPoint.x;
                    // The start's y moves by the share of the segment cut off: a point 20 px left
                    // of the origin with a next point 40 px to its right puts the start a third of
                    // the way from the first point's y to the next point's y.
                    visiableFisrtPoint.y = point.y + float2Int(((originPoint.x - x) * 1.0f / (nextX - x) * (nextPoint.y - point.y)));
                    break;
                } else {
                    // When the last point itself lies left of the origin, no segment crosses the
                    // left edge and the method returns here.
                    return;
                }
            }
        }
        // Right edge of the second line, found the same way as for the first.
        for (int i = 0; i < mTwoLinePoints.size(); i++) {
            Point point = mTwoLinePoints.get(i);
            float maxX = originPoint.x + xUnit * X_MARK_MAX_NUM;
            int x = (int) (point.x + xOffsetDistance);
            if (x > maxX) {
                visiableTwoLastPoint.x = float2Int(maxX);
                Point prePoint = mTwoLinePoints.get(i - 1);
                int preX = (int) (prePoint.x + xOffsetDistance);
                int deltaY = point.y - prePoint.y;
                int deltaX = float2Int(maxX - preX);
                int height = float2Int((prePoint.y + deltaX * 1.0f / (x - preX) * deltaY));
                visiableTwoLastPoint.y = height;
                break;
            }
        }
        for (int i = mTwoLinePoints.size() - 1; i >= 0; i--) {
            Point point = mTwoLinePoints.get(i);
            int x = (int) (point.x + xOffsetDistance);
            if (x < originPoint.x) {
                int nextPositon = i + 1;
                if (nextPositon < mTwoLinePoints.size()) {
                    Point nextPoint = mTwoLinePoints.get(nextPositon);
                    int nextX = (int) (nextPoint.x + xOffsetDistance);
                    visiableTwoFisrtPoint.x = originPoint.x;
                    visiableTwoFisrtPoint.y = point.y + float2Int(((originPoint.x - x) * 1.0f / (nextX - x) * (nextPoint.y - point.y)));
                    break;
                } else {
                    return;
                }
            }
        }
    }

    /**
     * Cancels a running fling and removes pending snap messages from the handler before the view
     * leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (valueAnimator != null && valueAnimator.isRunning()) {
            valueAnimator.cancel();
        }
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Drawable->Bitmap
     */
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    /**
     * Gives a bitmap for a legend icon. A BitmapDrawable returns its own bitmap, a ColorDrawable
     * is drawn into a 2 x 2 bitmap, and any other drawable is drawn at its intrinsic size. If
     * creating or drawing fails, for example because Bitmap.createBitmap throws for a drawable
     * without a positive intrinsic size, the error is printed and null is returned, and
     * drawDescribe then draws no icon.
     */
    private Bitmap getBitmapFromDrawable(Drawable drawable) {
        if (drawable == null) {
            return null;
        }

        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            Bitmap bitmap;

            if (drawable instanceof ColorDrawable) {
                bitmap = Bitmap.createBitmap(COLORDRAWABLE_DIMENSION, COLORDRAWABLE_DIMENSION, BITMAP_CONFIG);
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
            }

            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setmOnPointTwoLinePointClickListener(IChartWidgetTwoLinePointClickListener mOnPointTwoLinePointClickListener) {
        this.mOnPointTwoLinePointClickListener = mOnPointTwoLinePointClickListener;
    }

    /**
     * The helper that helps with NestedScrollingChild
     */
    private NestedScrollingChildHelper mScrollingChildHelper;

    /**
     * Starts a nested scroll; the requested axes are ignored and the vertical axis is always used.
     */
    @Override
    public boolean startNestedScroll(int axes) {
        return mScrollingChildHelper.startNestedScroll(View.SCROLL_AXIS_VERTICAL);
    }

    /**
     * Stop a nested scroll in progress.
     */
    @Override
    public void stopNestedScroll() {
        mScrollingChildHelper.stopNestedScroll();
    }

    /**
     * Returns true if this view has a nested scrolling parent.
     */
    @Override
    public boolean hasNestedScrollingParent() {
        return mScrollingChildHelper.hasNestedScrollingParent();
    }

    /**
     * Dispatch one step of a nested scroll in progress.
     */
    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return mScrollingChildHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    /**
     * Dispatch one step of a nested scroll in progress before this view consumes any portion of it.
     */
    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return mScrollingChildHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    /**
     * Dispatch a nested fling.
     */
    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return mScrollingChildHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    /**
     * Dispatch a nested pre-fling.
     */
    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return mScrollingChildHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    /**
     * Creates the helper with nested scrolling enabled on the first call; the constructor calls it
     * before anything else, so the overrides above find it set.
     */
    private NestedScrollingChildHelper getScrollingChildHelper() {
        if (mScrollingChildHelper == null) {
            mScrollingChildHelper = new NestedScrollingChildHelper(this);
            mScrollingChildHelper.setNestedScrollingEnabled(true);
        }
        return mScrollingChildHelper;
    }

}
