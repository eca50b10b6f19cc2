/*
 * Declares a view and presenter pair that add nothing beyond BaseView and BasePresenter.
 */
package com.weldalin.mogu.mvp.presenter.notebook

import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView

interface FolderNoteContract {

    interface View : BaseView<Any>

    abstract class Presenter : BasePresenter<View, Any>()
}
