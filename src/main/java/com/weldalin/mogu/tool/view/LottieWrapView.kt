/*
 * Holds one LottieAnimationView centred in a FrameLayout, sized from the android:width and
 * android:height attributes given to the wrapper, or wrap_content when there are no attributes.
 * The other methods forward to the inner view or resize it, and lottie() hands it out for anything
 * else.
 */
package com.weldalin.mogu.tool.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import com.airbnb.lottie.LottieAnimationView
import com.weldalin.mogu.R

class LottieWrapView @JvmOverloads constructor(
      context: Context,
      attrs: AttributeSet? = null,
      defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * The inner view gets the wrapper's own attrs and style, so Lottie attributes written on the
     * wrapper in XML reach it.
     */
    private val mLottieView = LottieAnimationView(context, attrs, defStyleAttr)

    init {
        val layoutParams = if (attrs != null) {
            val array = context.obtainStyledAttributes(attrs, R.styleable.LottieWrapView)
            // Each size falls back to WRAP_CONTENT when its attribute is absent.
            val width = array.getDimensionPixelSize(R.styleable.LottieWrapView_android_width, LayoutParams.WRAP_CONTENT)
            val height = array.getDimensionPixelSize(R.styleable.LottieWrapView_android_height, LayoutParams.WRAP_CONTENT)
            array.recycle()
            LayoutParams(width, height)
        } else {
            LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        }
        layoutParams.gravity = Gravity.CENTER

        addViewInLayout(mLottieView, 0, layoutParams)
    }

    fun lottie(): LottieAnimationView {
        return mLottieView
    }

    fun setAnimation(rawRes: Int) {
        mLottieView.setAnimation(rawRes)
    }

    fun playAnimation() {
        mLottieView.playAnimation()
    }

    fun setLottieWidth(width: Int) {
        // Changes the existing layout params in place without requestLayout, so the new size shows
        // only at the next layout pass.
        mLottieView.layoutParams.width = width
    }

    fun setLottieHeight(height: Int) {
        mLottieView.layoutParams.height = height
    }
}
