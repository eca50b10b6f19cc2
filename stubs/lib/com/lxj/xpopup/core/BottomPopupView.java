/** Stand-in for the XPopup library (not served here): a popup whose content sits at the bottom. */
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BottomPopupView extends BasePopupView {
    private float mDownY;
    private boolean mDragging;

    public BottomPopupView(Context context) {
        super(context);
    }

    /** With enableDrag, dragging the content down follows the finger; past a third of its height it dismisses. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mDragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && popupInfo.enableDrag
                && ev.getY() - mDownY > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            mDragging = true;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mDragging) return super.onTouchEvent(event);
        float dy = Math.max(event.getY() - mDownY, 0);
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            popupContainer.setTranslationY(dy);
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            mDragging = false;
            // The content snaps back here with no animation; the library's drag layout scrolls it
            // back or out smoothly.
            popupContainer.setTranslationY(0);
            if (dy > popupContainer.getHeight() / 3f) dismiss();
        }
        return true;
    }

    @Override
    protected FrameLayout.LayoutParams getContainerLayoutParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
    }
}
