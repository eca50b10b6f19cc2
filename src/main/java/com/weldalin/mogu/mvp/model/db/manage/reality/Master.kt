/*
 * Holds the signed-in Account in memory and drives login, logout and profile refresh around it.
 * init loads the account for the login id that AppCacheHolder stores, or inserts a fresh guest,
 * and each login or logout path calls init so self follows that stored id. Profile changes mutate
 * the same object, save it, then post an update event through Events. Logout also resets
 * DocumentHolder and UserCache.
 */
package com.weldalin.mogu.mvp.model.db.manage.reality

import android.content.Context
import com.sellarel.fdroid.mvp.model.api.bean.ApiFinish1
import com.weldalin.mogu.data.dto.LoginDto
import com.weldalin.mogu.data.dto.ProfileDto
import com.weldalin.mogu.data.event.EventSelfStatusChange
import com.weldalin.mogu.data.event.Events
import com.weldalin.mogu.data.po.app.Account
import com.weldalin.mogu.mvp.model.api.Api
import com.weldalin.mogu.mvp.model.cache.AppCacheHolder
import com.weldalin.mogu.mvp.model.cache.UserCache
import com.weldalin.mogu.mvp.model.db.hold.AppHolder
import com.weldalin.mogu.mvp.model.db.hold.DocumentHolder
import com.weldalin.mogu.mvp.model.kit.AppManager
import com.weldalin.mogu.tool.util.ApiTools
import io.reactivex.schedulers.Schedulers

object Master {
    /**
     * Starts as a guest so queries work before init has run; only init replaces it.
     */
    private var self: Account = Account.guest()

    @Synchronized
    @JvmStatic
    fun init() {
        // When getByUid finds no row for the stored id, a new guest account is inserted and
        // becomes self.
        val userId = AppCacheHolder.getLoginUserId()
        self = AppHolder.instance.account().getByUid(userId) ?: let {
            // 进入游客模式
            return@let Account.guest().also {
                AppHolder.instance.account().insert(it)
            }
        }
    }

    @JvmStatic
    fun self(): Account = self

    //-- query alias --//
    @JvmStatic
    fun userId(): String = self().userId

    @JvmStatic
    fun gugu(): String = self().gugu

    fun isSelf(userId: String?): Boolean = self.userId == userId

    fun isVip(): Boolean = isVip(1)

    /**
     * Compares against memberVip: with memberVip 2, isVip() is true and isVip(3) is false.
     */
    fun isVip(level: Int): Boolean = self.memberVip >= level

    fun isMasterDevice(): Boolean = self.masterDeviceId == self.deviceId

    /**
     * Recomputed on every read: VIP level 1 or higher, or deviceId equal to masterDeviceId, allows
     * write sync.
     */
    val canWriteSync: Boolean
        get() = isVip() || isMasterDevice()
    //-- query login --//
    /**
     * 是否登陆
     */
    fun isLogin(): Boolean = self().isLogin

    fun isUnLogin(): Boolean = !self().isLogin

    /**
     * 检查是否已登陆
     *
     * @return true已登陆 false未登陆
     */
    fun isLogin(context: Context): Boolean {
        return if (isLogin()) {
            true
        } else {
            false
        }
    }

    /**
     * 用户模型数据更新
     *
     * @param runnable    运行更新用户语句
     * @param syncSave    同步保存，默认true，否则异步保存
     * @param notify      通知更新，默认true
     */
    fun changeProfile(runnable: ((Account) -> Unit), syncSave: Boolean = true, notify: Boolean = true) {
        // runnable edits the live self object, so readers see the change even before it is saved.
        val j = self()
        runnable(j)
        if (syncSave) {
            j.saveSync()
        } else {
            j.save()
        }
        // The notification follows the save call whichever save branch ran.
        if (notify) {
            notifyRefreshProfile()
        }
    }

    //-- api --//
    fun refreshProfile() {
        // Skips the request when ApiTools.check() fails. On success the profile is saved
        // synchronously and the profile-updated event is posted.
        if (!ApiTools.check()) {
            return
        }
        Api.app().getProfile()
                .subscribeOn(Schedulers.newThread())
                .subscribe(
                        Api.get().subscriber(object : ApiFinish1<ProfileDto>() {
                            override fun success(profileDto: ProfileDto) {
                                notifyRefreshProfile(profileDto)
                            }
                        }))
    }

    fun refreshProfileSync() {
        // Blocking variant: any exception is printed and swallowed, so a failed request leaves
        // self unchanged.
        try {
            val profileDto = Api.app().getProfileSync()
            notifyRefreshProfile(profileDto)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 退出登陆
     * 此方法会调用api退出登录
     */
    fun logout(context: Context) {
        // The token is read first because onLogout calls init, which replaces self.
        val token = self().token
        onLogout(context)
        Api.app().logout(token)
    }
    //-- events --//
    /**
     * 登录成功
     */
    fun onLogin(context: Context, loginDto: LoginDto) {
        // 处在登陆状态切换账号
        if (isLogin() && !isSelf(loginDto.userId)) {
            // Switching accounts while logged in runs the full logout first, which clears the old
            // user's database and cache before the new token is stored.
            onLogout(context)
        }
        // Token and userSig are written onto the current self object, which is then saved under
        // the new userId.
        self()
                .updateToken(loginDto.token, loginDto.userSig)
                .saveOrUpdate(loginDto.userId)
        // The id is stored before init, so init loads the account row just saved.
        AppCacheHolder.saveLoginUserId(loginDto.userId)
        init()
    }

    fun onLoginProfile(context: Context, profileDto: ProfileDto) {
        // Saves the profile synchronously but posts EventSelfStatusChange instead of the
        // profile-updated event that notifyRefreshProfile posts.
        updateProfileInternalSync(profileDto)
        AppManager.onUserStatus(context, true)
        Events.post(EventSelfStatusChange())
    }

    /**
     * 退出登录
     */
    fun onLogout(context: Context) {
        // 清除登陆用户Id(一定要在重置前)
        AppCacheHolder.clearLoginUserId()
        // 使用游客模式
        init()
        // Listeners see the status change with self already reset by init.
        AppManager.onUserStatus(context, false)
        Events.post(EventSelfStatusChange())
        // The database and user cache are reset only after the status event has been posted.
        clean()
    }

    private fun clean() {
        // 重置数据库
        DocumentHolder.reset()
        // 清理用户缓存
        UserCache.clear()
    }

    /**
     * 更新用户及同步本地
     */
    fun notifyRefreshProfile(profileDto: ProfileDto) {
        updateProfileInternalSync(profileDto)
        notifyRefreshProfile()
    }

    /**
     * 更新用户内部实现，不会调用通知
     */
    private fun updateProfileInternalSync(profileDto: ProfileDto) {
        // fillProfile copies the DTO onto self, and saveSync persists it before the method
        // returns.
        self().fillProfile(profileDto)
                .saveSync()
    }

    /**
     * 通知用户数据更新
     */
    private fun notifyRefreshProfile() {
        Events.postProfileUpdated()
    }
}
