/*
 * Declares the view and presenter contract for WriteNamedHuman, adding no members to BaseView or
 * BasePresenter.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.write.named

import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView

interface WriteNamedHumanContract {
    interface View : BaseView<Any> {

    }

    abstract class Presenter : BasePresenter<View, Any>() {

    }
}
