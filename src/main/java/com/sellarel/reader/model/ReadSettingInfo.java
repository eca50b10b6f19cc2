/*
 * Mutable reading display settings with defaults; setFrontSize keeps line spacing tied to font
 * size.
 */
package com.sellarel.reader.model;

import android.content.Context;
import android.graphics.Color;

import com.sellarel.reader.PageMode;
import com.sellarel.reader.util.UtilityMeasure;

public class ReadSettingInfo {
    public int backgroundColor = Color.WHITE;
    public float frontSize = 18;
    public int lineSpacingExtra = 28;
    public int frontColor = Color.BLACK;
    public PageMode pageAnimType = PageMode.SCROLL;

    //推荐使用
    public ReadSettingInfo setFrontSize(Context context, float frontSize) {
        this.frontSize = frontSize;
        // Derives the spacing from the new size, so the default 28 is replaced; assigning
        // frontSize directly skips this.
        this.lineSpacingExtra = UtilityMeasure.getLineSpacingExtra(context, frontSize);
        return this;
    }
}
