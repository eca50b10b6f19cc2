/*
 * Single-method contract for switching an image viewer's fullscreen state.
 */
package com.weldalin.mogu.mvp.view.notebook

interface LookImageAction {
    fun toggleFullscreen()
}
