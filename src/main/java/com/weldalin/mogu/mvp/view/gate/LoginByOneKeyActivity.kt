/*
 * Runs a one-key login for a key passed in the launching Intent. start stores the key under
 * DATA_LOGIN_KEY, and onCreateActivity reads it and hands it to the presenter. The presenter
 * answers through the View callbacks: a failure shows an error, a device check opens
 * DeviceCheckDialog with the retry lambda, and lack of network closes the screen.
 */
package com.weldalin.mogu.mvp.view.gate

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle

import com.weldalin.mogu.app.BaseActivity
import com.weldalin.mogu.data.vo.MobileArea
import com.weldalin.mogu.mvp.presenter.gate.OneKeyLoginContract
import com.weldalin.mogu.mvp.presenter.gate.OneKeyLoginPresenter
import com.weldalin.mogu.mvp.view.dialog.DeviceCheckDialog

class LoginByOneKeyActivity : BaseActivity<OneKeyLoginContract.View, OneKeyLoginContract.Presenter, Any>(), OneKeyLoginContract.View {
    override fun name(): String = "一键登录"
    override fun initPresenter(): OneKeyLoginContract.Presenter = OneKeyLoginPresenter()

    companion object {
        private const val DATA_LOGIN_KEY = "key"

        fun start(context: Context, loginKey:String) {
            val intent = Intent(context, LoginByOneKeyActivity::class.java)
            intent.putExtra(DATA_LOGIN_KEY, loginKey)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the value is already in place while the base onCreate runs.
        statusBarColor = Color.TRANSPARENT
        super.onCreate(savedInstanceState)
    }

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        val loginKey = intent.getStringExtra(DATA_LOGIN_KEY)
        if (finishWhenEmpty(loginKey)) return
        // The !! relies on the early return above for a missing key.
        mPresenter.oneKeyLogin(loginKey!!)
    }

    override fun loginFail(error: String?) {
        showError(error)
    }

    override fun deviceCheck(mobileArea: MobileArea, retry: () -> Unit) {
        DeviceCheckDialog(this, mobileArea, retry).showNow()
    }

    override fun withoutNetwork(data: Any?) = finish()
}
