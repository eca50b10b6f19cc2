/*
 * Contract for the repair-data screen: the presenter loads problem records and removes one or all
 * of them, and it answers through the view's show, single-delete and remove-all callbacks.
 */
package com.weldalin.mogu.mvp.presenter.zone.setup

import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.data.vo.ProblemDataVo

interface RepairDataContract {
    interface View : BaseView<Any> {
        fun cbDeleteProblemData(vo:ProblemDataVo)

        fun cbRemoveAllProblemData()

        fun showProblemData(list:List<ProblemDataVo>)

    }
    abstract class Presenter : BasePresenter<View, Any>() {
        abstract fun removeProblemData(vo:ProblemDataVo)

        abstract fun removeAllProblemData(list: List<ProblemDataVo>)

        abstract fun loadProblemData()
    }
}
