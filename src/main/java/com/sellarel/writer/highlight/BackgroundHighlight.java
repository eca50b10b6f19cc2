/*
 * A background-colour span that also keeps a fixed character range and a stick flag, and exposes
 * them through Highlight so the editor can locate the span and notify its focus listener. The
 * range and flag are set once in the constructor and never change. Only start and end take part in
 * equals and hashCode.
 */
package com.sellarel.writer.highlight;

import android.text.style.BackgroundColorSpan;

public class BackgroundHighlight extends BackgroundColorSpan implements Highlight {
    private final int start;
    private final int end;
    private final boolean isRangStick;
    /**
     * Null until setClickListener is called; getFocusListener returns whatever was stored last.
     */
    private OnHighlightFocusListener clickListener;

    public BackgroundHighlight(int color, int start, int end){
        // Defaults the stick flag to true, matching the default stated on Highlight.
        this(color,start,end,true);
    }

    public BackgroundHighlight(int color, int start, int end, boolean isRangStick){
        super(color);
        this.start=start;
        this.end=end;
        this.isRangStick=isRangStick;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (!(o instanceof BackgroundHighlight)) return false;

        BackgroundHighlight highlight = (BackgroundHighlight) o;

        // Colour, stick flag and listener are ignored, so a red span over 2..5 equals a blue one
        // over 2..5, and a hash-based set keeps only one of them.
        if (start != highlight.start) return false;
        return end == highlight.end;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals so equal spans share a hash; for start 2 and
        // end 5 it gives 31*2+5 = 67.
        int result = start;
        result = 31 * result + end;
        return result;
    }

    @Override
    public String toString() {
        return "BackgroundHighlight{" +
                "start=" + start +
                ", end=" + end +
                ", isRangStick=" + isRangStick +
                '}';
    }

    @Override
    public int start() {
        return start;
    }

    @Override
    public int end() {
        return end;
    }

    @Override
    public boolean isRangStick() {
        return isRangStick;
    }

    @Override
    public void setClickListener(OnHighlightFocusListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public OnHighlightFocusListener getFocusListener() {
        return clickListener;
    }

}
