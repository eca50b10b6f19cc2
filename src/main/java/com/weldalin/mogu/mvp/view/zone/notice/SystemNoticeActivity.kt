/*
 * Shows a paged list of system notices with pull-to-refresh and load-more. On init it clears the
 * system notice counter and loads the first page with "0" as the cursor. Later pages use the id of
 * the last loaded item as the cursor. The presenter answers through show(), which stops the
 * refresh or load animation. It then shows either the failure state or passes the page to
 * DataNotifyHelper together with the adapter, refresh layout and loading view. The Loading overlay
 * sits in the refresh layout's parent, and its retry reloads the first page.
 */
package com.weldalin.mogu.mvp.view.zone.notice

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sellarel.loading.Loading
import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseActivity
import com.weldalin.mogu.data.doo.LoadingConfig
import com.weldalin.mogu.data.doo.NoticeCounter
import com.weldalin.mogu.data.dto.SystemNoticeDto
import com.weldalin.mogu.mvp.model.biz.adapt.adapter.FAdapter
import com.weldalin.mogu.mvp.model.biz.adapt.delegate.SystemNoticeDelegate
import com.weldalin.mogu.mvp.presenter.zone.notice.SystemNoticeContract
import com.weldalin.mogu.mvp.presenter.zone.notice.SystemNoticePresenter
import com.weldalin.mogu.mvp.view.action.LoadingAction
import com.weldalin.mogu.tool.util.DataNotifyHelper
import com.weldalin.mogu.tool.view.FRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

class SystemNoticeActivity : BaseActivity<SystemNoticeContract.View,
        SystemNoticeContract.Presenter,
        Any?>(),
        SystemNoticeContract.View,
        ((View) -> Unit),
        OnRefreshListener,
        OnLoadMoreListener,
        LoadingAction {

    /**
     * Assigned in initView. Reading it before that throws.
     */
    private lateinit var mRV: RecyclerView
    private lateinit var mRefreshView: FRefreshLayout
    /**
     * Created in initView, so refresh() can run only after initView.
     */
    private lateinit var mLoading: Loading.Status

    /**
     * Renders only SystemNoticeDto items, through the delegate registered in initView.
     */
    private val mAdapter = FAdapter<SystemNoticeDto>()

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_system_notice)
    }

    override fun initPresenter(): SystemNoticeContract.Presenter = SystemNoticePresenter()

    override fun initView() {
        // The activity itself is the click handler, through its (View) -> Unit implementation.
        findViewById<View>(R.id.back).setOnClickListener(this)

        mRefreshView = findViewById(R.id.refresh)

        // 刷新加载
        mRefreshView.setOnRefreshListener(this)
        mRefreshView.setOnLoadMoreListener(this)

        // 加载
        mLoading = Loading.getDefault().into(mRefreshView.parent as ViewGroup, mRefreshView.layoutParams)
                .withRetry { refresh() }
                .showLoading()

        mAdapter.register(SystemNoticeDto::class.java, SystemNoticeDelegate());
        mRV = findViewById(R.id.rv)
        mRV.itemAnimator = null
        mRV.layoutManager = LinearLayoutManager(this)
        mRV.adapter = mAdapter
    }

    override fun init(initData: Any?, e: Throwable?) {
        super.init(initData, e)
        // Cleared every time the screen initialises, before the first page is requested.
        NoticeCounter.cleanSystemNotice()
        refresh()
    }

    /**
     * Only the back button has an action; other ids do nothing.
     */
    override fun invoke(v: View) = when (v.id) {
        R.id.back -> onBackPressed()
        else -> {
        }
    }

    private fun refresh() {
        mLoading.showLoading()
        onRefresh(mRefreshView)
    }

    /**
     * "0" requests the first page, and show() receives it back as lastId.
     */
    override fun onRefresh(v: RefreshLayout) = load("0")

    override fun onLoadMore(v: RefreshLayout) {
        // An empty list has no cursor, so the load-more spinner is stopped without a request.
        if (mAdapter.isEmpty()) {
            v.finishLoadMore()
            return
        }
        val list = mAdapter.get()
        // If the last loaded item has id "57", the next request is load("57").
        load(list.last().id)
    }

    private fun load(lastId: String) {
        mPresenter.load(lastId)
    }

    override fun show(lastId: String, vos: List<SystemNoticeDto>?, error: String?) {
        mRefreshView.finishRefreshOrLoading()

        // If showError reports an error, error is expected to be non-null for the !! below, and
        // the list is left unchanged.
        if (showError(error)) {
            mLoading.showLoadFailed(LoadingConfig.error(error!!))
            return
        }

        // Runs only when no error was shown; the returned page, possibly null, goes to the helper
        // with the cursor it was requested with.
        DataNotifyHelper.notify(mRV, mAdapter, lastId, vos, 0, mRefreshView, mLoading, this)
    }

    /**
     * The picture and text shown when the list has no notices.
     */
    override fun onDataEmpty(): LoadingConfig {
        return LoadingConfig(R.drawable.pic_default_no_result, "还没有系统通知呢~")
    }

    override fun name(): String = "系统通知"

    companion object {

        fun start(context: Context) {
            context.startActivity(getIntent(context))
        }

        fun getIntent(context: Context): Intent {
            return Intent(context, SystemNoticeActivity::class.java)
        }
    }
}
