/*
 * Shows three on/off switches for writing options and keeps each switch in step with its matching
 * WriteSetup flag. initView reads the current flags into the SwitchButton views. Every row click
 * goes through invoke, which drops fast double clicks and dispatches by view id. Each toggle first
 * stores the flipped value in WriteSetup, then moves the switch to whatever WriteSetup now holds.
 * It also records the change in the result intent, so the caller learns which options were
 * touched.
 */
package com.weldalin.mogu.mvp.view.bookshelf.write

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseActivity
import com.weldalin.mogu.data.doo.WriteSetup
import com.weldalin.mogu.mvp.model.kit.SkinManager
import com.weldalin.mogu.mvp.presenter.bookshelf.write.WriteChapterSetupContract
import com.weldalin.mogu.mvp.presenter.bookshelf.write.WriteChapterSetupPresenter
import com.weldalin.mogu.tool.util.Views
import com.weldalin.mogu.tool.view.SwitchButton

class WriteChapterSetupActivity : BaseActivity<WriteChapterSetupContract.View, WriteChapterSetupContract.Presenter, Any>(),
        WriteChapterSetupContract.View, (View) -> Unit {

    companion object {

        /**
         * Starting through the fragment sends the result back to that fragment's onActivityResult
         * with this requestCode.
         */
        fun start(context: Fragment, requestCode: Int) {
            context.startActivityForResult(Intent(context.context, WriteChapterSetupActivity::class.java), requestCode)
        }
    }

    private lateinit var mLightView: SwitchButton
    private lateinit var mNightView: SwitchButton
    private lateinit var mRotateView: SwitchButton
    private lateinit var mSensitiveView: SwitchButton

    override fun initPresenter(): WriteChapterSetupContract.Presenter = WriteChapterSetupPresenter()

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_write_chapter_setup)
    }

    override fun initView() {
        findViewById<View>(R.id.back).setOnClickListener(this)

        // Each row is a ViewGroup whose second child is the switch, and the row rather than the
        // switch takes the click.
        findViewById<ViewGroup>(R.id.light).apply {
            setOnClickListener(this@WriteChapterSetupActivity)
            mLightView = getChildAt(1) as SwitchButton
            mLightView.setChecked(WriteSetup.funKeepLight)
        }

        findViewById<ViewGroup>(R.id.sensitive).apply {
            setOnClickListener(this@WriteChapterSetupActivity)
            mSensitiveView = getChildAt(1) as SwitchButton
            getChildAt(0).run {
                this as TextView
                // Smaller, dimmed style for the explanation after the first 7 characters
                val spannable = SpannableString(text.toString())
                // The span runs from index 7 to the end of the label at 12dp, so a 10-character
                // label gets indices 7 to 9 restyled. A label shorter than 7 characters would make
                // setSpan throw.
                spannable.setSpan(AbsoluteSizeSpan(12, true), 7, spannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannable.setSpan(ForegroundColorSpan(SkinManager.getColor(this@WriteChapterSetupActivity, R.color._explain1)), 7, spannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                text = spannable
            }
            mSensitiveView.setChecked(WriteSetup.funAutoSensitive)
        }

        findViewById<ViewGroup>(R.id.rotate).apply {
            setOnClickListener(this@WriteChapterSetupActivity)
            mRotateView = getChildAt(1) as SwitchButton
            mRotateView.setChecked(WriteSetup.funAutoRotate)
        }
    }

    override fun invoke(v: View) {
        // Ignoring rapid repeat clicks keeps a double tap from flipping the same option twice.
        if (Views.isFastDoubleClick(v)) return
        when (v.id) {
            R.id.back -> onBackPressed()
            R.id.light -> toggleLight()
            R.id.sensitive -> toggleSensitive()
            R.id.rotate -> toggleRotate()
        }
    }

    private fun toggleLight() {
        // The new value comes from the switch's current state. The switch is then set from
        // WriteSetup, so it shows what was actually stored.
        WriteSetup.updateFunKeepLight(!mLightView.isChecked)
        mLightView.switchCheck(WriteSetup.funKeepLight)
        // The extra goes into the activity's own intent, so flags add up across toggles: light
        // then rotate returns both keys as true. Toggling the same option twice still returns
        // true, so the key only says the option was touched.
        intent.putExtra("funKeepLight", true)
        setResult(Activity.RESULT_OK, intent)
    }

    private fun toggleSensitive() {
        WriteSetup.updateFunAutoSensitive(!mSensitiveView.isChecked)
        mSensitiveView.switchCheck(WriteSetup.funAutoSensitive)
        intent.putExtra("funAutoSensitive", true)
        setResult(Activity.RESULT_OK, intent)
    }

    private fun toggleRotate() {
        WriteSetup.updateFunAutoRotate(!mRotateView.isChecked)
        mRotateView.switchCheck(WriteSetup.funAutoRotate)
        intent.putExtra("funAutoRotate", true)
        setResult(Activity.RESULT_OK, intent)
    }

    override fun name(): String = "更多设置"
}
