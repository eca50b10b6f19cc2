/*
 * Declares the system-notice detail screen: the presenter fetches one notice by id, and the view
 * receives the loaded detail.
 */
package com.weldalin.mogu.mvp.presenter.zone.notice

import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.data.dto.SystemNoticeDetailDto

interface SystemNoticeDetailContract {
    interface View : BaseView<Any?> {
        fun showNoticeDetail(dto: SystemNoticeDetailDto)
    }

    abstract class Presenter : BasePresenter<View, Any?>() {
        abstract fun getNoticeDetail(noticeId: String)
    }
}
