/*
 * Defines the write-ranking screen: the presenter loads a ranking for a rank type string, and the
 * view receives its entries.
 */
package com.weldalin.mogu.mvp.presenter.zone.stat

import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.data.dto.WriteRankDto

/**
 * 写作排行榜
 */
interface WriteRankListContract {
    // 界面
    interface View : BaseView<Any> {
        /**
         * Receives a fresh ArrayList copy of the response, so the view may change it.
         */
        fun showWriteRank(dtos: MutableList<WriteRankDto>)
    }

    // 业务处理
    abstract class Presenter : BasePresenter<WriteRankListContract.View, Any>() {
        /**
         * 排行榜
         */
        abstract fun getWriteRank(rankType: String)
    }
}
