/*
 * Runs the second step of phone-code login: it takes a MobileArea from its launch intent, requests
 * an SMS code on first creation, and submits the typed code to LoginByCodePresenter. Every click
 * listener is this activity itself, so taps on back, resend and submit all land in invoke. After
 * the presenter reports a sent code through cbSendCode, a 60-second RxJava countdown disables the
 * resend button and is disposed in onDestroy. The submit button stays disabled until exactly four
 * characters are typed, and login failures from the presenter are shown through showError.
 */
package com.weldalin.mogu.mvp.view.gate

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.klinker.android.link_builder.Link
import com.klinker.android.link_builder.LinkBuilder
import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseActivity
import com.weldalin.mogu.data.vo.MobileArea
import com.weldalin.mogu.mvp.model.kit.Skins
import com.weldalin.mogu.mvp.presenter.gate.LoginByCodeContract
import com.weldalin.mogu.mvp.presenter.gate.LoginByCodePresenter
import com.weldalin.mogu.mvp.view.common.ContactUsActivity
import com.weldalin.mogu.tool.util.DrawableCreator
import com.weldalin.mogu.tool.util.EditTextUtil
import com.weldalin.mogu.tool.util.SimpleTextWatcher
import com.weldalin.mogu.tool.util.SizeKit
import com.weldalin.mogu.tool.util.Views
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * 手机验证码登录 - 校验验证码
 */
class LoginByCodeActivity : BaseActivity<LoginByCodeContract.View, LoginByCodeContract.Presenter, Any>(),
    LoginByCodeContract.View, (View) -> Unit {

    companion object {

        private const val DATA_MOBILE = "mobile"

        /**
         * The MobileArea travels as a Parcelable extra under DATA_MOBILE, and requestCode lets the
         * caller match this screen's result in onActivityResult.
         */
        fun start(context: Activity, requestCode: Int, mobile: MobileArea) {
            context.startActivityForResult(Intent(context, LoginByCodeActivity::class.java)
                .putExtra(DATA_MOBILE, mobile), requestCode)
        }
    }

    override fun name(): String {
        return "手机号登录_校验验证码"
    }

    override fun initPresenter(): LoginByCodeContract.Presenter = LoginByCodePresenter()

    private lateinit var mPhone: MobileArea

    override fun onCreate(savedInstanceState: Bundle?) {
        // 检测参数正确性
        val mobile = intent.getParcelableExtra<MobileArea>(DATA_MOBILE)
        // When finishWhenNull reports true the method returns before super.onCreate, so none of
        // the later setup runs without a number.
        if (finishWhenNull(mobile, true)) return
        // Set before super.onCreate so the number is ready for any later step that reads it, such
        // as sending the first code.
        mPhone = mobile!!

        super.onCreate(savedInstanceState)
    }

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_auth_code, -1)
    }

    private lateinit var mTitleView: TextView
    private lateinit var mInfoView: TextView
    private lateinit var mInputView: EditText
    private lateinit var mCodeView: TextView
    private lateinit var mGoView: ImageView

    override fun initView() {
        findViewById<View>(R.id.back).setOnClickListener(this)
        mTitleView = findViewById(R.id.title)
        mInfoView = findViewById(R.id.info)
        mInputView = findViewById(R.id.input)
        mInputView.background = DrawableCreator.Builder()
            .setSolidColor(Color.parseColor("#F4F9FF"))
            .setCornersRadius(SizeKit.dp8)
            .build()
        mInputView.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(v: Editable) {
                // Only a length of exactly 4 enables submit; 3 or 5 characters disable it.
                mGoView.isEnabled = v.length == 4
            }
        })
        mCodeView = findViewById(R.id.code)
        mCodeView.setOnClickListener(this)
        mGoView = findViewById(R.id.go)
        mGoView.setOnClickListener(this)
        mGoView.isEnabled = false
        val contact = findViewById<TextView>(R.id.contact)
        LinkBuilder.on(contact).addLink(Link("联系我们")
            .setTextColor(Skins.getPrimary())
            .setUnderlined(false)
            .setOnClickListener(object : Link.OnClickListener {
                override fun onClick(clickedText: String) {
                    ContactUsActivity.start(this@LoginByCodeActivity)
                }
            }))
            .setText("如无法收到验证码，请 联系我们")
            .build()
    }

    override fun init(initData: Any?, e: Throwable?) {
        super.init(initData, e)
        // When the activity is recreated, savedInstanceState is non-null, so no second SMS is
        // requested; callOnClick routes through invoke like a real tap.
        if (savedInstanceState == null) {  // 新建时发送验证码
            mCodeView.callOnClick()
        }
    }

    override fun invoke(v: View) {
        // Taps that Views.isFastDoubleClick flags are dropped, which also keeps a double tap on
        // resend from sending two codes.
        if (Views.isFastDoubleClick(v)) {
            return
        }
        when (v.id) {
            R.id.back -> {
                onBackPressed()
            }

            R.id.code -> {
                clickCode()
            }

            R.id.go -> {
                clickGo()
            }
        }
    }

    private fun clickCode() {
        mPresenter.sendCode(mPhone)
    }

    private fun clickGo() {
        val code = mInputView.text.toString()
        // The text goes to the presenter unchanged; the button is only enabled when it has 4
        // characters.
        mPresenter.loginByCode(mPhone, code)
    }

    // 倒计时计数器
    private var mCodeDisposable: Disposable? = null

    override fun cbSendCode() {
        EditTextUtil.showSoftKeyboard(mInputView)
        // The info line embeds mPhone through its string form.
        mInfoView.text = "验证码已通过短信发送至$mPhone"
        val countdownSeconds = 60L  // 秒级倒计时(秒)
        // intervalRange emits 61 values, 0 through 60, the first at once and then one per second,
        // so the label shows 60s down to 0s and completes after 60 seconds.
        mCodeDisposable = Flowable.intervalRange(0, countdownSeconds + 1, 0, 1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // 点击后立即禁用
                mCodeView.isEnabled = false
                mCodeView.setTextColor(Skins.getTitle())
            }
            .doOnNext {
                // it counts up from 0, so countdownSeconds - it counts down: 60, 59, …, 0.
                mCodeView.text = "${countdownSeconds - it}s"
            }
            .doOnComplete {
                // Completion restores the label, re-enables resend and switches back to the
                // primary color.
                mCodeView.text = "验证码"
                mCodeView.isEnabled = true
                mCodeView.setTextColor(Skins.getPrimary())
            }
            .subscribe()
    }

    /**
     * 设备校验
     */
    override fun deviceCheck(mobileArea: MobileArea, retry: () -> Unit) {
    }

    override fun loginFail(error: String?) {
        // 实际显示错误提示
        showError(error)
    }

    override fun onDestroy() {
        // Disposing stops the countdown so no tick updates mCodeView after the activity is gone.
        mCodeDisposable?.dispose()
        super.onDestroy()
    }
}
