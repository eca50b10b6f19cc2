/*
 * Bottom sheet that checks a device by sending a verification code to the bound phone in
 * mMobileArea and verifying what the user types. Showing the sheet sends a code at once, and a
 * successful send starts a 60-second countdown that locks the code button until it ends. The go
 * button stays disabled until something is typed, and a successful verification calls mCb and then
 * dismisses the sheet. Both network calls run through ShotTask.Api and the shared Api subscriber,
 * making their button unclickable in start and restoring it in stop. The countdown subscription is
 * kept in mCodeDisposable so that onDestroy can end it.
 */
package com.weldalin.mogu.mvp.view.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.klinker.android.link_builder.Link
import com.klinker.android.link_builder.LinkBuilder
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.BottomPopupView
import com.weldalin.mogu.R
import com.weldalin.mogu.data.vo.MobileArea
import com.weldalin.mogu.mvp.model.kit.Skins
import com.weldalin.mogu.mvp.view.common.ContactUsActivity
import com.weldalin.mogu.tool.util.DrawableCreator
import com.weldalin.mogu.tool.util.SafeUtil
import com.weldalin.mogu.tool.util.SimpleTextWatcher
import com.weldalin.mogu.tool.util.SizeKit
import com.weldalin.mogu.tool.util.Views

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import com.sellarel.fdroid.mvp.model.api.bean.ApiFinish2
import com.sellarel.fdroid.mvp.model.api.bean.Optional
import com.weldalin.mogu.data.type.AuthCodeType
import com.weldalin.mogu.mvp.model.api.Api
import com.weldalin.mogu.tool.util.ToastHelper

/**
 * 设备检测
 *
 * 验证手机操作，如果无法收到验证码，联系我们。
 *
 * 底部弹出
 */
@SuppressLint("ViewConstructor")
class DeviceCheckDialog(context: Context, val mMobileArea: MobileArea, val mCb: () -> Unit)
    : BottomPopupView(context), View.OnClickListener {
    /**
     * 信息视图
     */
    private lateinit var mInfoView: TextView
    /**
     * 验证码输入框
     */
    private lateinit var mInputView: EditText
    /**
     * 发送验证码视图
     * setText 改变文字
     */
    private lateinit var mCodeView: TextView
    /**
     * 继续按钮视图
     */
    private lateinit var mGoView: ImageView

    override fun getImplLayoutId() = R.layout.dialog_device_check

    override fun onCreate() {
        super.onCreate()
        findViewById<View>(R.id.close).setOnClickListener(this)
        mInfoView = findViewById(R.id.info)
        mInfoView.text = "已绑定手机：${SafeUtil.desensitizedPhoneNumber(mMobileArea.phone)}"
        mInputView = findViewById(R.id.input)
        mInputView.background = DrawableCreator.Builder()
                .setSolidColor(Color.parseColor("#F4F9FF"))
                .setCornersRadius(SizeKit.dp8)
                .build()
        // Go is enabled only while the input holds at least one character, and whitespace counts
        // because the check is isNotEmpty.
        mInputView.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(v: Editable) {
                mGoView.isEnabled = v.isNotEmpty()
            }
        })
        mCodeView = findViewById(R.id.code)
        mCodeView.setOnClickListener(this)
        mGoView = findViewById(R.id.go)
        mGoView.setOnClickListener(this)
        // Go starts disabled because the input is empty until the watcher above reports text.
        mGoView.isEnabled = false
        // 联系我们
        val contact = findViewById<TextView>(R.id.contact)
        // Only the 联系我们 part of the sentence becomes clickable, in the skin primary colour and
        // without underline, and it opens ContactUsActivity.
        LinkBuilder.on(contact)
                .addLink(Link("联系我们")
                        .setTextColor(Skins.getPrimary())
                        .setUnderlined(false)
                        .setOnClickListener(object : Link.OnClickListener {
                            override fun onClick(clickedText: String) {
                                ContactUsActivity.start(context)
                            }
                        })
                )
                .setText("如无法收到验证码，请 联系我们")
                .build()
    }

    override fun onShow() {
        clickSendCode() // 弹出后直接发送验证码
    }

    override fun onClick(v: View) {
        // Clicks that Views.isFastDoubleClick flags are dropped before any branch runs.
        if (Views.isFastDoubleClick(v)) return
        // Only code and go have their own branch, and any other view using this listener, which
        // here is the close view, dismisses the sheet.
        when(v.id) {
            R.id.code -> clickSendCode()
            R.id.go -> clickCheck()
            else -> dismiss()
        }
    }

    /**
     * Requests a VERIFY_DEVICE code for the area and phone in mMobileArea. The code view is
     * unclickable while the request runs, success starts the countdown, and failure toasts the
     * info string. stop dismisses the ShotTask handle and makes the view clickable again.
     */
    private fun clickSendCode() {
        ShotTask.Api(context) {
            @Suppress("EXPERIMENTAL_API_USAGE")
            it.lifecycle(Api.app().sendAuthCode(AuthCodeType.VERIFY_DEVICE, mMobileArea.area, mMobileArea.phone))
                    .subscribe(Api.get().subscriber(object : ApiFinish2<Optional<Void>>() {
                        override fun start() {
                            mCodeView.isClickable = false
                        }

                        override fun success(aVoid: Optional<Void>) {
                            cbSendCode()
                        }

                        override fun fail(error: Throwable, info: String) {
                            ToastHelper.showS(context, info)
                        }

                        override fun stop() {
                            it.dismiss()
                            mCodeView.isClickable = true
                        }
                    }))
        }.launch()
    }

    // 验证码倒计时处理
    private var mCodeDisposable: Disposable? = null
    /**
     * Counts down from 60: intervalRange emits 0 to 60, the first value at once and then one per
     * second, and each tick shows 60 minus the value. The text therefore runs 60s, 59s … 0s over
     * about 60 seconds before completing. The view stays disabled for the whole run, and a
     * disabled view takes no taps, so no resend is possible until completion.
     */
    internal fun cbSendCode() {
        mCodeDisposable = Flowable.intervalRange(0, 61, 0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { // 倒计时开始
                    mCodeView.isEnabled = false
                    mCodeView.setTextColor(Skins.getTitle())
                }
                .doOnNext { // 开始后每隔 1s 执行一次 onNext。
                    mCodeView.text = "${60 - it}s"
                }
                .doOnComplete { // 倒计时结束
                    mCodeView.text = "验证码"
                    mCodeView.isEnabled = true
                    mCodeView.setTextColor(Skins.getPrimary())
                }
                .subscribe()
    }

    /**
     * Verifies the typed code against the phone under the verify_device type. mCb runs before
     * dismiss, so the caller's continuation starts while the sheet is still showing, and go stays
     * unclickable during the request.
     */
    private fun clickCheck() {
        ShotTask.Api(context) {
            @Suppress("EXPERIMENTAL_API_USAGE")
            it.lifecycle(Api.app().verifyAuthCode("verify_device", mInputView.text.toString(), mMobileArea.phone))
                    .subscribe(Api.get().subscriber(object : ApiFinish2<Optional<Void>>() {
                        override fun start() {
                            mGoView.isClickable = false
                        }

                        override fun success(aVoid: Optional<Void>) {
                            // 校验成功
                            mCb()
                            dismiss()
                        }

                        override fun fail(error: Throwable, info: String) {
                            ToastHelper.showS(context, info)
                        }

                        override fun stop() {
                            it.dismiss()
                            mGoView.isClickable = true
                        }
                    }))
        }.launch()
    }

    override fun onDestroy() {
        // Ends any running countdown so that its callbacks stop updating views after the popup is
        // destroyed.
        mCodeDisposable?.dispose()
        super.onDestroy()
    }

    @Suppress("UNUSED")
    fun showNow(): BasePopupView {
        return XPopup.Builder(context)
                .moveUpToKeyboard(false)
                .asCustom(this)
                .show()
    }
}
