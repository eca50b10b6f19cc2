/*
 * Caches the active skin's state and six palette colors in plain fields, each exposed both as a
 * @JvmField and a static getter for Kotlin and Java callers. The init block fills the values on
 * first access. They change only when applySkin runs again, so they stay stale after a skin switch
 * until something calls it, as SkinManager.restoreDefault does.
 */
package com.weldalin.mogu.mvp.model.kit

import android.graphics.drawable.Drawable

import com.weldalin.mogu.R
import com.weldalin.mogu.config.AppMain

import skin.support.widget.SkinCompatSupportable

object Skins : SkinCompatSupportable {

    // 是否是默认皮肤
    @JvmField
    var isDefault = false

    @JvmStatic
    fun isDefault(): Boolean = isDefault

    // 是否是夜间模式
    @JvmField
    var isNight = false

    @JvmStatic
    fun isNight(): Boolean = isNight

    @JvmField
    var primary = 0

    @JvmStatic
    fun getPrimary(): Int = primary

    @JvmField
    var title = 0

    @JvmStatic
    fun getTitle(): Int = title

    @JvmField
    var background1 = 0

    @JvmStatic
    fun getBackground1(): Int = background1

    @JvmField
    var background2 = 0

    @JvmStatic
    fun getBackground2(): Int = background2

    @JvmField
    var line1 = 0

    @JvmStatic
    fun getLine1(): Int = line1

    @JvmField
    var line2 = 0

    @JvmStatic
    fun getLine2(): Int = line2

    init {
        applySkin()
    }

    @JvmStatic
    fun color(color: Int): Int {
        return SkinManager.getColor(AppMain.app, color)
    }

    @JvmStatic
    fun drawable(drawable: Int): Drawable {
        return SkinManager.getDrawable(AppMain.app, drawable)
    }

    /**
     * Reads through SkinManager with the application context, so results follow whichever skin the
     * library has loaded at call time.
     */
    override fun applySkin() {
        isDefault = SkinManager.isDefault()
        isNight = SkinManager.isNight()

        primary = color(R.color._primary)
        title = color(R.color._title)
        background1 = color(R.color._background1)
        background2 = color(R.color._background2)
        line1 = color(R.color._line1)
        line2 = color(R.color._line2)
    }
}
