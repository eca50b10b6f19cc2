/*
 * Callbacks for when a highlight gains focus, receiving an int array, or loses it.
 */
package com.sellarel.writer.highlight;

public interface OnHighlightFocusListener {
    void onFocus(Highlight span, int[] rect);

    void onLeave(Highlight span);
}
