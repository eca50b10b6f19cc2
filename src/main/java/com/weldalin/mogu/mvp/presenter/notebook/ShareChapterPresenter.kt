/*
 * Gets chapter share data from the app API in two ways: a link returned straight to the caller,
 * and styles delivered to the view by subscription.
 */
package com.weldalin.mogu.mvp.presenter.notebook

import com.sellarel.fdroid.mvp.model.api.bean.ApiFinish
import com.weldalin.mogu.data.dto.ChapterImageStyleDto
import com.weldalin.mogu.data.dto.ChapterLinkDto
import com.weldalin.mogu.mvp.model.api.Api

class ShareChapterPresenter : ShareChapterContract.Presenter() {
    /**
     * Calls the API directly with no lifecycle binding, dialog or isActive check, so any exception
     * reaches the caller.
     */
    override fun getChapterLink(title: String, content: String): ChapterLinkDto {
        return Api.app().getChapterLink(title, content)
    }

    override fun getChapterStyle() {
        // The request is wrapped by withNet and lifecycle before subscribing. start shows a dialog
        // and stop hides it, while success and fail reach the view only when isActive is true.
        lifecycle(withNet(Api.app().getChapterStyle()))
            .subscribe(subscriber(object : ApiFinish<List<ChapterImageStyleDto>>() {
                override fun start() {
                    showDialog()
                }

                override fun success(dtos: List<ChapterImageStyleDto>) {
                    if (isActive) {
                        mView.showChapterStyle(dtos)
                    }
                }

                override fun fail(error: Throwable, info: String) {
                    if (isActive) {
                        mView.fail(error, info)
                    }
                }

                override fun stop() {
                    hideDialog()
                }
            }))
    }
}
