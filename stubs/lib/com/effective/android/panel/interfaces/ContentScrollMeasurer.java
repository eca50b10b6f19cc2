/** Stand-in for PanelSwitchHelper (not served here): how far one content view moves up when the keyboard opens. */
package com.effective.android.panel.interfaces;

public interface ContentScrollMeasurer {
    /** @param defaultDistance the keyboard height */
    int getScrollDistance(int defaultDistance);

    int getScrollViewId();
}
