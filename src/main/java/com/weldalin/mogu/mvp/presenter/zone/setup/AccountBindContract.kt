/*
 * Declares third-party account binding: the presenter binds or unbinds by ThirdAccountType, and
 * the view learns each outcome through one callback, with error null on success.
 */
package com.weldalin.mogu.mvp.presenter.zone.setup

import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.data.type.ThirdAccountType

/**
 * 第三方账户绑定
 */
interface AccountBindContract {
    interface View : BaseView<Any?> {
        fun bindThirdAccount(@ThirdAccountType type: Int, error: String? = null)
    }

    abstract class Presenter : BasePresenter<View, Any?>() {
        abstract fun bind(@ThirdAccountType type: Int)

        abstract fun unbind(@ThirdAccountType type: Int)
    }
}
