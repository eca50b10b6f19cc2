/*
 * Shows a contact list on a screen with a back button. The activity is its own click handler
 * through the (View) -> Unit interface. It registers a delegate that renders ContactUsDto rows and
 * sets up the RecyclerView in initView. In init it asks the presenter for contacts, and the
 * presenter hands the result back through showContacts.
 */
package com.weldalin.mogu.mvp.view.common

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseActivity
import com.weldalin.mogu.data.dto.ContactUsDto
import com.weldalin.mogu.mvp.model.biz.adapt.adapter.FAdapter
import com.weldalin.mogu.mvp.model.biz.adapt.delegate.ContactUsDelegate
import com.weldalin.mogu.mvp.presenter.common.ContactUsContract
import com.weldalin.mogu.mvp.presenter.common.ContactUsPresenter
import com.weldalin.mogu.mvp.view.action.ToastAction
import com.weldalin.mogu.tool.util.SizeKit
import com.weldalin.mogu.tool.util.Views
import com.weldalin.mogu.tool.view.recyclerview.LinearItemDecoration

class ContactUsActivity : BaseActivity<ContactUsContract.View, ContactUsContract.Presenter, Any>()
        , ContactUsContract.View
        , (View) -> Unit
        , ToastAction
{
    private val mAdapter = FAdapter<ContactUsDto>()

    override fun initPresenter(): ContactUsContract.Presenter {
        return ContactUsPresenter()
    }

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_contact_us)
    }

    override fun initView() {
        // The activity is passed as the click listener through SAM conversion of its (View) ->
        // Unit type, so back clicks arrive in invoke.
        findViewById<View>(R.id.back).setOnClickListener(this)

        // Every ContactUsDto item in the adapter is drawn by this delegate, which also gets the
        // activity.
        mAdapter.register(ContactUsDto::class.java, ContactUsDelegate(this))

        val rv = findViewById<RecyclerView>(R.id.rv)
        rv.layoutManager = LinearLayoutManager(this)
        rv.addItemDecoration(LinearItemDecoration(SizeKit.dp20, 0))
        rv.adapter = mAdapter
    }

    override fun init(initData: Any?, e: Throwable?) {
        // Contacts are requested only after the base init has run.
        super.init(initData, e)
        // 获取联系人
        mPresenter.getContacts()
    }

    override fun showContacts(vos: List<ContactUsDto>) {
        // The whole list is replaced and then fully redrawn, so earlier rows never stay on screen.
        mAdapter.setList(vos)
        mAdapter.notifyDataSetChanged()
    }

    override fun invoke(v: View) {
        // Repeated taps that come too fast on the same view are dropped before any action runs.
        if (Views.isFastDoubleClick(v)) return
        when (v.id) {
            R.id.back -> {
                onBackPressed()
            }
        }
    }

    override fun name(): String {
        return "联系我们"
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, ContactUsActivity::class.java))
        }
    }

}
