/*
 * Background settings callbacks for choosing a colour or an image, combined with ToastAction and
 * FragmentAction.
 */
package com.weldalin.mogu.mvp.view.bookshelf.write.setup

import com.weldalin.mogu.mvp.view.action.FragmentAction
import com.weldalin.mogu.mvp.view.action.ToastAction

interface WriteSetupBackgroundAction : ToastAction, FragmentAction {
    fun onSelectBackgroundColor()

    fun onSelectBackgroundImage()
}
