/*
 * A FrameLayout with a rounded background whose color follows the app's skin. The constructor
 * reads a corner radius and a color resource id from the FrameLayoutGround styleable, then
 * initSkin resolves the color for the current skin and sets a DrawableKit background. applySkin
 * reruns initSkin after the parent's own re-skinning.
 */
package com.weldalin.mogu.tool.view.ground;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.weldalin.mogu.R;
import com.weldalin.mogu.tool.util.DrawableKit;

import skin.support.content.res.SkinCompatResources;
import skin.support.widget.SkinCompatFrameLayout;

/**
 * 自定背景的 FrameLayout
 */
public class FrameLayoutGround extends SkinCompatFrameLayout {
    /**
     * Kept from construction so each skin change rebuilds the same rounded shape with only the
     * color changed.
     */
    private final int mGroundRadius;
    private final int mGroundColorResId;

    public FrameLayoutGround(Context context) {
        this(context, null);
    }

    public FrameLayoutGround(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FrameLayoutGround(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Reads by index depend on the styleable's attribute order; absent attributes give 0 for
        // both.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.FrameLayoutGround, defStyleAttr, 0);
        // 索引 1：圆角，索引 0：颜色
        mGroundRadius = a.getDimensionPixelOffset(1, 0);
        mGroundColorResId = a.getResourceId(0, 0);
        a.recycle();

        initSkin();
    }

    private void initSkin() {
        // A zero id means no color attribute, so the layout's existing background is not touched.
        if (mGroundColorResId != 0) {
            // 获取换肤颜色
            int color = SkinCompatResources.getColor(getContext(), mGroundColorResId);
            setBackground(DrawableKit.bg(mGroundRadius, color));
        }
    }

    @Override
    public void applySkin() {
        // The parent re-skins first; calling initSkin afterwards makes the rounded background the
        // final one.
        super.applySkin();
        initSkin();
    }
}
