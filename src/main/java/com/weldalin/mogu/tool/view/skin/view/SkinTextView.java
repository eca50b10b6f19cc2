/*
 * Remembers the textColor and background resource ids from the layout so that applySkin can load
 * the color and the drawable again from the current skin. The text color id is fixed at
 * construction. A color set later in code is therefore overwritten on the next applySkin whenever
 * the layout gave an id. The background id follows setBackgroundResource.
 */
package com.weldalin.mogu.tool.view.skin.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import skin.support.content.res.SkinCompatResources;
import skin.support.widget.SkinCompatSupportable;

/**
 * A TextView whose text color and background resources (from its layout attributes) follow the
 * skin: applySkin loads them again from the current skin.
 */
public class SkinTextView extends AppCompatTextView implements SkinCompatSupportable {
    private final int mTextColorResId;
    private int mBackgroundResId;

    public SkinTextView(Context context) {
        this(context, null);
    }

    public SkinTextView(Context context, AttributeSet attrs) {
        // textViewStyle is the default style attribute, so a textColor or background that comes
        // from the theme's text style is read and tracked as well.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public SkinTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.textColor, android.R.attr.background}, defStyleAttr, 0);
        // Index 0 is textColor and index 1 is background, following the order of the requested
        // array. A value of 0 means there is no resource to reload.
        mTextColorResId = a.getResourceId(0, 0);
        mBackgroundResId = a.getResourceId(1, 0);
        a.recycle();
        applySkin();
    }

    @Override
    public void setBackgroundResource(int resId) {
        mBackgroundResId = resId;
        super.setBackgroundResource(resId);
        applySkin();
    }

    @Override
    public void applySkin() {
        if (mTextColorResId != 0) setTextColor(SkinCompatResources.getColor(getContext(), mTextColorResId));
        if (mBackgroundResId != 0) setBackground(SkinCompatResources.getDrawable(getContext(), mBackgroundResId));
    }
}
