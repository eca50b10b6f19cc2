/*
 * Base for chapter image styles. setParam stores the five text fields, and each subclass builds
 * its own view tree in createView. createBitmap passes that tree to BitmapUtil.fromLayout with
 * 1080, 0 and false. createFile renders a fresh bitmap on each call and saves it as a timestamped
 * JPEG at quality 80 in the app cache directory. setParam must run before rendering, which
 * ChapterImageMaker does before it returns a style.
 */
package com.weldalin.mogu.data.doo.chapter_image;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;

import com.weldalin.mogu.data.doo.AppConfig;
import com.weldalin.mogu.mvp.model.file.AppFileManager;
import com.weldalin.mogu.tool.util.BitmapUtil;
import com.weldalin.mogu.tool.util.DateTimeUtil;

import java.io.File;

import org.joda.time.DateTime;

public abstract class ChapterImageStyle {
    protected String avatar;
    protected String nickname;
    protected String gugu;
    protected String title;
    protected String content;

    void setParam(String avatar, String nickname, String gugu, String title, String content) {
        this.avatar = avatar;
        this.nickname = nickname;
        this.gugu = gugu;
        this.title = title;
        this.content = content;
    }

    public Bitmap createBitmap(Context context) {
        return BitmapUtil.fromLayout(createView(context),1080,0,false);
    }

    public File createFile(Context context) {
        // Names have one-second resolution, so two files saved within the same second share a
        // name.
        File file = new File(AppFileManager.getCacheDir(), DateTimeUtil.string(new DateTime(),
                "墨咕章节_yyyy_MM_dd_HH_mm_ss") + ".jpg");
        BitmapUtil.saveBitmap(createBitmap(context), file, 80);
        return file;
    }

    /**
     * Package-private, so only classes in this package can implement it.
     */
    abstract ViewGroup createView(Context context);

    ViewGroup inflate(Context context, @LayoutRes int layout) {
        // Inflated with no parent, so the root element's own layout attributes are not applied.
        return (ViewGroup) LayoutInflater.from(context).inflate(layout, null);
    }

    String getQRCodeUrl() {
        // Read from AppConfig on each call, so a config change shows up in the next render.
        return AppConfig.getConfig().shareQrUrl;
    }
}
