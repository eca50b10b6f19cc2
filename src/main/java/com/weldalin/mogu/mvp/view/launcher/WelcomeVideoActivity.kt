/*
 * Plays a bundled raw video that starts only after the user taps the OK view, and closes the
 * screen when playback completes. initView attaches the prepared, info and completion listeners
 * before setting the video URI, so the player is already hooked up when preparation finishes. The
 * activity is itself the click handler: on a tap it hides the button, starts playback and stores a
 * "welcome" boolean in AppCache. No presenter is created.
 */
package com.weldalin.mogu.mvp.view.launcher

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.VideoView

import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseActivity
import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.mvp.model.cache.AppCache
import com.weldalin.mogu.tool.util.Views

/**
 * Implementing (View) -> Unit lets the activity be passed straight to setOnClickListener.
 */
class WelcomeVideoActivity : BaseActivity<BaseView<Any?>, BasePresenter<BaseView<Any?>, Any?>, Any?>(),
    (View) -> Unit {
    private lateinit var mVideoView: VideoView
    private lateinit var mOkView: TextView

    companion object {
        fun start(context: Context) {
            context.startActivity(getIntent(context))
        }

        fun getIntent(context: Context): Intent {
            return Intent(context, WelcomeVideoActivity::class.java)
        }
    }

    override fun name(): String = "品牌升级"

    override fun initPresenter() = null

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_welcome_video, -1)
    }

    override fun initView() {
        mVideoView = findViewById(R.id.video)
        // The info listener can only be attached here, because the MediaPlayer instance is only
        // reachable through the prepared callback; returning true marks every info event as
        // handled.
        mVideoView.setOnPreparedListener { mp ->
            mp.setOnInfoListener { player, what, extra ->
                // 3: first video frame rendered
                if (what == 3) {
                    // The view's background is cleared only when that info code arrives, and stays
                    // in place until then.
                    mVideoView.background = null
                }
                true
            }
        }
        mVideoView.setOnCompletionListener {
            mVideoView.setBackgroundResource(R.drawable.pic_brand_last_page)
            finish()
        }
        // Builds an android.resource URI from the package name and raw resource id, the form
        // VideoView accepts for bundled media.
        val uri = Uri.parse("android.resource://" + packageName + "/" + R.raw.brand_video)
        mVideoView.setVideoURI(uri)

        mOkView = findViewById(R.id.ok)
        mOkView.setOnClickListener(this)
    }

    override fun invoke(v: View) {
        // Fast repeat taps are dropped, and hiding the button afterwards means playback can be
        // started from it only once.
        if (Views.isFastDoubleClick(v)) return
        when(v.id) {
            R.id.ok -> {
                v.visibility = View.GONE
                mVideoView.start()
                // 记录提示状态
                AppCache.putBoolean("welcome", true)
            }
        }
    }
}
