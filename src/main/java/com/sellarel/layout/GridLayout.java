/*
 * Lays out children as a grid. onMeasure and onLayout walk the visible children in the same order
 * and both use columnWidth, so the cell positions set in layout match the sizes given in measure.
 * GONE children take no cell and leave no gap.
 */
package com.sellarel.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 等宽网格：子视图按行排成 2 列，列宽相等，列与行之间留 12dp；每行高度取该行最高的子视图。
 */
public class GridLayout extends ViewGroup {
    private static final int COLUMNS = 2;
    private final int mSpacing;

    public GridLayout(Context context) {
        this(context, null);
    }

    public GridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12dp turned into pixels and truncated; for example, density 3 gives 36.
        mSpacing = (int) (12 * getResources().getDisplayMetrics().density);
    }

    private int columnWidth(int width) {
        // Width left after padding and the one gap between columns, halved; for example, 1080 wide
        // with no padding and spacing 36 gives 522. Clamped to 0 when the view is too narrow.
        return Math.max(0, (width - getPaddingLeft() - getPaddingRight() - mSpacing * (COLUMNS - 1)) / COLUMNS);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(columnWidth(width), MeasureSpec.EXACTLY);
        int height = getPaddingTop() + getPaddingBottom();
        int rowHeight = 0;
        int count = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            LayoutParams lp = child.getLayoutParams();
            // A fixed height in the layout params is kept; MATCH_PARENT and WRAP_CONTENT are
            // negative, so those children choose their own height.
            int childHeightSpec = lp.height >= 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(childWidthSpec, childHeightSpec);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            // After every second child the row is closed: its tallest height plus one gap is
            // added.
            if (++count % COLUMNS == 0) {
                height += rowHeight + mSpacing;
                rowHeight = 0;
            }
        }
        // A half-filled last row adds its height with no gap after it; a full last row has already
        // added a trailing gap, which is taken back here.
        if (count % COLUMNS != 0) height += rowHeight;
        else if (count > 0) height -= mSpacing;
        // The width is taken from the spec as given; resolveSize caps or replaces the summed
        // height according to the parent's height spec.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int columnWidth = columnWidth(r - l);
        int top = getPaddingTop();
        int rowHeight = 0;
        int count = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            // count % COLUMNS picks column 0 or 1; for example, a column width of 522 with spacing
            // 36 puts the second column at padding + 558.
            int left = getPaddingLeft() + (count % COLUMNS) * (columnWidth + mSpacing);
            child.layout(left, top, left + columnWidth, top + child.getMeasuredHeight());
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            if (++count % COLUMNS == 0) {
                top += rowHeight + mSpacing;
                rowHeight = 0;
            }
        }
    }
}
