/*
 * Binds or unbinds a QQ, WeChat or Weibo account. bind clears the ShareSDK authorization, sets a
 * listener and asks the platform for user info. The listener pulls out an id and a nickname and
 * then calls bindThirdAccount on the UI thread, which posts them to the server. unbind skips the
 * platform and posts empty strings. When the server replies, the local profile field for that
 * platform is updated, then the view is told the result.
 */
package com.weldalin.mogu.mvp.presenter.zone.setup

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.sina.weibo.SinaWeibo
import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.wechat.friends.Wechat

import com.elvishew.xlog.XLog
import com.sellarel.fdroid.mvp.model.api.bean.ApiFinish2
import com.sellarel.fdroid.mvp.model.api.bean.Optional
import com.weldalin.mogu.data.type.ThirdAccountType
import com.weldalin.mogu.mvp.model.api.Api
import com.weldalin.mogu.mvp.model.db.manage.reality.Master
import com.weldalin.mogu.tool.util.JsonUtil

import io.reactivex.android.schedulers.AndroidSchedulers

class AccountBindPresenter : AccountBindContract.Presenter() {
    override fun bind(@ThirdAccountType type: Int) {
        // Type codes 1, 2 and 3 map to QQ, WeChat and Weibo; any other value returns and does
        // nothing.
        val platform = when (type) {
            1 -> ShareSDK.getPlatform(QQ.NAME)
            2 -> ShareSDK.getPlatform(Wechat.NAME)
            3 -> ShareSDK.getPlatform(SinaWeibo.NAME)
            else -> return
        }
        platform.removeAccount(true)   // 删除授权
        platform.platformActionListener = object : PlatformActionListener {
            override fun onComplete(p: Platform, action: Int, info: HashMap<String, Any>) {
                val db = p.db
                // The id sent as openId differs by platform: QQ's unionid comes from the exported
                // platform data, WeChat's from the info map, and other platforms use the user id.
                // The casts throw if the key is missing or not a string.
                val openId = when (p.name) {
                    QQ.NAME -> JsonUtil.getMap(db.exportData())["unionid"] as String
                    Wechat.NAME -> info.getValue("unionid") as String
                    else -> db.userId
                }
                val userName = db.userName
                if (isActive()) {
                    // Nothing is sent once the presenter is inactive; otherwise the server request
                    // starts on the activity's UI thread.
                    requireActivity().runOnUiThread Runnable@ {
                        // 切换到主线程发起绑定
                        bindThirdAccount(type, openId, userName)
                    }
                }
            }

            // Authorization or user-info errors go straight to the view as the bind error, using
            // the message, or the throwable's string if the message is null.
            override fun onError(p: Platform, action: Int, e: Throwable) {
                XLog.d("userInfo -> action:$action error:${e.message}")
                e.printStackTrace()
                if (isActive()) {
                    requireActivity().runOnUiThread Runnable@ {
                        mView.bindThirdAccount(type, e.message ?: e.toString())
                    }
                }
            }

            // Cancelling only logs, so the view gets no callback.
            override fun onCancel(p: Platform, action: Int) {
                XLog.d("userInfo -> onCancel")
            }
        }
        // 获取用户信息
        platform.showUser(null)
    }

    override fun unbind(@ThirdAccountType type: Int) {
        // Unbinding reuses the bind request with empty openId and nickname, so the profile field
        // for that type is also set to an empty string.
        bindThirdAccount(type, "", "")
    }

    /**
     * Shared by bind and unbind; platform is the same 1/2/3 type code.
     */
    fun bindThirdAccount(platform: Int, openId: String, nickname: String) {
        lifecycle(Api.app().bindThirdAccount(platform, openId, nickname))
                .doOnNext {
                    // Runs for each server emission before the switch to the main thread and
                    // writes the nickname into the matching profile field. An unknown code changes
                    // no field.
                    Master.changeProfile({
                        when (platform) {
                            1 -> it.accountQq = nickname
                            2 -> it.accountWx = nickname
                            3 -> it.accountWb = nickname
                        }
                    }, notify = false)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Api.get().subscriber(object : ApiFinish2<Optional<Void>>() {
                    override fun start() {
                        showDialog()
                    }

                    override fun success(vos: Optional<Void>) {
                        if (isActive()) {
                            mView.bindThirdAccount(platform)
                        }
                    }

                    override fun fail(error: Throwable, info: String) {
                        if (isActive()) {
                            mView.bindThirdAccount(platform, info)
                        }
                    }

                    override fun stop() {
                        hideDialog()
                    }
                }))
    }
}
