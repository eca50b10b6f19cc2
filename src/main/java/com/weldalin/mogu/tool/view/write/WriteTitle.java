/*
 * Single-line title editor capped at 40 characters. While it has focus in typewriter mode it shows
 * the typewriter colour. When focus is lost it restores the colour last passed to setTextColor.
 * The override records that colour, while onFocusChanged calls super.setTextColor directly so the
 * temporary colour is never recorded.
 */
package com.weldalin.mogu.tool.view.write;

import android.content.Context;
import android.graphics.Rect;
import android.text.InputFilter;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class WriteTitle extends AppCompatEditText {
    /**
     * 打字机颜色
     */
    private Integer mTypewriterColor;
    /**
     * 是否开启了打字机
     */
    private boolean mEnableTypewriter;
    /**
     * 标题真实颜色
     */
    private Integer mRealColor;

    public WriteTitle(Context context) {
        super(context);
        init();
    }

    public WriteTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WriteTitle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // setFilters replaces any filters set from XML with the 40-character limit.
        setBackground(null);
        //单行
        setSingleLine();
        //限制字数
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});
    }

    public void typewriter() {
        mEnableTypewriter = true;
    }

    public void setTypewriter(boolean enable) {
        mEnableTypewriter = enable;
    }

    /**
     * Takes effect at the next focus gain, not immediately.
     */
    public void setTypewriterColor(int color) {
        mTypewriterColor = color;
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        // Recorded after super, so the focus handler can restore it later.
        mRealColor = color;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // If the mode is off, gaining focus leaves the current colour unchanged.
        if (focused) {
            if (mEnableTypewriter) {
                // -65536 = 0xFFFF0000 红色
                super.setTextColor(mTypewriterColor == null ? -65536 : mTypewriterColor);
            }
        } else {
            // -16776961 = 0xFF0000FF 蓝色
            super.setTextColor(mRealColor == null ? -16776961 : mRealColor);
        }
    }
}
