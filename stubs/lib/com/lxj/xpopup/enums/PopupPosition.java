/** Stand-in for the XPopup library (not served here): where an attached popup opens. */
package com.lxj.xpopup.enums;

public enum PopupPosition {
    Left, Right, Top, Bottom
}
