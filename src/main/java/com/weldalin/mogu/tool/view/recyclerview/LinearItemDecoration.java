/*
 * Puts a divider of fixed thickness before or after each item of a linear RecyclerView, drawn
 * either as a solid colour rectangle or as a drawable resource. getItemOffsets reserves the
 * divider thickness on the leading or trailing side for the orientation. onDraw paints into
 * exactly that reserved strip. Both apply the same skip rules from the shared skip count, skip
 * position and direction fields, so changing one side without the other misaligns dividers. The
 * setters return this for chaining.
 */
package com.weldalin.mogu.tool.view.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

public class LinearItemDecoration extends RecyclerView.ItemDecoration {

    @Nullable
    private Drawable mDivider;
    @Nullable
    private Paint mPaint;
    /**
     * Thickness in pixels; the default 2 stays when the drawable cannot be loaded.
     */
    private int mDividerHeight = 2;
    private int mOrientation = LinearLayoutManager.VERTICAL;
    /**
     * True puts the strip above or left of each item; false puts it below or right and counts the
     * skip count from the adapter's end.
     */
    private boolean mStartFromTop = true; // 从头部开始间隔
    /**
     * skip top item view count
     */
    @Nullable
    private Integer mSkipTopCount;
    /**
     * A single adapter position that gets neither offset nor divider; null disables it.
     */
    @Nullable
    private Integer mSkipPosition;

    /**
     * Paint mode: mDivider stays null, so the draw methods fill rectangles with this colour.
     */
    public LinearItemDecoration(int height, int color) {
        mDividerHeight = height;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);
    }

    public LinearItemDecoration(Context context, int dividerResId) {
        // If the resource yields null, both mDivider and mPaint are null: space is still reserved
        // at the default height 2, but nothing is drawn.
        mDivider = ContextCompat.getDrawable(context, dividerResId);
        if (mDivider != null) {
            // The intrinsic height is used as the thickness in both orientations, becoming a width
            // when horizontal.
            mDividerHeight = mDivider.getIntrinsicHeight();
        }
    }

    public LinearItemDecoration setSkipTopCount(@Nullable Integer skipTopCount) {
        mSkipTopCount = skipTopCount;
        return this;
    }

    public LinearItemDecoration setSkipPosition(@Nullable Integer skipPosition) {
        mSkipPosition = skipPosition;
        return this;
    }

    /**
     * Inverted into mStartFromTop, which drives both the side of the strip and the direction of
     * the skip count.
     */
    public LinearItemDecoration setStartFromBottom(boolean startFromBottom) {
        mStartFromTop = !startFromBottom;
        return this;
    }

    /**
     * Any value other than VERTICAL is handled as horizontal by both offsets and drawing.
     */
    public LinearItemDecoration setOrientation(int orientation) {
        mOrientation = orientation;
        return this;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // Boxed and filled lazily so the adapter position is looked up at most once per call,
        // shared by both skip checks.
        Integer position = null;
        if (mSkipTopCount != null) {
            position = parent.getChildAdapterPosition(view);
            if (mStartFromTop) {
                // Skip count 2 from the top: positions 0 and 1 get nothing.
                if (position < mSkipTopCount) return;
            } else {
                // Counting from the end, 10 items with skip 2: 8 >= 10 - 2, so positions 8 and 9
                // get nothing. requireNonNull throws if no adapter is attached.
                int itemCount = Objects.requireNonNull(parent.getAdapter()).getItemCount();
                if (position >= itemCount - mSkipTopCount) return;
            }
        }

        // skip
        if (mSkipPosition != null) {
            if (position == null) position = parent.getChildAdapterPosition(view);
            if (position.equals(mSkipPosition)) return;
        }

        // Every non-skipped item gets the strip, including the very first one, so skip count 1
        // removes the divider above item 0.
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            if (mStartFromTop) {
                outRect.set(0, mDividerHeight, 0, 0); // 上方
            } else {
                outRect.set(0, 0, 0, mDividerHeight); // 下方
            }
        } else {
            if (mStartFromTop) {
                outRect.set(mDividerHeight, 0, 0, 0); // 左方
            } else {
                outRect.set(0, 0, mDividerHeight, 0); // 右方
            }
        }
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(canvas, parent, state);
        // Must pick the same orientation as getItemOffsets so the strip lands in the reserved gap.
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            drawVertical(canvas, parent);
        } else {
            drawHorizontal(canvas, parent);
        }
    }

    /**
     * In drawable mode there is no paint, so TRANSPARENT is reported.
     */
    public int getColor() {
        if (mPaint != null) {
            return mPaint.getColor();
        }
        return Color.TRANSPARENT;
    }

    private void drawVertical(Canvas canvas, RecyclerView parent) {
        // The divider spans the parent's content width between paddings, not the child's own
        // width.
        int left = parent.getPaddingLeft();
        int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childSize = parent.getChildCount();
        Integer itemCount = null;
        // Only attached children are visited, so dividers are drawn just for laid-out items.
        for (int i = 0; i < childSize; i++) {
            final View child = parent.getChildAt(i);
            Integer position = null;
            if (mSkipTopCount != null) {
                position = parent.getChildAdapterPosition(child);
                if (mStartFromTop) {
                    if (position < mSkipTopCount) continue;
                } else {
                    // The adapter count is fetched once per draw pass and reused for every child.
                    if (itemCount == null) itemCount = Objects.requireNonNull(parent.getAdapter()).getItemCount();
                    if (position >= itemCount - mSkipTopCount) continue;
                }
            }

            // skip
            if (mSkipPosition != null) {
                if (position == null) position = parent.getChildAdapterPosition(child);
                if (position.equals(mSkipPosition)) continue;
            }

            int top, bottom;
            if (mStartFromTop) {
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
                // Ends at the outer edge of the top margin, inside the gap reserved above it:
                // child top 100, margin 4, height 2 gives the strip 94 to 96.
                bottom = child.getTop() - layoutParams.topMargin;
                top = bottom - mDividerHeight;
            } else {
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
                top = child.getBottom() + layoutParams.bottomMargin;
                bottom = top + mDividerHeight;
            }
            // The drawable wins over the paint when both could apply; with neither, the gap stays
            // empty.
            if (mDivider != null) {
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(canvas);
            } else if (mPaint != null) {
                canvas.drawRect(left, top, right, bottom, mPaint);
            }
        }
    }

    private void drawHorizontal(Canvas canvas, RecyclerView parent) {
        // Horizontal strips span the parent's content height between paddings.
        int top = parent.getPaddingTop();
        int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        final int childSize = parent.getChildCount();
        Integer itemCount = null;
        for (int i = 0; i < childSize; i++) {
            final View child = parent.getChildAt(i);
            Integer position = null;
            if (mSkipTopCount != null) {
                position = parent.getChildAdapterPosition(child);
                if (mStartFromTop) {
                    if (position < mSkipTopCount) continue;
                } else {
                    if (itemCount == null) itemCount = Objects.requireNonNull(parent.getAdapter()).getItemCount();
                    if (position >= itemCount - mSkipTopCount) continue;
                }
            }

            // skip
            if (mSkipPosition != null) {
                if (position == null) position = parent.getChildAdapterPosition(child);
                if (position.equals(mSkipPosition)) continue;
            }

            int left, right;
            if (mStartFromTop) {
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
                // Mirrors the vertical case on the x axis: the strip ends at the outer edge of the
                // left margin.
                right = child.getLeft() - layoutParams.leftMargin;
                left = right - mDividerHeight;
            } else {
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
                left = child.getRight() + layoutParams.rightMargin;
                right = left + mDividerHeight;
            }
            if (mDivider != null) {
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(canvas);
            } else if (mPaint != null) {
                canvas.drawRect(left, top, right, bottom, mPaint);
            }
        }
    }
}
