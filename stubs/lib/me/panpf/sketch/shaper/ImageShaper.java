/** Stand-in for Sketch (not served here): turns a decoded bitmap into the drawable shown. */
package me.panpf.sketch.shaper;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public interface ImageShaper {
    Drawable shape(Resources resources, Bitmap bitmap);
}
