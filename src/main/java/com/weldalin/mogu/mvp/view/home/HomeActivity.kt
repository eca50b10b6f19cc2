/*
 * Hosts the home screen's three tab fragments, tagged with the names in TABS, and shows one of
 * them at a time through switchTab. The starting tab comes from saved state or from the intent's
 * tab name. A later intent delivered to the running screen can switch the tab. Profile and status
 * changes reported to the view are passed on to every attached fragment that implements the
 * matching action.
 */
package com.weldalin.mogu.mvp.view.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseActivity
import com.weldalin.mogu.mvp.presenter.home.HomeContract
import com.weldalin.mogu.mvp.presenter.home.HomePresenter
import com.weldalin.mogu.mvp.view.action.SelfProfileAction
import com.weldalin.mogu.mvp.view.action.SelfStatusAction
import com.weldalin.mogu.mvp.view.bookshelf.BookshelfHomeFragment
import com.weldalin.mogu.mvp.view.gate.TokenInvalidDialog
import com.weldalin.mogu.mvp.view.notebook.NotebookHomeFragment
import com.weldalin.mogu.mvp.view.zone.ZoneHomeFragment
import com.weldalin.mogu.tool.util.Views

/**
 * 首页：书架、笔记、我的三个页签
 */
class HomeActivity : BaseActivity<HomeContract.View, HomeContract.Presenter, Any>(), HomeContract.View, (View) -> Unit {

    companion object {
        /** 页签名，路由参数 tab 取这些值 */
        private val TABS = arrayOf("bookshelf", "notebook", "zone")

        fun start(context: Context) {
            context.startActivity(getIntent(context))
        }

        fun getIntent(context: Context): Intent = getIntent(context, null)

        /**
         * An open home is brought back to the front (the screens above it close) and shows [tab].
         */
        fun getIntent(context: Context, tab: String?): Intent {
            // CLEAR_TOP together with SINGLE_TOP reuses a running home and delivers this intent to
            // onNewIntent instead of creating a new screen.
            return Intent(context, HomeActivity::class.java).putExtra("tab", tab)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }
    }

    private lateinit var mTabViews: Array<View>
    /**
     * -1 until the first switchTab. It is saved as an int under the key tab, while the intent
     * carries a name string under the same key.
     */
    private var mTab = -1

    override fun initPresenter(): HomeContract.Presenter = HomePresenter()

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_home)
    }

    override fun initView() {
        mTabViews = arrayOf(findViewById(R.id.bookshelf), findViewById(R.id.notebook), findViewById(R.id.zone))
        mTabViews.forEach { it.setOnClickListener(this) }
        // Saved state holds the index directly; the intent holds a name that tabOf maps to an
        // index.
        switchTab(savedInstanceState?.getInt("tab") ?: tabOf(intent))
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so that later reads of intent see this one.
        setIntent(intent)
        // Without a tab the current one stays.
        if (intent.getStringExtra("tab") != null) switchTab(tabOf(intent))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("tab", mTab)
    }

    /**
     * A missing or unknown name makes indexOf return -1, which coerceAtLeast turns into 0, the
     * bookshelf tab.
     */
    private fun tabOf(intent: Intent) = TABS.indexOf(intent.getStringExtra("tab")).coerceAtLeast(0)

    /**
     * Tabs are shown and hidden, never replaced, so their onVisible/onInvisible follow the switch.
     */
    private fun switchTab(tab: Int) {
        if (tab == mTab) return
        val fm = supportFragmentManager
        val transaction = fm.beginTransaction()
        // getOrNull turns the starting -1 into a null tag instead of an index error.
        fm.findFragmentByTag(TABS.getOrNull(mTab))?.let { transaction.hide(it) }
        val fragment = fm.findFragmentByTag(TABS[tab])
        if (fragment == null) {
            transaction.add(R.id.fragment, createTab(tab), TABS[tab])
        } else {
            transaction.show(fragment)
        }
        transaction.commitAllowingStateLoss()
        mTab = tab
        mTabViews.forEachIndexed { i, v -> v.isSelected = i == tab }
    }

    private fun createTab(tab: Int): Fragment = when (tab) {
        1 -> NotebookHomeFragment.newInstance()
        2 -> ZoneHomeFragment.newInstance()
        else -> BookshelfHomeFragment.newInstance()
    }

    override fun invoke(v: View) {
        if (Views.isFastDoubleClick(v)) return
        // Only the three tab views have this listener, so indexOf finds an index from 0 to 2 here.
        switchTab(mTabViews.indexOf(v))
    }

    override fun onSelfStatusChange() {
        // Walks all attached fragments, hidden tabs included, so every tab updates even when it is
        // not shown.
        supportFragmentManager.fragments.forEach { if (it is SelfStatusAction) it.onSelfStatusChange() }
    }

    override fun onSelfProfileChange() {
        supportFragmentManager.fragments.forEach { if (it is SelfProfileAction) it.onSelfProfileChange() }
    }

    override fun onSelfTokenInvalid() {
        TokenInvalidDialog.newInstance().show(supportFragmentManager)
    }

    override fun name() = "首页"
}
