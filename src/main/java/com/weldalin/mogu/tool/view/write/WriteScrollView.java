/*
 * Scroll container for the writing screen. It keeps a blank footer band below the content and
 * stretches the content so that short text still fills the viewport. It keeps auto-scrolled
 * rectangles such as the caret above the footer, and reports swipe direction and edge arrival.
 * setFootHeight and onMeasure both expect one ViewGroup child. They act on that child's last view,
 * or on the first view inside it when that view is a FrameLayout. Edge reports are throttled by
 * flags that a delayed runnable clears 200 ms after each report.
 */
package com.weldalin.mogu.tool.view.write;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.weldalin.mogu.tool.util.SizeKit;

/**
 * 写作ScrollView
 */
public class WriteScrollView extends ScrollView {

    /** 底部留白高度 */
    private int mFootHeight;

    /** 按下时的触摸Y值 */
    private float mTouchDownY;

    /** 已经到达滚动顶部 */
    private boolean mIsScrollToStartFlag = false;
    /**
     * Clears the top-edge flag; built lazily once and reused for every later post.
     */
    private Runnable mScrollToStart;
    /** 已经到达滚动底部 */
    private boolean mIsScrollToEndFlag = false;
    private Runnable mScrollToEnd;

    /** 监听 */
    private OnScrollEventListener mOnScrollEventListener;
    /** 滚动方向及滚动到顶部或者底部时的监听 */
    public interface OnScrollEventListener {
        /** 滚动方向，为true时向下滚动(上拉) */
        void onScrollDirection(boolean downward);
        /** 滚动边缘，为true时到达底部，false为顶部 */
        void onScrollEdge(boolean end);
    }
    /** 设置监听 */
    public void setOnScrollEventListener(OnScrollEventListener l) {
        mOnScrollEventListener = l;
    }

    public WriteScrollView(Context context) {
        super(context);
        init();
    }

    public WriteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WriteScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOverScrollMode(OVER_SCROLL_NEVER);
        // Default footer height, used in the scroll-delta math.
        mFootHeight = SizeKit.dp2px(320F);
    }

    /**
     * Needs the single child to be a ViewGroup with at least one child. A call with an unchanged
     * value does nothing. Only the target view's bottom padding is replaced; its other paddings
     * are kept.
     */
    public void setFootHeight(int height) {
        if (mFootHeight != height) {
            mFootHeight = height;
            // Note: 写作的ScrollView只会有一个child
            ViewGroup group = (ViewGroup)getChildAt(0);
            View childLast = group.getChildAt(group.getChildCount() - 1);
            if (childLast instanceof FrameLayout) {
                childLast = ((FrameLayout)childLast).getChildAt(0);
            }
            // 底部留白作为最后一个子View的底部padding
            childLast.setPaddingRelative(childLast.getPaddingStart(),
                    childLast.getPaddingTop(),
                    childLast.getPaddingEnd(),
                    mFootHeight);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With UNSPECIFIED height there is no viewport height to fill, so no stretching is done.
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode == MeasureSpec.UNSPECIFIED) {
            return;
        }
        // 处理内容过少内容区无法全屏有效点击的问题
        if (getChildCount() > 0) {
            ViewGroup child = (ViewGroup)getChildAt(0);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)child.getLayoutParams();
            int paddingVertical;
            int height;
            // When the app targets M or later, the child's vertical margins also count as
            // unavailable space.
            if (getContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
                paddingVertical = getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin;
            } else {
                paddingVertical = getPaddingTop() + getPaddingBottom();
            }
            // Inner space to fill, e.g. 1000 measured minus 20 + 20 margins gives 960.
            height = getMeasuredHeight() - paddingVertical;
            if (child.getMeasuredHeight() < height) {
                View childLast = child.getChildAt(child.getChildCount() - 1);
                if (childLast instanceof FrameLayout) {
                    childLast = ((FrameLayout)childLast).getChildAt(0);
                }
                // Sets the last view's minimum height so the child's total reaches the target,
                // e.g. child 600 with last view 400 leaves 200 for the others, giving 960 - 200 =
                // 760. It then measures again so the new minimum applies.
                childLast.setMinimumHeight(height - (child.getMeasuredHeight() - childLast.getMeasuredHeight()));
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * {@link #computeScrollDeltaToGetChildRectOnScreen} 计算滚动偏移
     * {@link #requestChildRectangleOnScreen} 滚动
     * @param child 获取焦点的View对象
     */
    @Override
    public void scrollToDescendant(View child) {
        super.scrollToDescendant(child);
    }

    /**
     * 计算滚动偏移，可视区底部扣除底部留白高度
     * @return The scroll delta.
     */
    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        if (getChildCount() == 0) {
            // 空滚动
            return 0;
        }

        // The footer is excluded from the visible bottom, e.g. height 1200 with footer 320 gives
        // 880, and with scrollY 500, screenTo is 1380.
        final int screenBottom = getHeight() - mFootHeight;
        int scrollValue = getScrollY();
        int screenTo = screenBottom + scrollValue;

        final int fadingEdge = getVerticalFadingEdgeLength();

        // The fading-edge margin is reserved on a side only when more content lies beyond the rect
        // on that side.
        if (rect.top > 0) {
            // 上边有剩余内容
            scrollValue += fadingEdge;
        }
        if (rect.bottom < getChildAt(0).getHeight()) {
            // 下边有剩余内容
            screenTo -= fadingEdge;
        }
        final int scrollDelta;
        // The rect sits below the visible bottom while its top is still below the visible top.
        if (rect.bottom > screenTo && rect.top > scrollValue) {
            // 底部超出可视区，向下滚动
            if (rect.height() > screenBottom) {
                // rect比可视区高，顶部对齐
                scrollDelta = rect.top - scrollValue;
            } else {
                // Aligns the rect's bottom, e.g. bottom 1450 with screenTo 1380 scrolls by 70.
                scrollDelta = rect.bottom - screenTo;
            }
            // 防止超过底部
            return Math.min(scrollDelta, getChildAt(0).getBottom() - screenTo);

        } else if (rect.top < scrollValue && rect.bottom < screenTo) {
            // 顶部超出可视区，向上滚动
            if (rect.height() > screenBottom) {
                // A rect taller than the visible area is aligned by its bottom; otherwise its top
                // is aligned.
                scrollDelta = 0 - (screenTo - rect.bottom);
            } else {
                scrollDelta = 0 - (scrollValue - rect.top);
            }
            // 防止超过顶部
            return Math.max(scrollDelta, -getScrollY());

        } else {
            // The rect is already inside the visible area, or overhangs both edges.
            return 0;
        }
    }

    @Override
    public boolean requestChildRectangleOnScreen(View child, Rect rectangle, boolean immediate) {
        return super.requestChildRectangleOnScreen(child, rectangle, immediate);
    }

    // region Edge

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only active when a listener is set. The vertical distance between down and up is
        // compared with a 100-pixel threshold; smaller moves report nothing, and every event still
        // reaches super.
        if (mOnScrollEventListener != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mTouchDownY = ev.getY(); // 记录
                    break;
                case MotionEvent.ACTION_UP:
                    final float min = 100F;
                    float offset = ev.getY() - mTouchDownY;
                    // A finger moving down scrolls toward the top, reported as false, but only
                    // when not already at the top.
                    if (offset > min) {
                        if (getScrollY() > 0) { // 不在顶部才告知
                            mOnScrollEventListener.onScrollDirection(false);
                        }
                    } else if (offset < -min) {
                        // A finger moving up reports true, but only when content still lies below
                        // the viewport.
                        View child = getChildAt(0);
                        if (child != null && child.getMeasuredHeight() > getScrollY() + getHeight()) { // 未到底部才告知
                            mOnScrollEventListener.onScrollDirection(true);
                        }
                    }
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The top edge is scrollY 0. The bottom edge is the child's measured height exactly equal
        // to scrollY plus the view height. A set flag suppresses further reports for that edge
        // until its runnable clears it.
        if (mOnScrollEventListener != null) {
            boolean end = false;
            if (getScrollY() == 0) {
                if (!mIsScrollToStartFlag) {
                    mIsScrollToStartFlag = true;
                    if (mScrollToStart == null) {
                        mScrollToStart = () -> mIsScrollToStartFlag = false;
                    }
                    postDelayed(mScrollToStart, 200L); // 200毫秒
                    mOnScrollEventListener.onScrollEdge(end);
                }
            } else {
                View child = getChildAt(0);
                if (child != null && child.getMeasuredHeight() == getScrollY() + getHeight()) {
                    if (!mIsScrollToEndFlag) {
                        mIsScrollToEndFlag = true;
                        if (mScrollToEnd == null) {
                            mScrollToEnd = () -> mIsScrollToEndFlag = false;
                        }
                        postDelayed(mScrollToEnd, 200L); // 200毫秒
                        end = true;
                        mOnScrollEventListener.onScrollEdge(end);
                    }
                }
            }
        }
    }
    // endregion
}
