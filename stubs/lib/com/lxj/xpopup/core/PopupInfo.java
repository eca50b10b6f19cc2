/** Stand-in for the XPopup library (not served here): the options a popup is shown with. */
package com.lxj.xpopup.core;

import android.view.View;

import com.lxj.xpopup.enums.PopupPosition;
import com.lxj.xpopup.interfaces.XPopupCallback;

public class PopupInfo {
    public boolean hasShadowBg = true;
    public boolean enableDrag = true;
    public boolean dismissOnBackPressed = true;
    public boolean dismissOnTouchOutside = true;
    public boolean moveUpToKeyboard = true;
    public View atView;
    public PopupPosition popupPosition;
    public XPopupCallback callback;

    public PopupInfo copy() {
        PopupInfo c = new PopupInfo();
        c.hasShadowBg = hasShadowBg;
        c.enableDrag = enableDrag;
        c.dismissOnBackPressed = dismissOnBackPressed;
        c.dismissOnTouchOutside = dismissOnTouchOutside;
        c.moveUpToKeyboard = moveUpToKeyboard;
        c.atView = atView;
        c.popupPosition = popupPosition;
        c.callback = callback;
        return c;
    }
}
