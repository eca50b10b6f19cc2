/*
 * An EditText with a rounded background whose color follows the app's skin. Every constructor
 * calls the matching super constructor and then init, which reads a corner radius and a color
 * resource id from the EditTextGround styleable and calls initSkin. initSkin resolves the color
 * for the current skin and sets a DrawableKit background; applySkin first lets SkinCompatEditText
 * re-skin itself, then calls initSkin again.
 */
package com.weldalin.mogu.tool.view.ground;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.weldalin.mogu.R;
import com.weldalin.mogu.tool.util.DrawableKit;

import skin.support.content.res.SkinCompatResources;
import skin.support.widget.SkinCompatEditText;

public class EditTextGround extends SkinCompatEditText {
    /**
     * Not final because they are assigned in init, not directly in a constructor.
     */
    private int mGroundRadius;
    private int mGroundColorResId;

    public EditTextGround(Context context) {
        super(context);
        init(context, null, 0);
    }

    public EditTextGround(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public EditTextGround(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // Index-based reads rely on the styleable keeping color at 0 and radius at 1; a missing
        // attribute yields 0.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.EditTextGround, defStyleAttr, 0);
        // 索引 1：圆角，索引 0：颜色
        mGroundRadius = a.getDimensionPixelOffset(1, 0);
        mGroundColorResId = a.getResourceId(0, 0);
        a.recycle();

        initSkin();
    }

    private void initSkin() {
        // Skipped when no color resource was given, so the view keeps its default background.
        if (mGroundColorResId != 0) {
            // 获取换肤颜色
            int color = SkinCompatResources.getColor(getContext(), mGroundColorResId);
            setBackground(DrawableKit.bg(mGroundRadius, color));
        }
    }

    @Override
    public void applySkin() {
        // super first, initSkin last, so the rounded background is the one left in place after a
        // skin change.
        super.applySkin();
        initSkin();
    }
}
