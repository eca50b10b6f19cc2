/*
 * Contract for editor highlights: a fixed character range, a stick flag and a focus-listener slot.
 */
package com.sellarel.writer.highlight;

public interface Highlight {
    int start();
    int end();

    //是否需要范围粘贴,默认为true
    boolean isRangStick();

    void setClickListener(OnHighlightFocusListener listener);

    OnHighlightFocusListener getFocusListener();
}
