/*
 * Empty notebook home contract whose view and presenter add nothing to BaseView and BasePresenter.
 */
package com.weldalin.mogu.mvp.presenter.notebook

import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView

interface NotebookHomeContract {
    interface View : BaseView<Any>

    abstract class Presenter : BasePresenter<View, Any>()
}
