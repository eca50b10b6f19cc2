package com.weldalin.mogu.tool.view.skin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.weldalin.mogu.tool.view.skin.view.SkinImageView;
import com.weldalin.mogu.tool.view.skin.view.SkinTextView;

import skin.support.app.SkinLayoutInflater;

/**
 * Inflates the plain ImageView and TextView tags of layouts as their skin-following versions;
 * other tags are left to the next inflater.
 */
public class AppViewInflater implements SkinLayoutInflater {
    @Override
    public View createView(Context context, String name, AttributeSet attrs) {
        switch (name) {
            case "ImageView":
                return new SkinImageView(context, attrs);
            case "TextView":
                return new SkinTextView(context, attrs);
            default:
                return null;
        }
    }
}
