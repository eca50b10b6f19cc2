/*
 * Walks the user through replacing the account phone number in two stages on one screen: a code is
 * first sent to and checked against the current number, then a new number with its area code is
 * entered, verified and submitted. Clicks call the presenter, and its success callbacks move the
 * flow forward; verifying the old code removes the first layout and inflates the second from a
 * ViewStub. One disposable holds whichever resend countdown is running. It is disposed before
 * another countdown starts and when the activity is destroyed. A successful change returns
 * RESULT_OK to the caller.
 */
package com.weldalin.mogu.mvp.view.zone.setup

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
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
import com.weldalin.mogu.data.vo.MobileArea
import com.weldalin.mogu.mvp.model.db.manage.reality.Master
import com.weldalin.mogu.mvp.model.kit.Skins
import com.weldalin.mogu.mvp.presenter.zone.setup.ChangePhoneContract
import com.weldalin.mogu.mvp.presenter.zone.setup.ChangePhonePresenter
import com.weldalin.mogu.mvp.view.common.ContactUsActivity
import com.weldalin.mogu.mvp.view.gate.AreaCodePopup
import com.weldalin.mogu.tool.util.EditTextUtil
import com.weldalin.mogu.tool.util.SimpleTextWatcher
import com.weldalin.mogu.tool.util.Views
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * 更换手机号
 */
class ChangePhoneActivity : BaseActivity<ChangePhoneContract.View, ChangePhoneContract.Presenter, Any?>()
    , ChangePhoneContract.View
    , AreaCodePopup.Callback
    , (View) -> Unit {

    companion object {
        /**
         * Length of the resend countdown in seconds; the label runs from "60s" down to "0s" before
         * the button is restored.
         */
        const val COUNTDOWN = 60

        /**
         * Started for a result; the caller gets RESULT_OK only through cbChangeMobile after the
         * number is changed.
         */
        fun start(context: Activity, requestCode: Int) {
            context.startActivityForResult(Intent(context, ChangePhoneActivity::class.java), requestCode)
        }
    }

    // Kept so initBindNewLayout can remove the first stage from the activity's view group; it is
    // null once removed.
    private var mOldLayout: ViewGroup? = null
    private lateinit var mOldInfoView: TextView
    private lateinit var mOldCodeView: EditText
    private lateinit var mOldSendView: TextView
    private lateinit var mOldGoView: ImageView

    private lateinit var mNewAreaView: TextView
    // Area code sent with the new number until onSelectAreaCode replaces it.
    private var mAreaCode = "86"
    private lateinit var mNewPhoneView: EditText
    private lateinit var mNewCodeView: EditText
    private lateinit var mNewSendView: TextView
    private lateinit var mNewGoView: ImageView

    // Shared by both countdowns, so at most one runs; each start disposes the previous one.
    private var mCodeDisposable: Disposable? = null

    override fun initPresenter(): ChangePhoneContract.Presenter {
        return ChangePhonePresenter()
    }

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_change_phone)
    }

    override fun initView() {
        findViewById<View>(R.id.back).setOnClickListener(this)

        val contact = findViewById<TextView>(R.id.contact)
        LinkBuilder.on(contact)
                .addLink(Link("联系我们")
                        .setTextColor(Skins.getPrimary())
                        .setUnderlined(false)
                        .setOnClickListener(object : Link.OnClickListener {
                            override fun onClick(clickedText: String) {
                                ContactUsActivity.start(this@ChangePhoneActivity)
                            }
                        })
                )
                .setText("如无法收到验证码，请 联系我们")
                .build()

        initVerifyOldLayout()
    }

    /**
     * 初始化验证老手机号视图
     */
    private fun initVerifyOldLayout() {
        // A ViewStub can be inflated only once, so this stage is built a single time per activity.
        val oldLayout = (findViewById<ViewStub>(R.id.verifyOldVS).inflate() as ViewGroup).also { mOldLayout = it }

        // 验证标题
        mOldInfoView = oldLayout.findViewById<TextView>(R.id.info).also { it.text = "短信将发送至${Master.self().accountPhone}，请注意查收" }
        
        // 验证码
        mOldCodeView = oldLayout.findViewById<EditText>(R.id.code).also { view ->
            view.addTextChangedListener(object : SimpleTextWatcher() {
                override fun afterTextChanged(v: Editable) {
                    // Next is enabled only at exactly four characters; for example, "123" keeps it
                    // disabled and "1234" enables it.
                    mOldGoView.isEnabled = (mOldCodeView.length() == 4)
                }
            })
        }

        mOldSendView = findViewById<TextView>(R.id.send).also({ view ->
            view.setOnClickListener {
                // The countdown starts only when the presenter reports success through
                // cbSendCodeOld.
                mPresenter.sendCodeOld()
            }
        })

        // 下一步
        mOldGoView = oldLayout.findViewById<ImageView>(R.id.go).also { view ->
            view.isEnabled = false
            view.setOnClickListener {
                EditTextUtil.hideSoftKeyboard(mOldCodeView)
                // The result arrives in cbVerifyCodeOld, which switches to the new-number stage.
                mPresenter.verifyCodeOld(mOldCodeView.getText().toString())
            }
        }
    }

    /**
     * 初始化绑定新手机号视图
     */
    private fun initBindNewLayout() {
        // The old layout is removed before the second stub is inflated, so the two stages never
        // show together.
        mOldLayout?.let {
            getActivityViewGroup().removeView(it)
            mOldLayout = null
        }

        val newLayout = (findViewById<ViewStub>(R.id.bindNewVS).inflate() as ViewGroup).also { mNewAreaView = it.findViewById(R.id.area) }
        mNewAreaView.setOnClickListener { v -> clickAreaCode() }

        val watcher: SimpleTextWatcher = object : SimpleTextWatcher() {
            override fun afterTextChanged(v: Editable) {
                // One watcher serves both fields. Finish is enabled only for a phone of 5 to 11
                // characters plus a 4-character code; an 11-digit phone with "1234" enables it,
                // while a 12-digit phone disables it.
                mNewGoView.isEnabled = (5 <= mNewPhoneView.length()) && (11 >= mNewPhoneView.length()) && (4 == mNewCodeView.length())
            }
        }

        // 手机号
        mNewPhoneView = newLayout.findViewById<EditText>(R.id.phone).also { view -> view.addTextChangedListener(watcher) }

        // 验证码
        mNewCodeView = newLayout.findViewById<EditText>(R.id.code).also { view -> view.addTextChangedListener(watcher) }

        mNewSendView = newLayout.findViewById<TextView>(R.id.send).also { view ->
            view.setOnClickListener {
                val phone = this.mNewPhoneView.text.toString()
                if (phone.isNotEmpty()) {
                    // Uses the area code currently chosen; an empty phone field shows an error and
                    // sends nothing.
                    mPresenter.sendCodeNew(MobileArea(mAreaCode, phone))
                } else {
                    showError("请输入手机号")
                }
            }
        }

        // 完成
        mNewGoView = newLayout.findViewById<ImageView>(R.id.go).also { view ->
            view.isEnabled = false
            view.setOnClickListener {
                val phone = mNewPhoneView.text.toString()
                val code = mNewCodeView.text.toString()
                // Success arrives in cbChangeMobile.
                mPresenter.changePhone(phone, code)
            }
        }

    }

    @SuppressLint("NonConstantResourceId")
    override operator fun invoke(v: View) {
        // The activity is its own click listener through the function type; rapid repeat clicks
        // are dropped before dispatching on the view id.
        if (Views.isFastDoubleClick(v)) return
        when (v.id) {
            R.id.back -> onBackPressed()
        }
    }

    /**
     * 选择地区码
     */
    private fun clickAreaCode() {
        // Focus is dropped from both inputs before the popup opens; the choice comes back through
        // onSelectAreaCode.
        mNewPhoneView.clearFocus()
        mNewCodeView.clearFocus()
        AreaCodePopup(this, this).showNow()
    }

    /**
     * 发送验证码到原手机号回调
     * 成功
     */
    override fun cbSendCodeOld() {
        EditTextUtil.showSoftKeyboard(mOldCodeView)
        // Stops any earlier countdown so two timers never write to the same label.
        mCodeDisposable?.dispose()

        // Emits 0 to 60 immediately and then once a second, 61 values in all. doOnNext shows
        // COUNTDOWN - l, so "60s" appears first and "0s" last. The button stays disabled from
        // subscribe until completion restores its label and color.
        mCodeDisposable = Flowable.intervalRange(0, (COUNTDOWN + 1).toLong(), 0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    mOldSendView.isEnabled = false
                    mOldSendView.setTextColor(Skins.getTitle())
                }
                .doOnNext { l -> mOldSendView.text = (COUNTDOWN - l).toString() + "s" }
                .doOnComplete {
                    mOldSendView.text = "验证码"
                    mOldSendView.isEnabled = true
                    mOldSendView.setTextColor(Skins.getPrimary())
                }.subscribe()
    }

    /**
     * 验证验证码回调
     * 成功
     */
    override fun cbVerifyCodeOld() {
        initBindNewLayout()
    }

    /**
     * 发送验证码到新手机号回调
     * 成功
     */
    override fun cbSendCodeNew() {
        EditTextUtil.showSoftKeyboard(mNewCodeView)
        mCodeDisposable?.dispose()
        // The same countdown as the old-number stage, applied to the new-number send button.
        mCodeDisposable = Flowable.intervalRange(0, (COUNTDOWN + 1).toLong(), 0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    mNewSendView.isEnabled = false
                    mNewSendView.setTextColor(Skins.getTitle())
                }
                .doOnNext { l -> mNewSendView.text = (COUNTDOWN - l).toString() + "s" }
                .doOnComplete {
                    mNewSendView.text = "验证码"
                    mNewSendView.isEnabled = true
                    mNewSendView.setTextColor(Skins.getPrimary())
                }.subscribe()
    }

    /**
     * 修改手机号回调
     * 成功
     */
    override fun cbChangeMobile() {
        // Set before closing so the caller started by start() receives RESULT_OK.
        setResult(RESULT_OK)
        onBackPressed()
    }

    /**
     * 选择地区码回调
     */
    override fun onSelectAreaCode(areaCode: String) {
        mAreaCode = areaCode
        // Shown with a "+" prefix, while the bare code is stored for sendCodeNew.
        mNewAreaView.text = "+${areaCode}"
    }

    override fun onDestroy() {
        // Stops a running countdown so it does not update views after destruction.
        mCodeDisposable?.dispose()
        super.onDestroy()
    }

    override fun name(): String? {
        return "更换手机号"
    }
}
