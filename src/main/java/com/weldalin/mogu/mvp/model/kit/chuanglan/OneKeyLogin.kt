/*
 * Wraps the one-key login SDK used by the app: fetchPhoneInfo initialises the SDK once and then
 * asks it for the carrier phone info, and login builds a custom authorization page and opens it.
 * Both go through the OneKeyLoginManager singleton. login does nothing and returns false while the
 * manager's preIntStatus is false. When a login result arrives with code 1000, the token in its
 * JSON is handed to LoginByOneKeyActivity. The custom "other login methods" view opens
 * LoginActivity instead.
 */
package com.weldalin.mogu.mvp.model.kit.chuanglan

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener
import com.chuanglan.shanyan_sdk.listener.InitListener
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener
import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig
import com.elvishew.xlog.XLog
import com.weldalin.mogu.R
import com.weldalin.mogu.config.AppMain
import com.weldalin.mogu.mvp.model.kit.SkinManager
import com.weldalin.mogu.mvp.model.kit.Skins
import com.weldalin.mogu.mvp.view.gate.LoginActivity
import com.weldalin.mogu.mvp.view.gate.LoginByOneKeyActivity
import com.weldalin.mogu.tool.util.DrawableKit
import com.weldalin.mogu.tool.util.SizeKit
import com.weldalin.mogu.tool.util.Views

import org.json.JSONObject

/**
 * <p>
 * 闪验一键登录
 *
 */
object OneKeyLogin {
    
    /**
     * Set once the SDK init call has been issued. Later init calls skip the SDK and report 1022 at
     * once, so repeated fetchPhoneInfo calls only re-fetch phone info.
     */
    private var mInit = false
    
    fun fetchPhoneInfo() {// 刷新运营商信息
        // Phone info is fetched only when the init callback reports 1022; any other code just logs
        // the result string.
        init(InitListener { code: Int, result: String? ->
            if (code == 1022) {
                OneKeyLoginManager.getInstance().getPhoneInfo(GetPhoneInfoListener { i: Int, result1: String? ->
                    if (i != 1022) {
                        // A phone info fetch that does not return 1022 is only logged; nothing is
                        // reported back to the caller of fetchPhoneInfo.
                        XLog.e(result1)
                    }
                })
            } else {
                XLog.e(result)
            }
        })
    }
    
    /**
     * Returns true once the authorization page has been requested, not when login succeeds; the
     * outcome arrives later through the listeners passed to openLoginAuth.
     */
    fun login(context: Context): Boolean {
        val manager = OneKeyLoginManager.getInstance()
        // Nothing is configured or opened in this case, and the false return tells the caller that
        // no page was shown.
        if (!manager.preIntStatus) {
            return false
        }
        
        // run on the builder lets the setters below be called unqualified; build() on the last
        // line produces the config that run returns.
        val builder = ShanYanUIConfig.Builder().run {
            setStatusBarColor(Color.TRANSPARENT)// 透明状态栏
                    .setLightColor(false)
                    .setAuthNavHidden(true)// 隐藏导航栏
    
            // 关闭按钮
            val backImageView = ImageView(context)
            backImageView.setImageResource(R.drawable._icon_close)
            backImageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
            // This is a 58 dp square tap area. CENTER_INSIDE leaves the icon at its own size
            // unless it is larger than the box.
            backImageView.layoutParams = RelativeLayout.LayoutParams(SizeKit.dp2px(58f), SizeKit.dp2px(58f))
            addCustomView(backImageView, true, false, null)
    
            // 标题
            val titleTextView = TextView(context)
            titleTextView.text = "欢迎登录示例"
            titleTextView.setTextColor(SkinManager.getColor(context, R.color._title))
            titleTextView.textSize = 28f
            titleTextView.typeface = Typeface.DEFAULT_BOLD
            // -2 is WRAP_CONTENT for width and height. The margins put the title twice
            // SizeKit.dp16 from the left and 70 dp from the top.
            RelativeLayout.LayoutParams(-2, -2).apply {
                leftMargin = SizeKit.dp16 * 2
                topMargin = SizeKit.dp2px(70f)
            }.let {
                titleTextView.layoutParams = it
            }
            addCustomView(titleTextView, false, false, null)
    
            // 说明
            val logTextView = TextView(context)
            logTextView.text = "未注册的手机号将自动创建示例账号"
            logTextView.setTextColor(SkinManager.getColor(context, R.color._explain1))
            logTextView.textSize = 13f
            logTextView.typeface = Typeface.DEFAULT_BOLD
            RelativeLayout.LayoutParams(-2, -2).apply {
                leftMargin = SizeKit.dp16 * 2
                // It uses the same left margin as the title, 40 dp further down (110 against 70),
                // so it sits under the title.
                topMargin = SizeKit.dp2px(110f)
            }.let {
                logTextView.layoutParams = it
            }
            addCustomView(logTextView, false, false, null)
    
            // 其他登录方式
            val toLoginTextView = TextView(context)
            toLoginTextView.text = "其它登录方式"
            toLoginTextView.setTextColor(Color.parseColor("#FFB1BDCB"))
            toLoginTextView.textSize = 12f
            toLoginTextView.typeface = Typeface.DEFAULT_BOLD
            toLoginTextView.compoundDrawablePadding = SizeKit.dp2
            Views.drawableRight(toLoginTextView, R.drawable._icon_mine_arrow)
            toLoginTextView.setPadding(SizeKit.dp20, SizeKit.dp5, SizeKit.dp20, SizeKit.dp5)
            RelativeLayout.LayoutParams(-2, -2).apply {
                // It is centred horizontally at 337 dp from the top, 50 above the login button's Y
                // offset of 287.
                topMargin = SizeKit.dp2px(337f)
                addRule(RelativeLayout.CENTER_HORIZONTAL)
            }.let {
                toLoginTextView.layoutParams = it
            }
            // The click handler ignores its arguments and opens LoginActivity with the same
            // context that was passed to login.
            addCustomView(toLoginTextView, true, false, ShanYanCustomInterface { _, _ ->
                // 进入登录页
                LoginActivity.start(context)
            })
            // 手机号
            setNumberColor(Skins.title).setNumberSize(26).setNumberBold(true).setNumFieldOffsetY(185); //设置手机号
            setSloganTextColor(Color.parseColor("#FFB1BDCB")); //设置slogan对应xml控件字体颜色
            setSloganTextSize(12);
            setSloganOffsetY(225);
            
            // 一键登录
            setLogBtnText("本机号码一键登录").setLogBtnTextColor(Color.WHITE)
                    .setLogBtnImgPath(DrawableKit.bg(100, Skins.primary)).setLogBtnTextSize(14)
                    .setLogBtnWidth(231).setLogBtnHeight(44).setLogBtnTextBold(true).setLogBtnOffsetY(287)
            
            setAppPrivacyOne("示例用户协议", "https://www.app.example/service.html")
            setAppPrivacyTwo("隐私协议", "https://www.app.example/privacy.html")
            setAppPrivacyColor(Color.parseColor("#B1BDCB"), Skins.title)
            setPrivacyTextSize(12)
            setPrivacyText("登录即同意", "以及", "和", "、", "");//设置隐私栏文字
            
            setPrivacyOffsetBottomY(SizeKit.dp10);
            
            // The privacy checkbox starts unchecked and uses the unchosen and chosen icons set
            // just below.
            setPrivacyState(false)
            setUncheckedImgPath(ContextCompat.getDrawable(context, R.drawable._icon_multiselect_unchosen))
                    .setCheckedImgPath(ContextCompat.getDrawable(context, R.drawable._icon_multiselect_chosen))
                    .setcheckBoxOffsetXY(0, 0)
                    .setCheckBoxWH(16, 16)
                    .setShanYanSloganHidden(true)
            setLogoHidden(true)
            build()
        }
        manager.setAuthThemeConfig(builder);
        // The first listener only logs the status of opening the page; the second receives the
        // login result and is the only place that acts on it.
        manager.openLoginAuth(true, OpenLoginAuthListener { code, result ->
            XLog.v("login status -> code:$code result:$result")
        }, OneKeyLoginListener { code, result ->
            XLog.v("login result -> code:$code result:$result thread:${Thread.currentThread()}")
            if (code == 1000) {
                // Only code 1000 is acted on; every other code is only logged. JSONObject and
                // getString throw JSONException if the result is not valid JSON or has no "token"
                // key.
                val json = JSONObject(result)
                val token = json.getString("token")
                LoginByOneKeyActivity.start(context, token)
            }
        })
        return true
    }
    
    /**
     * The SDK is initialised with AppMain.app only the first time. Every later call invokes the
     * listener right away with 1022 and a null result.
     */
    private fun init(init: InitListener) {
        if (!mInit) {
            OneKeyLoginManager.getInstance()
                    .init(AppMain.app, "YOUR_SHANYAN_APP_ID", init);
            // The flag is set right after the init call is issued, without waiting for its
            // callback code.
            mInit = true
        } else {
            init.getInitStatus(1022, null);
        }
    }
}
