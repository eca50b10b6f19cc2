/*
 * Renders a shareable image for the gugu string. createBitmap inflates view_gugu_image, puts the
 * string in the first child and the share QR code in the second, then passes the layout to
 * BitmapUtil.fromLayout. createFile saves that bitmap as a timestamped JPEG in the app cache
 * directory. The static createFile saves any bitmap under the same naming scheme.
 */
package com.weldalin.mogu.data.doo;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldalin.mogu.R;
import com.weldalin.mogu.mvp.model.file.AppFileManager;
import com.weldalin.mogu.mvp.model.kit.ImageLoader;
import com.weldalin.mogu.tool.util.BitmapUtil;
import com.weldalin.mogu.tool.util.DateTimeUtil;

import java.io.File;

import org.joda.time.DateTime;

/**
 * 咕咕号图像的绘制
 */
public class GuguImageMaker {
    private final Context mContext;
    private final String mGugu;

    public GuguImageMaker(Context context, String gugu) {
        mContext = context;
        mGugu = gugu;
    }

    public Bitmap createBitmap() {
        ViewGroup view = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.view_gugu_image,null);
        // Depends on child order in the layout: index 0 must be the TextView and index 1 the
        // ImageView, or the casts fail.
        TextView gugu = (TextView) view.getChildAt(0);
        gugu.setText(mGugu);
        // 二维码
        ImageView qr = (ImageView) view.getChildAt(1);
        // The QR drawable is requested at the ImageView's layout-param width and height from the
        // inflated XML, and the URL is read from AppConfig at call time.
        qr.setImageDrawable(ImageLoader.getDrawable(mContext, AppConfig.getConfig().shareQrUrl,
                qr.getLayoutParams().width,qr.getLayoutParams().height));
        return BitmapUtil.fromLayout(view, 960, 1440);
    }

    public File createFile() {
        return createFile(createBitmap());
    }

    public static File createFile(Bitmap bitmap) {
        DateTime now = new DateTime();
        // Names have one-second resolution, so two files made within the same second get the same
        // name.
        String filename = DateTimeUtil.string(now,"咕咕号_yyyy_MM_dd_HH_mm_ss") + ".jpg";
        File file = new File(AppFileManager.getCacheDir(), filename);
        BitmapUtil.saveBitmap(bitmap, file, 100);
        return file;
    }
}
