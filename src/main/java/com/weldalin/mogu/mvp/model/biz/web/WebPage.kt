package com.weldalin.mogu.mvp.model.biz.web

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.weldalin.mogu.config.Const
import com.weldalin.mogu.mvp.model.biz.web.handler.IntegralBuyHandler
import com.weldalin.mogu.mvp.model.db.manage.reality.Master
import com.weldalin.mogu.mvp.view.common.WebActivity
import com.weldalin.mogu.tool.util.Devices
import com.weldalin.mogu.tool.util.VersionUtils
import kotlin.jvm.JvmStatic

object WebPage {
    private var LINK_MODOU = "https://h5.site.example/modou"
    private var LINK_MEMBER = "https://h5.site.example/member"
    private var LINK_TASK = "https://h5.site.example/task"
    private var LINK_INVITE = "https://h5.site.example/invitation"
    const val LINK_AGREEMENT_USER = "https://www.site.example/service.html"
    const val LINK_AGREEMENT_PRIVACY = "https://www.site.example/privacy.html"

    private const val LINK_COPYRIGHT = "https://www.site.example/copyright.html"

    init {
        // 非正式环境使用测试域名
        if ("https://goapi.site.example/" != "https://goapi.site.example/") {
            LINK_MODOU = LINK_MODOU.replace("h5", "testh5")
            LINK_MEMBER = LINK_MEMBER.replace("h5", "testh5")
            LINK_TASK = LINK_TASK.replace("h5", "testh5")
            LINK_INVITE = LINK_INVITE.replace("h5", "testh5")
        }
    }

    @JvmStatic
    fun startHelp(context: Context) {
        context.startActivity(startHelpIntent(context))
    }


    @JvmStatic
    fun startHelpIntent(context: Context): Intent {
        val config=WebConfig("https://support.qq.com/product/YOUR_PRODUCT_ID")
        //同步qq客服用户数据
        val user = Master.self()
        // Nickname and avatar are URI-encoded because they can contain spaces, ampersands or
        // non-ASCII text. The user id and the device values are inserted unencoded.
        val nick = "nickname="+Uri.encode(user.nickname)
        val avatar = "&avatar="+Uri.encode(user.avatar)
        val openId = "&openid="+user.userId
        // Produces
        // nickname=…&avatar=…&openid=…&clientInfo=gugu_…&clientVersion=…&os=…&osVersion=…&imei=…,
        // with the device GUID sent under imei. Master.self() is read a second time for gugu.
        config.urlParams=nick+avatar+openId+"&clientInfo=gugu_"+Master.self().gugu+"&clientVersion="+VersionUtils.getVerName(context)+"&os="+Devices.getDeviceModel()+"&osVersion="+Devices.getSystemModel()+"&imei="+ Const.getDeviceGuid()
        return WebActivity.getIntent(context,config)
    }



    @JvmStatic
    fun startModou(context: Context) {
        context.startActivity(startModouIntent(context))
    }

    @JvmStatic
    fun startModouIntent(context: Context): Intent {
        // Pages built from a WebConfig get a title here. The pages opened through
        // WebActivity.start with only a URL get no title from this object.
        val config = WebConfig(LINK_MODOU)
        config.title = "我的墨豆"
        return WebActivity.getIntent(context, config)
    }

    @JvmStatic
    fun startMember(context: Context) {
        context.startActivity(startMemberIntent(context))
    }

    @JvmStatic
    fun startMemberIntent(context: Context): Intent {
        val config = WebConfig(LINK_MEMBER)
        config.title = "会员中心"
        // This is the only page here given a custom handler; the others rely on WebInterface's
        // built-in methods alone.
        config.handlers = arrayOf(IntegralBuyHandler())
        return WebActivity.getIntent(context, config)
    }

    @JvmStatic
    fun startTask(context: Context) {
        context.startActivity(startTaskIntent(context))
    }

    @JvmStatic
    fun startTaskIntent(context: Context): Intent {
        val config = WebConfig(LINK_TASK)
        config.title = "任务中心"
        return WebActivity.getIntent(context, config)
    }

    @JvmStatic
    fun startInvite(context: Context) {
        // startInvite is paired with startInvitationIntent, not with a startInviteIntent.
        context.startActivity(startInvitationIntent(context))
    }

    @JvmStatic
    fun startInvitationIntent(context: Context): Intent {
        val config = WebConfig(LINK_INVITE)
        config.title = "邀请好友"
        return WebActivity.getIntent(context, config)
    }

    @JvmStatic
    fun startCopyright(context: Context) {
        // No WebConfig is built, so no title or handlers are set by this object.
        WebActivity.start(context, LINK_COPYRIGHT)
    }

    @JvmStatic
    fun startUserAgreement(context: Context) {
        WebActivity.start(context,LINK_AGREEMENT_USER)
    }

    @JvmStatic
    fun startPrivacyAgreement(context: Context) {
        WebActivity.start(context, LINK_AGREEMENT_PRIVACY)
    }
}
