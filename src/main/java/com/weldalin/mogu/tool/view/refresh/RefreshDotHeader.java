/*
 * A pull-to-refresh header for the SmartRefreshLayout library that shows a looping Lottie
 * animation centred near its top. initView builds and adds the animation view, and setLayoutParams
 * supplies a default height. State callbacks start the animation when pulling down begins and
 * cancel it when the state returns to None. The background colour arrives through setPrimaryColors
 * and is handed to the kernel only in onInitialized, so a colour set later is not forwarded by
 * this class.
 */
package com.weldalin.mogu.tool.view.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.weldalin.mogu.R;
import com.weldalin.mogu.tool.util.SizeKit;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public class RefreshDotHeader extends FrameLayout implements RefreshHeader {

    @SuppressWarnings({"FieldCanBeLocal", "unused"})
    private RefreshKernel mKernel;
    private int mBackgroundColor;
    private LottieAnimationView mAnimView;

    public RefreshDotHeader(Context context) {
        super(context);
        initView(context);
    }

    public RefreshDotHeader(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RefreshDotHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    protected void initView(Context context) {
        mAnimView = new LottieAnimationView(context);
        mAnimView.setAnimation(R.raw.loading_mini);
        // Infinite repeat keeps it looping until cancelAnimation in onStateChanged.
        mAnimView.setRepeatCount(LottieDrawable.INFINITE);

        // 40dp wide with wrapped height, placed 20dp below the header's top.
        LayoutParams animViewLayoutParams = new LayoutParams(SizeKit.dp2px(40.0F), LayoutParams.WRAP_CONTENT);
        animViewLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        animViewLayoutParams.topMargin = SizeKit.dp20;
        addView(mAnimView, animViewLayoutParams);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        // 默认-2, 设置高度
        if (layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            // Only wrap_content is replaced with 60dp; explicit heights and match_parent pass
            // through unchanged.
            layoutParams.height = SizeKit.dp2px(60.0F);
        }
        super.setLayoutParams(layoutParams);
    }

    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        // Uses the library's Translate spinner style for positioning the header.
        return SpinnerStyle.Translate;
    }

    @Override
    public void setPrimaryColors(int... colors) {
        // Only the first colour is used; an empty array throws ArrayIndexOutOfBoundsException.
        mBackgroundColor = colors[0];
    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int extendHeight) {
        mKernel = kernel;
        // The kernel paints mBackgroundColor behind this header, which is the default 0 unless
        // setPrimaryColors ran first.
        mKernel.requestDrawBackgroundFor(this, mBackgroundColor);
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {
        // nothing
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        // nothing
    }

    @Override
    public void onReleased(@NonNull RefreshLayout layout, int height, int maxDragHeight) {
        // nothing
    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout layout, int height, int maxDragHeight) {
        // nothing
    }

    @Override
    public int onFinish(@NonNull RefreshLayout layout, boolean success) {
        // The library waits this many milliseconds after finishing before collapsing the header.
        return 500;
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        if (newState == RefreshState.PullDownToRefresh) {
            // Other states between these two, such as refreshing, leave the animation running.
            mAnimView.playAnimation();
        } else if (newState == RefreshState.None) {
            mAnimView.cancelAnimation();
        }
    }

    @NonNull
    @Override
    public View getView() {
        // The header is itself the view the refresh layout places.
        return this;
    }
}
