/*
 * Paints a blurred, translucent copy of the image behind the image, reaching down into the bottom
 * padding. setImageDrawable keeps a copy at a sixteenth of each side when the drawable wraps a
 * bitmap, and onDraw stretches that copy under the image.
 */
package com.sellarel.diffuseimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 带扩散阴影的图片：图片下方画一层由图片本身模糊、压暗而成的光晕，向下偏移，
 * 像封面投在书架上的彩色影子。光晕画在内边距里，所以需要给视图留出内边距（默认各边 8dp）。
 */
public class DiffuseImageView extends AppCompatImageView {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final float mRadius;
    private Bitmap mBitmap;

    public DiffuseImageView(Context context) {
        this(context, null);
    }

    public DiffuseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The blur radius is 8dp in pixels, for example 24px at density 3.
        mRadius = 8 * getResources().getDisplayMetrics().density;
        // Padding is added only when no side has any, so padding that is already set is kept.
        if (getPaddingLeft() == 0 && getPaddingTop() == 0 && getPaddingRight() == 0 && getPaddingBottom() == 0) {
            int p = (int) mRadius;
            setPadding(p, p, p, p);
        }
        setScaleType(ScaleType.FIT_XY);
        mPaint.setMaskFilter(new BlurMaskFilter(mRadius, BlurMaskFilter.Blur.NORMAL));
        mPaint.setAlpha(150);
    }

    /** setImageBitmap, setImageResource and Glide all end here. */
    @Override
    public void setImageDrawable(Drawable drawable) {
        // Other drawables leave no copy, so no glow is drawn; an 800x1200 bitmap gives a 50x75
        // copy.
        Bitmap bm = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
        // a tiny copy drawn scaled up blurs the colours; the mask filter softens the edges
        mBitmap = bm == null ? null : Bitmap.createScaledBitmap(bm, Math.max(1, bm.getWidth() / 16), Math.max(1, bm.getHeight() / 16), true);
        super.setImageDrawable(drawable);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap != null) {
            float inset = mRadius / 2;
            // With radius 16 and padding 16 on a 200x300 view, dst runs from (24,24) to (176,292):
            // 8px in from the image at the sides and top, and 8px past its bottom.
            RectF dst = new RectF(getPaddingLeft() + inset, getPaddingTop() + inset,
                    getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() + inset);
            canvas.drawBitmap(mBitmap, new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight()), dst, mPaint);
        }
        // This runs after the glow, so the image covers it.
        super.onDraw(canvas);
    }
}
