/*
 * Declares the exchange contract: the presenter redeems goods by mode and reports each outcome,
 * success or API error, through cbExchangeGoods.
 */
package com.weldalin.mogu.mvp.presenter.common

import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.data.dto.ExchangeResultDto

/**
 * 兑换
 */
interface ExchangeContract {
    interface View : BaseView<Any> {
        fun cbExchangeGoods(result: ExchangeResultDto)
    }

    abstract class Presenter : BasePresenter<View, Any>() {
        abstract fun exchangeGoods(mode: Int, goodsId: String, count: Int = 1)
    }
}
