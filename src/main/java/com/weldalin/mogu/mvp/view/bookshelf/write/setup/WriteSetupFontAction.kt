/*
 * A marker interface for the font setup page that joins FragmentAction and ToastAction.
 */
package com.weldalin.mogu.mvp.view.bookshelf.write.setup

import com.weldalin.mogu.mvp.view.action.FragmentAction
import com.weldalin.mogu.mvp.view.action.ToastAction

interface WriteSetupFontAction : FragmentAction, ToastAction {


}
