/*
 * Declares the view callback that removes problem data, on top of ToastAction.
 */
package com.weldalin.mogu.mvp.view.zone.setup

import com.weldalin.mogu.data.vo.ProblemDataVo
import com.weldalin.mogu.mvp.view.action.ToastAction

interface RepairDataAction : ToastAction {
    /** 去除错乱的数据 */
    fun removeProblemData(vo: ProblemDataVo)
}
