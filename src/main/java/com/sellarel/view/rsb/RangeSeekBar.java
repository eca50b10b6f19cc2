/*
 * Draws the current progress as text centered above the thumb of an AppCompat seek bar. The
 * constructor sets up a text paint, takes its color from the theme's secondary text color and adds
 * one text height to the top padding so the text has room. onDraw draws the bar first, then gets
 * text from the creator (or uses the number) and places its baseline just above the thumb bounds.
 */
package com.sellarel.view.rsb;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * 在滑块上方显示当前进度文字的 SeekBar；文字由 SeekBarTextCreater 给出，默认为进度数字。
 */
public class RangeSeekBar extends AppCompatSeekBar {

    /**
     * Called on every draw; returning null draws no text.
     */
    public interface SeekBarTextCreater {
        String create(int progress);
    }

    /** Empty callbacks: override only what is needed. */
    public static class SimpleSeekBarChangeListener implements OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SeekBarTextCreater mTextCreater;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public RangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Scaled density makes this 12sp, so it follows the user's font-size setting.
        mTextPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(getCurrentTextColor());
        // Ascent is negative, so descent - ascent is the full text height; for example, ascent -28
        // and descent 7 add 35 px of top padding.
        Paint.FontMetricsInt fm = mTextPaint.getFontMetricsInt();
        // room above the track for the text
        setPadding(getPaddingLeft(), getPaddingTop() + fm.descent - fm.ascent, getPaddingRight(), getPaddingBottom());
    }

    private int getCurrentTextColor() {
        android.content.res.TypedArray a = getContext().obtainStyledAttributes(new int[]{android.R.attr.textColorSecondary});
        // The gray fallback applies when the theme lacks the attribute; the array is recycled
        // right after the one read.
        int color = a.getColor(0, 0xFF888888);
        a.recycle();
        return color;
    }

    public void setSeekBarTextCreater(SeekBarTextCreater creater) {
        mTextCreater = creater;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String text = mTextCreater != null ? mTextCreater.create(getProgress()) : String.valueOf(getProgress());
        if (text == null || getThumb() == null) return;
        Rect thumb = getThumb().getBounds();
        // Thumb bounds are relative to the padded track and shifted by the thumb offset, which is
        // why padding minus offset is added.
        float x = getPaddingLeft() - getThumbOffset() + thumb.exactCenterX();
        float top = getPaddingTop() + thumb.top;
        // Raising the baseline by the descent keeps the glyph bottoms on the top edge of the
        // thumb.
        canvas.drawText(text, x, top - mTextPaint.getFontMetrics().descent, mTextPaint);
    }
}
