/*
 * A marker span that leaves drawing unchanged; its composing value tells ComposingFilter whether
 * marked text is still reformatted (true) or accepted as is (false, the default).
 */
package com.sellarel.writer.edit;

import android.text.TextPaint;
import android.text.style.CharacterStyle;

/**
 * 标记由程序(如撤销/重做)插入的文本
 */
class SystemInputSpan extends CharacterStyle {

    private final boolean composing;

    public SystemInputSpan() {
        this.composing = false;
    }

    public SystemInputSpan(boolean composing) {
        this.composing = composing;
    }

    /**
     * 是否正在合成
     */
    public boolean isComposing() {
        return composing;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
    }
}
