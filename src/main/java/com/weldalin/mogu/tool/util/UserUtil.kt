/*
 * Converts profile values between stored integers and the Chinese labels shown in the UI, sets the
 * VIP badge for the logged-in user, and logs out. The age and gender helpers map in both
 * directions. Unknown input falls back to "不告诉你" on the label side and 0 on the number side.
 */
package com.weldalin.mogu.tool.util

import android.app.Activity
import android.content.Intent
import android.widget.ImageView
import com.weldalin.mogu.R
import com.weldalin.mogu.config.AppMain
import com.weldalin.mogu.data.type.Gender
import com.weldalin.mogu.mvp.model.db.manage.reality.Master
import com.weldalin.mogu.mvp.view.gate.LoginActivity

object UserUtil {

    @JvmStatic
    fun age(age: Int): String {
        // The number is the first year of a cohort, e.g. 1985 gives "85后". Any year not listed,
        // such as 1987, gives "不告诉你".
        return when (age) {
            1960 -> "60后"
            1970 -> "70后"
            1980 -> "80后"
            1985 -> "85后"
            1990 -> "90后"
            1995 -> "95后"
            2000 -> "00后"
            2005 -> "05后"
            2010 -> "10后"
            else -> "不告诉你"
        }
    }

    @JvmStatic
    fun age(age: String): Int {
        // This is the reverse of the label lookup. "不告诉你" or any unlisted label returns 0.
        return when (age) {
            "00后" -> 2000
            "05后" -> 2005
            "10后" -> 2010
            "60后" -> 1960
            "70后" -> 1970
            "80后" -> 1980
            "85后" -> 1985
            "90后" -> 1990
            "95后" -> 1995
            else -> 0
        }
    }

    @JvmStatic
    fun gender(@Gender gender: Int): String {
        return when (gender) {
            1 -> "男"
            2 -> "女"
            else -> "不告诉你"
        }
    }

    @JvmStatic
    @Gender
    fun gender(gender: String): Int {
        // "不告诉你" and unknown labels both map to 0.
        return when (gender) {
            "不告诉你" -> 0
            "男" -> 1
            "女" -> 2
            else -> 0
        }
    }

    @JvmStatic
    fun vipIcon(iconView: ImageView) {
        // Levels 0 to 5 choose a badge. Any other level returns early and leaves the view's
        // current image in place.
        val vipRes = when (Master.self().memberVip) {
            0 -> R.drawable._icon_vip0
            1 -> R.drawable._icon_vip1
            2 -> R.drawable._icon_vip2
            3 -> R.drawable._icon_vip3
            4 -> R.drawable._icon_vip4
            5 -> R.drawable._icon_vip5
            else -> return
        }
        iconView.setImageResource(vipRes)
    }

    @JvmStatic
    fun logout() {
        // Logout and the start of the login screen run on a new thread, so this method returns
        // before either has finished.
        Thread {
            val app = AppMain.getApp()
            if (Master.isLogin()) {
                Master.logout(app)
            }

            val intent = LoginActivity.getIntent(app)
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
            if ((app as Any) !is Activity) {
                // 如果传入的 Context 对象不是 Activity，则需要添加 Intent.FLAG_ACTIVITY_NEW_TASK 标记
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            app.startActivity(intent)
        }.start()
    }
}
