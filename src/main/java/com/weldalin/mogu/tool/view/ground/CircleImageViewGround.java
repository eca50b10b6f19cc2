/*
 * A circular image view that paints a rounded, skin-aware background behind itself. The
 * constructor reads a corner radius and a color resource id from the CircleImageViewGround
 * styleable, and initSkin resolves that color through SkinCompatResources for the current skin and
 * sets a DrawableKit background. applySkin runs initSkin again, so the background follows skin
 * changes.
 */
package com.weldalin.mogu.tool.view.ground;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.weldalin.mogu.R;
import com.weldalin.mogu.tool.util.DrawableKit;
import com.weldalin.mogu.tool.view.CircleImageView;

import skin.support.content.res.SkinCompatResources;
import skin.support.widget.SkinCompatSupportable;

public class CircleImageViewGround extends CircleImageView implements SkinCompatSupportable {
    /**
     * Read once in the constructor and kept so every skin change can rebuild the same shape with a
     * new color.
     */
    private final int mGroundRadius;
    private final int mGroundColorResId;

    public CircleImageViewGround(Context context) {
        this(context, null);
    }

    public CircleImageViewGround(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageViewGround(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Reads go by index, so they depend on the styleable's attribute order; reordering the
        // attributes would swap radius and color.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CircleImageViewGround, defStyleAttr, 0);
        // 索引 1：圆角，索引 0：颜色
        mGroundRadius = a.getDimensionPixelOffset(1, 0);
        mGroundColorResId = a.getResourceId(0, 0);
        a.recycle();

        initSkin();
    }

    private void initSkin() {
        // A resource id of 0 means no color was given, so the background from the superclass or
        // layout is left as it is.
        if (mGroundColorResId != 0) {
            // 获取换肤颜色
            int color = SkinCompatResources.getColor(getContext(), mGroundColorResId);
            setBackground(DrawableKit.bg(mGroundRadius, color));
        }
    }

    @Override
    public void applySkin() {
        // Resolves the color again for the newly active skin and replaces the background.
        initSkin();
    }
}
