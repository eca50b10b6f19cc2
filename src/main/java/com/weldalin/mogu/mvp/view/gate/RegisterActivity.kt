/*
 * Drives a registration screen. It receives a map of registration data handed over through
 * DataHolder, asks the presenter for a batch of candidate gugu numbers, and lets the user pick one
 * before submitting. The presenter calls back showGuguBatch, which rebuilds the selectable grid
 * and counts refreshes, while invoke routes taps to selection, refresh, back and submit. mBatchId
 * and mData are shared state: each batch request sends the last batch id, and clickOk writes the
 * form values into mData before passing it to register.
 */
package com.weldalin.mogu.mvp.view.gate

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import com.sellarel.fdroid.mvp.model.cache.DataHolder
import com.sellarel.layout.GridLayout
import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseActivity
import com.weldalin.mogu.data.dto.GuguBatchDto
import com.weldalin.mogu.data.vo.MobileArea
import com.weldalin.mogu.mvp.presenter.gate.RegisterContract
import com.weldalin.mogu.mvp.presenter.gate.RegisterPresenter
import com.weldalin.mogu.tool.util.EditTextUtil
import com.weldalin.mogu.tool.util.SizeKit
import com.weldalin.mogu.tool.util.Views

class RegisterActivity : BaseActivity<RegisterContract.View, RegisterContract.Presenter, Any>(), RegisterContract.View, (View) -> Unit {

    private lateinit var mNicknameView: EditText
    private lateinit var mPasswordView: EditText
    private lateinit var mInvitationCodeView: EditText
    /**
     * 已选咕咕号
     */
    private var mGuguView: TextView? = null
    private lateinit var mMzLayout: ViewGroup
    private lateinit var mMzView: TextView
    private lateinit var mMzIsUsedView: TextView
    private lateinit var mGuguRefreshView: TextView
    private lateinit var mGuguLayout: GridLayout
    private lateinit var mOkView: View

    /**
     * 业务缓存
     */
    private lateinit var mData: MutableMap<String, Any>
    /**
     * Id of the most recent batch; empty until the first showGuguBatch, and sent back with every
     * later batch request.
     */
    private var mBatchId = ""
    /**
     * Starts at -1 so the initial load from init raises it to 0 without a toast; each later
     * refresh counts upward from 1.
     */
    private var mBatchCount = -1

    companion object {
        private const val DATA = "DATA"

        /**
         * Passes the data through DataHolder under DATA rather than Intent extras, so
         * onCreateActivity reads it back from there.
         */
        fun start(context: Activity, data: Map<String, Any?>) {
            DataHolder.getInstance().setData(DATA, data)
            context.startActivity(Intent(context, RegisterActivity::class.java))
        }
    }

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        // When nothing is stored under DATA, for example when the activity is opened without
        // start, finishWhenNull closes it and setup stops here.
        val data = DataHolder.getInstance().getData(DATA) as Map<*, *>?
        if (finishWhenNull(data)) return
        @Suppress("UNCHECKED_CAST")
        mData = data as MutableMap<String, Any>
        setContentView(R.layout.activity_register, -1)
    }

    override fun initPresenter(): RegisterContract.Presenter = RegisterPresenter()

    override fun name() = "注册"

    override fun initView() {
        findViewById<View>(R.id.back).apply {
            setOnClickListener(this@RegisterActivity)
        }
        mNicknameView = findViewById<EditText>(R.id.nickname).apply {
            EditTextUtil.appendFilter(this, EditTextUtil.NicknameFilter())
        }
        mPasswordView = findViewById<EditText>(R.id.password).apply {
            EditTextUtil.appendFilter(this, EditTextUtil.PasswordFilter())
        }
        mInvitationCodeView = findViewById(R.id.invitationCode)

        // These views are located by child position rather than id, so reordering
        // activity_register breaks the casts. Within this group, child 6 is the mz row, child 7
        // holds the refresh button at index 2, and child 8 is the grid.
        val group = (getActivityViewGroup().getChildAt(2) as ViewGroup).getChildAt(0) as ViewGroup
        mMzLayout = group.getChildAt(6) as ViewGroup
        mMzView = (mMzLayout.getChildAt(2) as TextView).apply {
            setOnClickListener(this@RegisterActivity)
        }
        mMzIsUsedView = mMzLayout.getChildAt(1) as TextView
        mGuguRefreshView = ((group.getChildAt(7) as ViewGroup).getChildAt(2) as TextView).apply {
            setOnClickListener(this@RegisterActivity)
        }
        mGuguLayout = group.getChildAt(8) as GridLayout
        mOkView = findViewById<View>(R.id.ok).apply {
            setOnClickListener(this@RegisterActivity)
        }
        if (mData.containsKey("nickname")) {
            mNicknameView.setText(mData["nickname"] as String)
        }
    }

    override fun init(initData: Any?, e: Throwable?) {
        super.init(initData, e)
        getGuguBatch()
    }

    /**
     * Taps on gugu buttons skip the fast-double-click check so selection reacts at once; back,
     * refresh and ok are ignored when tapped again too quickly.
     */
    override fun invoke(v: View) {
        if (v.id == R.id.gugu) {
            clickGuguView(v as TextView)
        } else if (!Views.isFastDoubleClick(v)) {
            when (v.id) {
                R.id.back -> {
                    onBackPressed()
                }
                R.id.refresh -> {
                    getGuguBatch()
                }
                R.id.ok -> {
                    clickOk()
                }
            }
        }
    }

    /**
     * Keeps a single selection: the previously selected view is cleared before the tapped one is
     * marked.
     */
    private fun clickGuguView(tv: TextView) {
        mGuguView?.isSelected = false
        tv.isSelected = true
        mGuguView = tv
    }

    private fun getGuguBatch() {
        // Requires mData to hold the phone as a String; another type makes this cast throw.
        mPresenter.getGuguBatch(mBatchId, mData["phone"] as String)
    }

    /**
     * Nickname must be 2 to 10 characters and password 8 to 16. A 1-character nickname or a
     * 7-character password stops here with an error, before the gugu selection is checked.
     */
    private fun clickOk() {
        val nickname = mNicknameView.length()
        if (nickname !in 2..10) {
            showError("昵称长度不正确")
            return
        }
        val password = mPasswordView.length()
        if (password !in 8..16) {
            showError("密码长度不正确")
            return
        }
        if (mGuguView == null) {
            showError("请选择咕咕号")
            return
        }
        mData["nickname"] = mNicknameView.text.toString()   // 注册昵称
        mData["password"] = mPasswordView.text.toString()   // 登录密码
        mData["batchId"] = mBatchId                         // 咕咕号批次Id
        mData["gugu"] = mGuguView?.text.toString()          // 选择的咕咕号/TEXT
        mData["invitationCode"] = mInvitationCodeView.text.toString()
        // 注册
        mPresenter.register(mData)
    }

    override fun showGuguBatch(dto: GuguBatchDto) {
        mBatchId = dto.batchId
        // With the count starting at -1, the first batch yields 0 and shows nothing. Refreshes 1
        // to 9 show progress such as 3/10, and the tenth disables the refresh button.
        when(++mBatchCount) {
            in 1..9 -> showSuccess("已刷新（$mBatchCount/10）")
            10 -> {
                mGuguRefreshView.run {
                    text = "次数用尽"
                    isEnabled = false
                }
                showSuccess("刷新次数用尽，请选择咕咕号")
            }
        }

        // 手机号码转TEXT
        dto.mz?.let {
            mMzLayout.visibility = View.VISIBLE
            mMzView.text = it
            if (dto.mzIsUsed) {
                mMzIsUsedView.text = "该号码已被占用"
                mMzView.run {
                    isEnabled = false
                    setTextColor(Color.parseColor("#DAE0E6"))
                }
            } else {
                mMzIsUsedView.text = "使用该号码作为咕咕号"
            }
        }
        // Old buttons are dropped before the new list is added. Each new button gets the id
        // R.id.gugu so that invoke treats a tap on it as a selection.
        mGuguLayout.removeAllViewsInLayout()
        for (text in dto.list) {
            val btn = TextView(ContextThemeWrapper(this@RegisterActivity, R.style.Button_Selectable_big))
            btn.id = R.id.gugu
            btn.text = text
            btn.setOnClickListener(this@RegisterActivity)
            val lp = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SizeKit.dp2px(48f))
            mGuguLayout.addView(btn, lp)
        }
        // A button selected in the old grid is gone after the rebuild, so the selection is cleared
        // unless it is mMzView, which stays on screen.
        mGuguView?.let {
            if (it != mMzView) {
                mGuguView = null
            }
        }
    }

    override fun loginFail(error: String?) {
        showError(error)
    }

    override fun deviceCheck(mobileArea: MobileArea, retry: () -> Unit) {
    }
}
