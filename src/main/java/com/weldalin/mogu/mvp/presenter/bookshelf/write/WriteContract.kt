/*
 * Declares a view and an abstract presenter, both with empty bodies, over Any-typed bases.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.write

import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView

interface WriteContract {
    interface View : BaseView<Any> {

    }

    abstract class Presenter : BasePresenter<View, Any>() {

    }
}
