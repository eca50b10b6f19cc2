/*
 * Fetches the write ranking for the given type and passes it to the view only while the presenter
 * is active; failures go to the view's fail handler.
 */
package com.weldalin.mogu.mvp.presenter.zone.stat

import com.sellarel.fdroid.mvp.model.api.bean.ApiFinish2
import com.weldalin.mogu.data.dto.WriteRankDto
import com.weldalin.mogu.mvp.model.api.Api

class WriteRankListPresenter : WriteRankListContract.Presenter() {

    override fun getWriteRank(rankType: String) {
        lifecycle(Api.write().getWriteRank(rankType))
        .subscribe(Api.get().subscriber(object : ApiFinish2<List<WriteRankDto>>() {

            override fun success(dtos: List<WriteRankDto>) {
                // Copied into an ArrayList because the view takes a MutableList while the response
                // is typed as a List.
                if (isActive()) mView.showWriteRank(ArrayList(dtos))
            }

            override fun fail(error: Throwable, info: String) {
                if (isActive()) mView.fail(error, info)
            }
        }))
    }
}
