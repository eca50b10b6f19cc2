package com.weldalin.mogu.tool.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Previews a background image with effects (opacity over a background color, brightness, blur),
 * and crops a full-size bitmap to this view's aspect ratio with the same effects applied.
 */
public class EffectImageView extends AppCompatImageView {
    private int mBackgroundColor;
    /** Opacity in percent, 0..100. */
    private int mAlpha = 100;
    /** Brightness shift in percent, -100 (dark) .. 100 (bright). */
    private int mBrightness;
    /** Blur strength in percent, 0..100. */
    private int mBlur;
    /** The image as set, before any blur. */
    private Drawable mOrigin;
    private boolean mSettingBlur;

    public EffectImageView(Context context) {
        this(context, null);
    }

    public EffectImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EffectImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The color shown through the image where it is not fully opaque. */
    public void setImageBackgroundColor(int color) {
        mBackgroundColor = color;
        invalidate();
    }

    /** Opacity of the image in percent (0..100), not 0..255. */
    @Override
    public void setImageAlpha(int alpha) {
        mAlpha = Math.max(0, Math.min(100, alpha));
        super.setImageAlpha(mAlpha * 255 / 100);
    }

    /** Brightness shift in percent: positive brightens, negative darkens, 0 is the original. */
    public void setImageColorFilter(int brightness) {
        mBrightness = brightness;
        setColorFilter(brightness == 0 ? null : filter(brightness));
    }

    /** Blur strength in percent, 0 for none. */
    public void setImageBlur(int blur) {
        if (mBlur == blur) return;
        mBlur = blur;
        if (mOrigin == null) mOrigin = getDrawable();
        Bitmap origin = bitmapOf(mOrigin);
        mSettingBlur = true;
        setImageDrawable(blur <= 0 || origin == null ? mOrigin
                : new BitmapDrawable(getResources(), BlurUtils.blur(getContext(), origin, radius(blur))));
        mSettingBlur = false;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (!mSettingBlur) {
            // a new image from outside: it is the new origin, blurred as set
            mOrigin = drawable;
            int blur = mBlur;
            if (drawable != null) mBlur = 0;
            if (blur > 0 && drawable != null) setImageBlur(blur);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(mBackgroundColor);
        super.onDraw(canvas);
    }

    /**
     * The centre of bitmap cut to this view's width:height ratio, drawn over the background color
     * with the current opacity, brightness and blur.
     */
    public Bitmap crop(Bitmap bitmap) {
        float ratio = getWidth() > 0 && getHeight() > 0 ? (float) getWidth() / getHeight()
                : (float) bitmap.getWidth() / bitmap.getHeight();
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        if ((float) w / h > ratio) w = Math.round(h * ratio);
        else h = Math.round(w / ratio);
        int left = (bitmap.getWidth() - w) / 2, top = (bitmap.getHeight() - h) / 2;
        Bitmap source = mBlur > 0 ? BlurUtils.blur(getContext(), bitmap, radius(mBlur)) : bitmap;
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(mBackgroundColor);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAlpha(mAlpha * 255 / 100);
        if (mBrightness != 0) paint.setColorFilter(filter(mBrightness));
        canvas.drawBitmap(source, new Rect(left, top, left + w, top + h), new Rect(0, 0, w, h), paint);
        return out;
    }

    private static ColorMatrixColorFilter filter(int brightness) {
        float shift = brightness * 255f / 100f;
        return new ColorMatrixColorFilter(new ColorMatrix(new float[]{
                1, 0, 0, 0, shift,
                0, 1, 0, 0, shift,
                0, 0, 1, 0, shift,
                0, 0, 0, 1, 0}));
    }

    /** 1..25, the range ScriptIntrinsicBlur takes. */
    private static int radius(int blur) {
        return Math.max(1, Math.min(25, blur * 25 / 100));
    }

    private static Bitmap bitmapOf(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) return ((BitmapDrawable) drawable).getBitmap();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) return null;
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
