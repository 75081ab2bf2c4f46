/*
 * Hosts a handwriting canvas for a vertically scrolling stack of pages whose sizes come from
 * initPageSize. That call works out two values for each page: a canvas height that covers the page
 * and its neighbours, and a vertical base offset. It then rebuilds the canvas for the current
 * page. onPageChanged rebuilds the canvas again only when the index really changes, while onScroll
 * just stores offsets and redraws. The inner stroke callback widens the tracked stroke extent when
 * strokes are restored.
 */
package com.pelnotor.xh_handwriting

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet

import com.pelnotor.xh_handwriting.inner.PageSize
import com.pelnotor.xh_handwriting.utils.HWLogUtils
import kotlin.math.max

open class HandWritingScrollCoreView : HandWritingCoreView {

  companion object {
    private val TAG: String = HandWritingScrollCoreView::class.java.simpleName
  }

  protected var mCurPageIndex: Int = 0

  protected var mScrollOffsetX: Float = 0F
  protected var mScrollOffsetY: Float = 0F

  private val localVisibleRect = Rect()

  private val pageSizeList = ArrayList<PageSize>()

  /**
   * Both lists line up with pageSizeList by index and are filled in the same loop; the getters
   * below return 0 for any index outside them.
   */
  private val baseVerticalList = ArrayList<Int>()
  private val hwcHeightList = ArrayList<Int>()

  /**
   * These stay -1 until initPageSize runs, and initCreateHWC falls back to the width it is given
   * while the width is still -1.
   */
  protected var mPageMaxWidth: Int = -1
  protected var mPageMaxHeight: Int = -1

  constructor(context: Context, width: Int, height: Int) : super(context, width, height)

  constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
    isLocalMode: Boolean,
    isAsync: Boolean
  ) : super(context, attrs, defStyleAttr, isLocalMode, isAsync)

  constructor(context: Context, isLocalMode: Boolean) : this(context, isLocalMode, false)

  constructor(context: Context, isLocalMode: Boolean, isAsync: Boolean) : this(context, null, 0, isLocalMode, isAsync)

  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(context, attrs, defStyleAttr, false, false)

  /**
   * Once pages are set, this prefers the largest page width and the current page's precomputed
   * height; before that it uses the given size, with a base offset of 0.
   */
  override fun initCreateHWC(width: Int, height: Int) {
    initCreateHWCScroll(
      mPageMaxWidth.takeIf { it != -1 } ?: width,
      getHWCHeight(mCurPageIndex).takeIf { hwcHeightList.isNotEmpty() } ?: height,
      getHWCBaseVertical(mCurPageIndex)
    )
  }

  protected fun initCreateHWCScroll(hwcWidth: Int, hwcHeight: Int, baseVertical: Int = 0) {
    mHandWritingCanvas = HandWritingCanvas(hwcWidth, hwcHeight, 0, baseVertical)
  }

  fun initPageSize(sizeList: List<PageSize>) {
    // An empty list is only logged, so all lists end empty and the getters then hand the current
    // page a height of 0 and a base of 0.
    if (sizeList.isEmpty()) {
      HWLogUtils.e(TAG, "sizeMap 不能为空！")
    }
    baseVerticalList.also {
      it.clear()
    }
    hwcHeightList.also {
      it.clear()
    }
    pageSizeList.also {
      it.clear()
      it.addAll(sizeList)

      var index = 0
      var total = 0
      mPageMaxWidth = -1
      mPageMaxHeight = -1
      for (item in pageSizeList) {

        mPageMaxWidth = max(item.pageWidth, mPageMaxWidth)
        mPageMaxHeight = max(item.pageHeight, mPageMaxHeight)

        val currentIndex = index
        index++
        // each canvas spans the previous, current and next page, so it starts at the page before the current one
        if (currentIndex < 2) {
          baseVerticalList.add(0)
        } else {
          // For page heights 100, 200, 300 and 400 the bases are 0, 0, 100 and 300, so each base
          // is the summed height of every page before the previous one.
          total += pageSizeList[currentIndex - 2].pageHeight
          baseVerticalList.add(total)
        }
        // The same heights give canvas heights of 300, 600, 900 and 700, because a missing
        // neighbour adds 0.
        hwcHeightList.add(getHWCInitHeight(currentIndex))
      }
    }

    onPageChangedInner()
  }

  protected fun getPageHeight(index: Int): Int {
    if (index < 0 || index >= pageSizeList.size) return 0
    val pageSize = pageSizeList[index]
    return pageSize.pageHeight
  }

  protected fun getHWCInitHeight(index: Int): Int {
    if (index < 0 || index >= pageSizeList.size) return 0
    return getPageHeight(index - 1) + getPageHeight(index) + getPageHeight(index + 1)
  }

  protected fun getHWCHeight(index: Int): Int {
    if (index < 0 || index >= hwcHeightList.size) return 0
    return hwcHeightList[index]
  }

  protected fun getHWCBaseVertical(index: Int): Int {
    if (index < 0 || index >= baseVerticalList.size) return 0
    return baseVerticalList[index]
  }

  /**
   * This only stores the offsets and redraws; the offsets reach the base view negated through
   * eventOffsetX and eventOffsetY.
   */
  fun onScroll(scrollX: Float, scrollY: Float) {
    mScrollOffsetX = scrollX
    mScrollOffsetY = scrollY

    invalidate()
  }

  open fun onPageChanged(pageIndex: Int) {
    if (pageIndex < 0) return
    // A negative index or a repeat of the current one leaves the canvas as it is.
    val needChange: Boolean = pageIndex != mCurPageIndex
    mCurPageIndex = pageIndex
    if (needChange) {
      onPageChangedInner()
    }
  }

  private fun onPageChangedInner() {
    // The old canvas is released before a new one is built with this page's canvas height and base
    // offset.
    mHandWritingCanvas?.releaseCanvas()
    initCreateHWCScroll(
      mPageMaxWidth,
      getHWCHeight(mCurPageIndex),
      getHWCBaseVertical(mCurPageIndex)
    )
    invalidate()
  }

  override fun eventOffsetX(): Float = -1 * mScrollOffsetX

  override fun eventOffsetY(): Float = -1 * mScrollOffsetY

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
  }

  override fun initStrokeCallback(isAppend: Boolean): HWStrokeCallbackInner = initStrokeCallback_2(isAppend)

  protected open fun initStrokeCallback_2(isAppend: Boolean): HWScrollStrokeCallbackInner = HWScrollStrokeCallbackInner(isAppend)

  protected inner class HWScrollStrokeCallbackInner(isAppend: Boolean) : HWStrokeCallbackInner(isAppend) {
    override fun restoreStrokesRange(
      hwWidth: Float,
      hwHeight: Float,
      strokeWidth: Float,
      strokeHeight: Float
    ) {
      // The converted hwWidth and hwHeight are only logged; only the stroke sizes feed the tracked
      // extent.
      val localWidth = mHelper.toLocalFloat(hwWidth)
      val localHeight = mHelper.toLocalFloat(hwHeight)
      val localStrokeWidth = mHelper.toLocalFloat(strokeWidth)
      val localStrokeHeight = mHelper.toLocalFloat(strokeHeight)
      // The extent only grows. The height is padded by DEF_OTHER_LENGTH before the comparison, and
      // toInt cuts off the fraction.
      mStrokeWidth = max(mStrokeWidth.toFloat(), localStrokeWidth).toInt()
      mStrokeHeight =
        max(mStrokeHeight.toFloat(), localStrokeHeight + HWGlobalConfig.DEF_OTHER_LENGTH).toInt()
      HWLogUtils.i(
        TAG,
        "localWidth = [$localWidth], localHeight = [$localHeight], localStrokeWidth = [$localStrokeWidth], localStrokeHeight = [$localStrokeHeight]"
      )
    }

  }

  override fun strokeVersion(): Float = 2F

}
