/*
 * Opens an order payment for WeChat (1) or Alipay (2) with no transition animation, then closes
 * itself. A background task requests the order for the pay type and goods id and passes it to the
 * matching PayUtils call. Any PayResult event, including the error result built in fail(), makes
 * the activity finish. Coming back to the activity after it was stopped also closes it, and the
 * back key is ignored while it is open.
 */
package com.weldalin.mogu.mvp.view.zone.member

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.sellarel.fdroid.bean.Ignore
import com.sellarel.fdroid.utils.FastTask
import com.sellarel.fdroid.utils.RxBus
import com.weldalin.mogu.app.BaseActivity
import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.data.doo.PayResult
import com.weldalin.mogu.data.event.Events
import com.weldalin.mogu.data.type.PayType
import com.weldalin.mogu.exception.AppException
import com.weldalin.mogu.mvp.model.api.Api
import com.weldalin.mogu.tool.util.PayUtils
import com.trello.rxlifecycle3.android.ActivityEvent
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * 用于微信、支付宝支付回调
 */
class PayTransferActivity : BaseActivity<BaseView<Any>, BasePresenter<BaseView<Any>, Any>, Any>() {
    /**
     * 1 微信，2支付宝
     */
    @PayType
    private var mPayType = 0
    
    /**
     * Stays empty when the intent has no goodsId and is then sent to orderPay unchanged.
     */
    private var mGoodsId = ""

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        // Defaults to 0, which matches neither branch in the task. A missing extra therefore
        // reaches the "操作异常" error and fail().
        mPayType = intent.getIntExtra("payType", 0)
        mGoodsId = intent.getStringExtra("goodsId") ?: ""
        
        // This listener is registered before the payment task is launched. Events are delivered on
        // the main thread until the DESTROY lifecycle event.
        object : RxBus.BindEvent<PayResult>(PayResult::class.java, getLifecycle(ActivityEvent.DESTROY),
                AndroidSchedulers.mainThread()) {
            override fun accept(payResult: PayResult) {
                handlePayResult(payResult)
            }
        }.subscribe()
        
        object : FastTask<Ignore>() {
            override fun task(): Ignore {
                // The order is requested first for every pay type. If it throws, the error goes to
                // fail() like the other errors.
                val dto = Api.app().orderPay(mPayType, mGoodsId)
                when (mPayType) {
                    1 -> {
                        // 微信支付
                        val errMsg = PayUtils.payWXPay(this@PayTransferActivity, dto)
                        if (errMsg != null) {
                            throw AppException(errMsg)
                        }
                    }
                    2 -> {
                        // 支付宝
                        val resultCode = PayUtils.payAlipay(this@PayTransferActivity, dto)
                        // The Alipay result code is posted as an event straight away rather than
                        // thrown. This branch never goes through fail().
                        Events.post(resultCode)
                    }
                    else -> {
                        throw AppException("操作异常")
                    }
                }
                return Ignore.instance
            }
        }.runIO(object : FastTask.Result<Ignore>() {
            override fun fail(error: Throwable, info: String) {
                // Wraps the failure text with the pay type into a PayResult, which the listener
                // above answers by finishing.
                Events.post(PayResult.withError(mPayType, info))
            }
        }, this)
    }
    
    /**
     * The content of the result is not checked; any PayResult closes this screen.
     */
    private fun handlePayResult(payResult: PayResult) {
        finish()
    }
    
    override fun onRestart() {
        super.onRestart()
        // This runs when the activity is shown again after being stopped, for example after
        // switching to the payment app. The screen closes even if no PayResult has arrived.
        finish()
    }
    
    override fun finish() {
        super.finish()
        // Passing 0 for both animations turns off the exit transition, matching the way start()
        // opens the screen.
        overridePendingTransition(0, 0)
    }
    
    /**
     * 支付过程中屏蔽返回键
     */
    override fun onBackPressed() {
    }
    
    companion object {
        /**
         * Only payType 1 or 2 leads to a payment call. Any other value ends in the error
         * PayResult.
         */
        fun start(activity: Activity, @PayType payType: Int, goodsId: String) {
            activity.startActivity(Intent(activity, PayTransferActivity::class.java).putExtra("payType", payType).putExtra("goodsId", goodsId))
            activity.overridePendingTransition(0, 0)
        }
    }
}
