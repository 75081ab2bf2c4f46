/*
 * Hosts a HandWritingCoreView child and overlays floating edit views for two edit modes. One mode
 * edits a geometric shape and the other moves a selected area for copy or cut. The core view calls
 * back through IEditableListener (onShowEditGeometry, onShowEditArea, handleEditable). This view
 * then inflates an overlay, positions it with margins taken from the path or area bounds, wires
 * its cancel, save, dash, zoom, lock and drag-point controls, and clamps drags to the drawable's
 * or the core view's limits. mActionType holds the shared state: -1 is idle, 0 is geometry
 * editing, and 3 or 4 is area editing; reset returns every field to idle. Most public methods
 * forward to the core view behind a null guard, and those that change mode or read strokes first
 * commit any pending edit through saveEditable.
 */
package com.pelnotor.xh_handwriting;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelnotor.xh_handwriting.core.drawable.HWAbsBaseEditDrawable;
import com.pelnotor.xh_handwriting.inner.ArcPathInfo;
import com.pelnotor.xh_handwriting.inner.DragPoint;
import com.pelnotor.xh_handwriting.inner.GeometryEditPathInfo;
import com.pelnotor.xh_handwriting.inner.PathInfo;
import com.pelnotor.xh_handwriting.inner.PointInfo;
import com.pelnotor.xh_handwriting.listener.IEditableListener;
import com.pelnotor.xh_handwriting.utils.ArcUtils;
import com.pelnotor.xh_handwriting.utils.HWLogUtils;
import com.pelnotor.xh_handwriting.utils.PaintUtils;
import com.pelnotor.xh_handwriting.utils.Utils;

import java.util.List;

/**
 * <p>
 * 手写控件
 */
public class HandWritingView extends FrameLayout implements IEditableListener {

	/**
	 * 行笔三星手写笔的Action DOWN
	 */
	public static final int SAMSUNG_STYLUS_PRESS_ACTION_DOWN = 211;
	/**
	 * 行笔三星手写笔的Action UP
	 */
	public static final int SAMSUNG_STYLUS_PRESS_ACTION_UP = 212;
	/**
	 * 行笔三星手写笔的Action MOVE
	 */
	public static final int SAMSUNG_STYLUS_PRESS_ACTION_MOVE = 213;

	/**
	 * Log tag for every HWLogUtils call in this class; the drag-point listener declares its own.
	 */
	private static final String TAG = "HandWritingView";
	/**
	 * 行笔三星手写笔标识
	 */
	public static final String PENSEC = "sec_e-pen";
	/**
	 * 笔迹版本
	 */
	@Deprecated
	static final String STROKE_VERSION = "1.0";

	/**
	 * 默认参数
	 */
	private int mActionType = -1;
	/**
	 * Floating overlay currently attached as a child, or null when idle. Only one exists at a time
	 * because initEditViewFirst and reset remove it before it is replaced or cleared.
	 */
	protected View mEditView;
	/**
	 * Path under geometry edit. It is set only by onShowEditGeometry, cleared by reset, release
	 * and destroy, and always read through getEditPathInfo.
	 */
	private GeometryEditPathInfo mEditPathInfo;
	/**
	 * The drawing child that owns the strokes; almost every public method forwards to it. It
	 * becomes null only after destroy.
	 */
	protected HandWritingCoreView mHandWritingCoreView;
	/**
	 * Single LayoutParams object reused for each overlay. reviseParams or reviseAreaParams
	 * overwrite its size and top/left margins before every addView or setLayoutParams.
	 */
	private FrameLayout.LayoutParams mEditParams;
	/**
	 * Paint supplied with the geometry being edited. drawEditPathInfo switches its dash effect
	 * each frame; reset keeps it, and only release and destroy clear it.
	 */
	private Paint mGeometryPaint;
	/**
	 * Assigned by the sized constructor and refreshed from the real size whenever onLayout reports
	 * a change.
	 */
	private int mWidth;
	private int mHeight;
	/**
	 * Outside zoom factor. Drag-point listeners divide raw screen deltas by it so the deltas match
	 * unscaled view coordinates; it defaults to 1.
	 */
	public float outScale = 1;
	// 编辑框的大小
	private int mPathInfoRealWidth;
	/**
	 * Unpadded width and height of the edited path or area. The drag clamp uses them to rebuild
	 * the opposite edge so the shape keeps its size.
	 */
	private int mPathInfoRealHeight;
	/**
	 * Receives cancel and save notices from cancelGeometryView and saveGeometryView, and only when
	 * the core view reports success.
	 */
	private IGeometryViewListener mGeometryViewListener;
	/**
	 * Static paint shared by every instance, used to draw the dashed border around the edited
	 * geometry.
	 */
	private static final Paint EDGE_PAINT = PaintUtils.getNewEdgePaint(ArcUtils.sDashLineColor);
	/**
	 * Draw type resolved when geometry editing starts. It picks the overlay layout and decides
	 * whether save goes to the arc branch; reset sets it back to null.
	 */
	private DrawType mDrawType;
	/**
	 * Container inside the geometry overlay that the edit drawable fills with drag-point views.
	 */
	private RelativeLayout mGeometryRl;
	/**
	 * Drag points built for the current geometry overlay. Lookups by index and position refreshes
	 * after scaling or dragging use this list.
	 */
	private List<DragPoint> mDragPoints;
	// 是否可以缩放
	private boolean mIsCanScale;
	// 缩放的view
	private View mScaleView;
	// 矩形选框区域
	private RectF mAreaRectF;
	// 矩形选框实际区域
	private RectF mAreaRealRectF;
	/**
	 * Strokes string of the last successfully saved geometry. reset does not clear it, so it
	 * survives until the next successful save.
	 */
	private String mGeometryStrokesOnly;

	/**
	 * Code-only constructor; it chains to the attribute constructor with null attributes.
	 */
	public HandWritingView(Context context) {
		this(context, null);
	}

	/**
	 * Chains with a default style of 0.
	 */
	public HandWritingView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Sizes the core view explicitly; with no attributes, mIsCanScale keeps its default of false.
	 */
	public HandWritingView(Context context, int width, int height) {
		super(context);

		mWidth = width;
		mHeight = height;

		init(context, null, width, height);
	}

	/**
	 * Passes -1 for width and height. Since LayoutParams.MATCH_PARENT is -1, the core child fills
	 * this container.
	 */
	public HandWritingView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		init(context, attrs, -1, -1);
	}

	/**
	 * Subclass hook; the only work here is creating and attaching the core view.
	 */
	protected void init(Context context, AttributeSet attrs, int width, int height) {
		mHandWritingCoreView = initCore(context, attrs, width, height);
	}

	/**
	 * With attributes, reads scale, local-mode and async flags, falling back to HWGlobalConfig
	 * defaults. Without attributes, builds the core view from the given size. Both branches
	 * register this view as the core view's editable listener.
	 */
	protected HandWritingCoreView initCore(Context context, AttributeSet attrs, int width, int height) {
		HandWritingCoreView handWritingCoreView;
		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HandWritingView);
			mIsCanScale = typedArray.getBoolean(R.styleable.HandWritingView_is_can_scale, HWGlobalConfig.isDefCanScale());
			boolean isLocalMode = typedArray.getBoolean(R.styleable.HandWritingView_is_local_mode, HWGlobalConfig.isDefLocalMode());
			boolean isAsync = typedArray.getBoolean(R.styleable.HandWritingView_is_async, HWGlobalConfig.isDefAsync());
			// The typed array is recycled once all three flags have been read and before the core
			// view is built, because none of them are needed afterwards.
			typedArray.recycle();
			handWritingCoreView = new HandWritingCoreView(context, isLocalMode, isAsync);
		} else {
			handWritingCoreView = new HandWritingCoreView(context, width, height);
		}
		handWritingCoreView.setEditableListener(this);
		// The core view is the first child, so any overlay added later lies above it and gets
		// touches first.
		addView(handWritingCoreView, new FrameLayout.LayoutParams(width, height));

		return handWritingCoreView;
	}

	/**
	 * mWidth and mHeight change only when the layout bounds actually changed.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		if (changed) {
			mWidth = getWidth();
			mHeight = getHeight();
		}

		if (HandWritingViewHelper.DEBUG)
			HWLogUtils.i(TAG, "onLayout() >>> changed:" + changed
					+ ", isGeometryEditable:" + mHandWritingCoreView.isGeometryEditable()
					+ ", width:" + mWidth + ", height:" + mHeight + ", [left:" + left + ", top:" + top
					+ ", right:" + right + ", bottom:" + bottom + "]");
	}

	/**
	 * Copies only width and height onto the core child, reusing its existing params when present,
	 * so the child tracks this container's size.
	 */
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mHandWritingCoreView.getLayoutParams();
		if (layoutParams == null) {
			layoutParams = new FrameLayout.LayoutParams(params.width, params.height);
		} else {
			layoutParams.width = params.width;
			layoutParams.height = params.height;
		}

		if (HandWritingViewHelper.DEBUG) HWLogUtils.i(TAG, "setLayoutParams >>> width:" + params.width + ", height:" + params.height);

		mHandWritingCoreView.setLayoutParams(layoutParams);
	}

	/**
	 * Checks only ACTION_DOWN events that HandWritingViewHelper.canOperate accepts while the core
	 * view is writing. Returning true steals the gesture from the children and shows a toast
	 * instead.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && HandWritingViewHelper.canOperate(ev)) {
			int distanceX = (int) ev.getX();
			int distanceY = (int) ev.getY();

			if (mHandWritingCoreView != null && mHandWritingCoreView.isWriting()) {
				HWAbsBaseEditDrawable hwEditDrawable = mHandWritingCoreView.getHWEditDrawable();
				// When an edit drawable exists but geometry is not being edited, its limits bound
				// the writing area. Otherwise the core view's own isInvalid test decides.
				if (!mHandWritingCoreView.isGeometryEditable() && hwEditDrawable != null) {
					int left = hwEditDrawable.getLeftLimit();
					int top = hwEditDrawable.getTopLimit();
					int right = hwEditDrawable.getRightLimit();
					int bottom = hwEditDrawable.getBottomLimit();

					// isInLimit is true when the touch lies outside the limits. For example, with
					// a left limit of 100 a touch at x 80 is outside, so the event is intercepted.
					boolean isInLimit = distanceX < left || distanceY < top
							|| distanceX > right || distanceY > bottom;
					if (isInLimit) showInvalidateToast("请不要超出几何图形有效书写区域！");
					// A touch inside the limits returns false here directly and skips the
					// superclass decision.
					return isInLimit;
				} else
					if (mHandWritingCoreView.isInvalid(distanceX, distanceY)) {
						showInvalidateToast("请不要超出书写区域！");
						return true;
					}
			}
		}

		// Non-down events, and downs that pass every check, get the default FrameLayout decision.
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * Listeners go to the core child, not to this container; nothing is installed if the core view
	 * does not exist yet.
	 */
	@Override
	public void setOnTouchListener(View.OnTouchListener l) {
		if (mHandWritingCoreView == null) return;

		mHandWritingCoreView.setOnTouchListener(l);
	}

	/**
	 * 获取编辑的路径信息
	 *
	 * @return
	 */
	private <P extends PathInfo> P getEditPathInfo() {
		// The generic cast is unchecked under erasure, so the caller's chosen type decides the
		// result. The arc lock listener asks for ArcPathInfo, and that listener is wired only for
		// the ARC layout.
		P pathInfo = null;
		try {
			pathInfo = (P) mEditPathInfo;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pathInfo;
	}

	/* interface IEditableListener >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> start */

	@Override
	public void onShowEditGeometry(GeometryEditPathInfo editPathInfo, Paint geometryPaint) {
		// Ignores the request when the core view, path, points or paint is missing. If the path
		// bottom passes the drawable's bottom limit (say 820 against 800), it cancels the core
		// edit, resets and shows a toast instead of opening an overlay.
		if (mHandWritingCoreView == null
				|| editPathInfo == null || Utils.isListEmpty(editPathInfo.pointsList)
				|| geometryPaint == null) {
			return;
		}

		final HWAbsBaseEditDrawable hwEditDrawable = getHWEditDrawable(editPathInfo);
		if (hwEditDrawable != null) {
			if (editPathInfo.bottom > hwEditDrawable.getBottomLimit()) {
				// 严重的错误，清理缓存
				if (mHandWritingCoreView != null) {
					mHandWritingCoreView.onCancelEditView();
				}
				reset();
				showInvalidateToast("无效的几何图形编辑状态！");
				return;
			}
		}

		// mActionType 0 sends overlay drags to updateEditGeometryView rather than the area branch.
		mActionType = 0;
		mEditPathInfo = editPathInfo;
		mGeometryPaint = geometryPaint;

		mDrawType = DrawType.toDrawType(editPathInfo.drawType);
		initGeometryView();
	}

	/**
	 * The core view asks for any pending edit to be committed; saveEditable picks geometry or area
	 * save.
	 */
	@Override
	public void handleEditable() {
		saveEditable();
	}

	@Override
	public boolean isCanScale() {
		return mIsCanScale;
	}

	@Override
	public float getHandWritingX() {
		return getX();
	}

	@Override
	public float getHandWritingY() {
		return getY();
	}

	/**
	 * Position changes are mirrored onto the optional scale view so both move together.
	 */
	@Override
	public void onSetX(float x) {
		setX(x);
		if (mScaleView != null) {
			mScaleView.setX(x);
		}
	}

	@Override
	public void onSetY(float y) {
		setY(y);
		if (mScaleView != null) {
			mScaleView.setY(y);
		}
	}

	/**
	 * Applies the same factor to both axes here and on the scale view.
	 */
	@Override
	public void onScale(float scaleValue) {
		setScaleX(scaleValue);
		setScaleY(scaleValue);
		if (mScaleView != null) {
			mScaleView.setScaleX(scaleValue);
			mScaleView.setScaleY(scaleValue);
		}
	}

	/**
	 * Copies both rectangles so later offset and set calls change this view's state and not the
	 * caller's objects. It then sizes the overlay from the real rectangle and builds it with the
	 * area bitmap as background.
	 */
	@Override
	public void onShowEditArea(int actionType, RectF areaRectF, RectF areaRealRectF, Bitmap areaBitmap) {
		if (mHandWritingCoreView == null) {
			HWLogUtils.w(TAG, "HandWritingCoreView == null！");
			return;
		}
		mActionType = actionType;
		mAreaRectF = new RectF(areaRectF);
		mAreaRealRectF = new RectF(areaRealRectF);
		reviseAreaParams();
		initAreaEditView(areaBitmap, actionType);
	}

	/**
	 * 初始化选择区域的编辑视图
	 *
	 * @param areaBitmap
	 * @param actionType
	 */
	private void initAreaEditView(Bitmap areaBitmap, final int actionType) {
		// The area overlay reuses the plain floating layout. Dragging its body moves the area, and
		// cancel or save carry the action type captured at creation.
		initEditViewFirst();

		// 初始化view
		mEditView = inflate(getContext(), R.layout.layout_floating_edit, null);
		ImageView cancelIv = (ImageView) mEditView.findViewById(R.id.hw_cancel_iv);
		ImageView saveIv = (ImageView) mEditView.findViewById(R.id.hw_save_iv);
		mEditView.setBackground(new BitmapDrawable(null, areaBitmap));
		addView(mEditView, mEditParams);
		mEditView.setOnTouchListener(new GeometryEditTouchInnerListener((distanceX, distanceY) -> updateEditViewParams(distanceX, distanceY)));

		// 取消
		cancelIv.setOnClickListener(v -> {
			cancelAction(actionType);
		});
		// 保存
		saveIv.setOnClickListener(v -> {
			saveAction(actionType);
		});
	}

	/**
	 * reset runs before the core call, so the overlay is gone and mActionType is back to -1 when
	 * the core view handles the cancel.
	 */
	private void cancelAction(int actionType) {
		reset();
		if (mHandWritingCoreView != null) {
			mHandWritingCoreView.cancelAction(actionType);
		}
	}

	/**
	 * The action type is passed as a parameter because reset sets mActionType to -1 before the
	 * core view is called.
	 */
	private void saveAction(int actionType) {
		reset();
		if (mHandWritingCoreView != null) {
			mHandWritingCoreView.saveAction(actionType);
		}
	}

	/**
	 * 显示无效Toast
	 *
	 * @param msg
	 */
	private void showInvalidateToast(String msg) {
		Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
	}

	/* interface IEditableListener <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<< end */

	/**
	 * 初始化几何图形编辑
	 */
	private void initGeometryView() {
		// Chooses the layout by draw type. ARC gets a lock button; ARC2 gets only cancel and save;
		// both circle types get dash, zoom and a centre toggle; every other type gets dash and
		// zoom. Each helper returns quietly if its button is absent from the layout.
		initEditViewFirst();

		// 初始化view
		switch (mDrawType) {
			case ARC:
				mEditView = inflate(getContext(), R.layout.layout_floating_edit_arc, null);
				// 初始化弧线锁定按钮
				initArcLockedClickListener();
				break;
			case ARC2:
				mEditView = inflate(getContext(), R.layout.layout_floating_edit, null);
				break;
			case CIRCLE:
			case CIRCLE_INCLUSIVE_CENTER:
				mEditView = inflate(getContext(), R.layout.layout_floating_edit_circle, null);
				initDashClickListener();
				initZoomTouchListener();
				// 初始化圆切换包含圆心状态
				initCircleClickListener();
				break;
			default:
				mEditView = inflate(getContext(), R.layout.layout_floating_edit2, null);
				initDashClickListener();
				initZoomTouchListener();
				break;
		}
		ImageView cancelIv = (ImageView) mEditView.findViewById(R.id.hw_cancel_iv);
		ImageView saveIv = (ImageView) mEditView.findViewById(R.id.hw_save_iv);
		mGeometryRl = (RelativeLayout) mEditView.findViewById(R.id.hw_geometry_rl);

		// Must run before addView because the first overlay has no mEditParams yet. Drag points
		// come after addView, as their own note requires.
		reviseParams();
		addView(mEditView, mEditParams);
		// 初始化拖拽点View
		initGeometryDragPointView();
		// 取消
		cancelIv.setOnClickListener(getCancelClickListener());
		// 保存
		saveIv.setOnClickListener(getSaveClickListener());
		// 点击移动
		mEditView.setOnTouchListener(new GeometryEditTouchInnerListener((distanceX, distanceY) -> updateEditViewParams(distanceX, distanceY)));
	}

	/**
	 * 初始化圆
	 * 是否包含圆心的切换监听
	 */
	private void initCircleClickListener() {
		// Switches the path between CIRCLE and CIRCLE_INCLUSIVE_CENTER codes and redraws; other
		// draw types are left alone. mDrawType is not changed, so the layout and the save route
		// stay as first chosen.
		if (mEditView == null) return;
		ImageView circleIv = (ImageView) mEditView.findViewById(R.id.hw_circle_iv);
		if (circleIv == null) return;

		circleIv.setOnClickListener(v -> {
			GeometryEditPathInfo pathInfo = getEditPathInfo();
			if (pathInfo == null) return;

			// 圆心切换
			if (DrawType.isDefDrawType(pathInfo.drawType, DrawType.CIRCLE))   // 普通圆
				pathInfo.drawType = DrawType.CIRCLE_INCLUSIVE_CENTER.getCode();		// 包含圆心
			else if (DrawType.isDefDrawType(pathInfo.drawType, DrawType.CIRCLE_INCLUSIVE_CENTER))   // 包含圆心的圆
				pathInfo.drawType = DrawType.CIRCLE.getCode();			// 普通圆
			else
				return;

			invalidate();
		});
	}

	/**
	 * 初始化弧线锁定点击事件
	 */
	private void initArcLockedClickListener() {
		// Flips isArcLocked on the arc path. While locked, the drag point with index 3 is hidden
		// and the one with index 2 uses the locked background; unlocking restores both.
		if (mEditView == null) return;
		ImageView lockedIv = (ImageView) mEditView.findViewById(R.id.hw_arc_locked_iv);
		if (lockedIv == null) return;

		lockedIv.setOnClickListener(v -> {
			ArcPathInfo pathInfo = getEditPathInfo();
			if (pathInfo == null) return;

			// 锁定状态切换
			pathInfo.isArcLocked = !pathInfo.isArcLocked;
			ImageView secondDragIv = findDragView(2);
			ImageView thirdDragIv = findDragView(3);

			if (pathInfo.isArcLocked) {   // 锁定状态
				// 设置绿色选择器
				lockedIv.setBackgroundResource(R.drawable.hw_locked_sel_image_selector);
				// 隐藏最后一个拖拽点
				if (null != thirdDragIv) thirdDragIv.setVisibility(View.GONE);
				// 设置显示拖拽点
				if (null != secondDragIv) secondDragIv.setBackgroundResource(R.drawable.hw_locked_drag_point);
			} else {   // 非锁定状态
				// 设置蓝色选择器
				lockedIv.setBackgroundResource(R.drawable.hw_unlocked_sel_image_selector);
				// 显示最后一个拖拽点
				if (null != thirdDragIv) thirdDragIv.setVisibility(View.VISIBLE);
				// 设置显示拖拽点
				if (null != secondDragIv) secondDragIv.setBackgroundResource(R.drawable.hw_drag_point);
			}

		});
	}

	/**
	 * strokeType 0 becomes 1 and 1 becomes 0, with the icon swapped to match. Any other value is
	 * written back unchanged. drawEditPathInfo draws dashed only when the value is 1.
	 */
	private void initDashClickListener() {
		if (mEditView == null) return;
		ImageView dashIv = (ImageView) mEditView.findViewById(R.id.hw_dash_iv);
		if (dashIv == null) return;

		dashIv.setOnClickListener(v -> {
			GeometryEditPathInfo pathInfo = getEditPathInfo();
			if (pathInfo == null) return;

			// 虚线切换：0 实线，1 虚线
			int strokeType = pathInfo.strokeType;
			if (strokeType == 0) {
				strokeType = 1;
				dashIv.setImageResource(R.drawable.hw_dash_cancel_selector);
			} else if (strokeType == 1) {
				strokeType = 0;
				dashIv.setImageResource(R.drawable.hw_dash_selector);
			}
			pathInfo.strokeType = strokeType;
			invalidate();
		});
	}

	/**
	 * Dragging the zoom button scales the shape instead of moving the overlay.
	 */
	private void initZoomTouchListener() {
		if (mEditView == null) return;
		ImageView zoomIv = (ImageView) mEditView.findViewById(R.id.hw_zoom_iv);
		if (zoomIv == null) return;

		zoomIv.setOnTouchListener(new GeometryEditTouchInnerListener((distanceX, distanceY) -> scaleEditView(distanceX, distanceY)));
	}

	/**
	 * FrameLayout skips onDraw by default; clearing willNotDraw lets onDraw paint the edited shape
	 * and area frame. Any earlier overlay is removed so only one is ever attached.
	 */
	private void initEditViewFirst() {
		setWillNotDraw(false);
		if (mEditView != null) {
			if (HandWritingViewHelper.DEBUG) HWLogUtils.w(TAG, "mEditView != null");
			removeView(mEditView);
		}
	}

	private boolean isArc() {
		return mDrawType == DrawType.ARC;
	}

	/**
	 * 初始化拖拽点View
	 * <p>注意：须在addView之后执行，不能在reviseParams中执行！
	 */
	private void initGeometryDragPointView() {
		// The edit drawable creates the drag views inside mGeometryRl. Each gets a listener bound
		// to its PointInfo and extra flag, and the list is kept for later position refreshes and
		// index lookups. An empty or missing list leaves mDragPoints unchanged.
		GeometryEditPathInfo pathInfo = getEditPathInfo();
		if (pathInfo == null) return;
		HWAbsBaseEditDrawable hwDrawable = getHWEditDrawable(pathInfo);
		if (hwDrawable == null) return;
		List<DragPoint> dragPoints = hwDrawable.initAddEditDragPointView(pathInfo, mGeometryRl);
		if (Utils.isListEmpty(dragPoints)) return;

		ImageView dragView;
		for (DragPoint dragPoint : dragPoints) {
			dragView = dragPoint.getDragView();
			dragView.setOnTouchListener(new DragPointTouchInnerListener(dragPoint.getPointInfo(), dragPoint.isExtra()));
		}
		mDragPoints = dragPoints;
	}

	/**
	 * 修正参数
	 * <p>这里有个很重要的坑：设置了内边距之后，手指所在位置就脱离了几何图形的边缘，处理起来比较复杂！坑啊！！！
	 */
	private void reviseParams() {
		// Sizes the overlay as the path bounds padded on every side, and places it with top/left
		// margins plus any scroll offset.
		PathInfo pathInfo = getEditPathInfo();
		// 计算有效路径信息真实宽高
		if (pathInfo == null) return;
		mPathInfoRealWidth = Math.round(pathInfo.right - pathInfo.left);
		mPathInfoRealHeight = Math.round(pathInfo.bottom - pathInfo.top);

		// Example: with drag radius 10 and button diameter 40 the padding is 50. A path spanning
		// 100 to 300 by 50 to 150 is 200 by 100 in real size, giving an overlay of 300 by 200 at
		// margins 50 and 0.
		final int DRAG_RADIAL = HWGlobalConfig.sDragPointRadius + HWGlobalConfig.sImgBtnDiameter;
		int left = Math.round(pathInfo.left - DRAG_RADIAL);
		int top = Math.round(pathInfo.top - DRAG_RADIAL);
		int right = Math.round(pathInfo.right + DRAG_RADIAL);
		int bottom = Math.round(pathInfo.bottom + DRAG_RADIAL);
		// 计算编辑状态下，有效宽高
		int editPathInfoRealWidth = right - left;
		int editPathInfoRealHeight = bottom - top;

		if (HandWritingViewHelper.DEBUG) HWLogUtils.i(TAG, "真实宽度:" + mPathInfoRealWidth + ", 真实高度:" + mPathInfoRealHeight
				+ ", 编辑状态宽度:" + editPathInfoRealWidth + ", 编辑状态高度:" + editPathInfoRealHeight
				+ ", left:" + left + ", top:" + top
				+ ", right:" + right + ", bottom:" + bottom);

		if (mEditParams == null) {
			mEditParams = new FrameLayout.LayoutParams(editPathInfoRealWidth, editPathInfoRealHeight);
		} else {
			mEditParams.width = editPathInfoRealWidth;
			mEditParams.height = editPathInfoRealHeight;
		}
		mEditParams.setMargins((int) (left + scrollOffsetX()), (int) (top + scrollOffsetY()), 0, 0);
	}

	/**
	 * 修正选框区域的编辑视图参数
	 */
	private void reviseAreaParams() {
		// Area overlays get no padding. Width, height and position are the real rectangle
		// truncated to int, so a width of 120.7 becomes 120.
		if (mAreaRectF == null || mAreaRealRectF == null) return;

		mPathInfoRealWidth = (int) mAreaRealRectF.width();
		mPathInfoRealHeight = (int) mAreaRealRectF.height();

		int left = (int) mAreaRealRectF.left;
		int top = (int) mAreaRealRectF.top;
		if (mEditParams == null) {
			mEditParams = new FrameLayout.LayoutParams(mPathInfoRealWidth, mPathInfoRealHeight);
		} else {
			mEditParams.width = mPathInfoRealWidth;
			mEditParams.height = mPathInfoRealHeight;
		}
		mEditParams.setMargins((int) (left + scrollOffsetX()), (int) (top + scrollOffsetY()), 0, 0);
	}

	/**
	 * 获取取消点击事件监听器
	 *
	 * @return
	 */
	private View.OnClickListener getCancelClickListener() {
		// Cancel discards the geometry edit through cancelGeometryView.
		return v -> cancelGeometryView();
	}

	/**
	 * 获取保存点击事件监听器
	 *
	 * @return
	 */
	private View.OnClickListener getSaveClickListener() {
		// Arcs are saved through saveArcGeometry, which itself neither resets the overlay nor
		// calls the listener. All other shapes use saveGeometryView.
		return v -> {
			if (isArc()) {   // 弧线
				saveArcGeometry();
			} else {
				saveGeometryView();
			}
		};
	}

	/**
	 * Returns to idle: removes the overlay, stops onDraw, and clears the draw type, path, drag
	 * points, action type and both area rectangles. The paint, layout params and saved geometry
	 * strokes are kept.
	 */
	private void reset() {
		if (mEditView != null) {
			removeView(mEditView);
			mEditView = null;
		}
		setWillNotDraw(true);
		mDrawType = null;
		mEditPathInfo = null;
		releaseDragPoints();

		mActionType = -1;
		mAreaRectF = null;
		mAreaRealRectF = null;
	}

	/**
	 * 缩放编辑视图
	 *
	 * @param distanceX x轴偏移量
	 * @param distanceY y轴偏移量
	 */
	private void scaleEditView(float distanceX, float distanceY) {
		// Skips moves under one pixel on both axes. The drawable scales the path, and only on
		// success are the drag points and overlay refreshed.
		if (Math.abs(distanceX) < 1f && Math.abs(distanceY) < 1f) return;

		GeometryEditPathInfo pathInfo = getEditPathInfo();
		if (pathInfo == null) return;

		HWAbsBaseEditDrawable hwDrawable = getHWEditDrawable(pathInfo);
		if (hwDrawable == null) return;

		// 缩放中心位置，更新路径信息
		boolean isUpdateSuccess = hwDrawable.scaleEditPathInfo(pathInfo, distanceX, distanceY);
		if (isUpdateSuccess) {
			hwDrawable.updateDragPoints(pathInfo, mDragPoints);
			updateEditViewParams();
		}
	}

	/**
	 * 移动编辑视图，并将移动后的位置限定在有效范围内
	 *
	 * @param distanceX
	 * @param distanceY
	 */
	private void updateEditViewParams(float distanceX, float distanceY) {
		// Moves the current overlay by a drag delta, clamped so the bounds stay within the limits,
		// then hands the clamped delta and bounds to the branch for the current mode.
		if (HandWritingViewHelper.DEBUG) HWLogUtils.i(TAG, "updateEditViewParams() >>> distanceX_" + distanceX + ", distanceY_" + distanceY);

		if (distanceX == 0 && distanceY == 0) {
			return;
		}

		// 将移动后的距离限定在有效的拖拽范围内
		float limitLeft, limitTop, limitRight, limitBottom;
		float left, top, right, bottom;
		// A non-null real area rectangle means area editing: limits come from the core view, with
		// the bottom reduced by 1. Otherwise the geometry drawable's limits and the path's bounds
		// apply.
		boolean isLimitRect = mAreaRealRectF != null;
		if (isLimitRect) {
			limitLeft = mHandWritingCoreView.getLeftLimit();
			limitTop = mHandWritingCoreView.getTopLimit();
			limitRight = mHandWritingCoreView.getRightLimit();
			limitBottom = mHandWritingCoreView.getBottomLimit() - 1;

			left = mAreaRealRectF.left;
			top = mAreaRealRectF.top;
			right = mAreaRealRectF.right;
			bottom = mAreaRealRectF.bottom;
		} else {
			if (getEditPathInfo() == null) return;

			GeometryEditPathInfo pathInfo = getEditPathInfo();
			HWAbsBaseEditDrawable hwDrawable = getHWEditDrawable(pathInfo);
			if (hwDrawable == null) return;
			limitLeft = hwDrawable.getLeftLimit();
			limitTop = hwDrawable.getTopLimit();
			limitRight = hwDrawable.getRightLimit();
			limitBottom = hwDrawable.getBottomLimit();

			left = pathInfo.left;
			top = pathInfo.top;
			right = pathInfo.right;
			bottom = pathInfo.bottom;
		}
		float pathInfoRealWidth = mPathInfoRealWidth;
		float pathInfoRealHeight = mPathInfoRealHeight;

		float tempLeft, tempRight, tempTop, tempBottom;
		// Example: left 30, width 200, dx -50, limitLeft 0 gives tempLeft -20. The delta is cut to
		// -30, left becomes 0 and right becomes 200. A dx of exactly 0 takes the right-edge
		// branch, where it cannot overshoot unless the bounds already do.
		tempLeft = left + distanceX;
		tempRight = right + distanceX;
		tempTop = top + distanceY;
		tempBottom = bottom + distanceY;

		if (distanceX < 0) {  // 如果向左移动
			if (tempLeft < limitLeft) {  // 左边越界
				distanceX = limitLeft - left;
				tempLeft = limitLeft;
				tempRight = pathInfoRealWidth + tempLeft;
			}

		} else {  // 如果向右移动
			if (tempRight > limitRight) {  // 右边越界
				distanceX = limitRight - right;
				tempRight = limitRight;
				tempLeft = tempRight - pathInfoRealWidth;
			}
		}
		if (distanceY < 0) {  // 如果向上移动

			if (tempTop < limitTop) {  // 上部越界
				distanceY = limitTop - top;
				tempTop = limitTop;
				tempBottom = pathInfoRealHeight + tempTop;
			}
		} else {  // 如果向下移动

			if (tempBottom > limitBottom) {  // 底部越界
				distanceY = limitBottom - bottom;
				tempBottom = limitBottom;
				tempTop = tempBottom - pathInfoRealHeight;
			}
		}

		// Only 0 (geometry) and 3 or 4 (area copy or cut) do anything; any other action type
		// ignores the move.
		switch (mActionType) {
			case 0:
				updateEditGeometryView(distanceX, distanceY, tempLeft, tempTop, tempRight, tempBottom);
				break;
			case 3:
			case 4:
				updateCopyOrCutView(distanceX, distanceY, tempLeft, tempTop, tempRight, tempBottom);
				break;
		}
	}

	/**
	 * 更新矩形变换区域
	 *
	 * @param distanceX
	 * @param distanceY
	 * @param tempLeft
	 * @param tempTop
	 * @param tempRight
	 * @param tempBottom
	 */
	private void updateCopyOrCutView(float distanceX, float distanceY, float tempLeft, float tempTop, float tempRight, float tempBottom) {
		if (HandWritingViewHelper.DEBUG) {
			HWLogUtils.i(TAG, "updateCopyView() >>> distanceX_" + distanceX + ", distanceY_" + distanceY);
			HWLogUtils.i(TAG, "updateCopyView() >>> tempLeft:" + tempLeft + ", tempTop:" + tempTop + ", tempRight:" + tempRight + ", tempBottom:" + tempBottom);
		}

		// 变换矩形区域
		mAreaRectF.offset(distanceX, distanceY);
		// The display rectangle moves by the clamped delta while the real rectangle takes the
		// clamped bounds. The overlay is then re-laid out and the core view redraws the moved
		// strokes.
		mAreaRealRectF.set(tempLeft, tempTop, tempRight, tempBottom);
		reviseAreaParams();
		mEditView.setLayoutParams(mEditParams);
		// 更新变换笔迹
		mHandWritingCoreView.updateCopyStrokes(mAreaRealRectF);
	}

	/**
	 * 更新编辑视图
	 *
	 * @param distanceX
	 * @param distanceY
	 * @param tempLeft
	 * @param tempTop
	 * @param tempRight
	 * @param tempBottom
	 */
	private void updateEditGeometryView(float distanceX, float distanceY, float tempLeft, float tempTop, float tempRight, float tempBottom) {
		// The drawable shifts the path using both the delta and the clamped bounds, then the
		// overlay is rebuilt around the new path.
		GeometryEditPathInfo pathInfo = getEditPathInfo();
		if (pathInfo == null) return;
		HWAbsBaseEditDrawable hwDrawable = getHWEditDrawable(pathInfo);
		if (hwDrawable == null) return;

		// 更新几何图形路径信息
		hwDrawable.updateEditPathInfo(pathInfo, distanceX, distanceY, tempLeft, tempTop, tempRight, tempBottom);
		updateEditViewParams();
	}

	/**
	 * 设置外部缩放比例
	 *
	 * @param outScale
	 */
	public void setOutScale(float outScale) {
		// Takes effect on the next drag-point move, since every move reads the field afresh.
		this.outScale = outScale;
	}

	/**
	 * 更新拖拽点的位置参数
	 *
	 * @param pointInfo
	 * @param distanceX
	 * @param distanceY
	 * @param isExtra
	 */
	private void updateEditDragPointView(PointInfo pointInfo, float distanceX, float distanceY, boolean isExtra) {
		if (HandWritingViewHelper.DEBUG) HWLogUtils.i(TAG, "updateDragView() >>> distanceX >> " + distanceX + "; distanceY >> " + distanceY);


		// The drawable moves the chosen point. On success every drag view and the overlay are
		// rebuilt from the changed path.
		GeometryEditPathInfo pathInfo = getEditPathInfo();
		if (pathInfo == null) return;

		HWAbsBaseEditDrawable hwDrawable = getHWEditDrawable(pathInfo);
		if (hwDrawable == null) return;

		boolean isUpdateSuccess = hwDrawable.updateEditDragPoint(pathInfo, pointInfo, distanceX, distanceY, isExtra);
		if (isUpdateSuccess) {
			hwDrawable.updateDragPoints(pathInfo, mDragPoints);
			updateEditViewParams();
		}
	}

	/**
	 * Needs a live mEditView. It rebuilds size and margins from the current path and invalidates
	 * so onDraw repaints the shape.
	 */
	private void updateEditViewParams() {
		reviseParams();
		mEditView.setLayoutParams(mEditParams);
		invalidate();
	}

	/* 辅助方法 >>>>>>>>>>>>>>>>>>>>>>>>>>>> start */

	/**
	 * 根据{@link PointInfo#index}来分辨获取到拖拽点View
	 *
	 * @param index
	 * @return
	 * @see PointInfo#index
	 */
	private ImageView findDragView(int index) {
		// Returns the first drag view whose PointInfo index matches, or null when no points exist
		// or none match.
		if (Utils.isListEmpty(mDragPoints)) return null;
		ImageView dragView;
		PointInfo pointInfo;
		for (DragPoint dragPoint : mDragPoints) {
			pointInfo = dragPoint.getPointInfo();
			if (pointInfo.index == index) {
				dragView = dragPoint.getDragView();
				return dragView;
			}
		}

		return null;
	}

	/* 辅助方法 <<<<<<<<<<<<<<<<<<<<<<<<<<<< end */

	@Override
	protected void onDraw(Canvas canvas) {
		// Runs only while willNotDraw is false, which lasts from initEditViewFirst until reset.
		// The edited shape is drawn first, then the area frame if area editing is active.
		if (canvas == null) {
			return;
		}

		// 绘制编辑状态下的几何图形路径信息
		drawEditPathInfo(canvas);

		if (mAreaRectF != null) {
			canvas.drawRect(mAreaRectF, PaintUtils.getAreaEdgePaint());
		}
	}

	/**
	 * 获取该路径信息的绘制线段信息
	 *
	 * @return
	 */
	private <H extends HWAbsBaseEditDrawable> H getHWEditDrawable(GeometryEditPathInfo pathInfo) {
		// Returns null for non-geometry draw types and when the core view is gone. A null path
		// throws inside the try and also ends as null.
		try {
			if (mHandWritingCoreView != null && DrawType.isGeometryType(pathInfo.drawType)) {
				return (H) mHandWritingCoreView.getHWDrawable(pathInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 绘制编辑状态下的几何图形路径信息
	 *
	 * @param canvas
	 */
	private void drawEditPathInfo(Canvas canvas) {
		// Draws nothing unless a paint, a path and its drawable are all present. The dashed border
		// is padded by drag radius plus button radius, so it sits inside the overlay, whose
		// padding uses the button diameter.
		if (mGeometryPaint == null) return;

		GeometryEditPathInfo geometryEditPathInfo = getEditPathInfo();
		if (geometryEditPathInfo == null) return;

		HWAbsBaseEditDrawable editDrawable = getHWEditDrawable(geometryEditPathInfo);
		if (editDrawable == null) return;

		// 设置虚线
		if (geometryEditPathInfo.strokeType == 1) {
			// The paint persists between edits, so the dash effect is set or cleared on every
			// frame to match the current strokeType.
			PaintUtils.updateDash(mGeometryPaint, PaintUtils.initDashPathEffect());
		} else {
			PaintUtils.updateDash(mGeometryPaint, null);
		}

		// 绘制几何图形
		editDrawable.drawEditPathInfo(canvas, geometryEditPathInfo, mGeometryPaint);
		// 绘制虚线边框
		canvas.drawRect(
				geometryEditPathInfo.left - HWGlobalConfig.sDragPointRadius - HWGlobalConfig.sImgBtnRadius,
				geometryEditPathInfo.top - HWGlobalConfig.sDragPointRadius - HWGlobalConfig.sImgBtnRadius,
				geometryEditPathInfo.right + HWGlobalConfig.sDragPointRadius + HWGlobalConfig.sImgBtnRadius,
				geometryEditPathInfo.bottom + HWGlobalConfig.sDragPointRadius + HWGlobalConfig.sImgBtnRadius,
				EDGE_PAINT
		);
	}

	/* 提供方法 >>>>>>>>>>>>>>>>>>>>>>>>>> start */

	/**
	 * 设置画笔的手写阈值
	 *
	 * @param multiplying 倍数
	 */
	public void setPaintSizeThreshold(float multiplying) {
		// This setter and the ones below forward straight to the core view and do nothing once it
		// is gone.
		if (mHandWritingCoreView == null) return;
		mHandWritingCoreView.setPaintSizeThreshold(multiplying);
	}

	/**
	 * 设置笔迹阈值
	 *
	 * @param strokesThreshold
	 */
	public void setStrokesThreshold(int strokesThreshold) {
		if (mHandWritingCoreView == null) return;
		mHandWritingCoreView.setStrokesThreshold(strokesThreshold);
	}

	/**
	 * 设定笔迹偏移值
	 *
	 * @param offsetValue 偏移值
	 */
	public void setStrokesScaleOffset(float offsetValue) {
		if (mHandWritingCoreView == null) return;
		mHandWritingCoreView.setStrokesScaleOffset(offsetValue);
	}

	/**
	 * 设置几何图形画笔颜色
	 *
	 * @param geometryPaintColor  颜色
	 */
	public void setGeometryPaintColor(int geometryPaintColor) {
		if (mHandWritingCoreView == null) {
			return;
		}
		mHandWritingCoreView.setGeometryPaintColor(geometryPaintColor);
	}

	/**
	 * 设置几何图形画笔的风格
	 *
	 * @param geometryPaintStyle  画笔风格
	 * @see android.graphics.Paint.Style
	 */
	public void setGeometryPaintStyle(Paint.Style geometryPaintStyle) {
		if (mHandWritingCoreView == null) {
			return;
		}
		mHandWritingCoreView.setGeometryPaintStyle(geometryPaintStyle);
	}

	/**
	 * 设置坐标单位
	 *
	 * @param unit 坐标单位
	 */
	public void setAxisUnit(int unit) {
		if (mHandWritingCoreView == null) return;
		mHandWritingCoreView.setAxisUnit(unit);
	}

	/**
	 * 需要扩大的控件，应该是最外层的控件，也可以是包裹当前HandWritingView的父控件
	 *
	 * @param scaleView
	 */
	public void setScaleView(View scaleView) {
		// Ignored unless scaling is enabled at call time; a later closeScale does not clear a view
		// that was already set.
		if (mIsCanScale) this.mScaleView = scaleView;
	}

	public void setGeometryViewListener(IGeometryViewListener geometryViewListener) {
		mGeometryViewListener = geometryViewListener;
	}

	/**
	 * The listener goes straight to the core view; this class never calls it itself.
	 */
	public void setAreaOperationListener(IAreaActionListener areaActionListener) {
		if (mHandWritingCoreView != null) {
			mHandWritingCoreView.setAreaActionListener(areaActionListener);
		}
	}

	/**
	 * 设置画笔颜色
	 *
	 * @param penColor 画笔颜色
	 */
	public void setPenColor(int penColor) {
		if (mHandWritingCoreView == null) return;
		mHandWritingCoreView.setPenColor(penColor);
	}

	/**
	 * 恢复操作类型
	 * @param areaRealRectF
	 * @param actionType
	 */
	public void restoreActionType (RectF areaRealRectF, int actionType, float translateX, float translateY) {
		if (mHandWritingCoreView != null) {
			mHandWritingCoreView.restoreActionType(areaRealRectF, actionType, translateX, translateY);
		}
	}

	/**
	 * 设置当前的操作类型
	 *
	 * @param actionType 笔锋写字、橡皮擦操作
	 * @return 设置成功
	 */
	public boolean setActionType(int actionType) {
		// Any pending geometry or area edit is committed first. setToWriting passes 0 and
		// setToRubber passes 1.
		saveEditable();
		return mHandWritingCoreView != null && mHandWritingCoreView.setActionType(actionType);
	}

	/**
	 * -1 when the core view is gone.
	 */
	public int getActionType() {
		return mHandWritingCoreView == null ? -1 : mHandWritingCoreView.getActionType();
	}

	/**
	 * 是否可以进行反撤销
	 *
	 * @return 是否可以进行反撤销
	 */
	public boolean canBackward() {
		// 暂不支持编辑中执行反撤销操作
		return !isEditable() && mHandWritingCoreView != null && mHandWritingCoreView.canBackward();
	}

	/**
	 * 执行反撤销
	 */
	public void backward() {
		// Undo and redo both report false while any edit is open, so these calls do nothing then.
		if (canBackward()) {
			mHandWritingCoreView.backward();
		}
	}

	/**
	 * 是否可以进行撤销
	 *
	 * @return 是否可以进行撤销
	 */
	public boolean canForward() {
		// 暂不支持编辑中执行撤销操作
		return !isEditable() && mHandWritingCoreView != null && mHandWritingCoreView.canForward();
	}

	/**
	 * 执行撤销
	 */
	public void forward() {
		// Guarded by canForward, which has the same editing and null checks.
		if (canForward()) {
			mHandWritingCoreView.forward();
		}
	}

	/**
	 * 设置绘制类型
	 *
	 * @param drawType 绘制类型
	 * @return 设置成功
	 */
	public boolean setDrawType(DrawType drawType) {
		// Commits a pending edit before the core view changes the draw type.
		saveEditable();
		return mHandWritingCoreView != null && mHandWritingCoreView.setDrawType(drawType);
	}

	/**
	 * 保存编辑中的状态
	 */
	private void saveEditable() {
		// Geometry editing is saved through saveGeometryView. Area editing is saved with the
		// current action type, 3 or 4; when neither is active, nothing happens.
		if (isEditable()) {   // 将之前的编辑状态保存
			if (isGeometryEditable()) saveGeometryView();
			else saveAction(mActionType);
		}
	}

	/**
	 * 设置是否可以绘制
	 *
	 * @param canDraw 是否可以绘制
	 */
	public void setCanDraw(boolean canDraw) {
		if (mHandWritingCoreView == null) return;
		mHandWritingCoreView.setCanDraw(canDraw);
	}

	/**
	 * 设置MotionEvent回调
	 *
	 * @param motionEventCallback
	 */
	public void setMotionEventCallback(MotionEventCallback motionEventCallback) {
		if (mHandWritingCoreView == null) return;
		mHandWritingCoreView.setMotionEventCallback(motionEventCallback);
	}

	public void setActionDownView(View v) {
		if (mHandWritingCoreView == null) return;
		mHandWritingCoreView.setActionDownView(v);
	}

	/**
	 * 设置橡皮擦图片
	 *
	 * @param rubberBitmap 橡皮擦图片
	 */
	public void setRubberBitmap(Bitmap rubberBitmap) {
		if (rubberBitmap == null) return;
		if (mHandWritingCoreView != null) mHandWritingCoreView.setRubberBitmap(rubberBitmap);
	}

	/**
	 * 设置成行笔模式
	 */
	public void setToWriting() {
		// Writing mode is action type 0.
		setActionType(0);
	}

	/**
	 * 设置成橡皮擦模式
	 */
	public void setToRubber() {
		// Rubber mode is action type 1.
		setActionType(1);
	}

	/**
	 * 设置缩放最大倍数
	 *
	 * @param maxScale 最大倍数
	 */
	public void setMaxScale(float maxScale) {
		// Only forwarded when scaling is enabled.
		if (mIsCanScale && mHandWritingCoreView != null) {
			mHandWritingCoreView.setMaxScale(maxScale);
		}
	}

	/**
	 * 设置是否是Debug模式
	 *
	 * @param debug
	 */
	public void setDebug(boolean debug) {
		if (mHandWritingCoreView == null) return;
		mHandWritingCoreView.setDebug(debug);
	}

	/* 提供方法 <<<<<<<<<<<<<<<<<<<<<<<<<< end */

	public PathInfo getGeometryPathInfo() {
		if (mHandWritingCoreView == null) return null;

		return mHandWritingCoreView.getGeometryPathInfo();
	}

	/**
	 * 获取几何图形笔迹串
	 * <p>
	 * 只有在保存几何图形{@link #saveGeometryView()}后，才能获取到笔迹串值。
	 * 否则获取到的值都是空的！
	 *
	 * @return 几何图形笔迹串
	 */
	public String getGeometryStrokesOnly() {
		// Null until a geometry save succeeds; the field is written nowhere else.
		return mGeometryStrokesOnly;
	}

	/**
	 * 获取最近几笔笔迹
	 *
	 * @return 笔迹串
	 */
	public String getRecentStrokes() {
		// An empty string stands for no core view here.
		if (mHandWritingCoreView == null) {
			return "";
		}
		return mHandWritingCoreView.getRecentStrokes();
	}

	/**
	 * 获取笔迹串（与 {@link #restoreToImage(String)} 配合使用）
	 *
	 * @return 笔迹串
	 */
	public String getStrokes() {
		return getStrokes(false);
	}

	/**
	 * 获取笔迹串（与 {@link #restoreToImage(String)} 配合使用）
	 *
	 * @param withGeometry 是否带上几何图形
	 * @return 笔迹串
	 */
	public String getStrokes(boolean withGeometry) {
		// Commits a pending edit before reading, so the result includes the shape or area being
		// edited.
		if (mHandWritingCoreView == null) {
			HWLogUtils.w(TAG, "mHandWritingCoreView == null");
			return "";
		}

		// 先将之前的编辑状态保存
		saveEditable();

		return mHandWritingCoreView.getStrokes(withGeometry);
	}

	/**
	 * 获取笔迹画笔颜色
	 *
	 * @return
	 */
	public int getPenColor() {
		// Returns -1 without a core view; as an Android color int that value equals opaque white.
		if (mHandWritingCoreView == null) return -1;
		return mHandWritingCoreView.getPenColor();
	}

	/**
	 * 获取几何图形笔迹画笔颜色
	 *
	 * @return
	 */
	public int getGeometryPenColor() {
		if (mHandWritingCoreView == null) return -1;
		return mHandWritingCoreView.getGeometryPenColor();
	}

	/**
	 * 获取笔迹类型
	 *
	 * @return
	 */
	public DrawType getDrawType() {
		if (mHandWritingCoreView == null) return null;
		return mHandWritingCoreView.getDrawType();
	}

	/**
	 * 是否可以绘制
	 *
	 * @return
	 */
	public boolean getCanDraw() {
		return mHandWritingCoreView != null && mHandWritingCoreView.getCanDraw();
	}

	/**
	 * 获取手写控件背景
	 *
	 * @return
	 */
	public Bitmap getBitmap() {
		if (mHandWritingCoreView == null) {
			return null;
		}
		return mHandWritingCoreView.getBitmap();
	}

	/**
	 * 获取手写控件的背景图
	 *
	 * @param config
	 * @return
	 */
	public Bitmap getBitmap(Bitmap.Config config, boolean withGeometry) {
		if (mHandWritingCoreView == null) return null;

		return mHandWritingCoreView.getBitmap(config, withGeometry);
	}

	/**
	 * 获取手写控件按下需要显示的View
	 *
	 * @return
	 */
	public View getActionDownView() {
		if (mHandWritingCoreView == null) return null;
		return mHandWritingCoreView.getActionDownView();
	}

	/**
	 * Deprecated aliases of getHWWidth and getHWHeight.
	 */
	@Deprecated
	public int getmWidth() {
		return getHWWidth();
	}

	@Deprecated
	public int getmHeight() {
		return getHWHeight();
	}

	public int getHWWidth() {
		if (mHandWritingCoreView == null) return -1;
		return mHandWritingCoreView.getHWWidth();
	}

	public int getHWHeight() {
		if (mHandWritingCoreView == null) return -1;
		return mHandWritingCoreView.getHWHeight();
	}

	public int getHWStrokeWidth() {
		if (mHandWritingCoreView == null) return -1;
		return mHandWritingCoreView.getHWStrokeWidth();
	}

	public int getHWStrokeHeight() {
		if (mHandWritingCoreView == null) return -1;
		return mHandWritingCoreView.getHWStrokeHeight();
	}

	/**
	 * 根据mdpi获取尺寸
	 *
	 * @param mdpi
	 * @return
	 */
	public int getHWMDPISize(String mdpi) {
		if (mHandWritingCoreView == null) return -1;
		return mHandWritingCoreView.getHWMDPISize(mdpi);
	}

	public IGeometryViewListener getGeometryViewListener() {
		return mGeometryViewListener;
	}

	/**
	 * 追加笔迹
	 *
	 * @param strokesData
	 */
	public void restoreToGeometryOnly(String strokesData) {
		// Appends the strokes through appendToImage without clearing existing ones.
		appendToImage(strokesData);
	}

	/**
	 * 添加笔迹
	 *
	 * @param strokesData
	 */
	public void appendToImage(String strokesData) {
		if (mHandWritingCoreView == null) return;

		mHandWritingCoreView.appendToImage(strokesData);
	}

	/**
	 * restore the data to the local draw data
	 *
	 * @param strokesData
	 */
	public synchronized void restoreToImage(String strokesData) {
		// This restore overload, the other two and appendToImage for lists lock on this view;
		// appendToImage for a string does not.
		if (mHandWritingCoreView == null) {
			if (HandWritingViewHelper.DEBUG) HWLogUtils.i(TAG, "mHandWritingCoreView == null");
			return;
		}

		mHandWritingCoreView.restoreToImage(strokesData);
	}

	/**
	 * restore the data to the local draw data
	 *
	 * @param hwInfo
	 */
	public synchronized void restoreToImage(HWInfo hwInfo) {
		if (mHandWritingCoreView == null) {
			if (HandWritingViewHelper.DEBUG) HWLogUtils.i(TAG, "mHandWritingCoreView == null");
			return;
		}

		mHandWritingCoreView.restoreToImage(hwInfo);
	}

	/**
	 * restore the data to the local draw data
	 *
	 * @param pathInfos
	 */
	public synchronized void restoreToImage(List<PathInfo> pathInfos) {
		if (mHandWritingCoreView == null) {
			if (HandWritingViewHelper.DEBUG) HWLogUtils.i(TAG, "mHandWritingCoreView == null");
			return;
		}

		mHandWritingCoreView.restoreToImage(pathInfos);
	}

	/**
	 * 添加笔迹集合
	 *
	 * @param pathInfos
	 */
	public synchronized void appendToImage(List<PathInfo> pathInfos) {
		// Silently ignored without a core view.
		if (mHandWritingCoreView != null) mHandWritingCoreView.appendToImage(pathInfos);
	}

	/**
	 * restore the strokes data to the local draw data
	 *
	 * @param strokesBgs
	 */
	public int restoreStrokesBg(String... strokesBgs) {
		// Returns 0 when there is no core view.
		if (mHandWritingCoreView != null) return mHandWritingCoreView.restoreStrokesBg(strokesBgs);
		return 0;
	}

	/* 状态判断相关 <<<<<<<<<<<<<<<<<< start */

	public boolean isEditable() {
		// Area editing is read from this view's action type, while geometry editing is asked of
		// the core view.
		return mActionType == 3 || mActionType == 4
				|| isGeometryEditable();
	}

	/**
	 * False once the core view is destroyed.
	 */
	public boolean isGeometryEditable() {
		return mHandWritingCoreView != null && mHandWritingCoreView.isGeometryEditable();
	}

	/**
	 * 笔迹是否发生变化了
	 * @return
	 */
	public boolean isStrokeChange() {
		return mHandWritingCoreView != null && mHandWritingCoreView.isStrokeChange();
	}

	/**
	 * 是否初始化完成
	 *
	 * @return
	 */
	public boolean isHWCInitFinished() {
		return mHandWritingCoreView != null && mHandWritingCoreView.isHWCInitFinished();
	}

	public boolean isRubber() {
		return mHandWritingCoreView != null && mHandWritingCoreView.isRubber();
	}

	/* 状态判断相关 >>>>>>>>>>>>>>>>>>>> end */

	/* 逻辑操作相关 <<<<<<<<<<<<<<<<<< start */

	/**
	 * 取消几何图形的编辑状态，使笔迹回归原始状态，并不影响其它状态的笔迹
	 */
	public void cancelGeometryView() {
		// reset always runs, so the overlay closes even when the core view reports failure; the
		// listener hears only of a successful cancel.
		boolean isSuccess = mHandWritingCoreView != null && mHandWritingCoreView.onCancelEditView();

		if (HandWritingViewHelper.DEBUG) HWLogUtils.i(TAG, "取消几何图形!!! isSuccess : " + isSuccess);

		// 清理原地图形编辑垃圾数据
		reset();

		// 回调
		if (isSuccess && mGeometryViewListener != null) {
			mGeometryViewListener.onCancelGeometry(this);
		}
	}

	/**
	 * 保存几何图形
	 * <p>
	 * 注意：该方法暂不适用于保存弧线！
	 */
	public void saveGeometryView() {
		// Captures the saved path's strokes before reset nulls mEditPathInfo. Swapping these steps
		// would leave mGeometryStrokesOnly unset.
		boolean isSuccess = mHandWritingCoreView != null && mHandWritingCoreView.onSaveEditView();

		if (HandWritingViewHelper.DEBUG) HWLogUtils.i(TAG, "保存几何图形!!! isSuccess : " + isSuccess);

		// The stored strokes change only when both the save succeeded and a path was being edited.
		PathInfo pathInfo = getEditPathInfo();
		if (isSuccess && pathInfo != null) {
			mGeometryStrokesOnly = mHandWritingCoreView.getPathInfoStrokes(pathInfo);
		}

		// 清理原地图形编辑垃圾数据
		reset();

		// 回调
		if (isSuccess && mGeometryViewListener != null) {
			mGeometryViewListener.onSaveGeometry(this);
		}
	}

	/**
	 * 保存弧线笔迹
	 */
	private void saveArcGeometry() {
		// Only the core save and a debug log; no reset or listener call happens here.
		boolean isSuccess = mHandWritingCoreView != null && mHandWritingCoreView.onSaveArcGeometry();

		if (HandWritingViewHelper.DEBUG) HWLogUtils.i(TAG, "保存弧线笔迹!!! isSuccess : " + isSuccess);
	}

	/**
	 * 关闭手写功能
	 */
	public void closeHandWrite() {
		if (mHandWritingCoreView == null) return;
		mHandWritingCoreView.setCanDraw(false);
	}

	/**
	 * 开放手写功能
	 */
	public void openHandWrite() {
		if (mHandWritingCoreView == null) return;
		mHandWritingCoreView.setCanDraw(true);
	}

	/**
	 * 关闭缩放功能
	 */
	public void closeScale() {
		mIsCanScale = false;
	}

	/**
	 * 清除画布
	 */
	public void clear() {
		// An open geometry edit is cancelled first so its overlay and state are cleared before the
		// core view wipes the canvas.
		if (mHandWritingCoreView != null) {
			if (mHandWritingCoreView.isGeometryEditable()) {   // 几何图形编辑状态下
				cancelGeometryView();
			}
			mHandWritingCoreView.clear();
		}
	}

	/**
	 * Drops this view's references and releases the core view while keeping it attached. The
	 * overlay and action type are left as they are.
	 */
	public void release() {
		mEditPathInfo = null;
		mGeometryPaint = null;
		releaseDragPoints();
		mGeometryViewListener = null;
		mScaleView = null;

		if (mHandWritingCoreView != null) {
			mHandWritingCoreView.release();
		}
	}

	/**
	 * Like release but also discards the core view. Later calls become guarded no-ops, except
	 * getHWConfig, which throws.
	 */
	public void destroy() {
		mEditPathInfo = null;
		mGeometryPaint = null;
		releaseDragPoints();
		mGeometryViewListener = null;
		mScaleView = null;

		if (mHandWritingCoreView != null) {
			mHandWritingCoreView.destroy();
			mHandWritingCoreView = null;
		}
	}

	/**
	 * 释放mDragPoints
	 */
	private void releaseDragPoints() {
		// Clears the list in place and drops the reference; an already empty list is left set.
		if (Utils.isListNotEmpty(mDragPoints)) {
			mDragPoints.clear();
			mDragPoints = null;
		}
	}

	/**
	 * 事件穿透接口
	 *
	 * @param motionEvent 要穿到该view的事件
	 * @return false事件穿透失败, true 事件穿透成功
	 */
	public boolean pourIntoTouchEvent(MotionEvent motionEvent) {
		// False when the core view is gone, otherwise whatever the core view reports.
		return mHandWritingCoreView != null && mHandWritingCoreView.pourIntoTouchEvent(motionEvent);
	}

	/**
	 * Throws IllegalArgumentException instead of returning null once the core view is gone.
	 */
	public HWConfig getHWConfig() {
		if (mHandWritingCoreView == null)
			throw new IllegalArgumentException("mHandWritingCoreView == NULL");
		return mHandWritingCoreView.getHWConfig();
	}

	/* 逻辑操作相关 >>>>>>>>>>>>>>>>>>>> end */

	/**
	 * interface @{@link IGeometryViewListener}
	 * <p>
	 * 几何图形编辑状态回调接口
	 */
	public interface IGeometryViewListener {
		/**
		 * 取消几何图形编辑状态
		 *
		 * @param geometryView
		 */
		void onCancelGeometry(HandWritingView geometryView);

		/**
		 * 保存几何图形编辑状态
		 *
		 * @param geometryView
		 */
		void onSaveGeometry(HandWritingView geometryView);
	}

	/**
	 * 区域选择的一些操作回调，复制，剪贴，清除
	 */
	public interface IAreaActionListener {
		/**
		 * Cancel notice carrying the area action type.
		 */
		void onCancel(int actionType);
		/**
		 * Save notice carrying the real area rectangle, the action type and an x/y offset.
		 */
		void onSave(RectF areaRealRectF, int actionType, float offsetX, float offsetY);
	}

	/**
	 * interface @{@link ITouchCallback}
	 */
	private interface ITouchCallback {
		/**
		 * 移动回调
		 *
		 * @param distanceX
		 * @param distanceY
		 */
		void onMove(float distanceX, float distanceY);
	}

	/**
	 * Converts one-finger drags into move deltas measured in the touched view's local coordinates
	 * from the fixed down point. Once canOperate accepts an event, every action is consumed.
	 */
	private static class GeometryEditTouchInnerListener implements OnTouchListener {

		ITouchCallback callback;
		float downX, downY;

		public GeometryEditTouchInnerListener(ITouchCallback callback) {
			this.callback = callback;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (!HandWritingViewHelper.canOperate(event)) return false;

			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					downX = event.getX();
					downY = event.getY();
					if (v.getId() == R.id.hw_zoom_iv) {
						v.setSelected(true);
					}
					break;
				case MotionEvent.ACTION_MOVE:
					// The down point is never updated. When the callback moves the touched view
					// itself, its local origin moves too, so this difference reflects the finger's
					// position relative to the view's new place.
					float distanceX = event.getX() - downX;
					float distanceY = event.getY() - downY;
					if (callback != null) callback.onMove(distanceX, distanceY);
					break;
				case MotionEvent.ACTION_UP:
					if (v.getId() == R.id.hw_zoom_iv) {
						v.setSelected(false);
					}
					break;

			}
			return true;
		}
	}

	/**
	 * inner class
	 * <p>
	 * 几何图形拖拽点的触摸事件处理
	 *
	 * @see OnTouchListener
	 */
	private class DragPointTouchInnerListener implements OnTouchListener {
		/**
		 * Separate tag so drag-point logs are distinguishable; the listener is non-static so it
		 * can read outScale and call updateEditDragPointView.
		 */
		public static final String TAG = "DragPointTouchInner";
		private PointInfo mPointInfo;
		private boolean mIsExtra;
		float downX, downY;

		public DragPointTouchInnerListener(PointInfo pointInfo, boolean isExtra) {
			mPointInfo = pointInfo;
			mIsExtra = isExtra;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (!HandWritingViewHelper.canOperate(event)) return false;

			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					downX = event.getRawX();
					downY = event.getRawY();

					if (HandWritingViewHelper.DEBUG) {
						HWLogUtils.i(TAG, (mIsExtra ? "扩展" : "默认") + "拖拽点 >>> index = " + mPointInfo.index +", downX = " + downX + ", downY = " + downY);
					}
					break;
				case MotionEvent.ACTION_MOVE:
					// Raw screen coordinates are used because the drag view itself moves. The down
					// point is reset after each move so every delta is incremental; with outScale
					// 2, a 40 pixel finger move becomes 20.
					float rawX = event.getRawX();
					float rawY = event.getRawY();
					// 恢复因外部缩放而被放大的距离
					float distanceX = (rawX - downX) / outScale;
					float distanceY = (rawY - downY) / outScale;
					updateEditDragPointView(mPointInfo, distanceX, distanceY, mIsExtra);
					downX = rawX;
					downY = rawY;
					break;
			}

			return true;
		}
	}

	/**
	 * Added to the overlay margins in reviseParams and reviseAreaParams; both offsets are 0 here,
	 * and subclasses can override them to follow scrolled content.
	 */
	protected float scrollOffsetX() {
		return 0;
	}

	protected float scrollOffsetY() {
		return 0;
	}
}
