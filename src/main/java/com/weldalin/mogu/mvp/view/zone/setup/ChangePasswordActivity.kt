/*
 * Runs a two-step password change: the user first proves ownership of the account phone with a
 * four-character SMS code, then enters and confirms a new password. initView inflates the verify
 * layout from a ViewStub. Its buttons call the presenter, and the presenter answers through
 * cbSendCode, which starts the resend countdown, and cbVerifyCode, which swaps in the password
 * layout. cbChangePassword then returns RESULT_OK to the caller. The password-step views are
 * lateinit and exist only after cbVerifyCode has run, while mCodeDisposable holds the countdown
 * shared between cbSendCode and onDestroy.
 */
package com.weldalin.mogu.mvp.view.zone.setup

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.klinker.android.link_builder.Link
import com.klinker.android.link_builder.LinkBuilder
import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseActivity
import com.weldalin.mogu.mvp.model.db.manage.reality.Master
import com.weldalin.mogu.mvp.model.kit.Skins
import com.weldalin.mogu.mvp.presenter.zone.setup.ChangePasswordContract
import com.weldalin.mogu.mvp.presenter.zone.setup.ChangePasswordPresenter
import com.weldalin.mogu.mvp.view.common.ContactUsActivity
import com.weldalin.mogu.tool.util.EditTextUtil
import com.weldalin.mogu.tool.util.SimpleTextWatcher
import com.weldalin.mogu.tool.util.Views

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

/**
 * 修改密码
 */
class ChangePasswordActivity : BaseActivity<ChangePasswordContract.View, ChangePasswordContract.Presenter, Any?>(), ChangePasswordContract.View, (View) -> Unit {

    companion object {
        /**
         * Countdown length in seconds; cbSendCode emits COUNTDOWN + 1 ticks so the label runs from
         * 60s down to 0s before the button is restored.
         */
        const val COUNTDOWN = 60

        /**
         * Started for a result; the caller gets RESULT_OK only after the presenter confirms the
         * change through cbChangePassword.
         */
        fun start(context: Activity, requestCode: Int) {
            context.startActivityForResult(Intent(context, ChangePasswordActivity::class.java), requestCode)
        }
    }

    override fun initPresenter(): ChangePasswordContract.Presenter = ChangePasswordPresenter()

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_change_password)
    }

    override fun initView() {
        // The Activity itself is a (View) -> Unit, so this click lands in invoke, which debounces
        // and then handles back.
        findViewById<View>(R.id.back).setOnClickListener(this)
        // 联系我们
        val contactView = findViewById<TextView>(R.id.contact)
        // Turns the 联系我们 part of the hint text into a clickable span in the skin's primary colour
        // that opens ContactUsActivity.
        LinkBuilder.on(contactView)
            .addLink(
                Link("联系我们")
                    .setTextColor(Skins.getPrimary())
                    .setUnderlined(false)
                    .setOnClickListener(object : Link.OnClickListener {
                        override fun onClick(clickedText: String) {
                            ContactUsActivity.start(this@ChangePasswordActivity)
                        }

                    })
            )
            .setText("如无法收到验证码，请 联系我们")
            .build()
        // 修改-验证手机
        initVerifyPhoneLayout()
    }

    /**
     * Nullable so initBindNewLayout can detach it and clear the reference; the lateinit views
     * below belong to this layout.
     */
    private var mVerifyLayout: ViewGroup? = null
    private lateinit var mVerifyInfoView: TextView
    private lateinit var mVerifySendView: TextView
    private lateinit var mVerifyCodeView: EditText
    private lateinit var mVerifyGoView: ImageView
    private var mCodeDisposable: Disposable? = null

    private fun initVerifyPhoneLayout() {
        mVerifyLayout = (findViewById<ViewStub>(R.id.verifyPhoneVS).inflate() as ViewGroup).also {
            mVerifyInfoView = it.findViewById(R.id.info)
            mVerifyInfoView.text = "短信将发送至${Master.self().accountPhone}，请注意查收"
            mVerifyCodeView = it.findViewById(R.id.code)
            mVerifyCodeView.addTextChangedListener(object : SimpleTextWatcher() {
                override fun afterTextChanged(e: Editable) {
                    // The go button is enabled only at exactly four characters, so three or five
                    // both leave it disabled.
                    mVerifyGoView.isEnabled = mVerifyCodeView.length() == 4
                }
            })
            mVerifySendView = findViewById<TextView>(R.id.send).also {
                it.setOnClickListener {
                    // On success the presenter calls cbSendCode, which starts the resend
                    // countdown.
                    mPresenter.sendCode()
                }
            }
            mVerifyGoView = it.findViewById<ImageView>(R.id.go).also {
                // Starts disabled until the watcher above sees four characters.
                it.isEnabled = false
                it.setOnClickListener {
                    // The keyboard is hidden before verifying; the presenter receives the raw
                    // text, and a passing code triggers cbVerifyCode.
                    EditTextUtil.hideSoftKeyboard(mVerifyCodeView)
                    mPresenter.verifyCode(mVerifyCodeView.text.toString())
                }
            }
        }
    }

    private lateinit var mSetupPasswordView: EditText
    private lateinit var mSetupEyeView: ImageView
    private lateinit var mSetupConfirmView: EditText
    private lateinit var mSetupConfirmEyeView: ImageView
    private lateinit var mSetupGoView: ImageView

    /**
     * Second step, reached only through cbVerifyCode after the SMS code has been accepted.
     */
    private fun initBindNewLayout() {
        // 移除原布局
        mVerifyLayout?.also {
            // Detaches the verify layout and drops its reference, so a repeated call skips the
            // removal.
            getActivityViewGroup().removeView(it)
            mVerifyLayout = null
        }
        // 修改-密码
        (findViewById<ViewStub>(R.id.setupPasswordVS).inflate() as ViewGroup).also { root ->
            val watcher = object : SimpleTextWatcher() {
                // Shared by both fields: go is enabled only when each holds 8 to 16 characters
                // inclusive. For example, lengths 8 and 7 keep it disabled; whether the two match
                // is checked only on click.
                override fun afterTextChanged(e: Editable) {
                    mSetupGoView.isEnabled = mSetupPasswordView.length() in 8..16 &&
                            mSetupConfirmView.length() in 8..16
                }
            }
            // One PasswordFilter instance is appended to both fields, so they accept the same
            // characters.
            val filter = EditTextUtil.PasswordFilter()
            mSetupPasswordView = root.findViewById<EditText>(R.id.password).also {
                it.addTextChangedListener(watcher)
                EditTextUtil.appendFilter(it, filter)
            }
            mSetupConfirmView = root.findViewById<EditText>(R.id.confirm).also {
                it.addTextChangedListener(watcher)
                EditTextUtil.appendFilter(it, filter)
            }
            mSetupEyeView = root.findViewById<ImageView>(R.id.eye).also {
                it.setOnClickListener {
                    // Selected means visible: HideReturnsTransformationMethod shows plain text,
                    // and PasswordTransformationMethod masks it again.
                    mSetupEyeView.isSelected = !mSetupEyeView.isSelected
                    mSetupEyeView.setImageResource(if (mSetupEyeView.isSelected) R.drawable._icon_password_visible else R.drawable._icon_password_invisible)
                    mSetupPasswordView.transformationMethod =
                        if (mSetupEyeView.isSelected) HideReturnsTransformationMethod.getInstance() else PasswordTransformationMethod.getInstance()
                    // Puts the caret back at the end of the text after the transformation switch.
                    mSetupPasswordView.setSelection(mSetupPasswordView.length())
                }
            }
            mSetupConfirmEyeView = root.findViewById<ImageView>(R.id.confirmEye).also {
                it.setOnClickListener {
                    mSetupConfirmEyeView.isSelected = !mSetupConfirmEyeView.isSelected
                    mSetupConfirmEyeView.setImageResource(if (mSetupConfirmEyeView.isSelected) R.drawable._icon_password_visible else R.drawable._icon_password_invisible)
                    mSetupConfirmView.transformationMethod =
                        if (mSetupConfirmEyeView.isSelected) HideReturnsTransformationMethod.getInstance() else PasswordTransformationMethod.getInstance()
                    mSetupConfirmView.setSelection(mSetupConfirmView.length())
                }
            }
            mSetupGoView = root.findViewById<ImageView>(R.id.go).also {
                it.setOnClickListener {
                    val password = mSetupPasswordView.text.toString()
                    // A mismatch shows an error and returns without reaching the presenter.
                    if (password != mSetupConfirmView.text.toString()) {
                        showError("两次输入密码不一致")
                        return@setOnClickListener
                    }

                    mPresenter.changePassword(password)
                }
            }.also {
                // Disabled until the shared watcher reports valid lengths in both fields.
                it.isEnabled = false
            }
        }
    }

    override fun invoke(v: View) {
        // Rapid repeated clicks on the same view are ignored.
        if (Views.isFastDoubleClick(v)) return
        if (v.id == R.id.back) {
            onBackPressed()
        }
    }

    override fun cbSendCode() {
        EditTextUtil.showSoftKeyboard(mVerifyCodeView)
        // 倒计时 60s
        mCodeDisposable?.dispose()
        // The previous timer is disposed first so a resend never runs two countdowns.
        // intervalRange(0, 61, 0, 1s) emits 0..60 immediately and then each second, giving the
        // labels 60s, 59s, ... 0s.
        mCodeDisposable = Flowable.intervalRange(0L, COUNTDOWN + 1L, 0, 1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { // 开始、重新开始
                // Runs on every new subscription, so each send disables the button and greys its
                // text until completion.
                mVerifySendView.isEnabled = false
                mVerifySendView.setTextColor(Skins.getTitle())
            }.doOnNext {
                mVerifySendView.text = "${COUNTDOWN - it}s"
            }.doOnComplete {
                // After the last tick the label returns to 验证码 and the button becomes clickable
                // again in the primary colour.
                mVerifySendView.text = "验证码"
                mVerifySendView.isEnabled = true
                mVerifySendView.setTextColor(Skins.getPrimary())
            }.subscribe()
    }

    override fun cbVerifyCode() {
        // 跳转修改密码
        initBindNewLayout()
    }

    override fun cbChangePassword() {
        // The result is set before leaving so that start's caller sees RESULT_OK.
        setResult(RESULT_OK)
        onBackPressed()
    }

    override fun onDestroy() {
        // Stops the countdown so its callbacks no longer update views of a destroyed Activity.
        mCodeDisposable?.dispose()
        super.onDestroy()
    }

    override fun name(): String = "修改密码"
}
