/*
 * A replacement span that draws the covered text itself in the bound editor's current text colour,
 * then lets a subclass paint its decoration on top through drawHighlight. bindEditText has to be
 * called before the span is drawn, because draw reads the colour from that editor. The range and
 * listener are stored as in other highlights, and the stick flag is fixed at true.
 */
package com.sellarel.writer.highlight;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

import com.sellarel.writer.edit.WriterEditText;

public abstract class CanvasHighlight extends ReplacementSpan implements Highlight {

    /**
     * Null until bindEditText; draw dereferences it.
     */
    private WriterEditText mEditText;

    private final int start;
    private final int end;

    private OnHighlightFocusListener clickListener;

    public CanvasHighlight(int start, int end){
        this.start=start;
        this.end=end;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Reports exactly the width of the plain text, so the replaced run takes the same
        // horizontal room as unstyled text.
        return (int) paint.measureText(text, start, end);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // Canvas state is saved and restored so that transforms or clips set by a subclass in
        // drawHighlight do not carry over to later drawing.
        canvas.save();
        paint.setColor(mEditText.getCurrentTextColor());
        // Text goes down first, so whatever drawHighlight paints lands over it.
        drawText(canvas,text,start,end,x,y,paint);
        drawHighlight(canvas, text, start, end, x, top, y, bottom, paint);
        canvas.restore();
    }

    private void drawText(Canvas canvas, CharSequence text, int start, int end, float x, int y, Paint paint) {
        canvas.drawText(text,start,end,x,y,paint);
    }

    protected abstract void drawHighlight(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint);

    @Override
    public boolean isRangStick() {
        return true;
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
    public void setClickListener(OnHighlightFocusListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public OnHighlightFocusListener getFocusListener() {
        return clickListener;
    }

    public void bindEditText(WriterEditText editText) {
        mEditText = editText;
    }

}
