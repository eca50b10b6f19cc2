/*
 * Handles the settings actions. cleanCache empties the user cache, Glide's disk cache and both app
 * cache directories in one FastTask, then calls the view back. logout restores the default skin
 * when another skin is active, then logs the user out.
 */
package com.weldalin.mogu.mvp.presenter.zone.setup

import com.bumptech.glide.Glide
import com.sellarel.fdroid.bean.Ignore
import com.sellarel.fdroid.utils.FastTask
import com.weldalin.mogu.mvp.model.cache.UserCache
import com.weldalin.mogu.mvp.model.kit.SkinManager
import com.weldalin.mogu.mvp.model.kit.Skins
import com.weldalin.mogu.tool.util.FileUtils
import com.weldalin.mogu.tool.util.UserUtil

class SystemSetupPresenter : SystemSetupContract.Presenter() {
    override fun cleanCache() {
        object : FastTask<Ignore>() {
            override fun task(): Ignore {
                UserCache.clear()
                // Glide requires clearDiskCache to run off the main thread.
                Glide.get(context).clearDiskCache()

                FileUtils.deleteDirectory(context.cacheDir, false)
                FileUtils.deleteDirectory(context.externalCacheDir, false)
                return Ignore.instance
            }
        }.runIO(object : FastTask.Result<Ignore>() {
            override fun success(ignore: Ignore) {
                if (isActive) {
                    mView.callbackCleanCache()
                }
            }

            override fun fail(error: Throwable, info: String) {
                if (isActive) {
                    mView.fail(error, info)
                }
            }
        })
    }

    override fun logout() {
        // The skin is restored first, and only when a non-default skin is in use; the logout
        // itself runs either way.
        if (!Skins.isDefault()) {
            SkinManager.restoreDefault() // 用户退出还原默认皮肤
        }
        UserUtil.logout()
    }
}
