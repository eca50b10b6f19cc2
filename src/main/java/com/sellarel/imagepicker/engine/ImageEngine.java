/*
 * Lets the picker load each image URI into a thumbnail view at a requested size, without depending
 * on one image library.
 */
package com.sellarel.imagepicker.engine;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

/** Loads the picker's thumbnails. */
public interface ImageEngine {
    void loadThumbnail(Context context, int resize, Uri uri, ImageView imageView);
}
