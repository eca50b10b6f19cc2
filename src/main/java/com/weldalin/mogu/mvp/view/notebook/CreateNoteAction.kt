/*
 * Callback contract that reports a tapped note image by its index.
 */
package com.weldalin.mogu.mvp.view.notebook

interface CreateNoteAction {
    fun onClickNoteImage(index: Int)
}
