package com.weldalin.mogu.tool.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.weldalin.mogu.mvp.model.file.AppFileManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shrinks images into JPEG files in the app cache directory, for upload.
 */
public class ImageCompressor {
    private static final int MAX_SIDE = 1080;
    private static final int THUMB_SIDE = 360;

    /** The image read from the stream (which is closed), at most 1080 px a side, as JPEG. */
    public static File compress(InputStream in) throws IOException {
        Bitmap bitmap;
        try (InputStream input = in) {
            bitmap = BitmapFactory.decodeStream(input);
        }
        if (bitmap == null) throw new IOException("无法读取图片");
        return write(bitmap, MAX_SIDE, "compress_" + System.currentTimeMillis() + ".jpg");
    }

    /** A thumbnail of the image file, at most 360 px a side, named "thumb_" + the file's name. */
    public static File compressThumb(File file) throws IOException {
        Bitmap bitmap;
        try (InputStream input = new FileInputStream(file)) {
            bitmap = BitmapFactory.decodeStream(input);
        }
        if (bitmap == null) throw new IOException("无法读取图片");
        return write(bitmap, THUMB_SIDE, "thumb_" + file.getName());
    }

    private static File write(Bitmap bitmap, int maxSide, String name) throws IOException {
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (side > maxSide) {
            float scale = (float) maxSide / side;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        File out = new File(AppFileManager.INSTANCE.getCacheDir(), name.endsWith(".jpg") ? name : name + ".jpg");
        BitmapUtil.saveBitmap(bitmap, out, 80);
        return out;
    }
}
