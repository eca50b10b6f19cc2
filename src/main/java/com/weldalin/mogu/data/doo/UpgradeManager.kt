package com.weldalin.mogu.data.doo

import com.elvishew.xlog.XLog
import com.sellarel.fdroid.bean.Ignore
import com.sellarel.fdroid.utils.FastTask
import com.sellarel.fdroid.utils.T
import com.weldalin.mogu.config.AppMain
import com.weldalin.mogu.data.dto.NewVersionDto
import com.weldalin.mogu.mvp.model.api.Api
import com.weldalin.mogu.mvp.view.common.UpgradeActivity

/**
 * Asks the server for a newer version and opens UpgradeActivity when there is one.
 */
object UpgradeManager {

    /** prompt: whether a failed check is shown (the start-up check passes false and stays silent). */
    fun checkNewVersion(prompt: Boolean) = check(prompt, null)

    /** The user's check: onLatest runs when this is the newest version. */
    fun checkNewVersion(onLatest: () -> Unit) = check(true, onLatest)

    private fun check(prompt: Boolean, onLatest: (() -> Unit)?) {
        object : FastTask<Any>() {
            override fun task(): Any = Api.app().detectNewVersion() ?: Ignore.instance
        }.runIO(object : FastTask.Result<Any>() {
            override fun success(t: Any) {
                if (t is NewVersionDto) UpgradeActivity.start(AppMain.app, t) else onLatest?.invoke()
            }

            override fun fail(throwable: Throwable, info: String) {
                XLog.tag("UpgradeManager").e("checkNewVersion", throwable)
                if (prompt) T.showS(AppMain.app, info)
            }
        })
    }
}
