package com.weldalin.mogu.tool.util

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import kotlin.jvm.JvmStatic

/**
 * 创建各种形状、渐变等背景
 */
object DrawableKit {

    /**
     * 空白背景
     */
    fun zero(): Drawable {
        // A ColorDrawable with no color draws color 0, which is fully transparent.
        return ColorDrawable()
    }

    /**
     * 直接生成背景
     *
     * @param width  大小
     * @param height 大小
     */
    fun size(width: Float, height: Float, color: Int = 0): Drawable {
        // With the default color 0 the fill is transparent, so only the intrinsic size takes
        // effect.
        return DrawableCreator.Builder()
                .setSolidColor(color)
                .setSizeWidth(width)
                .setSizeHeight(height)
                .build()
    }

    //region 纯色填充背景，用于按钮等 - 圆角

    /**
     * 圆角背景 - 默认浅蓝色
     */
    fun bg(radius: Int): Drawable {
        return bg(radius, "#F4F9FF")
    }

    /**
     * 圆角背景
     *
     * @param radius 圆角半径
     * @param color  背景颜色
     */
    @JvmStatic
    fun bg(radius: Int, color: String): Drawable {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        return bg(radius, Color.parseColor(color))
    }

    /**
     * 圆角背景
     *
     * @param radius 圆角半径
     * @param color  背景颜色
     */
    @JvmStatic
    fun bg(radius: Int, color: Int): Drawable {
        return DrawableCreator.Builder()
                .setSolidColor(color)
                .setCornersRadius(radius.toFloat())
                .build()
    }

    /**
     * 圆角背景
     *
     * @param leftTopRadius     左上圆角半径
     * @param rightTopRadius    右上圆角半径
     * @param leftBottomRadius  左下圆角半径
     * @param rightBottomRadius 右下圆角半径
     * @param color             背景颜色
     */
    @JvmStatic
    fun bg(leftTopRadius: Int, rightTopRadius: Int, leftBottomRadius: Int, rightBottomRadius: Int, color: Int): Drawable {
        return DrawableCreator.Builder()
                .setSolidColor(color)
                .setCornersRadius(leftBottomRadius.toFloat(), rightBottomRadius.toFloat(), leftTopRadius.toFloat(), rightTopRadius.toFloat())
                .build()
    }

    //endregion

    //region 空心框背景，用于按钮等 - 圆角

    /**
     * 圆角背景，背景透明
     *
     * @param radius 圆角半径
     * @param color  边框颜色
     */
    fun border(radius: Int, color: String): Drawable {
        return border(radius, Color.parseColor(color))
    }

    /**
     * 圆角背景，背景透明
     *
     * @param radius 圆角半径
     * @param color  边框颜色
     */
    fun border(radius: Int, color: Int): Drawable {
        // Solid color 0 is transparent, so only the border is drawn.
        return border(radius, color, 0)
    }

    /**
     * 圆角背景，额外设置背景颜色
     *
     * @param radius     圆角半径
     * @param borderColor 边框颜色
     * @param solidColor  背景颜色
     */
    fun border(radius: Int, borderColor: Int, solidColor: Int): Drawable {
        // The default border width is 1dp.
        return border(radius, borderColor, solidColor, SizeKit.dp1.toFloat())
    }

    /**
     * 圆角背景，额外设置背景颜色和边框大小
     *
     * @param radius     圆角半径
     * @param borderColor 边框颜色
     * @param solidColor  背景颜色
     * @param size       边框大小
     */
    fun border(radius: Int, borderColor: Int, solidColor: Int, size: Float): Drawable {
        return DrawableCreator.Builder()
                .setStrokeColor(borderColor)//边框颜色
                .setSolidColor(solidColor)//可设置透明
                .setStrokeWidth(size)//边框大小
                .setCornersRadius(radius.toFloat()).build()
    }

    /**
     * 圆角背景，背景透明
     *
     * @param leftTopRadius     左上圆角半径
     * @param rightTopRadius    右上圆角半径
     * @param leftBottomRadius  左下圆角半径
     * @param rightBottomRadius 右下圆角半径
     * @param borderColor        边框颜色
     */
    @JvmStatic
    fun border(leftTopRadius: Int, rightTopRadius: Int, leftBottomRadius: Int, rightBottomRadius: Int, borderColor: Int): Drawable {
        // The fill is transparent, so only the 1dp border shows.
        return DrawableCreator.Builder()
                .setStrokeColor(borderColor)
                .setStrokeWidth(SizeKit.dp1)
                .setSolidColor(Color.TRANSPARENT)
                .setCornersRadius(leftBottomRadius.toFloat(), rightBottomRadius.toFloat(),
                        leftTopRadius.toFloat(), rightTopRadius.toFloat()).build()
    }

    //endregion

    //region 渐变背景，如投影 绿透明、阴影

    /**
     * 线性渐变
     *
     * @param colorStart 渐变开始颜色
     * @param colorEnd   渐变结束颜色
     * @param angle      渐变方向 180向上
     */
    fun shadow(colorStart: Int, colorEnd: Int, angle: Int = -1): Drawable {
        return DrawableCreator.Builder()
                .setGradientColor(colorStart, colorEnd)
                .setGradientAngle(angle)
                .setGradient(DrawableCreator.Gradient.Linear).build()
    }

    /**
     * 线性渐变
     *
     * @param startColor  渐变开始颜色
     * @param centerColor 渐变中间颜色
     * @param endColor    渐变结束颜色
     * @param angle       渐变方向 180向上
     */
    fun shadow(startColor: Int, centerColor: Int, endColor: Int, angle: Int): Drawable {
        return DrawableCreator.Builder()
                .setGradientColor(startColor, centerColor, endColor)
                .setGradientAngle(angle)
                .setGradient(DrawableCreator.Gradient.Linear).build()
    }

    //endregion

    /**
     * 颜色选择 - 有选择和无选择态
     */
    @JvmStatic
    fun colorSelectable(unselectedColor: Int, selectedColor: Int): ColorStateList {
        // ColorStateList uses the first state set that matches, and colors line up with states by
        // index. Selected must stay ahead of not-selected.
        val states = arrayOf(
                intArrayOf(android.R.attr.state_selected),
                intArrayOf(-android.R.attr.state_selected)
        )
        val colors = intArrayOf(
                selectedColor,
                unselectedColor
        )
        return ColorStateList(states, colors)
    }

    /**
     * 颜色选择 - 无选择态
     */
    @JvmStatic
    fun colorSelectable(color: Int): ColorStateList {
        // The lone entry matches every view state, so the returned color never changes.
        val states = arrayOf(
                intArrayOf(0)
        )
        val colors = intArrayOf(
                color
        )
        return ColorStateList(states, colors)
    }

}
