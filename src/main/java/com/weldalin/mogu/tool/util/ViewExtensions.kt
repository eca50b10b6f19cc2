/*
 * Kotlin extensions that pass the receiver to Views, so isFastDoubleClick shares the same static
 * last-tap record.
 */
package com.weldalin.mogu.tool.util

import android.view.View

/** Kotlin forms of the [Views] helpers. */
fun View.gone() = Views.gone(this)

fun View.visible() = Views.visible(this)

fun View.visibility(visible: Boolean) = Views.visibility(this, visible)

fun View.isVisible(): Boolean = Views.isVisible(this)

fun View.isFastDoubleClick(): Boolean = Views.isFastDoubleClick(this)
