/*
 * Shows an ad image in a DragView pinned to the bottom right, with a close icon at its top right
 * that appears only for closable ads. show slides the view fully in after 600 ms and hide slides
 * three quarters of it to the right; mShowInstant lets only the latest of these calls take effect.
 * Tapping the image opens the ad's route, while tapping the close icon marks the ad closed,
 * removes the view and notifies the close listener.
 */
package com.weldalin.mogu.tool.view

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import com.weldalin.mogu.R
import com.weldalin.mogu.data.dto.AdColumnDto
import com.weldalin.mogu.mvp.model.biz.route.RouteLink
import com.weldalin.mogu.mvp.model.kit.ImageLoader
import com.weldalin.mogu.tool.util.SizeKit

class FloatAdView(
      context: Context,
      private val mAdColumnDto: AdColumnDto,
      bottomMargin: Int = 0
) : DragView(context), View.OnClickListener {
    private val mImageView = ImageView(context)
    private val mCloseView = ImageView(context)
    /**
     * Bumped by every show() and hide(); a delayed show only animates if no later show() or hide()
     * happened during its 600ms wait.
     */
    private var mShowInstant = 0
    private var mCloseListener: (() -> Unit)? = null

    init {
        val size = SizeKit.dp2px(64f)
        // The 80 dp width leaves a 16 dp strip right of the 64 dp image for the close icon.
        val layoutParams = LayoutParams(SizeKit.dp2px(80f), size).apply {
            gravity = Gravity.BOTTOM or Gravity.RIGHT
            // The caller's bottomMargin adds to a fixed 37 dp, so the default 0 gives 37 dp.
            this.bottomMargin = SizeKit.dp2px(37f) + bottomMargin
        }
        // The container and the close icon share onClick, which tells them apart by the clicked
        // view.
        setOnClickListener(this)
        setLayoutParams(layoutParams)

        mImageView.scaleType = ImageView.ScaleType.FIT_XY
        // addViewInLayout adds the child without the layout request addView would make.
        addViewInLayout(mImageView, 0, LayoutParams(size, LayoutParams.MATCH_PARENT))

        mCloseView.apply {
            setImageResource(R.drawable._icon_close_float_window)
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            setOnClickListener(this@FloatAdView)
        }
        addViewInLayout(mCloseView, 1, LayoutParams(SizeKit.dp16, SizeKit.dp16).apply {
            gravity = Gravity.RIGHT
        })
        setAlwaysKeepRight(true)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The image is loaded and close visibility set only when the bounds change, not on every
        // layout pass.
        if (changed) {
            updateImageView()
        }
    }

    private fun updateImageView() {
        ImageLoader.showImage(context, mAdColumnDto.image, mImageView)
        mCloseView.visibility = if (mAdColumnDto.canClose()) View.VISIBLE else View.INVISIBLE
    }

    override fun show(): Boolean {
        // Each call takes a new stamp that the delayed block compares with the current one.
        // Example: show takes stamp 1, hide at 200 ms bumps it to 2, so at 600 ms 1 != 2 and the
        // view stays hidden.
        val showInstant = ++mShowInstant
        postDelayed({
            if (showInstant != mShowInstant) return@postDelayed

            mAnimator = AnimatorSet()
            // Animates from the current offset back to 0, fully in place.
            val animator = ObjectAnimator.ofFloat(this, "translationX", translationX, 0f)
            mAnimator.interpolator = DecelerateInterpolator()
            mAnimator.duration = 300
            mAnimator.play(animator)
            mAnimator.start()
        }, 600)

        // Always reports true, even when the delayed animation is later skipped.
        return true
    }

    override fun hide() {
        // Hidden means shifted right by three quarters of the width; for the 80 dp view that is 60
        // dp, leaving 20 dp in place.
        val target = width * 0.75f
        // Bumping the stamp here stops any show still waiting its 600 ms.
        ++mShowInstant
        //已达到隐藏位置
        if (target == translationX) return
        // Stops a running animation so two animators don't drive translationX at once.
        mAnimator?.cancel()
        mAnimator = AnimatorSet()
        val animator = ObjectAnimator.ofFloat(this, "translationX", translationX, target)
        mAnimator.interpolator = DecelerateInterpolator()
        mAnimator.duration = 300
        mAnimator.play(animator)
        mAnimator.start()
    }

    override fun onClick(v: View) {
        if (v == mCloseView) {
            mAdColumnDto.close()
            // removeSelf is overridden below, so closing also notifies the close listener.
            removeSelf(true)
        } else {
            RouteLink.open(context, mAdColumnDto.route)
        }
    }

    override fun removeSelf(anim: Boolean) {
        super.removeSelf(anim)
        // The listener runs after the parent's removal, with whatever anim was passed.
        mCloseListener?.invoke()
    }

    fun setCloseListener(listener: () -> Unit) {
        mCloseListener = listener
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Dropping the listener on detach means a later removeSelf notifies nobody.
        mCloseListener = null
    }
}
