/*
 * A LinearLayout with a rounded background. The constructor reads a corner radius and the color
 * attribute from the LinearLayoutGround styleable: a color resource id is resolved through the
 * skin by initSkin now and on every applySkin, while a literal color is applied once and never
 * changes with the skin. Both paths build the drawable with DrawableKit.bg.
 */
package com.weldalin.mogu.tool.view.ground;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.weldalin.mogu.R;
import com.weldalin.mogu.tool.util.DrawableKit;

import skin.support.content.res.SkinCompatResources;
import skin.support.widget.SkinCompatLinearLayout;

public class LinearLayoutGround extends SkinCompatLinearLayout {
    /**
     * Kept so initSkin can rebuild the background when the skin changes; a zero color id makes
     * initSkin do nothing.
     */
    private final int mGroundRadius;
    private final int mGroundColorResId;

    public LinearLayoutGround(Context context) {
        this(context, null);
    }

    public LinearLayoutGround(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinearLayoutGround(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Reads go by index, so the styleable must keep color at 0 and radius at 1.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.LinearLayoutGround, defStyleAttr, 0);
        // 索引 1：圆角，索引 0：颜色
        mGroundRadius = a.getDimensionPixelOffset(1, 0);
        mGroundColorResId = a.getResourceId(0, 0);
        // A literal color such as #FF0000 has no resource id, so it is read directly and set as a
        // fixed background that skin changes do not update.
        if (mGroundColorResId == 0) {
            // 获取颜色
            int color = a.getColor(0, 0);
            // A color of 0 (fully transparent) counts as absent, so no background is set.
            if (color != 0) {
                setBackground(DrawableKit.bg(mGroundRadius, color));
            }
        }
        // Recycled only after both the resource id and the literal color have been read.
        a.recycle();

        initSkin();
    }

    private void initSkin() {
        if (mGroundColorResId != 0) {
            // 获取换肤颜色
            int color = SkinCompatResources.getColor(getContext(), mGroundColorResId);
            setBackground(DrawableKit.bg(mGroundRadius, color));
        }
    }

    @Override
    public void applySkin() {
        // The parent re-skins first, then initSkin sets the rounded background last; with only a
        // literal color this adds nothing.
        super.applySkin();
        initSkin();
    }
}
