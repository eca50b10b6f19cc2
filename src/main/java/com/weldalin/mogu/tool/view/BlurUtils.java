/*
 * Blurs a bitmap with the RenderScript intrinsic Gaussian blur: the input is copied at its own
 * size, a same-sized output bitmap is made from that copy, the blur writes into it, and every
 * RenderScript object is destroyed before the output is returned. The input bitmap is left
 * unchanged.
 */
package com.weldalin.mogu.tool.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class BlurUtils {
    private final static float BLUR_RADIUS = 25F;
    private final static float SCALE_DEGREE = 0.4F;

    public static Bitmap blur(Context context, Bitmap scaleBitmap, int blurRadius) {
        Bitmap originBitmap = Bitmap.createScaledBitmap(scaleBitmap, scaleBitmap.getWidth(), scaleBitmap
                .getHeight(), false);
        Bitmap outputBitmap = Bitmap.createBitmap(originBitmap);
        RenderScript rs = RenderScript.create(context);
        ScriptIntrinsicBlur mBlurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation allIn = Allocation.createFromBitmap(rs, originBitmap);
        Allocation allOut = Allocation.createFromBitmap(rs, outputBitmap);
        // ScriptIntrinsicBlur accepts only radii above 0 and up to 25.
        mBlurScript.setRadius(blurRadius);
        mBlurScript.setInput(allIn);
        mBlurScript.forEach(allOut);
        allOut.copyTo(outputBitmap);
        allIn.destroy();
        allOut.destroy();
        mBlurScript.destroy();
        rs.destroy();
        return outputBitmap;
    }

}
