/*
 * Runs account cancellation as four screens shown one after another: terms, SMS code, reason and a
 * final notice. Each screen is inflated from its own ViewStub, and the previous screen's layout is
 * removed from the activity's view group. Clicks call the presenter, and its callbacks move the
 * flow forward: callbackSendCode starts the resend timer, callbackVerifyCode opens the reason
 * screen and callbackLogoff opens the final screen. Every countdown is stored in one shared
 * Disposable field, which is disposed before the final countdown starts and again in onDestroy.
 */
package com.weldalin.mogu.mvp.view.zone.setup

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseActivity
import com.weldalin.mogu.mvp.model.db.manage.reality.Master
import com.weldalin.mogu.mvp.model.kit.Skins
import com.weldalin.mogu.mvp.presenter.zone.setup.LogoffContract
import com.weldalin.mogu.mvp.presenter.zone.setup.LogoffPresenter
import com.weldalin.mogu.mvp.view.gate.LoginActivity
import com.weldalin.mogu.tool.util.DrawableKit
import com.weldalin.mogu.tool.util.EditTextUtil
import com.weldalin.mogu.tool.util.SimpleTextWatcher
import com.weldalin.mogu.tool.util.SizeKit
import com.weldalin.mogu.tool.util.Views

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

/**
 * 注销账号页面
 */
class LogoffActivity : BaseActivity<LogoffContract.View, LogoffContract.Presenter, Any>(), LogoffContract.View, (View) -> Unit {
    /**
     * The base class uses this to create the presenter that the step handlers reach through
     * mPresenter.
     */
    override fun initPresenter(): LogoffContract.Presenter = LogoffPresenter()
    
    /**
     * Each step's layout is non-null only while that step is on screen; onBackPressed checks
     * mFinishLayout.
     */
    private var mClauseLayout: ViewGroup? = null
    private var mCodeLayout: ViewGroup? = null
    private var mReasonLayout: ViewGroup? = null
    private var mFinishLayout: ViewGroup? = null
    
    companion object {
        /**
         * Countdown lengths in seconds, one for each timed screen.
         */
        private const val COUNTDOWN_CLAUSE = 10
        private const val COUNTDOWN_CODE = 60
        private const val COUNTDOWN_FINISH = 5
        
        fun start(context: Context) {
            context.startActivity(Intent(context, LogoffActivity::class.java))
        }
    }
    
    override fun onCreateActivity(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_logoff)
    }
    
    override fun initView() {
        // 首先在页面中加载文本协议相关布局
        initClauseStep()
    }
    
    /**
     * The activity itself is the click listener for every step's back button; a second fast click
     * on the same view is ignored.
     */
    override fun invoke(v: View) {
        if (Views.isFastDoubleClick(v)) return
        when(v.id) {
            R.id.back -> onBackPressed()
        }
    }
    
    /**
     * Holds whichever countdown was started most recently, so that onDestroy and the final step
     * can dispose it.
     */
    private var mCountdownDisposable: Disposable? = null
    private fun initClauseStep() {
        mClauseLayout = findViewById<ViewStub>(R.id.clauseVS).inflate() as ViewGroup
        mClauseLayout!!.apply {
            findViewById<View>(R.id.back).setOnClickListener(this@LogoffActivity)
            findViewById<TextView>(R.id.title).text = "您好，${Master.self().nickname}："
            findViewById<TextView>(R.id.logoff).apply {
                setOnClickListener {
                    initCodeStep()
                }
                // The cancel button stays disabled until the terms countdown completes.
                isEnabled = false
                // 开启倒数计时
                mCountdownDisposable = Flowable.intervalRange(0, COUNTDOWN_CLAUSE + 1L, 0, 1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext {
                        // intervalRange(0, 11, 0, 1s) emits 0 at once and then once per second up
                        // to 10, so the label counts from 10s down to 0s. Completion follows the
                        // last value right away, so 0s is replaced immediately.
                        text = "申请注销（${COUNTDOWN_CLAUSE - it}s）"
                    }
                    .doOnComplete {
                        text = "申请注销"
                        isEnabled = true
                    }
                    .subscribe()
            }
        }
    }
    
    private lateinit var mCodeInfoView: TextView
    private lateinit var mCodeInputView: EditText
    private lateinit var mCodeView: TextView
    private lateinit var mCodeGoView: ImageView
    private fun initCodeStep() {
        // Removing the terms layout leaves only one step's views on screen.
        mClauseLayout?.let { getActivityViewGroup().removeView(it) }
        mClauseLayout = null
        
        mCodeLayout = findViewById<ViewStub>(R.id.codeVS).inflate() as ViewGroup
        mCodeLayout!!.apply {
            findViewById<View>(R.id.back).setOnClickListener(this@LogoffActivity)
            mCodeInfoView = findViewById(R.id.info)
            mCodeInfoView.text = "短信将发送至${Master.self().accountPhone}，请注意查收"
            mCodeInputView = findViewById(R.id.input)
            mCodeInputView.addTextChangedListener(object : SimpleTextWatcher() {
                override fun afterTextChanged(v: Editable) {
                    // The confirm arrow is enabled only while the code field has text.
                    mCodeGoView.isEnabled = v.isNotEmpty()
                }
            })
            mCodeView = this@LogoffActivity.findViewById<TextView>(R.id.code).apply {
                setOnClickListener {
                    // No countdown starts here; it starts only when callbackSendCode is called.
                    mPresenter.sendCode()
                }
            }
            mCodeGoView = findViewById<ImageView>(R.id.go).apply {
                setOnClickListener {
                    EditTextUtil.hideSoftKeyboard(mCodeInputView)
                    // The keyboard is hidden first; if the code is accepted, callbackVerifyCode
                    // moves on to the reason step.
                    mPresenter.verifyCode(mCodeInputView.text.toString())
                }
                // The arrow starts disabled until the watcher above sees some input.
                isEnabled = false
            }
        }
    }
    
    /**
     * 发送验证码回调
     */
    override fun callbackSendCode(mobile: String) {
        // The keyboard is opened so the code can be typed as soon as sending is confirmed.
        EditTextUtil.showSoftKeyboard(mCodeInputView)
        // 开启倒数计时
        mCountdownDisposable = Flowable.intervalRange(0, COUNTDOWN_CODE + 1L, 0, 1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // While the 60-second timer runs, the code button is disabled and recoloured,
                // which blocks resending until completion enables it again.
                mCodeView.isEnabled = false
                mCodeView.setTextColor(Skins.getTitle())
            }
            .doOnNext {
                // Counts 60s down to 0s, in the same way as the terms timer.
                mCodeView.text = "${COUNTDOWN_CODE - it}s"
            }
            .doOnComplete {
                mCodeView.text = "验证码"
                mCodeView.isEnabled = true
                mCodeView.setTextColor(Skins.getPrimary())
            }
            .subscribe()
    }
    
    private lateinit var mReasonView: EditText
    private lateinit var mLengthView: TextView
    private lateinit var mReasonGoView: ImageView
    private fun initReasonStep() {
        mCodeLayout?.let { getActivityViewGroup().removeView(it) }
        mCodeLayout = null
        
        mReasonLayout = findViewById<ViewStub>(R.id.reasonVS).inflate() as ViewGroup
        mReasonLayout!!.apply {
            findViewById<View>(R.id.back).setOnClickListener(this@LogoffActivity)
            mReasonView = findViewById(R.id.reason)
            mReasonView.background = DrawableKit.bg(SizeKit.dp8, "#F4F9FF")
            mReasonView.addTextChangedListener(object : SimpleTextWatcher() {
                override fun afterTextChanged(s: Editable) {
                    val length = s.length
                    mLengthView.text = "$length/100"
                    // Submitting is allowed for 1 to 100 characters; 101 characters shows
                    // "101/100" and keeps the arrow disabled.
                    mReasonGoView.isEnabled = length in 1..100
                }
            })
            // This is assigned after the watcher is registered. That works because the watcher
            // first runs at the setText call below, when the field already holds this view.
            mLengthView = findViewById(R.id.length)
            mReasonGoView = findViewById<ImageView>(R.id.go).apply {
                isEnabled = false
                setOnClickListener {
                    val reason = mReasonView.text.toString()
                    mPresenter.logoff(reason)
                }
            }
            // Setting the text triggers the watcher once, which shows "0/100" and leaves the arrow
            // disabled.
            mReasonView.setText(null)
        }
    }
    
    override fun onBackPressed() {
        // Once the final screen is shown, back is ignored, so the user can leave only through the
        // timed jump to login.
        if (mFinishLayout == null) {
            super.onBackPressed()
        }
    }
    
    private fun initFinishStep() {
        mReasonLayout?.let { getActivityViewGroup().removeView(it) }
        mReasonLayout = null
        
        mFinishLayout = findViewById<ViewStub>(R.id.finishVS).inflate() as ViewGroup
        mFinishLayout!!.apply {
            val countdownView = findViewById<TextView>(R.id.countdown)
            // Stops any earlier timer, such as the code resend countdown, before the field is
            // overwritten.
            mCountdownDisposable?.dispose()
            mCountdownDisposable = Flowable.intervalRange(0, COUNTDOWN_FINISH + 1L, 0L, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    // Counts from 5s down to 0s before the jump.
                    countdownView.text = "${COUNTDOWN_FINISH - it}s后跳转至登录页"
                }
                .doOnComplete {
                    // Opens login when the countdown completes; this activity is not finished
                    // here.
                    LoginActivity.start(this@LogoffActivity)
                }
                .subscribe()
        }
    }
    
    /**
     * 校验验证码回调
     */
    override fun callbackVerifyCode() {
        // A verified code advances to the reason step.
        initReasonStep()
    }
    
    /**
     * 注销回调
     */
    override fun callbackLogoff() {
        // A successful cancellation advances to the final step.
        initFinishStep()
    }
    
    override fun onDestroy() {
        // Disposing the timer stops its callbacks from updating views after the activity is
        // destroyed.
        mCountdownDisposable?.dispose()
        super.onDestroy()
    }
    
    override fun name(): String = "注销账号"
}
