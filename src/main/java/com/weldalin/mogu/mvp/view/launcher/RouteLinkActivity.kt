/*
 * Opens an in-app page from an incoming link and then closes itself. A link arrives either as
 * intent data, whose "name" and "param" query values are read, or through the scene restore
 * callback, whose path and params are used. Both routes end in resolvePage, which passes the page
 * and parameter map to RouteLink.handle. A true result, or any exception, finishes the activity.
 */
package com.weldalin.mogu.mvp.view.launcher

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import com.elvishew.xlog.XLog
import com.mob.moblink.Scene
import com.mob.moblink.SceneRestorable
import com.weldalin.mogu.app.BaseActivity
import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.mvp.model.biz.route.RouteLink
import com.weldalin.mogu.tool.util.JsonUtil
import com.weldalin.mogu.tool.util.Values

class RouteLinkActivity : BaseActivity<BaseView<Any>, BasePresenter<BaseView<Any>, Any>, Any>(), SceneRestorable {
    private lateinit var mData: Uri

    /**
     * A null dialog finishes the activity, which is the way out when resolvePage returned false
     * and left it open.
     */
    override fun updateLoadingDialog(dialog: Dialog?, message: String?) {
        super.updateLoadingDialog(dialog, message)
        if (dialog == null) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        statusBarColor = Color.TRANSPARENT
        super.onCreate(savedInstanceState)
    }

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        val data = intent.data
        // finishWhenNull must return true for null data, because the next line asserts that data
        // is non-null.
        if (finishWhenNull(data)) return
        mData = data!!

        val page = mData.getQueryParameter("name")
        var sParam = mData.getQueryParameter("param")
        if (Values.noEmpty(page)) {
            //json反序列化
            val param = JsonUtil.getMap(sParam)
            //分发
            if (resolvePage(page!!, param)) {
                finish()
            }
        } else {
            finish()
        }
    }

    override fun onReturnSceneData(scene: Scene) {
        // The root path "/" maps to "home"; any other path loses every slash, so "/goods/detail"
        // becomes "goodsdetail".
        val page = if ("/" == scene.path) "home" else scene.path.replace("/", "")
        val param = scene.params
        //回调
        resolveCallback(page, param)
        //分发
        if (resolvePage(page, param)) {
            finish()
        }
    }


    private fun resolveCallback(page: String, param: HashMap<String, Any>) {
    }

    private fun resolvePage(page: String, param: Map<String, Any>): Boolean {
        return try {
            XLog.d("page:$page param:$param")
            RouteLink.handle(this, page, param)
        } catch (e: Exception) {
            XLog.tag("RouteLink").e(e)
            true
        }
    }

    fun start(intent: Intent) {
        RouteLink.startActivity(this, intent)
    }
}
