/*
 * Exchange dialog that slides up from the bottom. Mode 1 pays in 墨豆 and any other mode pays in
 * 邀请值. newInstance must set mExchangeData and mCallback before the dialog is shown, because
 * initView reads them. Tapping OK sends mode, goodsId and count to the presenter, and the outcome
 * returns through cbExchangeGoods. The callback gets code 1 on success, 2 on error and 3 on
 * cancel. For codes 1 and 2 its Boolean return decides whether the dialog closes.
 */
package com.weldalin.mogu.mvp.view.common

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseDialog
import com.weldalin.mogu.data.dto.ExchangeResultDto
import com.weldalin.mogu.data.vo.ExchangeData
import com.weldalin.mogu.mvp.model.db.manage.reality.Master
import com.weldalin.mogu.mvp.model.kit.Skins
import com.weldalin.mogu.mvp.presenter.common.ExchangeContract
import com.weldalin.mogu.mvp.presenter.common.ExchangePresenter
import com.weldalin.mogu.tool.util.DrawableKit
import com.weldalin.mogu.tool.util.SizeKit

class ExchangeDialog : BaseDialog<ExchangeContract.View, ExchangeContract.Presenter, Any>(false)
        , View.OnClickListener
        , ExchangeContract.View
{
    private lateinit var mExchangeData: ExchangeData
    private lateinit var mCallback: (Int, ExchangeResultDto) -> Boolean

    private lateinit var mOkView: TextView
    // This stays null when the stepper is hidden (count -1), so updateCountView uses a null-safe
    // write.
    private var mCountView: TextView? = null
    private lateinit var mMoneyView: TextView
    private lateinit var mBalanceView: TextView

    private var mCount: Int = 1

    override fun getAnim(): Int {
        return R.style.DialogAnimation_FromBottom
    }

    override fun layoutResId(): Int {
        return R.layout.dialog_exchange
    }

    override fun initPresenter(): ExchangeContract.Presenter {
        return ExchangePresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        notSaveInstanceState(savedInstanceState)
    }

    override fun init(initData: Any?, e: Throwable?) {
    }

    // Views are found by child position rather than id: header, item text, stepper row, price row,
    // balance, then OK. Reordering the layout breaks these casts.
    override fun initView(context: Context, view: View) {
        val contentView = view as ViewGroup
        val nameView = contentView.getChildAt(0) as ViewGroup
        val titleView = nameView.getChildAt(0) as TextView
        if (mExchangeData.mode == 1) {
            titleView.text = "墨豆兑换"
        } else {
            titleView.text = "邀请值兑换"
        }
        // The header's second child has no matching id branch in onClick, so a tap falls to else
        // and cancels.
        nameView.getChildAt(1).setOnClickListener(this)
        (contentView.getChildAt(1) as TextView).text = "兑换·" + mExchangeData.name + "·" + mExchangeData.usageDuration

        // 配置兑换次数
        if (mExchangeData.count > -1) {
            // The stepper starts at the given count. If count is 0, OK starts disabled because
            // updateCountView requires mCount > 0.
            mCount = mExchangeData.count

            val countView = contentView.getChildAt(2) as ViewGroup
            countView.visibility = View.VISIBLE

            val bgColor = Skins.color(R.color._controlBg)
            var button : View
            button = countView.getChildAt(1)
            button.setOnClickListener(this)
            button.background = DrawableKit.border(SizeKit.dp4, 0, SizeKit.dp4, 0, bgColor)

            button = countView.getChildAt(2)
            button.setOnClickListener(this)
            button.background = DrawableKit.border(0, SizeKit.dp4, 0, SizeKit.dp4, bgColor)

            mCountView = countView.getChildAt(3) as TextView
            mCountView!!.background = DrawableKit.border(0, bgColor)
        }

        mMoneyView = (contentView.getChildAt(3) as ViewGroup).getChildAt(1) as TextView
        mBalanceView = contentView.getChildAt(4) as TextView

        var text = ""
        // The balance read here is the one at creation time; it is not re-read later in this
        // dialog.
        text = if (mExchangeData.mode == 1) {
            "余额：" + Master.self().modou + "墨豆"
        } else {
            "可用：" + Master.self().inviteValue + "邀请值"
        }
        mBalanceView.text = text

        // 初始化“确定”按钮
        mOkView = contentView.getChildAt(5) as TextView
        mOkView.setOnClickListener(this)

        // This first call fills in the count, price and OK state before any click.
        updateCountView()
    }

    private fun updateCountView() {
        mCountView?.text = "" + mCount
        val money = mExchangeData.calcMoney(mCount)
        var text = ""
        text = if (mExchangeData.mode == 1) {
            money.toString() + "墨豆"
        } else {
            money.toString() + "邀请值"
        }
        mMoneyView.text = text

        val validMoney = if (mExchangeData.mode == 1) {
            Master.self().modou
        } else {
            Master.self().inviteValue
        }
        // Example: a price of 30 with a balance of 25 disables OK, and so does a count of 0 even
        // when the price is affordable.
        mOkView.isEnabled = mCount > 0 && money <= validMoney
    }

    override fun cbExchangeGoods(result: ExchangeResultDto) {
        // A result with a null error counts as success. If the callback returns false, the dialog
        // stays open.
        val dismiss = if (result.error == null) {
            mCallback.invoke(1, result)
        } else {
            mCallback.invoke(2, result)
        }
        if (dismiss) {
            dismissAllowingStateLoss()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.decrease -> {
                // The prefix decrement runs before clamping, so 1 becomes 0 and then back to 1. A
                // starting count of 0 goes to -1 and then to 1.
                mCount = Math.max(1, --mCount)
                updateCountView()
            }
            R.id.increase -> {
                // There is no upper limit here; OK simply disables once the price exceeds the
                // balance.
                mCount++
                updateCountView()
            }
            R.id.ok -> {
                // The dialog stays open until the presenter answers through cbExchangeGoods.
                mPresenter.exchangeGoods(mExchangeData.mode, mExchangeData.goodsId, mCount)
            }
            else -> {
                finish()
            }
        }
    }

    // 取消兑换
    private fun finish() {
        // Cancel builds its own result with goodsId and a message. The callback's return is
        // ignored, and the dialog always closes.
        mCallback.invoke(3, ExchangeResultDto(mExchangeData.goodsId, "取消兑换"))
        dismissAllowingStateLoss()
    }

    companion object {
        /**
         * This is the only place that sets the lateinit fields. A dialog built with the bare
         * constructor would throw in initView.
         */
        fun newInstance(exchangeData: ExchangeData, callback : (Int, ExchangeResultDto) -> Boolean): ExchangeDialog {
            val dialog = ExchangeDialog()
            dialog.mExchangeData = exchangeData
            dialog.mCallback = callback
            return dialog
        }
    }
}
