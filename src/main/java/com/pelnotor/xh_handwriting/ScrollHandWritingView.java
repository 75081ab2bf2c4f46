/*
 * Hosts one InnerHandWritingView that fills this frame and forwards calls to it. Page sizes,
 * scroll offsets and page changes go to its scrolling core, while drawing settings, erasing and
 * stroke calls go to the inner view itself. Geometry callbacks from the inner view are passed on
 * to the host with this outer view as their source.
 */
package com.pelnotor.xh_handwriting;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.pelnotor.xh_handwriting.inner.PageSize;

import java.util.List;

/**
 * Scrolling, paged handwriting view
 * <p>Wraps a HandWritingView whose core is a {@link HandWritingScrollCoreView}: the pages lie one
 * below the other, the host reports its scroll offset and the current page, and the stroke canvas
 * covers the current page with its neighbours.
 */
public class ScrollHandWritingView extends FrameLayout {

    /**
     * Created once in the constructor and never replaced, so every forwarding method can use it
     * without a null check.
     */
    private final InnerHandWritingView mInnerView;
    /**
     * Host listener; may stay null, and is read only when a callback fires.
     */
    private IGeometryViewListener mGeometryViewListener;

    public ScrollHandWritingView(Context context) {
        this(context, null);
    }

    public ScrollHandWritingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollHandWritingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mInnerView = new InnerHandWritingView(context);
        addView(mInnerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Wraps the host listener so callbacks report this ScrollHandWritingView rather than the
        // inner HandWritingView. The field is read on each call, so setting or clearing the
        // listener after construction still takes effect.
        mInnerView.setGeometryViewListener(new HandWritingView.IGeometryViewListener() {
            @Override
            public void onCancelGeometry(HandWritingView geometryView) {
                if (mGeometryViewListener != null) mGeometryViewListener.onCancelGeometry(ScrollHandWritingView.this);
            }

            @Override
            public void onSaveGeometry(HandWritingView geometryView) {
                if (mGeometryViewListener != null) mGeometryViewListener.onSaveGeometry(ScrollHandWritingView.this);
            }
        });
    }

    /**
     * The cast holds because initCore below always builds a HandWritingScrollCoreView; a null core
     * casts to null, which the page and scroll methods check before use.
     */
    private HandWritingScrollCoreView core() {
        return (HandWritingScrollCoreView) mInnerView.getCore();
    }

    /* pages and scrolling */

    public void initPageSize(List<PageSize> sizeList) {
        HandWritingScrollCoreView core = core();
        if (core != null) core.initPageSize(sizeList);
    }

    /**
     * The offsets stored here are what the core returns from eventOffsetX and eventOffsetY, which
     * the inner view reads to shift its edit views.
     */
    public void onScroll(float scrollX, float scrollY) {
        HandWritingScrollCoreView core = core();
        if (core != null) core.onScroll(scrollX, scrollY);
    }

    public void onPageChanged(int pageIndex) {
        HandWritingScrollCoreView core = core();
        if (core != null) core.onPageChanged(pageIndex);
    }

    /* drawing settings */

    public void setGeometryViewListener(IGeometryViewListener geometryViewListener) {
        mGeometryViewListener = geometryViewListener;
    }

    public void setCanDraw(boolean canDraw) {
        mInnerView.setCanDraw(canDraw);
    }

    public boolean getCanDraw() {
        return mInnerView.getCanDraw();
    }

    public boolean setDrawType(DrawType drawType) {
        return mInnerView.setDrawType(drawType);
    }

    public void setPenColor(int penColor) {
        mInnerView.setPenColor(penColor);
    }

    public void setGeometryPaintColor(int geometryPaintColor) {
        mInnerView.setGeometryPaintColor(geometryPaintColor);
    }

    public void setPaintSizeThreshold(float multiplying) {
        mInnerView.setPaintSizeThreshold(multiplying);
    }

    public void setToWriting() {
        mInnerView.setToWriting();
    }

    public void setToRubber() {
        mInnerView.setToRubber();
    }

    public boolean isRubber() {
        return mInnerView.isRubber();
    }

    public boolean isGeometryEditable() {
        return mInnerView.isGeometryEditable();
    }

    public void clear() {
        mInnerView.clear();
    }

    /* strokes */

    public String getStrokes() {
        return mInnerView.getStrokes();
    }

    public void restoreToImage(String strokesData) {
        mInnerView.restoreToImage(strokesData);
    }

    public Bitmap getBitmap() {
        return mInnerView.getBitmap();
    }

    /**
     * The listener is cleared before the inner view is released, so no geometry callback reaches
     * the host during or after release.
     */
    public void release() {
        mGeometryViewListener = null;
        mInnerView.release();
    }

    /**
     * Callbacks when a shape's edit state ends
     */
    public interface IGeometryViewListener {
        void onCancelGeometry(ScrollHandWritingView scrollHandWritingView);

        void onSaveGeometry(ScrollHandWritingView scrollHandWritingView);
    }

    /**
     * HandWritingView with the scrolling core; its edit views move with the scroll offset.
     */
    private static final class InnerHandWritingView extends HandWritingView {

        InnerHandWritingView(Context context) {
            super(context);
        }

        /**
         * Builds the scrolling core with the global defaults for local mode and async drawing,
         * registers this view as its editable listener and adds it to fill the view.
         */
        @Override
        protected HandWritingCoreView initCore(Context context, AttributeSet attrs, int width, int height) {
            HandWritingScrollCoreView core = new HandWritingScrollCoreView(context, HWGlobalConfig.isDefLocalMode(),
                    HWGlobalConfig.isDefAsync());
            core.setEditableListener(this);
            addView(core, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            return core;
        }

        HandWritingCoreView getCore() {
            return mHandWritingCoreView;
        }

        /**
         * An instanceof test on a null core is false, so the offset is 0 both when there is no
         * core and when it is not a scrolling core.
         */
        @Override
        protected float scrollOffsetX() {
            HandWritingCoreView core = mHandWritingCoreView;
            return core instanceof HandWritingScrollCoreView ? ((HandWritingScrollCoreView) core).eventOffsetX() : 0;
        }

        @Override
        protected float scrollOffsetY() {
            HandWritingCoreView core = mHandWritingCoreView;
            return core instanceof HandWritingScrollCoreView ? ((HandWritingScrollCoreView) core).eventOffsetY() : 0;
        }
    }
}
