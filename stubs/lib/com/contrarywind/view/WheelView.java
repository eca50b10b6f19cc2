/**
 * Stand-in for the contrarywind WheelView (not served here): a vertical wheel of the adapter's
 * items, seven rows high, the centre row between two divider lines being the current item.
 * Dragging scrolls it and it settles on the nearest row; a tap on another row moves to it.
 */
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.contrarywind.adapter.WheelAdapter;

public class WheelView extends View {
    private static final int VISIBLE = 7;

    private WheelAdapter mAdapter;
    private int mCurrentItem;
    private boolean mCyclic = true;
    private float mTextSize;
    private int mTextColorOut = 0xFFA8A8A8;
    private int mTextColorCenter = 0xFF2A2A2A;
    private final Paint mOutPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDividerPaint = new Paint();
    /** Scrolled distance in pixels from the current item, positive when moved up. */
    private float mScroll;
    private float mLastY;
    private float mDownY;
    private final int mTouchSlop;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mDividerPaint.setColor(0xFFD5D5D5);
        mOutPaint.setTextAlign(Paint.Align.CENTER);
        mCenterPaint.setTextAlign(Paint.Align.CENTER);
        setTextSize(20);
    }

    public void setAdapter(WheelAdapter adapter) {
        mAdapter = adapter;
        requestLayout();
        invalidate();
    }

    public void setCurrentItem(int currentItem) {
        mCurrentItem = currentItem;
        mScroll = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
    }

    /** @param size in sp */
    public void setTextSize(float size) {
        mTextSize = size * getResources().getDisplayMetrics().scaledDensity;
        mOutPaint.setTextSize(mTextSize);
        mCenterPaint.setTextSize(mTextSize);
        requestLayout();
    }

    public void setTypeface(Typeface typeface) {
        mOutPaint.setTypeface(typeface);
        mCenterPaint.setTypeface(typeface);
    }

    public void setDividerColor(int color) {
        mDividerPaint.setColor(color);
    }

    public void setTextColorOut(int color) {
        mTextColorOut = color;
    }

    public void setTextColorCenter(int color) {
        mTextColorCenter = color;
    }

    private float itemHeight() {
        return mTextSize * 2.2f;
    }

    private int count() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = (int) (itemHeight() * VISIBLE) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = count();
        float ih = itemHeight();
        float centerTop = (getHeight() - ih) / 2f;
        canvas.drawLine(0, centerTop, getWidth(), centerTop, mDividerPaint);
        canvas.drawLine(0, centerTop + ih, getWidth(), centerTop + ih, mDividerPaint);
        if (count == 0) return;
        mOutPaint.setColor(mTextColorOut);
        mCenterPaint.setColor(mTextColorCenter);
        Paint.FontMetrics fm = mCenterPaint.getFontMetrics();
        float baseline = ih / 2f - (fm.ascent + fm.descent) / 2f;
        for (int row = -VISIBLE / 2 - 1; row <= VISIBLE / 2 + 1; row++) {
            int index = mCurrentItem + row;
            if (mCyclic) index = ((index % count) + count) % count;
            else if (index < 0 || index >= count) continue;
            float top = centerTop + row * ih - mScroll;
            boolean center = Math.abs(top - centerTop) < ih / 2f;
            canvas.drawText(String.valueOf(mAdapter.getItem(index)), getWidth() / 2f, top + baseline,
                    center ? mCenterPaint : mOutPaint);
        }
    }

    /** Moves the current item by whole rows, within the list unless cyclic. */
    private void settle(int rows) {
        int count = count();
        if (count == 0) return;
        int target = mCurrentItem + rows;
        mCurrentItem = mCyclic ? ((target % count) + count) % count : Math.max(0, Math.min(count - 1, target));
        // The scroll is zeroed at once, so on release the wheel jumps straight to the row. There
        // is no fling and no animation, unlike the library's WheelView, which flings with inertia
        // and then smooth-scrolls to the nearest item.
        mScroll = 0;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = mDownY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                mScroll += mLastY - event.getY();
                mLastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (Math.abs(event.getY() - mDownY) < mTouchSlop) {
                    settle((int) Math.floor((event.getY() - (getHeight() - itemHeight()) / 2f) / itemHeight()));
                } else {
                    settle(Math.round(mScroll / itemHeight()));
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
