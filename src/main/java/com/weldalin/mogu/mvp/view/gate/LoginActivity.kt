/*
 * Runs the login screen, which offers a password sign-in, a phone-number sign-in that continues on
 * a code-entry screen, and sign-in through QQ, WeChat or Weibo. initView binds the views and
 * registers the activity itself as the click listener and text watcher, so taps reach invoke and
 * edits reach afterTextChanged. The current mode is held only in the password field's enabled
 * state. toggleLoginWay flips that state and animates the layout, and updateGoStatus then decides
 * whether the login button is usable. Every sign-in path first passes checkAgreement, and the
 * presenter reports the outcome back through loginFail, deviceCheck and withoutNetwork.
 */
package com.weldalin.mogu.mvp.view.gate

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.transition.TransitionManager
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import cn.sharesdk.sina.weibo.SinaWeibo
import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.wechat.friends.Wechat

import com.sellarel.fdroid.utils.ActivityPageManager
import com.klinker.android.link_builder.Link
import com.klinker.android.link_builder.LinkBuilder
import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseActivity
import com.weldalin.mogu.data.vo.MobileArea
import com.weldalin.mogu.mvp.model.biz.web.WebPage
import com.weldalin.mogu.mvp.model.cache.AppCache
import com.weldalin.mogu.mvp.model.db.manage.reality.Master
import com.weldalin.mogu.mvp.model.kit.AppManager
import com.weldalin.mogu.mvp.model.kit.SkinManager
import com.weldalin.mogu.mvp.model.kit.chuanglan.OneKeyLogin
import com.weldalin.mogu.mvp.presenter.gate.LoginContract
import com.weldalin.mogu.mvp.presenter.gate.LoginPresenter
import com.weldalin.mogu.mvp.view.common.DevelopActivity
import com.weldalin.mogu.mvp.view.dialog.DeviceCheckDialog
import com.weldalin.mogu.mvp.view.home.HomeActivity
import com.weldalin.mogu.tool.util.DrawableCreator
import com.weldalin.mogu.tool.util.EditTextUtil
import com.weldalin.mogu.tool.util.SizeKit
import com.weldalin.mogu.tool.util.Views

/**
 * Implementing (View) -> Unit lets `this` be handed to setOnClickListener, so every registered
 * view is dispatched by id inside invoke.
 */
class LoginActivity : BaseActivity<LoginContract.View, LoginContract.Presenter, Any>(), LoginContract.View, (View) -> Unit, AreaCodePopup.Callback, TextWatcher {
    companion object {
        fun start(context: Context) {
            context.startActivity(getIntent(context))
        }

        /**
         * Scans the open activities for a HomeActivity. If one exists, NEW_TASK and CLEAR_TASK are
         * added so that opening login wipes the whole task, home included. Otherwise a plain
         * intent is returned.
         */
        fun getIntent(context: Context): Intent {
            val intent = Intent(context, LoginActivity::class.java)
            var flag = false
            for (it in ActivityPageManager.getInstance().all()) {
                if (it is HomeActivity) {
                    flag = true
                    break
                }
            }
            if (flag) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            }
            return intent
        }

        /**
         * Unlike getIntent, this overload never adds the clear-task flags, so the caller stays on
         * the stack to receive the result.
         */
        fun start(context: Activity, requestCode: Int) {
            context.startActivityForResult(Intent(context, LoginActivity::class.java), requestCode)
        }
    }

    private lateinit var mSubtitle: TextView
    private lateinit var mLoginWay: TextView
    private lateinit var mAreaCodeView: TextView
    private lateinit var mEyeView: ImageView
    private lateinit var mInputView: EditText
    private lateinit var mPasswordView: EditText
    private lateinit var mLoginView: ImageView
    private lateinit var mAgreementView: TextView

    /**
     * Stored without the plus sign, which onSelectAreaCode adds only for display. It is passed
     * as-is into MobileArea for phone login.
     */
    private var mAreaCode: String = "86"
    private var mAttemptOneKeyLogin = false

    override fun initPresenter(): LoginContract.Presenter {
        return LoginPresenter()
    }

    /**
     * When the token is still valid the layout is never set, and the user is sent straight to
     * HomeActivity.
     */
    override fun onCreateActivity(savedInstanceState: Bundle?) {
        if (Master.self().tokenValid()) {
            HomeActivity.start(this)
        } else {
            setContentView(R.layout.activity_login, -1)
        }
    }

    override fun initView() {
        findViewById<View>(R.id.title).setOnClickListener { clickLogo(it) }
        mSubtitle = findViewById(R.id.subtitle)
        mLoginWay = findViewById(R.id.loginWay)
        mLoginWay.setOnClickListener(this)

        mAreaCodeView = findViewById(R.id.area)
        mAreaCodeView.setOnClickListener(this)

        // The same drawable instance is shared by the input background view and the password
        // field.
        val bg = DrawableCreator.Builder().setSolidColor(Color.parseColor("#F4F9FF"))
                .setCornersRadius(SizeKit.dp8)
                .build()
        findViewById<View>(R.id.bg).background = bg

        mInputView = findViewById(R.id.input)
        mInputView.addTextChangedListener(this)

        mPasswordView = findViewById(R.id.password)
        mPasswordView.background = bg
        mPasswordView.addTextChangedListener(this)
        EditTextUtil.appendFilter(mPasswordView, EditTextUtil.PasswordFilter())

        mEyeView = findViewById(R.id.eye)
        mEyeView.setOnClickListener(this)

        mLoginView = findViewById(R.id.login)
        mLoginView.setOnClickListener(this)
        // The button stays disabled until updateGoStatus finds valid field lengths.
        mLoginView.isEnabled = false

        findViewById<View>(R.id.qq).setOnClickListener(this)
        findViewById<View>(R.id.wx).setOnClickListener(this)
        findViewById<View>(R.id.wb).setOnClickListener(this)

        mAgreementView = findViewById(R.id.agreement)
        mAgreementView.setOnClickListener(this)

        val linkTitleColor = SkinManager.getColor(this, R.color._title)
        // Turns the two bracketed titles inside the agreement sentence into coloured,
        // non-underlined spans that open the matching web pages. Taps elsewhere on the text fall
        // through to the view's click listener, which toggles the agreement tick.
        LinkBuilder.on(mAgreementView)
                .addLink(Link("《用户协议》")
                        .setTextColor(linkTitleColor)
                        .setUnderlined(false)
                        .setOnClickListener(object : Link.OnClickListener {
                            override fun onClick(clickedText: String) {
                                WebPage.startUserAgreement(this@LoginActivity)
                            }
                        }))
                .addLink(Link("《隐私协议》")
                        .setTextColor(linkTitleColor)
                        .setUnderlined(false)
                        .setOnClickListener(object : Link.OnClickListener {
                            override fun onClick(clickedText: String) {
                                WebPage.startPrivacyAgreement(this@LoginActivity)
                            }
                        }))
                .setText("注册或登录，即代表同意《用户协议》和《隐私协议》")
                .build()
    }

    override fun onResumeActivity() {
        // Try one-key login only once per activity instance
        if (!mAttemptOneKeyLogin && OneKeyLogin.login(this)) {
            // The flag is set only when OneKeyLogin.login returns true, so a false result leads to
            // another attempt on the next resume.
            mAttemptOneKeyLogin = true
        }
    }

    override fun invoke(v: View) {
        // The eye is handled before the fast-double-click guard, so quick repeated toggles are
        // never swallowed.
        if (v.id == R.id.eye) {
            toggleEye()
            return
        }
        if (Views.isFastDoubleClick(v)) {
            return
        }
        when (v.id) {
            R.id.loginWay -> toggleLoginWay()
            R.id.area -> {
                // Focus is cleared from both fields before the area popup opens over them.
                mInputView.clearFocus()
                mPasswordView.clearFocus()
                AreaCodePopup(this, this).showNow()
            }
            R.id.login -> login()
            R.id.qq -> loginByOther(QQ.NAME)
            R.id.wx -> loginByOther(Wechat.NAME)
            R.id.wb -> loginByOther(SinaWeibo.NAME)
            R.id.agreement -> clickAgreementView()
        }
    }

    private fun clickAgreementView() {
        // The view's selected state acts as the agreement checkbox that checkAgreement reads.
        mAgreementView.isSelected = !mAgreementView.isSelected
    }

    private fun toggleEye() {
        mEyeView.isSelected = !mEyeView.isSelected
        mEyeView.setImageResource(if (mEyeView.isSelected) R.drawable._icon_password_visible else R.drawable._icon_password_invisible)
        mPasswordView.transformationMethod = if (mEyeView.isSelected) HideReturnsTransformationMethod.getInstance() else PasswordTransformationMethod.getInstance()
        // Swapping the transformation method moves the cursor, so it is put back at the end of the
        // password.
        mPasswordView.setSelection(mPasswordView.length())
    }

    /**
     * In password mode both field texts go to the presenter. In phone mode no request is sent
     * here: LoginByCodeActivity is opened with the area code and the raw input.
     */
    private fun login() {
        if (checkAgreement()) {
            return
        }

        EditTextUtil.hideSoftKeyboard(mInputView)
        val input = mInputView.text.toString()
        if (isPasswordWay()) {
            mPresenter.loginByPassword(input, mPasswordView.text.toString())
        } else {
            LoginByCodeActivity.start(this, 0, MobileArea(mAreaCode, input))
        }
    }

    /**
     * The platform name is one of the share SDK constants chosen in invoke, and the presenter
     * carries out the third-party login.
     */
    private fun loginByOther(platformName: String) {
        if (checkAgreement()) {
            return
        }

        (mPresenter as LoginContract.Presenter).loginByThird(platformName)
    }

    /**
     * Switching to phone mode disables the password field, which itself marks the mode, and clears
     * the input. It also shows the area code and pins the password's top to the input's top with
     * zero margin, so it no longer sits below the input. The input's start margin grows from 32dp
     * to 82dp to leave room for the area code. beginDelayedTransition must run before applyTo for
     * the change to animate. Input text is cleared only when entering phone mode.
     */
    private fun toggleLoginWay() {
        val root = findViewById<ConstraintLayout>(R.id.root)
        if (isPasswordWay()) {
            mPasswordView.isEnabled = false
            mSubtitle.text = "未注册的手机号将自动创建墨咕账号"
            mLoginWay.text = "密码登录"

            mInputView.hint = "请输入手机号"
            mInputView.text = null

            val constraint = ConstraintSet().apply {
                clone(root)
                setVisibility(R.id.area, View.VISIBLE)
                connect(R.id.password, ConstraintSet.TOP, R.id.input, ConstraintSet.TOP)
                setMargin(R.id.password, ConstraintSet.TOP, 0)
                setMargin(R.id.input, ConstraintSet.START, SizeKit.dp2px(82f))
            }
            TransitionManager.beginDelayedTransition(root)
            constraint.applyTo(root)
        } else {
            mPasswordView.isEnabled = true
            mSubtitle.text = "创作你的世界"
            mLoginWay.text = "手机登录/注册"

            mInputView.hint = "请输入手机号/咕咕号"

            val constraint = ConstraintSet().apply {
                clone(root)
                setVisibility(R.id.area, View.GONE)
                connect(R.id.password, ConstraintSet.TOP, R.id.input, ConstraintSet.BOTTOM)
                setMargin(R.id.password, ConstraintSet.TOP, SizeKit.dp12)
                setMargin(R.id.input, ConstraintSet.START, SizeKit.dp2px(32f))
            }
            TransitionManager.beginDelayedTransition(root)
            constraint.applyTo(root)
        }

        // The enablement rules differ between modes, so the button is re-evaluated after each
        // switch.
        updateGoStatus()
    }

    /**
     * A return of true means "stop": the box is unticked and an error is shown. When ticked, the
     * presenter is told of the consent, but only if it is a LoginPresenter.
     */
    private fun checkAgreement(): Boolean {
        val agree = mAgreementView.isSelected
        if (!agree) {
            showError("请勾选协议")
            return true
        }
        (mPresenter as? LoginPresenter)?.agreementPrivacy()
        return false
    }

    private fun isPasswordWay(): Boolean {
        // The enabled flag is the sole record of the login mode.
        return mPasswordView.isEnabled
    }

    override fun onSelectAreaCode(areaCode: String) {
        mAreaCode = areaCode
        mAreaCodeView.text = "+$areaCode"
    }

    override fun loginFail(error: String?) {
        showError(error)
    }

    /**
     * The dialog receives the retry callback, so the presenter's login can be repeated once the
     * device check is done.
     */
    override fun deviceCheck(mobileArea: MobileArea, retry: (() -> Unit)) {
        DeviceCheckDialog(this, mobileArea, retry).showNow()
    }

    override fun withoutNetwork(data: Any?) {
        showError("没有网络")
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    /**
     * Both the input and the password fields share this watcher, so an edit to either one
     * re-checks the button.
     */
    override fun afterTextChanged(s: Editable) {
        updateGoStatus()
    }

    private fun updateGoStatus() {
        if (isPasswordWay()) {
            // Example: in password mode, a 5-character input with a 6-character password enables
            // the button, while a 12-character input or a 17-character password disables it. In
            // phone mode only the input length counts.
            mLoginView.isEnabled = mInputView.length() in 5..11 && mPasswordView.length() in 6..16
        } else {
            mLoginView.isEnabled = mInputView.length() in 5..11
        }
    }

    private fun clickLogo(v: View) {
        if (AppManager.isDev()) {
            DevelopActivity.start(this)
        } else {
            // Ten taps on the logo switch on developer mode
            val clickCount = (v.tag ?: 0) as Int + 1
            v.tag = clickCount
            if (clickCount == 10) {
                v.tag = 0
                AppCache.putBoolean("develop", true)
                showSuccess("已激活开发模式")
            }
        }
    }

    /**
     * Supplies the screen's display name.
     */
    override fun name(): String? {
        return "登录"
    }
}
