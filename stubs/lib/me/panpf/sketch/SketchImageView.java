/**
 * Stand-in for Sketch (not served here): an ImageView that decodes a local file off the main
 * thread (sampled down to at most 4096 px a side), shapes it with the options' shaper and can
 * zoom it (setZoomEnabled, getZoomer).
 */
package me.panpf.sketch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import me.panpf.sketch.request.DisplayOptions;
import me.panpf.sketch.zoom.ImageZoomer;

public class SketchImageView extends AppCompatImageView {
    private static final int MAX_SIDE = 4096;

    private final DisplayOptions mOptions = new DisplayOptions();
    private ImageZoomer mZoomer;

    public SketchImageView(Context context) {
        this(context, null);
    }

    public SketchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DisplayOptions getOptions() {
        return mOptions;
    }

    public boolean isZoomEnabled() {
        return mZoomer != null;
    }

    public void setZoomEnabled(boolean enabled) {
        if (enabled == isZoomEnabled()) return;
        if (enabled) {
            mZoomer = new ImageZoomer(this);
        } else {
            mZoomer = null;
            setOnTouchListener(null);
            setScaleType(ScaleType.FIT_CENTER);
        }
    }

    public ImageZoomer getZoomer() {
        return mZoomer;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (mZoomer != null) mZoomer.update();
    }

    /** @param uri a file path */
    public void displayImage(final String uri) {
        // Sketch also loads http, asset and content URIs and keeps memory and disk caches, but
        // this stub only decodes a local file path, starting a new thread for each call.
        new Thread(new Runnable() {
            @Override
            public void run() {
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(uri, o);
                o.inJustDecodeBounds = false;
                o.inSampleSize = 1;
                while (Math.max(o.outWidth, o.outHeight) / o.inSampleSize > MAX_SIDE) o.inSampleSize *= 2;
                final Bitmap bitmap = BitmapFactory.decodeFile(uri, o);
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap == null) {
                            setImageDrawable(null);
                        } else if (mOptions.getShaper() != null) {
                            setImageDrawable(mOptions.getShaper().shape(getResources(), bitmap));
                        } else {
                            setImageDrawable(new BitmapDrawable(getResources(), bitmap));
                        }
                    }
                });
            }
        }, "sketch-decode").start();
    }
}
