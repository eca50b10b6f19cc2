package com.weldalin.mogu.tool.view.write;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

/**
 * Marks deleted text in a diff: struck through, in its own text color on its own background.
 */
public class DeleteSpan extends CharacterStyle implements UpdateAppearance {
    private final int mBackgroundColor;
    private final int mTextColor;

    public DeleteSpan(int backgroundColor, int textColor) {
        mBackgroundColor = backgroundColor;
        mTextColor = textColor;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.bgColor = mBackgroundColor;
        tp.setColor(mTextColor);
        tp.setStrikeThruText(true);
    }
}
