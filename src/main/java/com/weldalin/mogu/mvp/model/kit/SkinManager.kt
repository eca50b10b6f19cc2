/*
 * Wraps the skin-support library. init adds the app's own inflater before the library's AppCompat
 * and Material ones, disables window-background skinning and loads the skin. useNight switches
 * between the built-in "night" skin and the default theme. Color and drawable lookups go through
 * SkinCompatResources, so they follow the active skin.
 */
package com.weldalin.mogu.mvp.model.kit

import android.app.Activity
import android.app.Application
import android.content.Context
import android.graphics.drawable.Drawable

import com.weldalin.mogu.app.BaseActivity
import com.weldalin.mogu.tool.view.skin.AppViewInflater

import skin.support.SkinCompatManager
import skin.support.app.SkinAppCompatViewInflater
import skin.support.content.res.SkinCompatResources
import skin.support.design.app.SkinMaterialViewInflater
import skin.support.utils.SkinPreference

/**
 * APP皮肤控制
 */
object SkinManager {
    fun init(context: Application) {
        SkinCompatManager.withoutActivity(context)
                .addInflater(AppViewInflater()) // 皮肤包基础UI控件支持
                .addInflater(SkinAppCompatViewInflater()) // 基础控件换肤初始化
                .addInflater(SkinMaterialViewInflater()) // material design 控件换肤初始化[可选]
                .setSkinWindowBackgroundEnable(false)
                .loadSkin()
    }

    /**
     * Acts only when the requested mode differs from the current skin name, so repeated calls do
     * no reloading. The status bar is toggled for any BaseActivity either way.
     */
    fun useNight(activity: Activity?, isNight: Boolean) {
        if (isNight) {
            if (!this.isNight()) {
                SkinCompatManager.getInstance().loadSkin("night", 1)
            }
        } else {
            if (this.isNight()) {
                SkinCompatManager.getInstance().restoreDefaultTheme()
            }
        }
        if (activity is BaseActivity<*, *, *>) {
            activity.toggleStatusMode(!isNight)
        }
    }

    @JvmStatic
    fun isDefault(): Boolean {
        return SkinPreference.getInstance().skinName == ""
    }

    @JvmStatic
    fun isNight(): Boolean {
        return SkinPreference.getInstance().skinName == "night"
    }

    @JvmStatic
    fun getColor(context: Context, resId: Int): Int {
        return SkinCompatResources.getColor(context, resId)
    }

    @JvmStatic
    fun getDrawable(context: Context, resId: Int): Drawable {
        return SkinCompatResources.getDrawable(context, resId)
    }

    /**
     * Skins caches its colors, so it is refreshed here after switching back. Passing a null
     * activity means no status-bar change.
     */
    fun restoreDefault() {
        // 恢复默认皮肤
        useNight(null, false)
        // [换肤皮肤] 立即刷新
        Skins.applySkin()
    }
}
