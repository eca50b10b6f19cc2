/*
 * Implements the picker's thumbnail loading with Glide.
 */
package com.sellarel.imagepicker.engine;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/** Thumbnails through Glide, square and centre-cropped. */
public class GlideEngine implements ImageEngine {
    @Override
    public void loadThumbnail(Context context, int resize, Uri uri, ImageView imageView) {
        // override asks Glide for a resize by resize result, and centerCrop fills it without
        // distortion; for example, 200 gives a 200×200 thumbnail.
        Glide.with(context).load(uri).override(resize, resize).centerCrop().into(imageView);
    }
}
