/*
 * Declares the home screen's presenter and view pair, where the view adds a callback for the
 * current user's token becoming invalid.
 */
package com.weldalin.mogu.mvp.presenter.home

import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.mvp.view.action.SelfAction

/**
 *  HomePresenter契约。
 */
interface HomeContract {

    abstract class Presenter : BasePresenter<View, Any>()

    interface View : BaseView<Any>, SelfAction {

        /** 当前用户Token失效 */
        fun onSelfTokenInvalid()
    }

}
