/*
 * Shows one guide step: a GIF, two captions and a next button that opens GLSurfaceCameraActivity.
 * initView reads the step's settings and wires the views. After that, setUserVisibleHint plays the
 * GIF when the fragment is shown, and when it is hidden it rewinds and pauses the GIF and hides
 * the button.
 */
package com.pribelio.component.base.widget.camera

import android.content.Intent
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.widget.TextView

import com.tencent.matrix.trace.core.AppMethodBeat
import com.xh.lib.camera.BaseFragment
import com.xh.lib.camera.GLSurfaceCameraActivity
import com.xh.lib.camera.R
import com.xh.lib.camera.util.OnClickHelper
import com.xh.lib.camera.widget.GifView

class GuideFragment : BaseFragment() {

  lateinit var img: GifView
  lateinit var next: TextView

  override val layoutResId: Int
    get() = R.layout.fragment_guide

  /**
   * The value -2 marks that initView has not run yet. setUserVisibleHint checks it before touching
   * the lateinit views, which would throw if read before they are set.
   */
  private var number = -2
  override fun initView() {
    img = findViewById(R.id.img) as
        GifView
    next = findViewById(R.id.next) as TextView
    val text1: TextView = findViewById(R.id.text1) as TextView
    val text2: TextView = findViewById(R.id.text2) as TextView

    var id: Int? = b?.getInt("id")
    // Falls back to gif1 when the lookup yields null.
    if (null == id) {
      id = R.drawable.gif1
    }
    img.setGifResource(id)
    number = b?.getInt("number", -1) ?: -1
    text1.text = b?.getString("text1", "")
    text2.text = b?.getString("text2", "")
    img.setTimes(number)

    // Only when number is 1 does the GIF get a listener that fades the next button in.
    if (1 == number) {
      img.setListener { animate() }
    }
    // Only the gif1 resource starts playing here; other GIFs start in setUserVisibleHint.
    if (R.drawable.gif1 == id) {
      img.play()
    }
    next.setOnClickListener(View.OnClickListener {
      if (OnClickHelper.isFastDoubleClickShowTips()) {
        return@OnClickListener
      } else {
        activity?.let {
          val intent = Intent(it, GLSurfaceCameraActivity::class.java)
          // The hosting activity starts it with request code 0, so the result goes to the
          // activity's onActivityResult, not to this fragment's.
          it.startActivityForResult(
              intent,
              0
          )
        }
      }
    })
  }

  override fun setUserVisibleHint(isVisibleToUser: Boolean) {
    super.setUserVisibleHint(isVisibleToUser)
    if (-2 == number) {
      return
    }
    if (isVisibleToUser) {
      img.play()
    } else {
      img.currentAnimationTime = 0
      img.pause()
      if (next.visibility == View.VISIBLE) {
        next.visibility = View.GONE
      }
    }
  }

  private fun animate() {
    val anim = AlphaAnimation(0F, 1F)
    anim.duration = 300
    anim.interpolator = DecelerateInterpolator()
    anim.repeatCount = 0
    anim.setAnimationListener(object : Animation.AnimationListener {
      override fun onAnimationRepeat(animation: Animation?) {
      }

      override fun onAnimationEnd(animation: Animation?) {
      }

      override fun onAnimationStart(animation: Animation?) {
        next.visibility = View.VISIBLE
      }

    })

    next.startAnimation(anim)

  }

  override fun onDestroyView() {
    super.onDestroyView()
  }
}
