/*
 * Shows a settings screen with two switches, one for the password lock and one for fingerprint
 * unlock, and keeps them in step with stored state. The activity is itself the click handler for
 * the back button and both rows, so every tap flows through invoke. The password row hands its
 * work to LockActivity and reads the outcome back in onActivityResult, while the fingerprint row
 * writes its flag to AppCache directly. Both switches are reread from Master and AppCache when the
 * view is set up and whenever a lock result comes back OK.
 */
package com.weldalin.mogu.mvp.view.zone.setup

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseActivity
import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.mvp.model.cache.AppCache
import com.weldalin.mogu.mvp.model.db.manage.reality.Master
import com.weldalin.mogu.mvp.view.zone.lock.FingerprintDialog
import com.weldalin.mogu.mvp.view.zone.lock.LockActivity
import com.weldalin.mogu.tool.util.Views
import com.weldalin.mogu.tool.view.SwitchButton

class AppSecurityActivity : BaseActivity<BaseView<Any>, BasePresenter<BaseView<Any>, Any>, Any>(), Function1<View, Unit> {
    companion object {
        /**
         * Request code matched in onActivityResult, so only results from the lock screen refresh
         * the switches.
         */
        private const val REQ_LOCK = 10

        fun start(context: Activity) {
            context.startActivity(Intent(context, AppSecurityActivity::class.java))
        }
    }

    private lateinit var mPasswordLockLayout: ViewGroup
    private lateinit var mPasswordLockView: SwitchButton
    private lateinit var mFingerprintLockLayout: ViewGroup
    private lateinit var mFingerprintLockView: SwitchButton

    override fun name(): String {
        return "安全设置"
    }

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_app_security)
    }

    override fun initView() {
        // Assigning the activity to a function type lets that one object serve as the listener for
        // all three views.
        val function: (View) -> Unit = this
        findViewById<View>(R.id.back).setOnClickListener(function)

        // Rows are taken by position: child 0 is the password row and child 2 the fingerprint row,
        // each with its switch at index 1, so reordering the layout breaks these casts.
        findViewById<ViewGroup>(R.id.list).let {
            mPasswordLockLayout = it.getChildAt(0) as ViewGroup
            mPasswordLockLayout.setOnClickListener(function)
            mPasswordLockView = mPasswordLockLayout.getChildAt(1) as SwitchButton

            mFingerprintLockLayout = it.getChildAt(2) as ViewGroup
            mFingerprintLockLayout.setOnClickListener(function)
            mFingerprintLockView = mFingerprintLockLayout.getChildAt(1) as SwitchButton
        }

        updatePasswordLockView()
    }

    override fun invoke(v: View) {
        // Repeated taps are dropped before dispatch.
        if (Views.isFastDoubleClick(v)) return
        when(v.id) {
            R.id.back -> onBackPressed()
            R.id.password -> togglePasswordLock()
            R.id.fingerprint -> toggleFingerprintLock()
        }
    }

    private fun togglePasswordLock() {
        // 2: reset an existing password lock, 1: set up a new one
        LockActivity.start(this, REQ_LOCK, if (Master.self().hasPasswordLock()) 2 else 1)
    }

    private fun toggleFingerprintLock() {
        // Fingerprint unlock can only be turned on or off while the password switch shows checked.
        if (!mPasswordLockView.isChecked) {
            showWarning("请先开启密码锁")
            return
        }

        if (mFingerprintLockView.isChecked) {
            AppCache.putBoolean("enable_lock_fingerprint", false)
            mFingerprintLockView.switchCheck(false)
        }
        else {
            // Only result 0 enables the flag; 1, 2 and 3 each show their own error and leave it
            // off, and any other value does nothing.
            when (FingerprintDialog.supportFingerprint(this)) {
                0 -> {
                    AppCache.putBoolean("enable_lock_fingerprint", true)
                    mFingerprintLockView.switchCheck(true)
                }
                1 -> showError("您的手机不支持指纹解锁。")
                2 -> showError("请先设置锁屏并添加一个指纹。")
                3 -> showError("您至少需要添加一个指纹。")
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == REQ_LOCK) {
            // The success message appears only if a password lock exists after the lock screen
            // returns, but the switches refresh either way.
            if (Master.self().hasPasswordLock()) showSuccess("手势密码设置成功")
            updatePasswordLockView()
        }
    }

    private fun updatePasswordLockView() {
        val hasPasswordLock = Master.self().hasPasswordLock()
        mPasswordLockView.isChecked = hasPasswordLock
        mFingerprintLockView.isChecked = AppCache.getBoolean("enable_lock_fingerprint", false)
    }
}
