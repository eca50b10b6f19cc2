/*
 * Routes page names to Handler objects that open in-app screens, and also opens outside links and
 * MobLink deep-link scenes. Handlers register when the object is first used, keyed by page().
 * handle() then runs the handler matching a page for a RouteLinkActivity and returns that
 * handler's autoFinish flag. Once init() installs the listener, MobLink restores every scene into
 * RouteLinkActivity. open() only starts a VIEW intent that an installed activity can resolve, and
 * startActivity() puts HomeActivity beneath the target when HomeActivity is not running.
 */
package com.weldalin.mogu.mvp.model.biz.route

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.elvishew.xlog.XLog
import com.sellarel.fdroid.utils.ActivityPageManager
import com.mob.moblink.MobLink
import com.mob.moblink.RestoreSceneListener
import com.mob.moblink.Scene
import com.weldalin.mogu.mvp.model.biz.route.handler.RouteAccountBind
import com.weldalin.mogu.mvp.model.biz.route.handler.RouteHelp
import com.weldalin.mogu.mvp.model.biz.route.handler.RouteHome
import com.weldalin.mogu.mvp.model.biz.route.handler.RouteInvitation
import com.weldalin.mogu.mvp.model.biz.route.handler.RouteMember
import com.weldalin.mogu.mvp.model.biz.route.handler.RouteModou
import com.weldalin.mogu.mvp.model.biz.route.handler.RouteProfile
import com.weldalin.mogu.mvp.model.biz.route.handler.RouteSystemNotice
import com.weldalin.mogu.mvp.model.biz.route.handler.RouteSystemSetup
import com.weldalin.mogu.mvp.model.biz.route.handler.RouteTask
import com.weldalin.mogu.mvp.model.biz.route.handler.RouteWatchAd
import com.weldalin.mogu.mvp.model.biz.route.handler.RouteWeb
import com.weldalin.mogu.mvp.view.home.HomeActivity
import com.weldalin.mogu.mvp.view.launcher.RouteLinkActivity

/**
 * 路由跳转
 */
object RouteLink {
    /**
     * Keyed by Handler.page(). It sits above the init block so the map exists before the
     * registrations run, and a second handler with the same page replaces the first.
     */
    private val mHandlers = HashMap<String, Handler>()
    const val PAGE_HOME = "home";

    /**
     * Installs the listener that sends every restored scene to RouteLinkActivity, so it has to be
     * called before MobLink restores any scene.
     */
    fun init() {
        MobLink.setRestoreSceneListener(RestoreSceneHandler())
    }

    fun addHandler(handler: Handler) {
        mHandlers[handler.page()] = handler
    }

    /**
     * An unregistered page runs nothing and returns true; for example, page "abc" gives true.
     */
    fun handle(activity: RouteLinkActivity, page: String, param: Map<String, Any?>): Boolean {
        val handler = mHandlers[page]
        if (handler != null) {
            handler.handler(activity, param)
            return handler.autoFinish
        }
        return true
    }

    /**
     * 深度Link统一跳转处理
     */
    private class RestoreSceneHandler: RestoreSceneListener {
        /**
         * Every scene opens RouteLinkActivity whatever its path; the other two callbacks only log.
         */
        override fun willRestoreScene(scene: Scene): Class<out Activity>? {
            XLog.d("willRestoreScene path:${scene.path} param:${scene.params}")
            return RouteLinkActivity::class.java
        }

        override fun completeRestore(scene: Scene) {
            XLog.d("completeRestore path:${scene.path} param:${scene.params}")
        }

        override fun notFoundScene(scene: Scene) {
            XLog.d("notFoundScene path:${scene.path} param:${scene.params}")
        }
    }

    /**************************************统一外部路由******************************************/
    /**
     * 打开外部路由链接
     */
    fun open(context: Context, link: String?) {
        // A null link is ignored, and nothing starts when parseLink finds no activity for it.
        if (link == null) return
        val intent = parseLink(context, link)
        if (intent != null) context.startActivity(intent)
    }

    /**
     * 解析链接，存在可处理的页面时返回intent
     */
    fun parseLink(context: Context, link: String): Intent? {
        if (link.isEmpty()) return null
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        // MATCH_DEFAULT_ONLY keeps only activities that accept a plain VIEW intent. An empty list
        // returns null, so open() never starts an intent that nothing can resolve.
        val list = context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        if (list.isNotEmpty()) return intent
        return null
    }

    /**
     * 首页未启动时先启动首页
     */
    fun startActivity(context: Context, intent: Intent) {
        var stack = false
        // Scans the tracked activities for a running HomeActivity and stops at the first one
        // found.
        for (activity in ActivityPageManager.getInstance().all()) {
            if (activity is HomeActivity) {
                stack = true
                break
            }
        }
        // Without a HomeActivity, startActivities puts HomeActivity beneath the target, so
        // pressing back from the target lands on the home screen.
        if (stack) context.startActivity(intent)
        else context.startActivities(arrayOf<Intent>(HomeActivity.getIntent(context), intent))
    }


    /**************************************内部路由******************************************/
    init {
        // 注册页面跳转接口
        addHandler(RouteHome())
        addHandler(RouteWeb())
        addHandler(RouteSystemNotice())
        addHandler(RouteProfile())
        addHandler(RouteSystemSetup())
        addHandler(RouteAccountBind())
        addHandler(RouteHelp())
        addHandler(RouteMember())
        addHandler(RouteModou())
        addHandler(RouteTask())
        addHandler(RouteInvitation())
        addHandler(RouteWatchAd())
    }

    /**
     * autoFinish defaults to true and is what handle() returns. page() is the map key and should
     * be unique among registered handlers, while handler() performs the navigation with the
     * route's parameters.
     */
    abstract class Handler(val autoFinish: Boolean = true ) {

        abstract fun page(): String

        abstract fun handler(activity: RouteLinkActivity, param: Map<String, Any?>)
    }
}
