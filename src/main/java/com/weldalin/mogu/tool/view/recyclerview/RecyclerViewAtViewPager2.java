/*
 * A RecyclerView that decides during each gesture whether its parent may intercept touches. On
 * down it blocks interception. On move it lets the parent take over only when this list cannot
 * scroll further along the dominant drag axis. On up or cancel it lifts the block. startX and
 * startY hold the down point across the events of one gesture.
 */
package com.weldalin.mogu.tool.view.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewAtViewPager2 extends RecyclerView {
    private int startX;
    private int startY;

    public RecyclerViewAtViewPager2(Context context) {
        super(context);
    }

    public RecyclerViewAtViewPager2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewAtViewPager2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each later move is measured against this down point, not the previous move.
                startX = (int) e.getX();
                startY = (int) e.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                int endX = (int) e.getX();
                int endY = (int) e.getY();
                // dx 30 and dy 10 make it horizontal. Dragging left makes startX - endX positive,
                // which asks whether content can still scroll toward its end; if not, the parent
                // may intercept.
                if (Math.abs(endX - startX) > Math.abs(endY - startY)) { // 判断左右切换
                    getParent().requestDisallowInterceptTouchEvent(canScrollHorizontally(startX - endX));
                } else {
                    getParent().requestDisallowInterceptTouchEvent(canScrollVertically(startY - endY));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        // Every event still goes to the normal dispatch; only the parent's interception flag
        // changes.
        return super.dispatchTouchEvent(e);
    }
}
