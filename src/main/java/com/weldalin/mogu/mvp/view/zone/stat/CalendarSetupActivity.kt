/*
 * Shows one switch that turns highlighting of no-writing days on or off. The switch's state lives
 * in AppCacheHolder, is read when the view is built and is written on each tap. The screen is
 * opened for a result, and every toggle sets RESULT_OK so the caller reloads its calendar.
 */
package com.weldalin.mogu.mvp.view.zone.stat

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseActivity
import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.mvp.model.cache.AppCacheHolder
import com.weldalin.mogu.mvp.presenter.bookshelf.write.WriteChapterSetupContract
import com.weldalin.mogu.tool.util.Views
import com.weldalin.mogu.tool.view.SwitchButton

/**
 * 码字日历设置
 */
class CalendarSetupActivity : BaseActivity<BaseView<Any>, BasePresenter<BaseView<Any>, Any>, Any>(),
    WriteChapterSetupContract.View, (View) -> Unit {
    private lateinit var mHighlightNoWriteView: SwitchButton

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_calendar_setup)
    }

    override fun initView() {
        findViewById<View>(R.id.back).setOnClickListener(this)
        val call = findViewById<ViewGroup>(R.id.write)
        call.setOnClickListener(this)
        // The switch is taken as the second child of the write row, so the layout must keep that
        // order.
        mHighlightNoWriteView = (call.getChildAt(1) as SwitchButton)
        mHighlightNoWriteView.isChecked = AppCacheHolder.isHighlightNoWrite()
    }

    override fun init(initData: Any?, e: Throwable?) {
        super.init(initData, e)
    }

    override fun invoke(v: View) {
        if (Views.isFastDoubleClick(v)) {
            return
        }
        when (v.id) {
            R.id.back -> {
                onBackPressed()
            }
            R.id.write -> {
                toggleHighlightNoWrite()
            }
        }
    }

    private fun toggleHighlightNoWrite() {
        // The stored value is the inverse of what the switch shows. The switch is then set from
        // the cache, so it always matches what was stored.
        AppCacheHolder.setHighlightNoWrite(!mHighlightNoWriteView.isChecked)
        mHighlightNoWriteView.switchCheck(AppCacheHolder.isHighlightNoWrite())
        // RESULT_OK is set even when the user toggles back to the starting value.
        setResult(Activity.RESULT_OK)
    }

    override fun name(): String = "日历设置"

    companion object {
        /**
         * requestCode is given back to the caller's onActivityResult.
         */
        fun start(context: Activity, requestCode: Int) {
            val intent = Intent(context, CalendarSetupActivity::class.java)
            context.startActivityForResult(intent, requestCode)
        }
    }
}
