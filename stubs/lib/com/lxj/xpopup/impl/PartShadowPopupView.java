/**
 * Stand-in for the XPopup library (not served here): a popup attached to the builder's atView. It
 * covers only the part of the window above (PopupPosition.Top) or below that view, with its
 * content next to the view.
 */
package com.lxj.xpopup.impl;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.enums.PopupPosition;

public class PartShadowPopupView extends BasePopupView {
    public PartShadowPopupView(Context context) {
        super(context);
    }

    private boolean isTop() {
        return popupInfo.popupPosition == PopupPosition.Top;
    }

    @Override
    protected FrameLayout.LayoutParams getContainerLayoutParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                isTop() ? Gravity.BOTTOM : Gravity.TOP);
    }

    @Override
    protected FrameLayout.LayoutParams getPopupLayoutParams(ViewGroup decor) {
        FrameLayout.LayoutParams lp = super.getPopupLayoutParams(decor);
        if (popupInfo.atView == null) return lp;
        int[] at = new int[2];
        int[] base = new int[2];
        popupInfo.atView.getLocationInWindow(at);
        decor.getLocationInWindow(base);
        int top = at[1] - base[1];
        if (isTop()) {
            lp.height = top;
        } else {
            lp.topMargin = top + popupInfo.atView.getHeight();
        }
        return lp;
    }
}
