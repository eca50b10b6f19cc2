/*
 * Shows the signed-in user's account page: the gugu number, the phone number and the QQ, WeChat
 * and Weibo binding rows, all read from Master.self(). The activity is itself the click listener,
 * and invoke routes each tap by view id. A tap on a third-party row either asks the presenter to
 * bind, or unbinds after a confirm dialog. The presenter reports back through bindThirdAccount,
 * which redraws only that row. Phone and password changes run in other activities started for a
 * result, and onActivityResult reacts only to RESULT_OK.
 */
package com.weldalin.mogu.mvp.view.zone.setup

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sellarel.fdroid.utils.FastTask
import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseActivity
import com.weldalin.mogu.data.doo.AppConfig
import com.weldalin.mogu.data.doo.GuguImageMaker
import com.weldalin.mogu.data.type.ThirdAccountType
import com.weldalin.mogu.mvp.model.db.manage.reality.Master
import com.weldalin.mogu.mvp.model.file.MediaFileManager
import com.weldalin.mogu.mvp.presenter.zone.setup.AccountBindContract
import com.weldalin.mogu.mvp.presenter.zone.setup.AccountBindPresenter
import com.weldalin.mogu.mvp.view.dialog.BottomOptionDialog
import com.weldalin.mogu.mvp.view.dialog.ConfirmDialog
import com.weldalin.mogu.mvp.view.dialog.PromptDialog
import com.weldalin.mogu.mvp.view.dialog.ShotTask
import com.weldalin.mogu.tool.util.ClipboardKit
import com.weldalin.mogu.tool.util.ToastHelper
import com.weldalin.mogu.tool.util.Values

/**
 * Because the class implements (View) -> Unit, one instance serves as the click listener for every
 * row, and invoke tells the rows apart by id.
 */
class AccountBindActivity : BaseActivity<AccountBindContract.View, AccountBindContract.Presenter, Any?>(), AccountBindContract.View, (View) -> Unit {
    companion object {
        /**
         * These request codes let onActivityResult tell the phone result from the password result,
         * so the two values must stay different.
         */
        private const val REQ_CHANGE_PHONE = 10
        private const val REQ_CHANGE_PASSWORD = 20

        fun start(context: Context) {
            val i = Intent(context, AccountBindActivity::class.java)
            context.startActivity(i)
        }
    }

    /**
     * These are assigned in initView, and the update methods read them, so those methods must not
     * run before initView.
     */
    private lateinit var mPhoneView: TextView
    private lateinit var mWxView: ViewGroup
    private lateinit var mQqView: ViewGroup
    private lateinit var mWbView: ViewGroup

    override fun initPresenter(): AccountBindContract.Presenter = AccountBindPresenter()

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_account_bind)
    }

    override fun initView() {
        val listener: (View) -> Unit = this
        findViewById<View>(R.id.back).setOnClickListener(listener)
        findViewById<ViewGroup>(R.id.gugu).let {
            it.setOnClickListener(listener)
            // 显示咕咕号
            (it.getChildAt(1) as TextView).text = Master.gugu()
        }

        // The let returns child 1 of the phone row as the value text, so the layout must keep a
        // TextView at that index, while the row itself takes the click.
        mPhoneView = findViewById<ViewGroup>(R.id.phone).let {
            it.setOnClickListener(listener)
            it.getChildAt(1) as TextView
        }
        updatePhoneView()

        findViewById<TextView>(R.id.password).setOnClickListener(listener)

        mWxView = findViewById<ViewGroup>(R.id.wx).also {
            it.setOnClickListener(listener)
        }
        mQqView = findViewById<ViewGroup>(R.id.qq).also {
            it.setOnClickListener(listener)
        }
        mWbView = findViewById<ViewGroup>(R.id.wb).also {
            it.setOnClickListener(listener)
        }
        findViewById<View>(R.id.account).setOnClickListener(listener)

        // The rows are filled once here from the stored account; later changes arrive only through
        // bindThirdAccount.
        updateQqStatus()
        updateWxStatus()
        updateWbStatus()
    }

    /**
     * An id not listed here is ignored.
     */
    override fun invoke(v: View) {
        when (v.id) {
            R.id.gugu -> clickGuguView()
            R.id.phone -> changePhone()
            R.id.password -> changePassword()
            R.id.qq -> clickQq()
            R.id.wx -> clickWx()
            R.id.wb -> clickWb()
            R.id.account -> clickAccount()
            R.id.back -> onBackPressed()
        }
    }

    private fun clickAccount() {
        AccountSecurityActivity.start(this)
    }

    /**
     * The dialog callback gets the chosen option's view, and its id (copy, local or about) picks
     * the action below.
     */
    private fun clickGuguView() {
        // 点击咕咕号, 显示弹层
        BottomOptionDialog.show(fragmentManager(), "对咕咕号进行以下操作", arrayOf(
                BottomOptionDialog.OptionItem(R.id.copy, "复 制"),
                BottomOptionDialog.OptionItem(R.id.local, "保存本地"),
                BottomOptionDialog.OptionItem(R.id.about, "关于咕咕号"),
        )) { v ->
            when (v.id) {
                // 复制
                R.id.copy -> {
                    ClipboardKit.copyText(Master.self().gugu)
                    showSuccess("咕咕号复制成功")
                }
                // 保存本地
                R.id.local -> {
                    // The image is built and saved off the main thread; if saveImage returns
                    // false, the thrown FastTask.error reaches the fail callback, and its message
                    // is shown as a toast.
                    ShotTask.Simple(
                            context = this,
                            doInBackground = {
                                val imageFile = GuguImageMaker(this, Master.self().gugu).createFile()
                                // 保存图片
                                if (!MediaFileManager.saveImage(this, imageFile, "墨咕")) {
                                    throw FastTask.error("保存失败")
                                }
                            },
                            success = { ToastHelper.showS(this, "咕咕号保存成功") },
                            fail = { _, info -> ToastHelper.showS(this, info) }
                    ).launch()
                }
                // 关于咕咕号
                R.id.about -> {
                    // The intro text comes from AppConfig rather than from a resource.
                    PromptDialog.newInstance("关于咕咕号", AppConfig.getConfig().guguIntro).show(fragmentManager())
                }
            }
        }
    }

    /**
     * This runs at startup and again after a successful phone change, each time reading the
     * current value from Master.self().
     */
    private fun updatePhoneView() {
        mPhoneView.text = Master.self().accountPhone
    }

    private fun changePhone() {
        // It is started with a request code so that the result comes back to onActivityResult.
        ChangePhoneActivity.start(this, REQ_CHANGE_PHONE)
    }

    private fun changePassword() {
        ChangePasswordActivity.start(this, REQ_CHANGE_PASSWORD)
    }

    private fun clickQq() {
        // 若绑定过QQ账号,则点击tips提示是否需要解绑
        val account = Master.self().accountQq
        // The number passed must match the cases in bindThirdAccount: 1 is QQ, 2 is WeChat and 3
        // is Weibo.
        bindTarget(1, account, "QQ")
    }


    private fun clickWx() {
        // 若绑定过微信账号,则点击tips提示是否需要解绑
        val account = Master.self().accountWx

        bindTarget(2, account, "微信")
    }


    private fun clickWb() {
        // 若绑定过微博账号,则点击tips提示是否需要解绑
        val account = Master.self().accountWb

        bindTarget(3, account, "微博")
    }

    /**
     * For example, a QQ tap when accountQq passes Values.noEmpty shows a danger-styled confirm
     * dialog, and only a confirm calls unbind(1). Dismissing the dialog does nothing. If the
     * account fails that check, bind(1) is called at once with no dialog.
     */
    private fun bindTarget(@ThirdAccountType type: Int, account: String?, name: String) {
        if (Values.noEmpty(account)) {
            ConfirmDialog.newInstance("取消绑定", "您已绑定${name}账号 ${account}，\n是否确认取消绑定？", "取 消", "确 定")
                    .danger()
                    .setCallback { _, isConfirmed ->
                        if (isConfirmed) {
                            mPresenter.unbind(type)
                        }
                    }
                    .show(supportFragmentManager)
        } else {
            mPresenter.bind(type)
        }
    }

    /**
     * When showError returns true for the error, the method stops and no row is redrawn; an
     * unknown type also redraws nothing.
     */
    override fun bindThirdAccount(type: Int, error: String?) {
        if (showError(error)) return
        when (type) {
            1 -> updateQqStatus()
            2 -> updateWxStatus()
            3 -> updateWbStatus()
        }
    }

    /**
     * The row text is read again from Master.self() and not taken from the callback, so the stored
     * account must already be updated for the row to change; otherwise the row shows 未绑定.
     */
    private fun updateQqStatus() {
        (mQqView.getChildAt(1) as TextView).text = if (Values.noEmpty(Master.self().accountQq)) Master.self().accountQq else "未绑定"
    }

    private fun updateWxStatus() {
        (mWxView.getChildAt(1) as TextView).text = if (Values.noEmpty(Master.self().accountWx)) Master.self().accountWx else "未绑定"
    }

    private fun updateWbStatus() {
        (mWbView.getChildAt(1) as TextView).text = if (Values.noEmpty(Master.self().accountWb)) Master.self().accountWb else "未绑定"
    }

    /**
     * Cancelled or other non-OK results are ignored, so the phone row and the toast change only on
     * success.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                // 修改手机号成功, 刷新手机号码界面
                REQ_CHANGE_PHONE -> {
                    updatePhoneView()
                }
                // 修改密码成功
                REQ_CHANGE_PASSWORD -> showSuccess("密码修改成功")
            }
        }
    }


    /**
     * Returns the page's display name to BaseActivity.
     */
    override fun name(): String {
        return "账号与绑定"
    }
}
