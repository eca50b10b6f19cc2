/*
 * Lets the user verify an account by entering a phone number and a password, which are handed to
 * the presenter's verifyAccount. One shared text watcher enables the go button only while the
 * phone field is non-empty and the password has 6 to 16 characters. The eye icon toggles whether
 * the password is shown. cbVerifyAccount sets RESULT_OK and leaves the screen, so a caller that
 * opened it through start gets that result for its request code.
 */
package com.weldalin.mogu.mvp.view.zone.lock

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseActivity
import com.weldalin.mogu.mvp.presenter.zone.lock.AccountVerifyContract
import com.weldalin.mogu.mvp.presenter.zone.lock.AccountVerifyPresenter
import com.weldalin.mogu.tool.util.SimpleTextWatcher
import com.weldalin.mogu.tool.util.Views

/**
 * 账号验证界面
 */
class AccountVerifyActivity: BaseActivity<AccountVerifyContract.View, AccountVerifyContract.Presenter, Any>(), AccountVerifyContract.View, Function1<View, Unit> {
    private lateinit var mPhoneView: EditText
    private lateinit var mPasswordView: EditText
    private lateinit var mEyeView: ImageView
    private lateinit var mOkView: ImageView

    override fun initPresenter() = AccountVerifyPresenter()

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_account_verify)
    }

    override fun initView() {
        // The activity itself is the click handler, since it implements Function1 and invoke drops
        // fast double taps.
        findViewById<View>(R.id.back).setOnClickListener(View.OnClickListener(this))
        val watcher = object: SimpleTextWatcher() {
            override fun afterTextChanged(v: Editable) {
                // Example: with a phone of "1", a 5-character password keeps the button disabled,
                // a 6th character enables it, and a 17th disables it again.
                mOkView.isEnabled = mPhoneView.length() > 0 && mPasswordView.length() in 6..16
            }
        }
        mPhoneView = findViewById<EditText>(R.id.phone).apply { addTextChangedListener(watcher) }
        mPasswordView = findViewById<EditText>(R.id.password).apply { addTextChangedListener(watcher) }
        mEyeView = findViewById<ImageView>(R.id.eye).apply {
            setOnClickListener {
                isSelected = !isSelected
                setImageResource(if (isSelected) R.drawable._icon_password_visible else R.drawable._icon_password_invisible)
                // Selected means visible: HideReturnsTransformationMethod shows the text, and
                // PasswordTransformationMethod masks it.
                mPasswordView.transformationMethod = if (isSelected) HideReturnsTransformationMethod.getInstance() else PasswordTransformationMethod.getInstance()
                // Puts the cursor back at the end of the password after the transformation
                // changes.
                mPasswordView.setSelection(mPasswordView.length())
            }
        }
        mOkView = findViewById<ImageView>(R.id.go).apply {
            setOnClickListener {
                val phone = mPhoneView.text.toString()
                val password = mPasswordView.text.toString()
                mPresenter.verifyAccount(phone, password)
            }
        }
        // Starts disabled because the watcher only runs once the text changes.
        mOkView.isEnabled = false
    }

    override fun invoke(v: View) {
        //屏蔽多次点击
        if (Views.isFastDoubleClick(v)) return
        if (v.id == R.id.back) {
            onBackPressed()
        }
    }

    override fun cbVerifyAccount() {
        // The result is set before closing so the caller's onActivityResult sees success.
        setResult(Activity.RESULT_OK)
        onBackPressed()
    }

    companion object {
        fun start(context: Activity, requestCode: Int) {
            context.startActivityForResult(Intent(context, AccountVerifyActivity::class.java), requestCode)
        }
    }

    override fun name() = "账号验证"
}
