/*
 * Declares one presenter operation, which changes the avatar from an image Uri, and one View
 * callback for it.
 */
package com.weldalin.mogu.mvp.presenter.zone.setup

import android.net.Uri

import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView

interface ProfileAvatarLookContract {
    
    interface View : BaseView<Any> {
        fun callbackChangeAvatar()
    }
    
    abstract class Presenter : BasePresenter<View, Any>() {
        abstract fun changeAvatar(imageUri: Uri)
    }
}
