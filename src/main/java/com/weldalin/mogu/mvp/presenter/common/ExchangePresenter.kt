/*
 * Redeems goods through one of two API calls chosen by mode and stores the returned balance in the
 * local profile. It then reports the result to the view on the main thread.
 */
package com.weldalin.mogu.mvp.presenter.common

import com.sellarel.fdroid.exception.ApiException
import com.sellarel.fdroid.mvp.model.api.bean.ApiFinish
import com.weldalin.mogu.data.dto.ExchangeResultDto
import com.weldalin.mogu.mvp.model.api.Api
import com.weldalin.mogu.mvp.model.db.manage.reality.Master
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

class ExchangePresenter : ExchangeContract.Presenter() {
    override fun exchangeGoods(mode: Int, goodsId: String, count: Int) {
        // mode 1: exchange with modou, mode 2: exchange with invite value
        val observable: Observable<ExchangeResultDto> = when(mode) {
            1 -> Api.app().exchangeMd(goodsId, count)
            2 -> Api.app().exchangeInvite(goodsId)
            else -> return
        }
        lifecycle(withNet(observable))
            .doOnNext {
                // Runs in doOnNext, before the main-thread switch and before success, so the
                // stored balance is updated first; notify = false is passed to changeProfile.
                Master.changeProfile({ account ->
                    when(mode) {
                        1 -> account.modou = it.integral
                        2 -> account.inviteValue = it.inviteValue
                    }
                }, notify = false)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(subscriber(object : ApiFinish<ExchangeResultDto>() {
                override fun start() { showDialog() }
                override fun success(result: ExchangeResultDto) {
                    if (isActive()) mView.cbExchangeGoods(result)
                }

                override fun apiFail(exception: ApiException): Boolean {
                    // API errors become a result carrying goodsId and the error message, so the
                    // view shows them through cbExchangeGoods rather than fail.
                    if (isActive()) mView.cbExchangeGoods(ExchangeResultDto(goodsId, exception.message))
                    return false
                }

                override fun fail(error: Throwable, info: String) {
                    if (isActive()) mView.fail(error, info)
                }

                override fun stop() { hideDialog() }
            }))
    }
}
