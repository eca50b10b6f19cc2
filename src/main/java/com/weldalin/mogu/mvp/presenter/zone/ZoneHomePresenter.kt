/*
 * Fetches today's writing data, adds the app and PC word counts, and hands that total with the day
 * count to the view on the main thread.
 */
package com.weldalin.mogu.mvp.presenter.zone

import com.sellarel.fdroid.mvp.model.api.bean.ApiFinish2
import com.weldalin.mogu.mvp.model.api.Api
import io.reactivex.android.schedulers.AndroidSchedulers

class ZoneHomePresenter : ZoneHomeContract.Presenter() {
    override fun getTodayWriteData() {
        lifecycle(Api.write().getTodayWriteData())
                .map {
                    // A null data field throws here, so the stream ends in an error instead of a
                    // success.
                    val dto = it.data!!
                    // Words written today across app and PC
                    val integer: Int = dto.appCount + dto.pcCount
                    val days = dto.days
                    Pair(integer, days)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber(object : ApiFinish2<Pair<Int, Int>>() {
                    override fun success(pair: Pair<Int, Int>) {
                        // The view is only touched while isActive holds.
                        if (isActive)
                            mView.showTodayWriteDay(pair.first, pair.second)
                    }

                    override fun fail(error: Throwable, info: String) {
                        if (isActive)
                            mView.fail(error, info)
                    }
                }))
    }
}
