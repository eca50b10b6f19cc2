/** Stand-in for the XPopup library (not served here): a callback with empty defaults. */
package com.lxj.xpopup.interfaces;

import com.lxj.xpopup.core.BasePopupView;

public class SimpleCallback implements XPopupCallback {
    @Override
    public void beforeShow(BasePopupView popupView) {
    }

    @Override
    public void beforeDismiss(BasePopupView popupView) {
    }
}
