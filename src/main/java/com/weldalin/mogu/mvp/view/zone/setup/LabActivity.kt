/*
 * Shows the lab screen, a list of maintenance entries that opens the data repair screen or resets
 * the sync relation. The reset asks for confirmation, sets this user's stored sequence value to 0
 * in AppCache and then asks WriterSync to sync, so the next sync starts from sequence 0.
 */
package com.weldalin.mogu.mvp.view.zone.setup

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseActivity
import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.mvp.model.biz.writer.WriterSync
import com.weldalin.mogu.mvp.model.cache.AppCache
import com.weldalin.mogu.mvp.model.db.manage.reality.Master
import com.weldalin.mogu.mvp.model.kit.Skins
import com.weldalin.mogu.mvp.view.dialog.ConfirmDialog
import com.weldalin.mogu.tool.util.Views

/**
 * 实验室
 */
class LabActivity : BaseActivity<BaseView<Any>, BasePresenter<BaseView<Any>, Any>, Any>(), (View) -> Unit {

    companion object {

        /**
         * Both overloads start the screen for a result, with a request code of 0 unless one is
         * given.
         */
        fun start(context: Activity, requestCode: Int = 0) {
            context.startActivityForResult(Intent(context, LabActivity::class.java), requestCode)
        }

        fun start(context: Fragment, requestCode: Int = 0) {
            context.startActivityForResult(Intent(context.context, LabActivity::class.java), requestCode)
        }
    }

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_lab)
    }

    override fun initView() {
        findViewById<View>(R.id.back).setOnClickListener(this)

        val list = findViewById<ViewGroup>(R.id.list)
        // Every child row gets the click listener, but invoke only acts on the repair and reset
        // ids; other rows are ignored.
        repeat(list.childCount) {
            list.getChildAt(it).setOnClickListener(this)
        }
    }

    override fun invoke(v: View) {
        if (Views.isFastDoubleClick(v)) {
            return
        }
        when (v.id) {
            R.id.back -> onBackPressed()
            R.id.repair -> {
                RepairDataActivity.start(this)
            }
            R.id.reset -> {
                clickResetView()
            }
        }
    }

    /**
     * 重设同步关系
     */
    private fun clickResetView() {
        ConfirmDialog.newInstance("危险操作", "此操作将清除当前数据关系并重新建立数据索引，请在官方工作人员的指导下进行。", "取消", "继续操作", Skins.color(R.color._danger)).setCallback(object : ConfirmDialog.Callback {
            override fun onConfirm(reason: String?, isOk: Boolean) {
                if (isOk) {
                    // The key is per user, so for user id 42 it is sequence_42 and other accounts
                    // on the device keep their values; it must be written before wantSync so the
                    // sync reads the reset value.
                    AppCache.putLong("sequence_${Master.userId()}", 0)
                    showSuccess("操作成功，请等待同步结束")
                    WriterSync.wantSync()
                }
            }
        }).show(fragmentManager())
    }
    
    override fun name() = "实验室"
}
