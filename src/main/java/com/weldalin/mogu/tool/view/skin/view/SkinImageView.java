/*
 * Keeps the src and background resource ids of an ImageView so that applySkin can load both
 * drawables again from the current skin. The ids come from the layout attributes in the
 * constructor, and setImageResource and setBackgroundResource update them. Each of those setters
 * then reapplies the skin. A zero id means there is nothing to reload, so that drawable is left as
 * it is.
 */
package com.weldalin.mogu.tool.view.skin.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import skin.support.content.res.SkinCompatResources;
import skin.support.widget.SkinCompatSupportable;

/**
 * An ImageView whose image and background resources follow the skin: applySkin loads them again
 * from the current skin.
 */
public class SkinImageView extends AppCompatImageView implements SkinCompatSupportable {
    private int mSrcResId;
    private int mBackgroundResId;

    public SkinImageView(Context context) {
        this(context, null);
    }

    public SkinImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The array asks for background first and src second, so index 0 is background and index 1
        // is src. getResourceId returns the default 0 when an attribute is missing or is not a
        // resource.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.background, android.R.attr.src}, defStyleAttr, 0);
        mSrcResId = a.getResourceId(1, 0);
        mBackgroundResId = a.getResourceId(0, 0);
        a.recycle();
        // Applied at the end of construction, so a view inflated while another skin is active
        // shows the skinned drawables at once.
        applySkin();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // The id is stored after the super call. If that call reaches the overridden
        // setImageDrawable, the override resets mSrcResId to 0, so storing the id first would lose
        // it.
        mSrcResId = resId;
        applySkin();
    }

    /** An image set as a drawable or bitmap is no resource, so the skin leaves it alone. */
    @Override
    public void setImageDrawable(Drawable drawable) {
        mSrcResId = 0;
        super.setImageDrawable(drawable);
    }

    @Override
    public void setBackgroundResource(int resId) {
        mBackgroundResId = resId;
        super.setBackgroundResource(resId);
        applySkin();
    }

    @Override
    public void applySkin() {
        // This calls super.setImageDrawable rather than the override, because the override would
        // reset mSrcResId to 0 and later skin changes would no longer reload the image.
        if (mSrcResId != 0) super.setImageDrawable(SkinCompatResources.getDrawable(getContext(), mSrcResId));
        if (mBackgroundResId != 0) setBackground(SkinCompatResources.getDrawable(getContext(), mBackgroundResId));
    }
}
