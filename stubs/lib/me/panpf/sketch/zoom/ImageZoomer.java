/** Stand-in for Sketch (not served here): zooming of a SketchImageView, done by the PhotoView stand-in's attacher. */
package me.panpf.sketch.zoom;

import android.widget.ImageView;

import com.github.chrisbanes.photoview.PhotoViewAttacher;

public class ImageZoomer {
    private final PhotoViewAttacher mAttacher;

    public ImageZoomer(ImageView imageView) {
        mAttacher = new PhotoViewAttacher(imageView);
    }

    /** Read mode: a tall image fills the width from its top, for reading long images. */
    public void setReadMode(boolean readMode) {
        mAttacher.setReadMode(readMode);
    }

    public void update() {
        mAttacher.update();
    }
}
