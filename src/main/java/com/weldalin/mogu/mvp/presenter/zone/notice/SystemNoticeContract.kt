/*
 * Declares the paged system-notice list: the presenter loads the page after lastId, and the view
 * gets it back tagged with that lastId.
 */
package com.weldalin.mogu.mvp.presenter.zone.notice

import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.data.dto.SystemNoticeDto

/**
 * 系统通知
 */
interface SystemNoticeContract {
    interface View : BaseView<Any?> {
        /**
         * The presenter passes vos on success and only error on failure, leaving vos null.
         */
        fun show(lastId: String, vos: List<SystemNoticeDto>? = null, error: String? = null)
    }

    abstract class Presenter : BasePresenter<View, Any?>() {
        abstract fun load(lastId: String)
    }
}
