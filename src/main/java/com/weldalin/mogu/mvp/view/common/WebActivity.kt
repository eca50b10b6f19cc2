/*
 * Shows a web page from a WebConfig inside an AgentWeb-managed ScrollWebView under a native title
 * bar, and links page script with native code through WebInterface. The companion start/getIntent
 * methods store the config in DataHolder; onCreateActivity reads it back and stops early when it
 * is missing or has an empty URL. Otherwise initView builds the bar, registers handlers, creates
 * AgentWeb and loads the URL by GET or POST. Native events such as back, option clicks and
 * resume/pause are sent to the page through callJS, and setTitleBar takes an option map to restyle
 * the bar, including a second color set used after scrolling.
 */
package com.weldalin.mogu.mvp.view.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.ValueCallback
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.sellarel.fdroid.mvp.model.cache.DataHolder
import com.sellarel.fdroid.utils.L
import com.just.agentweb.AgentWeb
import com.just.agentweb.AgentWebUIControllerImplBase
import com.just.agentweb.WebChromeClient
import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseActivity
import com.weldalin.mogu.mvp.model.biz.web.WebConfig
import com.weldalin.mogu.mvp.model.biz.web.WebInterface
import com.weldalin.mogu.mvp.model.biz.web.WebViewCacheClient
import com.weldalin.mogu.mvp.model.biz.web.handler.ContactUsHandler
import com.weldalin.mogu.mvp.model.biz.web.handler.ExchangeHandler
import com.weldalin.mogu.mvp.model.biz.web.handler.PayHandler
import com.weldalin.mogu.mvp.model.biz.web.handler.WebTestAsyncHandler
import com.weldalin.mogu.mvp.model.biz.web.handler.WebTestHandler
import com.weldalin.mogu.mvp.model.kit.ImageLoader
import com.weldalin.mogu.mvp.model.kit.Skins
import com.weldalin.mogu.mvp.presenter.common.WebContract
import com.weldalin.mogu.mvp.presenter.common.WebPresenter
import com.weldalin.mogu.tool.util.BitmapUtil
import com.weldalin.mogu.tool.util.SizeKit
import com.weldalin.mogu.tool.util.Uris
import com.weldalin.mogu.tool.util.Views
import com.weldalin.mogu.tool.view.ScrollWebView

import java.io.File

class WebActivity : BaseActivity<WebContract.View, WebContract.Presenter, Any>(), WebContract.View, View.OnClickListener {
    companion object {
        /**
         * Request code for the chooser started in onShowFileChooser; onActivityResult checks it
         * before answering mSelectFileCallback.
         */
        private const val REQ_FILE_CHOOSER = 10
        /**
         * Key for DataHolder; getIntent writes it and onCreateActivity reads it.
         */
        private const val DATA_CONFIG = "config"

        /**
         * 启动WebActivity
         */
        @JvmOverloads
        fun start(context: Context, url: String, title: String? = null) {
            // With a null title, onReceivedTitle later fills the bar from the page's own title.
            val config = WebConfig(url)
            config.title = title
            start(context, config)
        }

        fun start(context: Context, config: WebConfig) {
            context.startActivity(getIntent(context, config))
        }

        fun getIntent(context: Context, config: WebConfig): Intent {
            // The config is not placed in the Intent, so the returned Intent carries no data and
            // onCreateActivity relies on this DataHolder entry.
            DataHolder.getInstance().setData(DATA_CONFIG, config)
            return Intent(context, WebActivity::class.java)
        }
    }

    private lateinit var mTitleBarLayout: ViewGroup // 标题栏
    private lateinit var mTitleView: TextView
    private lateinit var mBackView: ImageView
    internal lateinit var mWeb: AgentWeb
    internal lateinit var mWebView: ScrollWebView
    private lateinit var mWebViewLayout: FrameLayout.LayoutParams
    private lateinit var mInterface: WebInterface
    private lateinit var mOptionImageView: ImageView
    private lateinit var mOptionTextView: TextView
    /**
     * Stays null when onCreateActivity returns early, which is why onDestroy checks it before
     * touching handlers.
     */
    private var mConfig: WebConfig? = null
    /**
     * Pending file-chooser callback; each request is answered once, with URIs or null, and then
     * cleared.
     */
    private var mSelectFileCallback: ValueCallback<Array<Uri>>? = null
    /**
     * The first resume follows creation, so pageVisible(true) is sent only when returning to the
     * page, not on first display.
     */
    private var mIsFirstVisible = true

    /**
     * Becomes true only once setTitleBar receives a scroll color; until then scrolling changes no
     * colors.
     */
    private var mEnableScroll = false
    /**
     * Records which color set is applied, so colors are updated only when the scroll position
     * crosses the threshold, not on every scroll event.
     */
    private var mScrolled = false
    private var mThemeColor = Skins.getTitle()
    private var mBackgroundColor = Color.WHITE
    /**
     * Scroll colors start equal to the normal ones, so enabling only one scroll key leaves the
     * other color unchanged.
     */
    private var mThemeColorScroll = mThemeColor
    private var mBackgroundColorScroll = Color.WHITE

    override fun initPresenter(): WebContract.Presenter {
        return WebPresenter()
    }

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        // A missing entry gives null; an entry of another type would throw on the cast.
        val config = DataHolder.getInstance().getData(DATA_CONFIG) as WebConfig?
        if (finishWhenNull(config)) {
            return
        }

        // On either early return mConfig stays null and no layout is set, so the other lifecycle
        // methods guard their use of views and mWeb.
        if (finishWhenEmpty(config!!.url)) {
            return
        }
        mConfig = config
        setContentView(R.layout.activity_web, Skins.getBackground1())
    }

    override fun initView() {
        mTitleView = findViewById(R.id.title)
        // The title bar is the title view's parent; setTitleBar uses its enabled flag to track
        // whether the bar is shown.
        mTitleBarLayout = mTitleView.parent as ViewGroup
        mTitleView.text = mConfig!!.title
        mBackView = findViewById(R.id.back)
        mBackView.setOnClickListener(this)
        mOptionImageView = findViewById<ImageView>(R.id.image).also { view ->
            view.setOnClickListener(this)
        }
        mOptionTextView = findViewById<TextView>(R.id.text).also { view ->
            view.setOnClickListener(this)
        }

        /*
         * Web 调用 Native
         */
        mInterface = WebInterface(this)
        // Built-in handlers are registered before the config's own handlers; onDestroy unregisters
        // only the config's handlers.
        mInterface.registerHandler(ContactUsHandler())
        mInterface.registerHandler(WebTestHandler())
        mInterface.registerHandler(WebTestAsyncHandler())
        mInterface.registerHandler(PayHandler())
        mInterface.registerHandler(ExchangeHandler())
        mConfig!!.handlers?.forEach {
            mInterface.registerHandler(it)
        }

        // -1 is MATCH_PARENT. This params object is shared with the error view and changed later
        // by webFullscreen, so both follow the same top margin.
        mWebViewLayout = FrameLayout.LayoutParams(-1, -1)
        mWebViewLayout.topMargin = resources.getDimensionPixelOffset(R.dimen.title_bar_height)

        mWebView = ScrollWebView(this).also { view ->
            view.setOnScrollChangeListener(object : ScrollWebView.ScrollViewListener{
                override fun onScrollChanged(view: WebView?, l: Int, t: Int, oldL: Int, oldT: Int) {
                    // Example: with a title height of 120px, scrolling to t=121 applies the scroll
                    // colors once, and scrolling back to t=120 restores the normal colors.
                    if (mTitleView.isEnabled) {
                        // 监听滚动距离变化
                        if (mEnableScroll) {
                            // 大于标题栏高度后, 改变状态栏/标题文字颜色
                            if (t > mTitleView.measuredHeight) {
                                if (!mScrolled) {
                                    mScrolled = true
                                    updateThemeColor(mThemeColorScroll)
                                    updateBackgroundColor(mBackgroundColorScroll)
                                }
                            } else {
                                if (mScrolled) {
                                    mScrolled = false
                                    updateThemeColor(mThemeColor)
                                    updateBackgroundColor(mBackgroundColor)
                                }
                            }
                        }
                    }
                }
            })
        }


        // container 是 mWeb 的父容器
        val container: ViewGroup = findViewById(R.id.container)

        // The page reaches mInterface.javascriptInterface under the name "mogu", and WebUI
        // supplies the error view shown when loading fails.
        val preAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(container, mWebViewLayout)
                .closeIndicator()
                .setWebView(mWebView)
                .setAgentWebUIController(WebUI(container))
                .addJavascriptInterface("mogu", mInterface.javascriptInterface)
                .setWebViewClient(WebViewCacheClient())
                .setWebChromeClient(object : WebChromeClient() {
                    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                        L.d("webconsole", "[${consoleMessage.messageLevel()}] ${consoleMessage.message()}(${consoleMessage.sourceId()}:${consoleMessage.lineNumber()})")
                        return super.onConsoleMessage(consoleMessage)
                    }

                    // The error title is replaced by a friendlier text, and the page title is
                    // shown only when the config gives no title of its own.
                    override fun onReceivedTitle(view: WebView, title: String) {
                        // 注意: web页面无法加载时返回"网页无法打开"
                        val pageTitle = if ("网页无法打开" == title) {
                            "遇到错误了"
                        } else {
                            title
                        }
                        // 优先使用Config.title
                        if (mConfig!!.title == null) {
                            mTitleView.text = pageTitle
                        }
                    }

                    /**
                     * 运行文件选择器
                     */
                    override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>,
                                                   fileChooserParams: FileChooserParams): Boolean {
                        // A chooser request that is still open is answered with null before the
                        // new callback replaces it.
                        mSelectFileCallback?.onReceiveValue(null)
                        mSelectFileCallback = filePathCallback
                        val contentSelectionIntent = Intent(Intent.ACTION_GET_CONTENT)
                        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE) // Intent.ACTION_GET_CONTENT 附加行为
                        val acceptTypes = fileChooserParams.acceptTypes
                        if (acceptTypes != null) {
                            if (acceptTypes.isNotEmpty()) {
                                contentSelectionIntent.type = acceptTypes[0]
                            } else {
                                contentSelectionIntent.type = "*/*"
                            }
                        } else {
                            contentSelectionIntent.type = "*/*"
                        }
                        startActivityForResult(Intent.createChooser(contentSelectionIntent, "选择上传文件"), REQ_FILE_CHOOSER)
                        // Returning true means the activity takes over the request and will answer
                        // the callback in onActivityResult.
                        return true
                    }
                })
                .createAgentWeb()

        // These settings are applied before go/post below, so the first load already uses them.
        preAgentWeb.get().agentWebSettings.webSettings.also { s ->
            // 不使用缓存
            s.cacheMode = WebSettings.LOAD_NO_CACHE
            // 网页字体不随系统字体设置改变
            s.textZoom = 100
            s.useWideViewPort = true
            // 首次缩放为当前视图大小
            s.loadWithOverviewMode = true
            // 隐藏缩放按钮
            s.displayZoomControls = false
        }

        // 有参数时以 POST 方式加载
        mWeb = if (mConfig!!.urlParams != null) {
            // The urlParams string becomes the POST body as UTF-8 bytes.
            preAgentWeb.post(mConfig!!.url, mConfig!!.urlParams!!.toByteArray())
        } else {
            preAgentWeb.go(mConfig!!.url)
        }

        Views.fitsSystemWindows(mTitleBarLayout, mWeb.webCreator.webParentLayout)
        if (Skins.isNight()) {
            // The night-mode overlay is added after the web view, so it draws on top of the page
            // and darkens it.
            val layer = View(this)
            layer.setBackgroundColor(Color.parseColor("#33000000"))
            container.addView(layer, FrameLayout.LayoutParams(-1, -1))
        }
    }

    /**
     * Throws if called before initView has assigned mWeb.
     */
    fun getWebView(): WebView {
        return mWeb.webCreator.webView
    }

    override fun onResumeActivity() {
        // The isInitialized check is needed because onCreateActivity can return before any web
        // view exists.
        if (this::mWeb.isInitialized) {
            mWeb.webLifeCycle.onResume()
        }

        if (mIsFirstVisible) {
            mIsFirstVisible = false
        } else {
            changePageVisible(true)
        }
    }

    override fun onPause() {
        // The web view is paused before super.onPause, and the page is told it is hidden
        // afterwards.
        if (isViewInitialized() && this::mWeb.isInitialized) {
            mWeb.webLifeCycle.onPause()
        }
        super.onPause()
        if (isViewInitialized()) {
            changePageVisible(false)
        }
    }

    override fun onClick(v: View) {
        // Rapid repeated taps are dropped, so clickBack or clickMore is not run twice.
        if (Views.isFastDoubleClick(v)) {
            return
        }
        when (v.id) {
            R.id.back -> {
                clickBack()
            }
            R.id.image -> {
                clickMore()
            }
            R.id.text -> {
                clickMore()
            }
        }
    }

    /**
     * Back is excluded here so it reaches super.onKeyDown, which leads to onBackPressed and
     * clickBack instead of AgentWeb's own back handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            if (mWeb.handleKeyEvent(keyCode, event)) {
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onBackPressed() {
        clickBack()
    }


    /**
     * 页面可见性改变 (未严格保证当前View可见性或者文档可见性, 只调用 onResume 和 onPause 处理)
     */
    private fun changePageVisible(visible: Boolean) {
        // The page receives the event name pageVisible with a map such as {"visible": true}.
        mInterface.callJS("pageVisible", mapOf("visible" to visible))
    }

    /**
     * 单击返回按钮或手势
     */
    private fun clickBack() {
        // 页面未处理(返回"null")时先回退网页, 无法回退则关闭
        mInterface.callJS("clickCloseBtn", mapOf(), ValueCallback<String> { s ->
            if ("null" == s) {
                // The check is for the string "null", meaning the page gave no result. mWeb.back()
                // returns false when there is no history to go back to, and only then is the
                // activity closed.
                if (!mWeb.back()) {
                    close()
                }
            }
        })
    }

    /**
     * 单击功能键
     */
    private fun clickMore() {
        // The option button does nothing natively; the page decides what to do.
        mInterface.callJS("clickOptionBtn")
    }

    override fun onDestroy() {
        if (mConfig != null) {
            // Only the config's handlers are unregistered, matching the extra registrations in
            // initView.
            mConfig!!.handlers?.forEach {
                mInterface.unregisterHandler(it)
            }
            // mConfig can be set while the view setup has not run, so mWeb is checked separately.
            if (isViewInitialized()) {
                mWeb.webLifeCycle.onDestroy()
            }
        }
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQ_FILE_CHOOSER && mSelectFileCallback != null) {
            // A cancelled pick, or a result without data, is treated as no file.
            val result: Uri? = if (data == null || resultCode != Activity.RESULT_OK) null else data.data

            if (result != null) {
                // The content URI is turned into a file path and a file URI; if no path can be
                // resolved, the page receives null.
                val path = Uris.getPath(this, result)
                if (!TextUtils.isEmpty(path)) {
                    val uri = Uri.fromFile(File(path!!))
                    mSelectFileCallback!!.onReceiveValue(arrayOf(uri))
                    mSelectFileCallback = null
                    return
                }
            }
            mSelectFileCallback!!.onReceiveValue(null)
            mSelectFileCallback = null
        }
    }

    /**
     * 改变标题栏UI
     */
    fun setTitleBar(params: Map<String, Any>) {
        if (params.containsKey("enable")) {
            // Each value is cast directly, so a wrong type throws ClassCastException, and a bad
            // color string makes Color.parseColor throw.
            val enable = params["enable"] as Boolean
            if (mTitleBarLayout.isEnabled != enable) {
                mTitleBarLayout.isEnabled = enable
                // GONE also removes the bar from layout; the enabled flag lets repeated calls with
                // the same value do nothing.
                mTitleBarLayout.visibility = if (enable) View.VISIBLE else View.GONE
            }
        }

        if (params.containsKey("fullscreen")) {
            webFullscreen(params["fullscreen"] as Boolean)
        }

        if (params.containsKey("title")) {
            mTitleView.text = params["title"] as String
        }

        if (params.containsKey("themeColor")) {
            // The color is stored so the scroll listener can restore it; for example "#ff0000"
            // gives opaque red.
            mThemeColor = Color.parseColor(params["themeColor"] as String)
            updateThemeColor(mThemeColor)
        }
        if (params.containsKey("backgroundColor")) {
            mBackgroundColor = Color.parseColor(params["backgroundColor"] as String)
            updateBackgroundColor(mBackgroundColor)
        }

        if (params.containsKey("themeColorScroll")) {
            // Either scroll key turns switching on; the key that is not given keeps its earlier
            // value.
            mEnableScroll = true
            mThemeColorScroll = Color.parseColor(params["themeColorScroll"] as String)
        }
        if (params.containsKey("backgroundColorScroll")) {
            mEnableScroll = true
            mBackgroundColorScroll = Color.parseColor(params["backgroundColorScroll"] as String)
        }
        if (params.containsKey("closeBtnImage")) {
            val closeBtnImage = params["closeBtnImage"] as String
            if (closeBtnImage.isEmpty()) {
                mBackView.visibility = View.GONE
            } else {
                mBackView.visibility = View.VISIBLE
                // Only "back" and "close" change the icon; any other non-empty name shows the
                // button with its current image.
                val resId = when (closeBtnImage) {
                    "back" -> R.drawable._icon_back
                    "close" -> R.drawable._icon_close
                    else -> 0
                }
                if (resId != 0) {
                    mBackView.setImageResource(resId)
                }
            }
        }

        // When forceUseOptionText is true the text wins and optionBtnImage is ignored; when it is
        // false or absent, the image branch below is used.
        if (params.containsKey("forceUseOptionText") && params["forceUseOptionText"] as Boolean) {
            val forceUseOptionText = params["forceUseOptionText"] as Boolean
            if (forceUseOptionText) {
                mOptionImageView.visibility = View.GONE
                mOptionTextView.visibility = View.VISIBLE
                // 与 optionBtnImage 互斥
                mOptionTextView.text = params["optionBtnText"] as String?
            }
        } else if (params.containsKey("optionBtnImage")) {
            // 与 forceUseOptionText 互斥
            mOptionTextView.visibility = View.GONE
            val optionBtnImage = params["optionBtnImage"] as String
            if (optionBtnImage.isEmpty()) {
                mOptionImageView.visibility = View.GONE
            } else {
                mOptionImageView.visibility = View.VISIBLE
                if (optionBtnImage.startsWith("data:image/")) {
                    // "data:image/%s;base64,
                    val i = optionBtnImage.indexOf(",") + 1
                    val base64 = optionBtnImage.substring(i)
                    mOptionImageView.setImageBitmap(BitmapUtil.string2Bitmap(base64))
                    // The decoded bitmap is tinted with the normal theme color, whatever the
                    // current scroll state.
                    mOptionImageView.drawable.setTint(mThemeColor)
                } else {
                    // Non-data values go to ImageLoader, which handles the loading.
                    ImageLoader.show(this, mOptionImageView, optionBtnImage)
                }
            }
        }
    }

    /**
     * 设置原生标题栏(默认启用)
     * @param fullscreen 设置是否全屏. `false`默认显示设置标题栏.
     */
    private fun webFullscreen(fullscreen: Boolean) {
        if (fullscreen) {
            // 借助FrameLayout的z轴特性
            mTitleBarLayout.bringToFront()
            // bringToFront puts the title bar above the web view, and the zero margin lets the
            // page fill the area behind the bar.
            mWebViewLayout.topMargin = 0
        } else {
            // 显示标题栏时, 向下偏移. 设置偏移来源于了Activity根布局的fitsSystemWindows
            val height = resources.getDimensionPixelOffset(R.dimen.title_bar_height)
            // Example: a 48px bar and a 24px status bar give a 72px offset.
            mWebViewLayout.topMargin = height + SizeKit.getStatusBarHeight()
        }
        // 修改渲染区域
        mWeb.webCreator.webParentLayout.requestLayout()
    }

    /**
     * 更新主题颜色
     */
    private fun updateThemeColor(themeColor: Int) {
        // mutate() gives this view its own drawable state, so the tint does not reach other users
        // of the same icon resource.
        mBackView.drawable.mutate().setTint(themeColor) // .mutate() 该资源需要突变
        if (mOptionImageView.visibility == View.VISIBLE) {
            mOptionImageView.drawable.setTint(themeColor)
        }
        mTitleView.setTextColor(themeColor)
        // Both update methods set the status bar color. The scroll listener calls this one first,
        // so the background color is the one left on the status bar.
        setStatusBarColor(themeColor)
    }

    /**
     * 更新背景颜色
     */
    private fun updateBackgroundColor(backgroundColor: Int) {
        // 标题栏背景
        mTitleView.setBackgroundColor(backgroundColor)
        // The background is applied to the title view itself, not to the whole bar layout.
        setStatusBarColor(backgroundColor)
    }


    override fun name(): String {
        return "浏览器"
    }

    fun close() {
        finish()
    }

    /**
     * 网页加载失败时显示的错误页
     */
    inner class WebUI constructor(val container: ViewGroup) : AgentWebUIControllerImplBase() {
        /**
         * Created on the first main-frame error, then shown or hidden for later errors instead of
         * being rebuilt.
         */
        private var mErrorView: FrameLayout? = null

        /**
         * Hides any earlier error page when a main frame is shown again.
         */
        override fun onShowMainFrame() {
            if (mErrorView != null) {
                mErrorView!!.visibility = View.GONE
            }
        }

        override fun onMainFrameError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
            val errorText = "网络异常($errorCode)"
            if (mErrorView == null) {
                val errorLayout = FrameLayout(view.getContext())
                errorLayout.setBackgroundColor(Color.WHITE)
                // Tapping anywhere on the error page reloads the web view.
                errorLayout.setOnClickListener { mWebView.reload() }
                val textView = TextView(view.getContext())
                textView.text = errorText
                textView.gravity = Gravity.CENTER
                textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.pic_none_network, 0, 0)
                textView.setTextColor(Color.parseColor("#b0bac3"))
                val lps = FrameLayout.LayoutParams(-2, -2)
                lps.gravity = Gravity.CENTER
                errorLayout.addView(textView, lps)
                // Uses the shared web-view params, so the error page sits under the title bar with
                // the same margin.
                container.addView(errorLayout, mWebViewLayout)
                mErrorView = errorLayout
            } else {
                mErrorView!!.visibility = View.VISIBLE
                // The text view is the only child added above, so index 0 gets it; only the error
                // code in its text changes.
                val errorTextView = mErrorView!!.getChildAt(0) as TextView
                errorTextView.text = errorText
            }
        }
    }
}
