/*
 * Pairs a backup view that can also show toasts with an abstract presenter base, both typed with
 * Any data.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.backup

import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.mvp.view.action.ToastAction

/**
 * 备份
 */
interface BookBackupContract {

    interface View : BaseView<Any>, ToastAction {

    }

    abstract class Presenter : BasePresenter<View, Any>()
}
