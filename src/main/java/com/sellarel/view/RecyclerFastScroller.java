/*
 * Mirrors a RecyclerView's vertical scroll position with a thumb, and scrolls the list when the
 * thumb is dragged. attachRecyclerView registers a scroll listener that redraws this view;
 * thumbTop maps the list's offset to a thumb position on the track, and onTouchEvent does the
 * inverse mapping to compute a scrollBy distance. mDragging is shared between touch handling and
 * drawing: it selects the pressed drawable, and later moves only scroll while it is set.
 */
package com.sellarel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表快速滑块：放在 RecyclerView 旁、与其同高的竖条，按列表滚动位置画滑块，拖动滑块滚动列表。
 * 列表不足一屏时不显示。
 */
public class RecyclerFastScroller extends View {
    private RecyclerView mRecyclerView;
    private Drawable mNormal;
    private Drawable mPressed;
    private boolean mDragging;
    /**
     * Distance from the thumb's top to the finger at grab time, kept so the thumb does not jump
     * under the finger.
     */
    private float mGrabOffset;

    private final RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Only redraws; the thumb position is recomputed from the list in onDraw.
            invalidate();
        }
    };

    public RecyclerFastScroller(Context context) {
        this(context, null);
    }

    public RecyclerFastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        // default thumb until setDrawable: a grey bar 6dp x 40dp
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable bar = new GradientDrawable();
        bar.setColor(0x66000000);
        bar.setCornerRadius(3 * density);
        bar.setSize((int) (6 * density), (int) (40 * density));
        mNormal = mPressed = bar;
    }

    public void setDrawable(Drawable normal, Drawable pressed) {
        mNormal = normal;
        mPressed = pressed;
        // Measured again because the view's width comes from the normal drawable.
        requestLayout();
        invalidate();
    }

    public void attachRecyclerView(RecyclerView recyclerView) {
        // Detaches from the previous list so it stops redrawing this view.
        if (mRecyclerView != null) mRecyclerView.removeOnScrollListener(mScrollListener);
        mRecyclerView = recyclerView;
        recyclerView.addOnScrollListener(mScrollListener);
        invalidate();
    }

    private Drawable thumb() {
        // Falls back to the normal drawable when no pressed drawable is set.
        return mDragging && mPressed != null ? mPressed : mNormal;
    }

    private int thumbHeight() {
        Drawable d = thumb();
        // At least 1 px, so a drawable with no intrinsic height (-1) still gets a thumb.
        return d == null ? 0 : Math.max(d.getIntrinsicHeight(), 1);
    }

    private boolean scrollable() {
        return mRecyclerView != null && mRecyclerView.computeVerticalScrollRange() > mRecyclerView.computeVerticalScrollExtent();
    }

    /** Thumb top for the list's scroll position. */
    private float thumbTop() {
        int range = mRecyclerView.computeVerticalScrollRange() - mRecyclerView.computeVerticalScrollExtent();
        // For example, range 2000, offset 500, track 400 and no padding give a top of 100.
        float fraction = range <= 0 ? 0 : mRecyclerView.computeVerticalScrollOffset() / (float) range;
        return getPaddingTop() + fraction * track();
    }

    private int track() {
        // Distance the thumb's top can travel; 0 when the thumb is taller than the padded view.
        return Math.max(0, getHeight() - getPaddingTop() - getPaddingBottom() - thumbHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width fits the normal drawable plus padding; height takes what the parent gives, or the
        // minimum height when unspecified.
        int w = (mNormal == null ? 0 : mNormal.getIntrinsicWidth()) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable d = thumb();
        if (d == null || !scrollable()) return;
        int top = (int) thumbTop();
        // A drawable with no intrinsic width spans the view's width.
        int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : getWidth();
        // Centres the thumb horizontally within the padding.
        int left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - w) / 2;
        d.setBounds(left, top, left + w, top + thumbHeight());
        d.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With nothing to scroll, touches are left unconsumed.
        if (!scrollable() || thumb() == null) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float top = thumbTop();
                // Only a press on the thumb starts a drag; a press anywhere else is not taken.
                if (event.getY() < top || event.getY() > top + thumbHeight()) return false;
                mDragging = true;
                mGrabOffset = event.getY() - top;
                // Stops parents from intercepting the rest of the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) return false;
                int track = track();
                // Inverse of thumbTop: for example, finger at 150, grab offset 20 and track 400
                // give 0.325, and with range 2000 the target offset is 650.
                float fraction = track <= 0 ? 0 : (event.getY() - mGrabOffset - getPaddingTop()) / track;
                fraction = Math.max(0, Math.min(1, fraction));
                int range = mRecyclerView.computeVerticalScrollRange() - mRecyclerView.computeVerticalScrollExtent();
                // Scrolls by the difference between the target offset and the current one.
                mRecyclerView.scrollBy(0, (int) (fraction * range) - mRecyclerView.computeVerticalScrollOffset());
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                invalidate();
                return true;
        }
        return false;
    }
}
