package com.weldalin.mogu.tool.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.weldalin.mogu.tool.util.SizeKit;

/**
 * A FrameLayout that, when the shadow is on, draws a soft shadow behind each visible child (with
 * the child's size, rounded by 16dp) and leaves room for it with padding.
 */
public class ShadowLayout extends FrameLayout {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private boolean mShadow;

    public ShadowLayout(Context context) {
        this(context, null);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        // setShadowLayer needs a software layer
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        mPaint.setColor(Color.WHITE);
        mPaint.setShadowLayer(SizeKit.dp8, 0, SizeKit.dp2, Color.parseColor("#33000000"));
    }

    public void setShadow(boolean shadow) {
        if (mShadow == shadow) return;
        mShadow = shadow;
        int p = shadow ? SizeKit.dp10 : 0;
        setPadding(p, p, p, p);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mShadow) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getVisibility() != VISIBLE) continue;
                mRect.set(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
                canvas.drawRoundRect(mRect, SizeKit.dp16, SizeKit.dp16, mPaint);
            }
        }
        super.dispatchDraw(canvas);
    }
}
