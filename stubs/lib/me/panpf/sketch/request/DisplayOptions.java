/** Stand-in for Sketch (not served here): how a SketchImageView shows its images. */
package me.panpf.sketch.request;

import me.panpf.sketch.shaper.ImageShaper;

public class DisplayOptions {
    private ImageShaper shaper;

    public ImageShaper getShaper() {
        return shaper;
    }

    public void setShaper(ImageShaper shaper) {
        this.shaper = shaper;
    }
}
