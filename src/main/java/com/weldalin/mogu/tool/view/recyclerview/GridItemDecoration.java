/*
 * Spaces the cells of a grid or staggered-grid RecyclerView. getItemOffsets reads each child's
 * span index from its layout params and turns it into a column position counted from the right.
 * The outer edges of the first and last columns get a full space, and inner edges get half a space
 * when center filling is on. A mode code then adds vertical space. The constructors and setters
 * only store settings, which are read each time an item's offsets are asked for.
 */
package com.weldalin.mogu.tool.view.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class GridItemDecoration extends RecyclerView.ItemDecoration {

    private int mSpace;
    /**
     * Integer division: an odd space loses a pixel, e.g. space 5 gives half 2, so two adjoining
     * inner edges total 4, not 5.
     */
    private int mHalfSpace;
    /**
     * Must equal the layout manager's span count, because the first and last column tests below
     * are derived from it.
     */
    private int mColumn;
    private boolean mFillCenter;             // 是否平分宽度
    /**
     * Items at adapter positions 0 through count-1 get no offsets at all; 0 or less disables
     * skipping.
     */
    private int mSkipTopCount;               // 跳过顶部count个布局
    private int mTopBottomLocation;          // 顶部/底部大间距的位置

    /**
     * @param space 间距
     * @param column 多少列
     */
    public GridItemDecoration(int space, int column) {
        this(space, column, true);
    }

    /**
     * @param space 间距
     * @param column 多少列
     * @param fillCenter 是否平分宽度
     */
    public GridItemDecoration(int space, int column, boolean fillCenter) {
        this(space, column, fillCenter, 0, 0);
    }

    public GridItemDecoration(int space, int column, boolean fillCenter, int skipTopCount, int topBottomLocation) {
        this.mSpace = space;
        this.mHalfSpace = space / 2;
        this.mColumn = column;
        this.mFillCenter = fillCenter;
        this.mSkipTopCount = skipTopCount;
        this.mTopBottomLocation = topBottomLocation;
    }

    public void setFillCenter(boolean fillCenter) {
        mFillCenter = fillCenter;
    }

    public void setSkipTopCount(int skipTopCount) {
        mSkipTopCount = skipTopCount;
    }

    public void setTopBottomLocation(int topBottomLocation) {
        mTopBottomLocation = topBottomLocation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // 判断是否跳过
        boolean skip = mSkipTopCount > 0 && parent.getChildAdapterPosition(view) <= mSkipTopCount - 1;
        // Skipped items leave outRect exactly as it was passed in.
        if (!skip) {
            int spanIndex;
            // Any manager other than a staggered grid is handled as a GridLayoutManager, so its
            // child params are cast to that type.
            if (parent.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
                spanIndex = p.getSpanIndex();
            } else {
                GridLayoutManager.LayoutParams p = (GridLayoutManager.LayoutParams) view.getLayoutParams();
                spanIndex = p.getSpanIndex();
            }

            // Counts columns from the right: with 3 columns, span 0 gives 3 (first), span 1 gives
            // 2 (middle), span 2 gives 1 (last).
            int realSpanIndex = mColumn - spanIndex;
            // With a single column, span 0 gives 1, which is both mColumn and 1, so the item gets
            // a full space on both sides.
            if (realSpanIndex == mColumn) { // first
                outRect.left = mSpace;
                if (realSpanIndex == 1) { // also last
                    outRect.right = mSpace;
                } else if (mFillCenter) {
                    outRect.right = mHalfSpace;
                }
            } else if (realSpanIndex == 1) { // last
                if (mFillCenter) {
                    outRect.left = mHalfSpace;
                }
                outRect.right = mSpace;
            } else {
                // Middle column, space 10: 5 on each side, which meets the neighbour's 5 to make a
                // 10 gap.
                if (mFillCenter) {
                    outRect.left = mHalfSpace;
                    outRect.right = mHalfSpace;
                }
            }

            // 0: 没有间距
            // 1: 顶部间距为 mSpace
            // 2: 底部间距为 mSpace
            // 3: 顶部和底部均为 mHalfSpace
            if (mTopBottomLocation == 1) outRect.top = mSpace;
            else if (mTopBottomLocation == 2) outRect.bottom = mSpace;
            else if (mTopBottomLocation == 3) {
                outRect.top = mHalfSpace;
                outRect.bottom = mHalfSpace;
            }
        }
    }
}
