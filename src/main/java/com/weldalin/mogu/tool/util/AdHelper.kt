/*
 * Attaches ad views to host screens, each driven by an AdColumnDto. The two float methods wrap the
 * ad in a FloatAdView added to the root ViewGroup. They hide it while the list is being dragged
 * and show it again on any other scroll state, and closing the ad stops that toggling. The
 * pull-window method adds a toggle icon and a zero-height image panel, animates the panel's height
 * on toggle clicks, and collapses and removes both views on close. rootView must be a ViewGroup,
 * or the cast throws.
 */
package com.weldalin.mogu.tool.util

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.weldalin.mogu.R
import com.weldalin.mogu.data.dto.AdColumnDto
import com.weldalin.mogu.mvp.model.biz.route.RouteLink
import com.weldalin.mogu.mvp.model.kit.ImageLoader
import com.weldalin.mogu.mvp.view.notebook.common.NotebookListFragment
import com.weldalin.mogu.tool.view.FloatAdView

class AdHelper {

    // 书架界面漂浮图片广告
    fun showBookshelfFloatImage(rootView: View, rv: RecyclerView, it: AdColumnDto) {
        val context = rootView.context
        val view = FloatAdView(context, it)
        // The listener is kept in a local so the close callback can remove this exact instance
        // from the RecyclerView.
        val onScrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    view.hide()
                } else {
                    view.show()
                }
            }
        }
        view.setCloseListener { rv.removeOnScrollListener(onScrollListener) }
        rv.addOnScrollListener(onScrollListener)
        (rootView as ViewGroup).addView(view)
    }

    // 笔记本界面漂浮图片广告
    fun showNotebookFloatImage(rootView: View, notebookListFragment: NotebookListFragment, it: AdColumnDto) {
        val context = rootView.context
        val bottomMargin = SizeKit.dp2px(66f)
        val view = FloatAdView(context, it, bottomMargin)
        view.setCloseListener {
            // Passes an empty lambda so later scroll states no longer show or hide the closed
            // view.
            notebookListFragment.setListScrollStateListener {}
        }
        notebookListFragment.setListScrollStateListener {
            if (it == RecyclerView.SCROLL_STATE_DRAGGING) {
                view.hide()
            } else {
                view.show()
            }
        }
        (rootView as ViewGroup).addView(view)
    }

    // 个人主页下拉窗口广告
    fun showMyPullWindow(context: Context, rootLayout: ViewGroup, profileLayout: ViewGroup, adDto: AdColumnDto) {
        // adDto.image must hold two URLs joined by ';', e.g. "a.png;b.png": the first is the
        // toggle icon and the second the panel image. Without a ';' nothing is added, and with
        // one, split always yields at least two parts.
        if (!adDto.image.contains(";")) return
        val images = adDto.image.split(";")
        // 拉开后图片占位高度
        val showHeight = SizeKit.dp2px(80f)
        val imgOpen = images[0]
        val imgCloseUrl = images[1]

        // 拉动触发图片
        val opView = ImageView(context)
        val toggleParams = FrameLayout.LayoutParams(SizeKit.dp2px(36f), ViewGroup.LayoutParams.WRAP_CONTENT)
        toggleParams.gravity = Gravity.RIGHT
        toggleParams.rightMargin = SizeKit.dp16
        profileLayout.addView(opView, toggleParams)

        // 占位布局
        val placeHoldLayout = FrameLayout(context)
        // 图片内容
        val imgContentView = ImageView(context)
        imgContentView.scaleType = ImageView.ScaleType.CENTER_CROP
        placeHoldLayout.addView(imgContentView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // 关闭图标
        val closeIV = ImageView(context)
        closeIV.setImageResource(R.drawable._icon_top_adv_close)
        closeIV.setPadding(SizeKit.dp8, SizeKit.dp8, SizeKit.dp8, SizeKit.dp8)
        val closeParams = FrameLayout.LayoutParams(SizeKit.dp2px(28f), SizeKit.dp2px(28f))
        closeParams.gravity = Gravity.RIGHT
        placeHoldLayout.addView(closeIV, closeParams)

        // 插入占位布局
        val placeholderParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0)
        // Index 1 places the panel right after rootLayout's first child. It starts at height 0 so
        // it stays hidden until toggled, and the close handler later removes whatever sits at
        // index 1.
        rootLayout.addView(placeHoldLayout, 1, placeholderParams)

        ImageLoader.loadImage(context, imgOpen, opView)
        // The panel image is requested at screen width by the 80dp open height, the size the panel
        // reaches when fully open.
        ImageLoader.loadTargetImage(context, imgCloseUrl, 0, true,
            false, false, SizeKit.width, showHeight, imgContentView)

        // 拉动触发布局点击
        opView.setOnClickListener {
            val targetHeight: Int
            // The toggle's selected flag records the open state: a click on a closed panel targets
            // showHeight, and a click on an open one targets 0.
            if (!it.isSelected) {
                it.isSelected = true
                targetHeight = showHeight
            } else {
                it.isSelected = false
                targetHeight = 0
            }
            // The running animator is kept in the toggle's tag, so a quick second click cancels it
            // and the new animation starts from the panel's current height.
            val animator = it.tag as ValueAnimator?
            animator?.cancel()
            val heightAnimator: ValueAnimator = ValueAnimator.ofInt(placeHoldLayout.layoutParams.height, targetHeight)
            heightAnimator.addUpdateListener { animation ->
                placeHoldLayout.layoutParams.height = animation.animatedValue as Int
                placeHoldLayout.requestLayout()
            }
            it.tag = heightAnimator
            heightAnimator.start()
        }

        // 占位布局点击
        imgContentView.setOnClickListener {
            RouteLink.open(context, adDto.route)
        }

        // 关闭广告
        closeIV.setOnClickListener {
            // Clearing the listener first stops a second tap from starting another collapse, which
            // would remove another child at index 1.
            closeIV.setOnClickListener(null)
            adDto.close()
            // Collapses from the current height, so closing while half open still animates down to
            // 0.
            val animator: ValueAnimator = ValueAnimator.ofInt(placeHoldLayout.layoutParams.height, 0)
            animator.addUpdateListener { animation ->
                placeHoldLayout.layoutParams.height = animation.animatedValue as Int
                placeHoldLayout.requestLayout()
            }
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {

                }

                override fun onAnimationEnd(animation: Animator) {
                    // Removal waits until the collapse ends and relies on the panel still being at
                    // index 1 of rootLayout.
                    rootLayout.removeViewAt(1)
                    profileLayout.removeView(opView)
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationRepeat(animation: Animator) {

                }
            })
            animator.start()
        }
    }


}
