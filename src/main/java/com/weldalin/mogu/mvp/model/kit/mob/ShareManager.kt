/*
 * Shares content either through ShareSDK platforms (QQ, Weibo, WeChat, WeChat Moments, QZone) or
 * through the Android system share sheet. Both share overloads map a SharePlatform code to an SDK
 * platform and fill a ShareParams. They then return through SyncFun.fastErr, whose sync the
 * platform listener feeds with true on completion, false on cancel, and an AppException on error.
 * The link overload also offers the system share, which returns straight away. The image overload
 * throws for any code outside the five SDK platforms.
 */
package com.weldalin.mogu.mvp.model.kit.mob

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.sina.weibo.SinaWeibo
import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.tencent.qzone.QZone
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments

import com.sellarel.fdroid.utils.ActivityPageManager
import com.sellarel.fdroid.utils.sync.SyncFun
import com.weldalin.mogu.data.doo.AppConfig
import com.weldalin.mogu.data.type.SharePlatform
import com.weldalin.mogu.exception.AppException

import gdut.bsx.share2.Share2

/**
 * <p>
 * 分享工具类
 *
 */
object ShareManager {
    
    /**
     * 分享链接
     * @param platform 分享平台
     * @param title 标题
     * @param content 内容
     * @param url 链接地址
     * @param imageUrl 图片（网络地址）
     * @param systemShare 系统分享内容
     */
    fun share(@SharePlatform platform: Int, title: String, content: String, url: String, imageUrl: String, systemShare: String = ""): Boolean {
        // Unknown platform codes return false instead of throwing. The SYSTEM branch returns on
        // its own and never reaches the SDK code below.
        val p = when (platform) {
            // 对接sdk
            SharePlatform.QQ -> ShareSDK.getPlatform(QQ.NAME)
            SharePlatform.WB -> ShareSDK.getPlatform(SinaWeibo.NAME)
            SharePlatform.WX -> ShareSDK.getPlatform(Wechat.NAME)
            SharePlatform.WX_CIRCLE -> ShareSDK.getPlatform(WechatMoments.NAME)
            SharePlatform.QZONE -> ShareSDK.getPlatform(QZone.NAME)
            
            // 系统分享
            SharePlatform.SYSTEM -> {
                // With no current activity there is nothing to start the share sheet from, so
                // false is returned. Only systemShare is sent; title, content, url and imageUrl
                // are not used on this path.
                val activity = ActivityPageManager.getInstance().currentActivity() ?: return false
                Share2.Builder(activity)
                        .setContentType("text/plain")
                        .setTextContent(systemShare)
                        .setTitle("分享链接")
                        .build()
                        .shareBySystem()
                // true only means the share sheet was requested; which target the user picks is
                // not reported.
                return true
            }
            
            else -> return false
        }
        // url is used as both the title link and the page link, and the share type is a web page.
        val sharePar = Platform.ShareParams().apply {
            setTitle(title)
            setText(content)
            setTitleUrl(url)
            setUrl(url)
            setImageUrl(imageUrl)
            shareType = Platform.SHARE_WEBPAGE
            setSite("示例")
            // The site URL is read from AppConfig.getConfig() each time share is called.
            setSiteUrl(AppConfig.getConfig().appDownloadUrl)
        }
        // The listener is attached before share() is called, so the result comes from whichever
        // callback fires. An SDK throwable is wrapped in AppException before it goes to
        // sync.error.
        return SyncFun.fastErr<Boolean> { sync ->
            p.platformActionListener = object : PlatformActionListener {
                override fun onComplete(platform: Platform, action: Int, p2: HashMap<String, Any>) {
                    sync.sync(true)
                }
                
                override fun onError(platform: Platform, action: Int, throwable: Throwable) {
                    sync.error(AppException(throwable))
                }
                
                override fun onCancel(platform: Platform, action: Int) {
                    // A cancel gives false, the same value the link overload returns for an
                    // unsupported platform code.
                    sync.sync(false)
                }
            }
            p.share(sharePar)
        }
    }
    
    /**
     * @param imagePath 图片（本地地址）
     */
    fun share(@SharePlatform platform: Int, imagePath: String): Boolean {
        // Unlike the link overload, unsupported codes, SYSTEM included, throw AppException instead
        // of returning false.
        val p = when (platform) {
            // 对接sdk
            SharePlatform.QQ -> ShareSDK.getPlatform(QQ.NAME)
            SharePlatform.WB -> ShareSDK.getPlatform(SinaWeibo.NAME)
            SharePlatform.WX -> ShareSDK.getPlatform(Wechat.NAME)
            SharePlatform.WX_CIRCLE -> ShareSDK.getPlatform(WechatMoments.NAME)
            SharePlatform.QZONE -> ShareSDK.getPlatform(QZone.NAME)
            
            // 其它平台不支持
            else -> throw AppException("不支持的分享平台")
        }
        val sharePar = Platform.ShareParams().apply {
            // Only the local image path is shared; no title, text or URL is set.
            setImagePath(imagePath)
            shareType = Platform.SHARE_IMAGE
            setSite("示例")
            setSiteUrl(AppConfig.getConfig().appDownloadUrl)
        }
        // This uses the same callback-to-result bridge as the link overload: true on completion,
        // false on cancel, AppException on error.
        return SyncFun.fastErr<Boolean> { sync ->
            p.platformActionListener = object : PlatformActionListener {
                override fun onComplete(platform: Platform, action: Int, p2: HashMap<String, Any>) {
                    sync.sync(true)
                }
                
                override fun onError(platform: Platform, action: Int, throwable: Throwable) {
                    sync.error(AppException(throwable))
                }
                
                override fun onCancel(platform: Platform, action: Int) {
                    sync.sync(false)
                }
            }
            p.share(sharePar)
        }
    }
    
}
