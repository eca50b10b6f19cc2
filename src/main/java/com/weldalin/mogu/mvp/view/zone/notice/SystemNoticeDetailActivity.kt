/*
 * Shows the full text of one system notice whose id comes from the launching intent. The screen
 * opens from the bottom and finishes at once if the id is missing; otherwise it sets its layout.
 * After init it asks the presenter for the detail, which showNoticeDetail writes into the content
 * TextView. Back clicks are ignored when they come too fast after the previous one.
 */
package com.weldalin.mogu.mvp.view.zone.notice

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseActivity
import com.weldalin.mogu.data.dto.SystemNoticeDetailDto
import com.weldalin.mogu.mvp.presenter.zone.notice.SystemNoticeDetailContract
import com.weldalin.mogu.mvp.presenter.zone.notice.SystemNoticeDetailPresenter
import com.weldalin.mogu.tool.util.Views

class SystemNoticeDetailActivity : BaseActivity<SystemNoticeDetailContract.View,
        SystemNoticeDetailContract.Presenter,
        Any?>(),
        SystemNoticeDetailContract.View,
        ((View) -> Unit) {

    /**
     * Assigned only after onCreateActivity finds a notice id in the intent.
     */
    private lateinit var mNoticeId: String

    private lateinit var mContentView: TextView

    override fun initPresenter(): SystemNoticeDetailContract.Presenter = SystemNoticeDetailPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate, so it runs ahead of the base activity's own creation
        // steps.
        startFromBottom()
        super.onCreate(savedInstanceState)
    }

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        val noticeId = intent.getStringExtra(DATA_NOTICE_ID)
        // When this returns true the layout is never set and nothing else runs here.
        if (finishWhenEmpty(noticeId)) {
            return
        }
        // Not null at this point, because finishWhenEmpty did not stop creation.
        mNoticeId = noticeId!!
        setContentView(R.layout.activity_system_notice_detail)
    }

    override fun initView() {
        findViewById<View>(R.id.back).setOnClickListener(this)
        mContentView = findViewById(R.id.content)
    }

    override fun init(initData: Any?, e: Throwable?) {
        super.init(initData, e)
        mPresenter.getNoticeDetail(mNoticeId)
    }

    override fun invoke(v: View) {
        // A second tap on the same view that comes too fast after the first is dropped.
        if (Views.isFastDoubleClick(v)) {
            return
        }
        when (v.id) {
            R.id.back -> onBackPressed()
            else -> {
            }
        }
    }

    override fun showNoticeDetail(dto: SystemNoticeDetailDto) {
        // The detail is shown as plain text in the content view.
        mContentView.text = dto.detail
    }

    override fun name(): String = "系统通知详情"

    companion object {

        /**
         * The same key is written by getIntent and read in onCreateActivity.
         */
        private const val DATA_NOTICE_ID = "notice_id"

        fun start(context: Context, noticeId: String) {
            context.startActivity(getIntent(context, noticeId))
        }

        fun getIntent(context: Context, noticeId: String): Intent {
            return Intent(context, SystemNoticeDetailActivity::class.java)
                    .putExtra(DATA_NOTICE_ID, noticeId)
        }
    }
}
