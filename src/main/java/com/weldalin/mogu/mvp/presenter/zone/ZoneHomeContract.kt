/*
 * Pairs a view that shows today's word and day counts with a presenter that fetches them.
 */
package com.weldalin.mogu.mvp.presenter.zone

import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView

interface ZoneHomeContract {
    interface View : BaseView<Any> {
        fun showTodayWriteDay(words: Int, days: Int)
    }

    abstract class Presenter : BasePresenter<View, Any>() {
        abstract fun getTodayWriteData()
    }
}
