/** Stand-in for Sketch (not served here): shows the bitmap with rounded corners of the given radius. */
package me.panpf.sketch.shaper;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

public class RoundRectImageShaper implements ImageShaper {
    private final float mRadius;

    public RoundRectImageShaper(float radius) {
        mRadius = radius;
    }

    @Override
    public Drawable shape(Resources resources, Bitmap bitmap) {
        RoundedBitmapDrawable d = RoundedBitmapDrawableFactory.create(resources, bitmap);
        d.setCornerRadius(mRadius);
        return d;
    }
}
