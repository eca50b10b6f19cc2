/*
 * Bottom popup that shows the gugu value from Master.self() beside the guguIntro text from
 * AppConfig, and can save that value as an image. The save button hands image creation and storage
 * to a ShotTask.Simple popup, which runs the work off the main thread and reports the outcome by
 * toast. Any other click routed to this listener opens HomeActivity and closes the popup. When
 * shown through showNow, the popup cannot be dragged, closed with back, or dismissed by an outside
 * touch.
 */
package com.weldalin.mogu.mvp.view.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import com.sellarel.fdroid.utils.FastTask
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.BottomPopupView
import com.weldalin.mogu.R
import com.weldalin.mogu.data.doo.AppConfig
import com.weldalin.mogu.data.doo.GuguImageMaker
import com.weldalin.mogu.mvp.model.db.manage.reality.Master
import com.weldalin.mogu.mvp.model.file.MediaFileManager
import com.weldalin.mogu.mvp.view.home.HomeActivity
import com.weldalin.mogu.tool.util.ToastHelper
import com.weldalin.mogu.tool.util.Views

class GuguInfoDialog(context: Context) : BottomPopupView(context), View.OnClickListener {

    override fun onCreate() {
        super.onCreate()
        findViewById<View>(R.id.close).setOnClickListener(this)
        findViewById<TextView>(R.id.gugu).text = Master.self().gugu
        findViewById<TextView>(R.id.info).text = AppConfig.getConfig().guguIntro
        findViewById<View>(R.id.save).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        // Quick repeated taps are dropped, so a second save or HomeActivity start is not launched.
        if (Views.isFastDoubleClick(v)) return
        when (v.id) {
            R.id.save -> saveGuguImage()
            else -> {
                HomeActivity.start(context)
                dismiss()
            }
        }
    }

    private fun saveGuguImage() {
        ShotTask.Simple(context,
            doInBackground = {
                val file = GuguImageMaker(context, Master.self().gugu).createFile()
                if (!MediaFileManager.saveImage(context, file, "墨咕")) {
                    // Throwing turns a false save result into the fail callback, whose info text
                    // is then shown as a toast.
                    throw FastTask.error("保存失败")
                }
            },
            success = {
                ToastHelper.showS(context, "咕咕号保存成功")
            },
            fail = { _, info ->
                ToastHelper.showS(context, info)
            })
            .launch()
    }

    fun showNow(): BasePopupView = XPopup.Builder(context).enableDrag(false)
        .dismissOnBackPressed(false)
        .dismissOnTouchOutside(false)
        .asCustom(this).show()

    override fun getImplLayoutId() = R.layout.dialog_gugu_info
}
