/*
 * Shows the user's registration date and gives a way into the logoff page. The activity is its own
 * click listener, and it drops rapid repeated taps before dispatching by view id.
 */
package com.weldalin.mogu.mvp.view.zone.setup

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseActivity
import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.mvp.model.db.manage.reality.Master
import com.weldalin.mogu.tool.util.DateTimeUtil
import com.weldalin.mogu.tool.util.Views

class AccountSecurityActivity : BaseActivity<BaseView<Any>, BasePresenter<BaseView<Any>, Any>, Any>(), (View) -> Unit {
    companion object {
        fun start(context: Context) {
            val i = Intent(context, AccountSecurityActivity::class.java)
            context.startActivity(i)
        }

        /**
         * Returns the intent without starting it, for callers that start the activity themselves.
         */
        fun getIntent(context: Context) : Intent{
            return Intent(context, AccountSecurityActivity::class.java)
        }
    }

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_account_security, Color.parseColor("#F5F7FA"))
    }

    override fun initView() {
        val listener: (View) -> Unit = this
        findViewById<View>(R.id.back).setOnClickListener(listener)
        findViewById<View>(R.id.logoff).setOnClickListener(listener)

        val registerTimeView = findViewById<TextView>(R.id.register)
        // The pattern gives a four-digit year and a two-digit month and day, with Chinese unit
        // characters between them.
        registerTimeView.text =
                DateTimeUtil.string(Master.self().registerTime, "yyyy年MM月dd日")
    }

    override fun invoke(v: View) {
        // A fast repeat tap on the same view returns early, so the logoff page cannot be opened
        // twice by a double tap.
        if (Views.isFastDoubleClick(v)) return
        when (v.id) {
            R.id.back -> onBackPressed()
            R.id.logoff -> clickLogoff()
        }
    }

    private fun clickLogoff() {
        LogoffActivity.start(this)
    }


    /**
     * Returns the page's display name to BaseActivity.
     */
    override fun name(): String {
        return "账号"
    }
}
