/*
 * Fetches one system notice's detail from the app API and passes it to the view. The request is
 * bound to the presenter's lifecycle, and a dialog shows from start to stop. A success or failure
 * reaches the view only while isActive() holds.
 */
package com.weldalin.mogu.mvp.presenter.zone.notice

import com.sellarel.fdroid.mvp.model.api.bean.ApiFinish2
import com.weldalin.mogu.data.dto.SystemNoticeDetailDto
import com.weldalin.mogu.mvp.model.api.Api

class SystemNoticeDetailPresenter : SystemNoticeDetailContract.Presenter() {
    override fun getNoticeDetail(noticeId: String) {
        lifecycle(Api.app().getSystemNoticeDetail(noticeId))
                .subscribe(Api.get().subscriber(object : ApiFinish2<SystemNoticeDetailDto>() {
                    override fun start() {
                        showDialog()
                    }

                    override fun success(dto: SystemNoticeDetailDto) {
                        // Drops the result when isActive() is false, so a detached view is not
                        // called.
                        if (isActive()) {
                            mView.showNoticeDetail(dto)
                        }
                    }

                    override fun fail(error: Throwable, info: String) {
                        if (isActive()) {
                            mView.fail(error, info)
                        }
                    }

                    override fun stop() {
                        hideDialog()
                    }
                }))
    }
}
