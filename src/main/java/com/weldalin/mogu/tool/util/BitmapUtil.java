package com.weldalin.mogu.tool.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Base64;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Bitmaps from views and base64, and to files.
 */
public class BitmapUtil {

    public static void saveBitmap(Bitmap bitmap, File file) {
        saveBitmap(bitmap, file, 100);
    }

    /**
     * PNG when the file name ends in .png, otherwise JPEG at the given quality (0..100). A write
     * failure is thrown as a RuntimeException.
     */
    public static void saveBitmap(Bitmap bitmap, File file, int quality) {
        File parent = file.getParentFile();
        if (parent != null) parent.mkdirs();
        Bitmap.CompressFormat format = file.getName().toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(format, quality, out)) {
                throw new IOException("Bitmap could not be written to " + file);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static Bitmap fromLayout(View view, int width, int height) {
        return fromLayout(view, width, height, false);
    }

    /**
     * Lays out a view that is not on screen at width px, and at height px or, with height 0, at its
     * own measured height, then draws it. Unless transparent, the bitmap starts white.
     */
    public static Bitmap fromLayout(View view, int width, int height, boolean transparent) {
        int hSpec = height > 0 ? View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), hSpec);
        int h = Math.max(1, view.getMeasuredHeight());
        view.layout(0, 0, width, h);
        Bitmap bitmap = Bitmap.createBitmap(width, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (!transparent) canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    /** Decodes base64 image data; null when it is not an image. */
    public static Bitmap string2Bitmap(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
