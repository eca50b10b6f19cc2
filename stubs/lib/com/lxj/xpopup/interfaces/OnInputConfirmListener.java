/** Stand-in for the XPopup library (not served here): the input popup's confirm callback. */
package com.lxj.xpopup.interfaces;

public interface OnInputConfirmListener {
    void onConfirm(String text);
}
