/*
 * Collects and verifies a phone number after a third-party sign-in. start parks the sign-in map in
 * DataHolder and opens this screen for a result, and onCreateActivity reads the map back. Sending
 * a code copies the area code and phone into mMobileArea and calls the presenter, whose cbSendCode
 * callback unlocks code entry and starts a resend countdown. clickGo passes that same mMobileArea,
 * the typed code and the map to verifyCode, so a code must be sent before Go is used.
 */
package com.weldalin.mogu.mvp.view.gate

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.sellarel.fdroid.mvp.model.cache.DataHolder
import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseActivity
import com.weldalin.mogu.data.vo.MobileArea
import com.weldalin.mogu.mvp.model.kit.Skins
import com.weldalin.mogu.mvp.presenter.gate.LoginByThirdContract
import com.weldalin.mogu.mvp.presenter.gate.LoginByThirdPresenter
import com.weldalin.mogu.tool.util.DrawableCreator
import com.weldalin.mogu.tool.util.EditTextUtil
import com.weldalin.mogu.tool.util.SimpleTextWatcher
import com.weldalin.mogu.tool.util.SizeKit
import com.weldalin.mogu.tool.util.TextViewUtil
import com.weldalin.mogu.tool.util.Views

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import org.reactivestreams.Subscription

class LoginByThirdActivity : BaseActivity<LoginByThirdContract.View, LoginByThirdContract.Presenter, Any>(), LoginByThirdContract.View
, (View) -> Unit, AreaCodePopup.Callback {
    override fun name(): String = "第三方注册绑定手机"
    override fun initPresenter(): LoginByThirdContract.Presenter = LoginByThirdPresenter()

    companion object {
        private const val DATA = "DATA"

        fun start(context: Activity, requestCode: Int, data: Map<String, Any?>) {
            // This literal equals DATA, the key onCreateActivity reads, so changing one without
            // the other leaves the data null.
            DataHolder.getInstance().setData("DATA", data)
            context.startActivityForResult(Intent(context, LoginByThirdActivity::class.java), requestCode)
        }
    }

    private lateinit var mData: MutableMap<String, Any?>
    // Held without the plus sign and replaced by onSelectAreaCode.
    private var mAreaCode = "86"
    private lateinit var mMobileArea: MobileArea
    private var mAuthCode = ""
    private var mCodeDisposable: Disposable? = null
    private lateinit var mPhoneView: EditText
    private lateinit var mCodeView: EditText
    private lateinit var mAreaCodeView: TextView
    private lateinit var mSendView: TextView
    private lateinit var mGoView: ImageView

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        val data: Map<String, Any?>? = DataHolder.getInstance().getData(DATA)
        if (finishWhenNull(data)) return
        mData = (data as MutableMap<String, Any?>?)!!
        setContentView(R.layout.activity_login_by_third, -1)
    }

    override fun initView() {
        findViewById<View>(R.id.back).setOnClickListener(this)
        mAreaCodeView = findViewById(R.id.area)
        mAreaCodeView.setOnClickListener(this)
        mPhoneView = findViewById(R.id.phone)
        mPhoneView.background = DrawableCreator.Builder()
                .setSolidColor(0XFFF4F9FF.toInt())
                .setCornersRadius(SizeKit.dp8)
                .build()
        mPhoneView.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(v: Editable) {
                val length = v.length
                // Send is enabled only for 5 to 11 characters: 4 leaves it off, 5 and 11 turn it
                // on, and 12 turns it off again.
                mSendView.isEnabled = 5 <= length && 11 >= length
            }
        })
        mCodeView = findViewById(R.id.code)
        mCodeView.background = DrawableCreator.Builder()
                .setSolidColor(0XFFF4F9FF.toInt())
                .setCornersRadius(SizeKit.dp8)
                .build()
        mCodeView.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(v: Editable) {
                // Go becomes usable only when exactly 4 characters are entered.
                mGoView.isEnabled = v.length == 4
            }
        })
        mSendView = findViewById(R.id.send)
        mSendView.setOnClickListener(this)
        mGoView = findViewById(R.id.go)
        mGoView.setOnClickListener(this)
        mGoView.isEnabled = false

        val login = findViewById<TextView>(R.id.login)
        login.setOnClickListener(this)
        // Colours only the substring 登录 within the label, using the skin's primary colour.
        TextViewUtil.highlight(login, "已有账号？请 登录", "登录", Skins.getPrimary())
    }

    // The activity is passed as the (View) -> Unit listener, so every click lands here, and clicks
    // that Views.isFastDoubleClick flags are dropped.
    override fun invoke(v: View) {
        if (Views.isFastDoubleClick(v)) return
        when (v.id) {
            R.id.back, R.id.login -> onBackPressed()
            R.id.go -> clickGo()
            R.id.send -> clickSend()
            R.id.area -> {
                mPhoneView.clearFocus()
                AreaCodePopup(this, this).showNow()
            }
        }
    }

    // Popup callback: choosing 852 stores 852 and shows +852 in the label.
    override fun onSelectAreaCode(areaCode: String) {
        mAreaCode = areaCode
        mAreaCodeView.text = "+$areaCode"
    }

    private fun clickSend() {
        // clickGo reuses this value, so editing the phone after sending does not change the number
        // that gets verified.
        mMobileArea = MobileArea(mAreaCode, mPhoneView.text.toString())
        mPresenter.sendCode(mMobileArea)
    }

    override fun cbSendCode() {
        EditTextUtil.showSoftKeyboard(mPhoneView)
        // Enables code entry, then starts a countdown. intervalRange(0, 61, 0, 1s) emits 0 at once
        // and then 1 to 60 one second apart, so the label runs 60s, 59s and so on down to 0s over
        // 60 seconds. The Disposable is kept so onDestroy can stop it.
        mCodeView.isEnabled = true
        // 开启计时
        mCodeDisposable = Flowable.intervalRange(0, 61, 0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { s: Subscription? ->
                    mSendView.isEnabled = false
                    // While counting, Send stays disabled and takes the title colour.
                    mSendView.setTextColor(Skins.getTitle())
                }
                .doOnNext { l: Long -> mSendView.text = "${60 - l}s" }
                .doOnComplete {
                    // Runs after the 61st tick, restoring the label, re-enabling Send and
                    // switching back to the primary colour.
                    mSendView.text = "验证码"
                    mSendView.isEnabled = true
                    mSendView.setTextColor(Skins.getPrimary())
                }
                .subscribe()
    }

    private fun clickGo() {
        mAuthCode = mCodeView.text.toString()
        mPresenter.verifyCode(mMobileArea, mAuthCode, mData)
    }

    override fun onDestroy() {
        // Stops a running countdown so its callbacks no longer touch the views of a destroyed
        // activity.
        mCodeDisposable?.dispose()
        super.onDestroy()
    }
}
