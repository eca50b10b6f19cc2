/*
 * Glide target that tints the loaded Drawable with the given color before handing it to the
 * subclass's onReady; a null color leaves the image as loaded. Clearing is ignored, so subclasses
 * get no signal to drop a drawable they hold.
 */
package com.weldalin.mogu.tool.util.target;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.DrawableCompat;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * 图片设置Tint
 */
public abstract class TintTarget extends CustomTarget<Drawable> {

    private final Integer mColor;

    public TintTarget(Integer color) {
        mColor = color;
    }

    @Override
    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
        if (mColor != null) {
            DrawableCompat.setTint(resource, mColor);
        }
        onReady(resource);
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {

    }

    protected abstract void onReady(Drawable resource);
}
