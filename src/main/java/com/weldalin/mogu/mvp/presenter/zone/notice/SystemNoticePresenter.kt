/*
 * Loads one page of system notices that follows lastId and hands the list, or the error text, to
 * the view along with that same lastId. Unlike the detail presenter, it shows no dialog while
 * loading.
 */
package com.weldalin.mogu.mvp.presenter.zone.notice

import com.sellarel.fdroid.mvp.model.api.bean.ApiFinish2
import com.weldalin.mogu.data.dto.SystemNoticeDto
import com.weldalin.mogu.mvp.model.api.Api

class SystemNoticePresenter : SystemNoticeContract.Presenter() {
    override fun load(lastId: String) {
        // Asks the server for 20 notices per page.
        lifecycle(Api.app().getSystemNotice(lastId, 20))
                .subscribe(Api.get().subscriber(object : ApiFinish2<List<SystemNoticeDto>>() {
                    override fun success(vos: List<SystemNoticeDto>) {
                        if (isActive()) {
                            mView.show(lastId, vos)
                        }
                    }

                    override fun fail(error: Throwable, info: String) {
                        if (isActive()) {
                            // Only the message text is passed, so vos stays null.
                            mView.show(lastId, error = info)
                        }
                    }
                }))
    }
}
