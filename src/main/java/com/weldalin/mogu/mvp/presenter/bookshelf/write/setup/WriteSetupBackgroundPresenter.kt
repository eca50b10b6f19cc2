/*
 * Loads writing backgrounds from the API and passes them to the view, checking isActive before
 * every view call. Unlike the font presenters, this chain has no map step and no explicit switch
 * to the main thread.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.write.setup

import com.sellarel.fdroid.mvp.model.api.bean.ApiFinish2
import com.weldalin.mogu.data.dto.WriteBackgroundDto
import com.weldalin.mogu.mvp.model.api.Api

/** 获取背景列表 */
class WriteSetupBackgroundPresenter : WriteSetupBackgroundContract.Presenter() {

    override fun getBackground() {
        Api.app().getWriteBackground()
            .lifecycle()
            .subscribe(Api.get().subscriber(object : ApiFinish2<List<WriteBackgroundDto>>() {
                override fun success(dto: List<WriteBackgroundDto>) {
                    if (isActive()) {
                        // The result is copied into a new mutable list because the view contract
                        // takes a MutableList.
                        mView!!.showBackground(dto.toMutableList())
                    }
                }

                override fun fail(error: Throwable, info: String) {
                    if (isActive()) {
                        mView!!.fail(error, info)
                    }
                }
            }))
    }

}
