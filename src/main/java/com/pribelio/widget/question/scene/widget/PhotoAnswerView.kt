/*
 * Stacks student photo answers vertically, each in an ImageView of width maxShowWidthPx whose
 * height keeps the photo's aspect ratio. addPhotoView rebuilds the views, the url list and
 * totalHeight from scratch, while resetPhotoView only empties them. If isReviewImage was set
 * before addPhotoView, a long press hands mOnReviewImageCallback the url list and the photo's
 * index in it.
 */
package com.pribelio.widget.question.scene.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import com.bumptech.glide.BitmapTypeRequest
import com.bumptech.glide.Glide
import com.oneday.text.PowerTextCore
import com.tencent.matrix.trace.core.AppMethodBeat
import com.xh.questiontype.bean.QTPhotoResultEntity
import com.xh.xhcore.common.adaptation.TextViewAdaptationUtil
import com.xh.xhcore.common.util.DensityUtil
import com.pribelio.component.base.wrapper.check

import kotlin.math.roundToInt

class PhotoAnswerView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyle:Int = 0
) : LinearLayout(context,attrs,defStyle){

  private var photoUrls:MutableList<String>? = null
  var totalHeight = 0
    private set

  var mOnReviewImageCallback : OnReviewImageCallback? = null

  var isReviewImage = false
  companion object {
    @JvmField
    val maxShowWidthPx = (768 * getDensity()).roundToInt()
    fun getDensity(): Float {
      AppMethodBeat.i(5860)
      // Picks the adaptation ratio when isNoteCreatedNewVersion() is true, and the density scale
      // otherwise.
      val f =
        (if (TextViewAdaptationUtil.isNoteCreatedNewVersion())
          TextViewAdaptationUtil.getAdaptationRadio()
        else
          DensityUtil.getDensityScale())
      AppMethodBeat.o(5860)
      return f
    }
  }

  init {
    orientation = VERTICAL
  }

  fun resetPhotoView(){
    totalHeight = 0
    photoUrls?.clear()
    if (childCount > 0){
      removeAllViews()
    }
  }

  fun addPhotoView(photoStuReply: List<QTPhotoResultEntity>?){
    totalHeight = 0
    photoUrls?.clear()
    removeAllViews()
    // runCatching swallows any exception, so a failing item ends the loop and keeps the views
    // already added.
    runCatching {
      if (photoStuReply != null && photoStuReply.isNotEmpty()){

        for (item in photoStuReply){
          val url = item.photoUrl
          // Empty urls add no view and are not kept, so a photo's index in photoUrls is taken
          // once its url is added.
          if (url.isNotEmpty()){
            addUrl(url)
            val urlIndex = (photoUrls?.size ?: 0) - 1
            val widthPx = (item.photoWidthMdpi * getDensity()).roundToInt()
            val heightPx = (item.photoHeightMdpi * getDensity()).roundToInt()
            // Scales every photo to the fixed width: at density 2, a 384 by 512 photo becomes 768
            // by 1024 px, radio is 1536 / 768 = 2, and the view is 2048 px high.
            val radio = maxShowWidthPx * 1f / widthPx
            val realHeight = (heightPx  * radio).roundToInt()
            val lp = FrameLayout.LayoutParams(maxShowWidthPx,realHeight)
            lp.gravity = Gravity.START or Gravity.TOP
            val img = ImageView(context)
            img.scaleType = ImageView.ScaleType.FIT_XY
            addView(img,lp)
            var builderDecorator: BitmapTypeRequest<String> = Glide.with(PowerTextCore.getContext()).load(url).asBitmap()
            builderDecorator.check(url).into(img)

            if (isReviewImage) {
              img.setOnLongClickListener {
                // The callback gets the live list, not a copy, and returning false leaves the long
                // press unconsumed.
                mOnReviewImageCallback?.onReviewImage(photoUrls,urlIndex)
                return@setOnLongClickListener false
              }
            }

            totalHeight += realHeight

          }
        }
      }
    }
  }

  private fun addUrl(url:String){
    if (photoUrls == null){
      photoUrls = mutableListOf()
    }
    photoUrls?.add(url)
  }

  interface OnReviewImageCallback {
    fun onReviewImage(urls: List<String>?, position: Int)
  }
}
