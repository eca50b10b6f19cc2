/*
 * Drives the main login screen. Password login goes to the shared UserLoginPresenter, except
 * accounts prefixed with "*", which use an internal login call. Third-party login asks ShareSDK
 * for user info; onComplete turns the platform profile into a map kept in mThirdData and then logs
 * in by platform code and openId. If the account turns out to be unregistered, accountUnregister
 * opens the third-party binding screen with that map.
 */
package com.weldalin.mogu.mvp.presenter.gate

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.sina.weibo.SinaWeibo
import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.wechat.friends.Wechat
import com.elvishew.xlog.XLog
import com.weldalin.mogu.mvp.model.api.Api
import com.weldalin.mogu.mvp.view.gate.LoginByThirdActivity
import com.weldalin.mogu.tool.util.JsonUtil

/**
 * 登录
 */
class LoginPresenter : LoginContract.Presenter(), PlatformActionListener {
    private val mLogin = UserLoginPresenter<LoginContract.View>(this)
    /** 缓存第三方数据，注册用 */
    private var mThirdData: Map<String, Any?>? = null


    /////////////////////////////////////////////////////////////////////////
    // 事件
    /////////////////////////////////////////////////////////////////////////
    override fun loginByPassword(account: String, password: String) {
        // Example: "*abc" drops the star and calls loginByInternal("abc", password), and that
        // request is handed to mLogin.dealResult.
        if (account.startsWith("*")) {
            val realAccount = account.substring(1)
            mLogin.dealResult(lifecycle(withNet(Api.app().loginByInternal(realAccount, password))))
        } else {
            mLogin.loginByPassword(account, password)
        }
    }

    override fun loginByThird(platformName: String) {
        val platform = ShareSDK.getPlatform(platformName)
        //删除已授权的账号
        platform.removeAccount(true)
        // Results of showUser arrive through onComplete, onError or onCancel of this presenter.
        platform.setPlatformActionListener(this)
        //获取用户信息，首先进行授权
        platform.showUser(null)
    }

    /////////////////////////////////////////////////////////////////////////
    // 账号未注册
    /////////////////////////////////////////////////////////////////////////
    override fun accountUnregister(extra: Map<String, Any>?) {
        // 跳转去第三方登录
        mThirdData?.also {
            // Does nothing while mThirdData is null, that is until onComplete has stored a
            // profile.
            LoginByThirdActivity.start(requireActivity(), 0, it)
        }
    }

    /////////////////////////////////////////////////////////////////////////
    // PlatformActionListener
    /////////////////////////////////////////////////////////////////////////
    @Suppress("UNCHECKED_CAST")
    override fun onComplete(p: Platform, action: Int, info: HashMap<String, Any>) {
        val db = p.db
        val openId: String
        // QQ takes unionid from the exported platform data, WeChat takes it from the info map, and
        // any other platform uses its userId; each cast fails if the value is missing or not a
        // String.
        if (p.name == QQ.NAME) {
            val data = JsonUtil.getMap(db.exportData())
            openId = data["unionid"] as String
        } else if (p.name == Wechat.NAME) {
            openId = info.getValue("unionid") as String
        } else {
            openId = db.userId
        }
        val openName = db.userName
        val avatar = db.userIcon
        val gender = kotlin.run {
            // Gender code: "f" gives 2, "m" gives 1, and anything else, null included, gives 0.
            when (db.userGender) {
                "f" -> 2
                "m" -> 1
                else -> 0
            }
        }
        XLog.d("userInfo -> id:$openId nickname:$openName avatar:$avatar gender:$gender")
        // 保存登录信息并且登录
        val platform = when (p.name) {
            QQ.NAME -> 1
            Wechat.NAME -> 2
            // A platform other than QQ, WeChat or Sina Weibo returns here, so nothing is stored
            // and no login starts.
            SinaWeibo.NAME -> 3
            else -> return
        }
        val data = HashMap<String, Any?>()
        data["nickname"] = openName
        data["platform"] = platform
        data["openId"] = openId
        data["openName"] = openName
        data["avatar"] = avatar
        data["gender"] = gender
        mThirdData = data
        // 到主线程
        mView.post {
            mLogin.loginByThird(platform, openId)
        }
    }

    override fun onError(p: Platform, action: Int, e: Throwable) {
        XLog.d("userInfo -> " + e.message)
        if (isActive) {
            // 到主线程
            mView.post {
                mView.loginFail(e.message)
            }
        }
    }

    override fun onCancel(p: Platform, action: Int) {
        XLog.d("userInfo -> onCancel")
    }

    fun agreementPrivacy() = mLogin.agreementPrivacy()

    // 防止自动finishActivity操作
    override fun dialogCancelWithFinishActivity(): Boolean = false
}
