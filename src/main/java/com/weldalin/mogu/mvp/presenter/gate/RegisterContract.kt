/*
 * Pairs the register view, which shows a GuguBatchDto, with a presenter that fetches that batch
 * and submits registration data.
 */
package com.weldalin.mogu.mvp.presenter.gate

import com.weldalin.mogu.data.dto.GuguBatchDto

interface RegisterContract {
    interface View : UserLoginContract.View {
        fun showGuguBatch(dto: GuguBatchDto)
    }

    abstract class Presenter : UserLoginContract.Presenter<View>() {
        abstract fun getGuguBatch(batchId: String, phone: String)

        /** 注册 */
        abstract fun register(data: Map<String, Any?>)
    }
}
