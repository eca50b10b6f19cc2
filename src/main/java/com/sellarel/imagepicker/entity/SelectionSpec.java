/*
 * Keeps picker options in one static SelectionSpec. getNewCleanInstance swaps in a new default
 * object with the given engine, the setters then adjust that object, and getInstance hands the
 * same object to any code that reads it later.
 */
package com.sellarel.imagepicker.entity;

import com.sellarel.imagepicker.MimeType;
import com.sellarel.imagepicker.engine.ImageEngine;

import java.util.Set;

/**
 * 选图配置。getNewCleanInstance 重置并返回当前配置，选图页读取的就是它。
 */
public class SelectionSpec {
    /**
     * Starts as a default spec with a null engine, so getInstance before any getNewCleanInstance
     * call returns defaults without an engine.
     */
    private static SelectionSpec sInstance = new SelectionSpec();

    public ImageEngine engine;
    /**
     * Defaults to all five image formats from MimeType.ofImage.
     */
    public Set<MimeType> mimeTypeSet = MimeType.ofImage();
    /** 只选一种媒体类型（此处只有图片） */
    public boolean mediaTypeExclusive = true;
    /**
     * Defaults to one image per pick.
     */
    public int maxSelectable = 1;
    /** 首格为拍照 */
    public boolean capture;
    /** 拍照存入 Pictures/ 下的此目录 */
    public String captureDirectory;

    public static SelectionSpec getNewCleanInstance(ImageEngine engine) {
        SelectionSpec spec = new SelectionSpec();
        spec.engine = engine;
        // Code still holding the old spec keeps its values; only later getInstance calls see this
        // one.
        sInstance = spec;
        return spec;
    }

    public static SelectionSpec getInstance() {
        return sInstance;
    }

    public boolean isCapture() {
        return capture;
    }

    public void setCapture(boolean capture) {
        this.capture = capture;
    }

    public void setCaptureDirectory(String captureDirectory) {
        this.captureDirectory = captureDirectory;
    }

    public void setMimeTypeSet(Set<MimeType> mimeTypeSet) {
        this.mimeTypeSet = mimeTypeSet;
    }

    public void setMediaTypeExclusive(boolean mediaTypeExclusive) {
        this.mediaTypeExclusive = mediaTypeExclusive;
    }

    public void setMaxSelectable(int maxSelectable) {
        this.maxSelectable = maxSelectable;
    }
}
