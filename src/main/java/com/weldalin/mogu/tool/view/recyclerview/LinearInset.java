package com.weldalin.mogu.tool.view.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Insets every item by the same space: horizontal on its left and right, vertical on its top and
 * bottom.
 */
public class LinearInset extends RecyclerView.ItemDecoration {
    private final int mHorizontal;
    private final int mVertical;

    public LinearInset(int horizontal, int vertical) {
        mHorizontal = horizontal;
        mVertical = vertical;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(mHorizontal, mVertical, mHorizontal, mVertical);
    }
}
