/*
 * Starts a payment by opening PayTransferActivity, then waits on the RxBus for one PayResult on
 * the main thread, passes it to the callback and drops the subscription.
 */
package com.weldalin.mogu.data.doo

import android.app.Activity
import com.sellarel.fdroid.utils.RxBus
import com.weldalin.mogu.data.type.PayType
import com.weldalin.mogu.mvp.view.zone.member.PayTransferActivity
import io.reactivex.android.schedulers.AndroidSchedulers

class AppPay(private val activity: Activity, private val callback: (payResult: PayResult) -> Unit) {
    /**
     * Subscribed as soon as the object is built, before pay is called; it disposes itself after
     * the first result, so later results are not delivered.
     */
    private val mBindEvent = object: RxBus.BindEvent<PayResult>(PayResult::class.java, AndroidSchedulers.mainThread()) {
        override fun accept(payResult: PayResult) {
            callback(payResult)
            destroy()
        }
    }.subscribe()

    fun pay(@PayType payType: Int, goodsId: String) {
        PayTransferActivity.start(activity, payType, goodsId)
    }

    private fun destroy() {
        mBindEvent.dispose()
    }
}
