/*
 * A debug screen with six buttons that share this activity as their click listener and the same
 * rounded primary-colour background. Half a second after creation it shows the stored sequence
 * number for the current user. It also registers a printer on WriterSync's document logger, and
 * each log line is appended to an in-memory text that is redrawn on the UI thread. The clean
 * button resets that text to its header, and the home button opens HomeActivity.
 */
package com.weldalin.mogu

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.weldalin.docsync.base.OperateContext
import com.weldalin.docsync.base.log.LogPrinter
import com.weldalin.mogu.app.BaseActivity
import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.mvp.model.biz.writer.WriterSync
import com.weldalin.mogu.mvp.model.cache.AppCache
import com.weldalin.mogu.mvp.model.db.manage.reality.Master
import com.weldalin.mogu.mvp.view.home.HomeActivity
import com.weldalin.mogu.tool.util.DrawableKit
import com.weldalin.mogu.tool.util.SizeKit

class MainActivity : BaseActivity<BaseView<Any>, BasePresenter<BaseView<Any>, Any>, Any>(), View.OnClickListener {

    private lateinit var mTitleView: TextView
    private lateinit var mDebugView: TextView
    /**
     * Only the clean button shrinks this back to the header string. Every logged line is appended
     * to it.
     */
    private var mDebugInfo = "调试日志：\n"

    override fun onCreateActivity(savedInstanceState: Bundle?) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before the findViewById calls below. Without the layout they find nothing,
        // and the first setOnClickListener would throw.
        setContentView(R.layout.activity_main)

        val syncView = findViewById<View>(R.id.sync)
        syncView.setOnClickListener(this)
        syncView.background = DrawableKit.bg(SizeKit.dp8, ContextCompat.getColor(this, R.color.colorPrimary))

        val bookView = findViewById<View>(R.id.book)
        bookView.setOnClickListener(this)
        bookView.background = DrawableKit.bg(SizeKit.dp8, ContextCompat.getColor(this, R.color.colorPrimary))

        mTitleView = findViewById(R.id.title)
        mDebugView = findViewById(R.id.debug)

        val cleanView = findViewById<View>(R.id.clean)
        cleanView.setOnClickListener(this)
        cleanView.background = DrawableKit.bg(SizeKit.dp8, ContextCompat.getColor(this, R.color.colorPrimary))

        val dayView = findViewById<View>(R.id.day)
        dayView.setOnClickListener(this)
        dayView.background = DrawableKit.bg(SizeKit.dp8, ContextCompat.getColor(this, R.color.colorPrimary))

        val nightView = findViewById<View>(R.id.night)
        nightView.setOnClickListener(this)
        nightView.background = DrawableKit.bg(SizeKit.dp8, ContextCompat.getColor(this, R.color.colorPrimary))

        val homeView = findViewById<View>(R.id.home)
        homeView.setOnClickListener(this)
        homeView.background = DrawableKit.bg(SizeKit.dp8, ContextCompat.getColor(this, R.color.colorPrimary))

        // The delay runs on the main thread through homeView's handler. By then mTitleView and
        // mDebugView have been assigned, and updateDebugView relies on that.
        homeView.postDelayed(object : Runnable {
            override fun run() {
                loadData()
            }
        }, 500)
    }

    /**
     * Dispatch is by view id. A clicked view whose id has no branch here does nothing.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.clean -> {
                mDebugInfo = "调试日志：\n"
                updateDebugView()
            }
            R.id.book -> {
                clickBookManger()
            }
            R.id.sync -> {
                clickSync()
            }
            R.id.home -> {
                HomeActivity.start(this)
            }
        }
    }

    /**
     * Draws the current state first, then subscribes, so lines logged before the 500 ms delay ends
     * are not shown.
     */
    private fun loadData() {
        updateDebugView()
        updateSequenceView()

        // log may be called off the main thread. runOnUiThread runs the append at once if already
        // on it and posts it otherwise, so mDebugInfo and the view are only touched on the UI
        // thread.
        WriterSync.docSync.documentLogger.registerLogPrinter(object : LogPrinter {
            override fun log(level: Int, context: OperateContext, info: String) {
                runOnUiThread(object: Runnable {
                    override fun run() {
                        mDebugInfo += "\n" + info
                        updateDebugView()
                    }
                })
            }
        })
    }

    /**
     * Called only from loadData, so the title is not refreshed if the stored sequence changes
     * later.
     */
    private fun updateSequenceView() {
        // The sync stores it per user; a missing key reads as 0, so a fresh install shows 0.
        val sequence = AppCache.getLong("sequence_${Master.userId()}", 0L)
        mTitleView.text = "当前序列号:$sequence"
    }

    private fun clickSync() {
    }

    private fun clickBookManger() {
    }

    /**
     * This sets a view, so any caller must be on the UI thread, as the log printer ensures.
     */
    fun updateDebugView() {
        mDebugView.text = mDebugInfo
    }
}
