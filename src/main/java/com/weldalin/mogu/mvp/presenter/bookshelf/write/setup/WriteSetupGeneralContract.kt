/*
 * Declares an empty presenter and view pair for general settings that adds nothing to the base
 * types.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.write.setup

import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView

/** 常规设置 */
interface WriteSetupGeneralContract {

    abstract class Presenter : BasePresenter<View, Any>()

    interface View : BaseView<Any>

}
