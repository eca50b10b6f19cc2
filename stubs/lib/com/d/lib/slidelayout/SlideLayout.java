/**
 * Stand-in for d.lib's SlideLayout (not served here): child 0 is the content, child 1 the menu
 * laid out to its right. Dragging left reveals the menu; on release it opens past half the menu
 * width, else closes. A tap on the content of an open layout closes it. Attributes sl_enable,
 * sl_duration and sl_slideSlop come from the first commit's R.
 */
package com.d.lib.slidelayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

public class SlideLayout extends ViewGroup {
    private boolean mEnable;
    private int mDuration;
    private float mSlideSlop;
    private boolean mOpen;
    private boolean mDragging;
    private boolean mCloseOnUp;
    private float mDownX;
    private float mDownY;
    private int mDownScroll;
    private final Scroller mScroller;
    private OnStateChangeListener mListener;

    public SlideLayout(Context context) {
        this(context, null);
    }

    public SlideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlideLayout);
        mEnable = a.getBoolean(R.styleable.SlideLayout_sl_enable, true);
        mDuration = a.getInteger(R.styleable.SlideLayout_sl_duration, 250);
        mSlideSlop = a.getDimension(R.styleable.SlideLayout_sl_slideSlop, ViewConfiguration.get(context).getScaledTouchSlop());
        a.recycle();
        mScroller = new Scroller(context);
    }

    private int menuWidth() {
        return getChildCount() > 1 ? getChildAt(1).getMeasuredWidth() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        View content = getChildAt(0);
        measureChild(content, widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? content.getMeasuredWidth()
                : MeasureSpec.getSize(widthMeasureSpec);
        int height = content.getMeasuredHeight();
        if (getChildCount() > 1) {
            View menu = getChildAt(1);
            int w = menu.getLayoutParams().width;
            menu.measure(w >= 0 ? MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        if (getChildCount() > 0) getChildAt(0).layout(0, 0, width, b - t);
        if (getChildCount() > 1) getChildAt(1).layout(width, 0, width + menuWidth(), b - t);
        if (!mScroller.computeScrollOffset()) scrollTo(mOpen ? menuWidth() : 0, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDownScroll = getScrollX();
                mDragging = false;
                mCloseOnUp = mOpen && ev.getX() < getWidth() - getScrollX();
                if (mListener != null && mListener.onInterceptTouchEvent(this)) return true;
                return mCloseOnUp;
            case MotionEvent.ACTION_MOVE:
                return startDrag(ev);
        }
        return false;
    }

    private boolean startDrag(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        if (!mDragging && mEnable && Math.abs(dx) > mSlideSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
            mDragging = true;
            mCloseOnUp = false;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                if (startDrag(ev)) {
                    int x = (int) (mDownScroll - (ev.getX() - mDownX));
                    scrollTo(Math.max(0, Math.min(menuWidth(), x)), 0);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    setOpen(getScrollX() > menuWidth() / 2, true);
                } else if (mCloseOnUp) {
                    close();
                }
                mDragging = false;
                mCloseOnUp = false;
                return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        }
    }

    public boolean isOpen() {
        return mOpen;
    }

    public void setOpen(boolean open, boolean withAnim) {
        int target = open ? menuWidth() : 0;
        mScroller.abortAnimation();
        if (withAnim) {
            mScroller.startScroll(getScrollX(), 0, target - getScrollX(), 0, mDuration);
            postInvalidateOnAnimation();
        } else {
            scrollTo(target, 0);
        }
        if (open != mOpen) {
            mOpen = open;
            if (mListener != null) mListener.onStateChanged(this, open);
        }
    }

    public void open() {
        setOpen(true, true);
    }

    public void close() {
        setOpen(false, true);
    }

    public void setEnable(boolean enable) {
        mEnable = enable;
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        mListener = listener;
    }

    public abstract static class OnStateChangeListener {
        /** Called on each touch down; return true to take the touch from the children. */
        public boolean onInterceptTouchEvent(SlideLayout layout) {
            return false;
        }

        public abstract void onStateChanged(SlideLayout layout, boolean open);
    }
}
