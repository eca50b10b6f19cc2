/*
 * Runs the "watchAd" route. It initializes the ad SDK with a fixed config, then loads either a
 * rewarded video or an interstitial express ad, chosen by the "type" parameter, using
 * "androidCode" as the ad slot id. The same type and code id are passed into the ad callbacks, so
 * a silent task can be reported through AppTask when a reward is verified or an interstitial is
 * clicked. A load error, render failure or dismissal finishes the route activity, and so does an
 * unknown type.
 */
package com.weldalin.mogu.mvp.model.biz.route.handler

import android.content.pm.ActivityInfo
import android.view.View
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTCustomController
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.sellarel.fdroid.utils.L
import com.weldalin.mogu.data.doo.AppTask
import com.weldalin.mogu.mvp.model.biz.route.RouteLink
import com.weldalin.mogu.mvp.model.db.manage.reality.Master
import com.weldalin.mogu.mvp.model.kit.Skins
import com.weldalin.mogu.mvp.view.launcher.RouteLinkActivity
import com.weldalin.mogu.tool.util.SizeKit

/**
 * 广告
 */
class RouteWatchAd : RouteLink.Handler(false) {

    /**
     * Carries type and codeId so the SDK callback can report the silent task. Only onRewardVerify
     * does anything; the other callbacks are empty.
     */
    private class RewardListener(val type: String, val codeId: String) : TTRewardVideoAd.RewardAdInteractionListener {
        override fun onAdShow() {
        }
        override fun onAdVideoBarClick() {
        }
        override fun onAdClose() {
        }
        override fun onVideoComplete() {
        }
        override fun onVideoError() {
        }
        override fun onRewardVerify(rewardVerify: Boolean, rewardAmount: Int, rewardName: String, code: Int, msg: String) {
            // Reports each time the SDK calls this, with codeId as the only extra field.
            AppTask.reportSilence(type, mapOf("codeId" to codeId))
        }
        override fun onSkippedVideo() {
        }
    }

    /**
     * Shows the loading dialog first so the user sees progress while the SDK loads. The "type" and
     * "androidCode" entries must be non-null Strings, or the casts throw.
     */
    override fun handler(activity: RouteLinkActivity, param: Map<String, Any?>) {
        activity.showLoadingDialog()
        val type = param["type"] as String
        val codeId  = param["androidCode"] as String
        // The title bar theme follows night mode: 1 when Skins.isNight, otherwise 0. The custom
        // controller denies location use and external-storage writes.
        val config = TTAdConfig.Builder()
                .appId("YOUR_APP_ID")
                .appName("墨咕")
                .titleBarTheme(if (Skins.isNight) 1 else 0)
                .debug(false)
                .directDownloadNetworkType(4)
                .supportMultiProcess(false)
                .customController(object : TTCustomController() {
                    override fun isCanUseLocation() = false
                    override fun isCanUseWriteExternal() = false
                })
                .build()
        // The SDK is initialized on every call, before either loader asks TTAdSdk for its ad
        // manager.
        TTAdSdk.init(activity, config)
        // "ad_video" loads a rewarded video, "ad_image" loads an interstitial, and any other value
        // just closes the activity.
        when (type) {
            "ad_video" -> createVideo(activity, type, codeId)
            "ad_image" -> createImage(activity, type, codeId)
            else -> activity.finish()
        }
    }

    /**
     * 视频激励广告
     */
    private fun createVideo(activity: RouteLinkActivity, type: String, codeId: String) {
        // The slot is tagged with the current user id from Master and requests portrait
        // orientation.
        val adSlot = AdSlot.Builder()
                .setCodeId(codeId)
                .setExpressViewAcceptedSize(500f, 500f)
                .setUserID(Master.userId())
                .setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .build()
        val adNativeLoader = TTAdSdk.getAdManager().createAdNative(activity)
        adNativeLoader.loadRewardVideoAd(adSlot, object : TTAdNative.RewardVideoAdListener {
            override fun onError(code: Int, message: String) {
                activity.showError("$message $code")
                activity.finish()
            }
            override fun onRewardVideoAdLoad(ad: TTRewardVideoAd) {
                // The listener must be attached before showing, or onRewardVerify would not reach
                // RewardListener. The activity is finished right after the show call.
                ad.setRewardAdInteractionListener(RewardListener(type, codeId))
                ad.showRewardVideoAd(activity, TTAdConstant.RitScenes.HOME_GET_BONUS, "墨豆任务")
                activity.finish()
            }
            override fun onRewardVideoCached() {
            }
        })
    }

    /**
     * 插屏广告
     */
    private fun createImage(activity: RouteLinkActivity, adType: String, codeId: String) {
        // The ad is a square whose side is two thirds of the screen width, converted to dp. For
        // example, a 1080 px wide screen gives 712.8 px before the px2dp conversion.
        val width = SizeKit.px2dp(SizeKit.width * 0.66f)
        val adSlot = AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(width, width).build()
        val adNativeLoader = TTAdSdk.getAdManager().createAdNative(activity)
        adNativeLoader.loadInteractionExpressAd(adSlot, object : TTAdNative.NativeExpressAdListener {
            override fun onError(code: Int, message: String) {
                activity.showError("$message $code")
                activity.finish()
            }
            // Each returned ad gets its own listener, then render() is called on it. The ad is
            // only shown later, in onRenderSuccess.
            override fun onNativeExpressAdLoad(ads: List<TTNativeExpressAd>) {
                for (ad in ads) {
                    ad.setExpressInteractionListener(object : TTNativeExpressAd.AdInteractionListener {
                        override fun onAdShow(view: View, type: Int) {
                            L.d("adtrace", "onAdShow type:$type")
                        }
                        override fun onAdClicked(view: View, type: Int) {
                            L.d("adtrace", "onAdClicked")
                            // 使用静默任务时
                            AppTask.reportSilence(adType, mapOf("codeId" to codeId))
                        }
                        override fun onAdDismiss() {
                            L.d("adtrace", "onAdDismiss")
                            activity.finish()
                        }
                        override fun onRenderSuccess(view: View, width: Float, height: Float) {
                            L.d("adtrace", "onRenderSuccess width:$width height:$height")
                            // The loading dialog is hidden only after rendering succeeds, just
                            // before the interstitial is displayed.
                            activity.hideLoadingDialog()
                            ad.showInteractionExpressAd(activity)
                        }
                        override fun onRenderFail(view: View, msg: String, code: Int) {
                            L.d("adtrace", "onRenderFail msg:$msg code:$code")
                            activity.finish()
                        }
                    })
                    ad.render()
                }
            }
        })
    }

    /**
     * Route key that selects this handler.
     */
    override fun page() = "watchAd"
}
