/*
 * Lists problem records that the presenter loads, lets the user remove one record or all of them,
 * and shows a fixed "nothing to repair" label whenever the adapter is empty. The presenter
 * delivers data through showProblemData. Each row's delegate reports removals back through
 * RepairDataAction.removeProblemData. The presenter then answers with cbDeleteProblemData, or with
 * cbRemoveAllProblemData after a bulk removal. The adapter and label are lateinit fields set in
 * initView, so they must exist before any presenter result reaches showProblemData.
 */
package com.weldalin.mogu.mvp.view.zone.setup

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseActivity
import com.weldalin.mogu.data.vo.ProblemDataVo
import com.weldalin.mogu.mvp.model.biz.adapt.adapter.FAdapter
import com.weldalin.mogu.mvp.model.biz.adapt.delegate.ProblemDataDelegate
import com.weldalin.mogu.mvp.presenter.zone.setup.RepairDataContract
import com.weldalin.mogu.mvp.presenter.zone.setup.RepairDataPresenter
import com.weldalin.mogu.mvp.view.dialog.BottomOptionDialog
import com.weldalin.mogu.mvp.view.dialog.PromptDialog
import com.weldalin.mogu.tool.util.Views

class RepairDataActivity : BaseActivity<RepairDataContract.View, RepairDataContract.Presenter, Any>(), RepairDataContract.View,
    RepairDataAction, View.OnClickListener {

    private lateinit var mAdapter: FAdapter<ProblemDataVo>
    private lateinit var mRV: RecyclerView
    private lateinit var mLoadingView: TextView

    override fun initPresenter(): RepairDataContract.Presenter = RepairDataPresenter()

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_repair_data)
    }

    override fun initView() {
        findViewById<View>(R.id.back).setOnClickListener(this)
        findViewById<View>(R.id.help).setOnClickListener(this)
        mLoadingView = findViewById(R.id.loading)
        // The label's text never changes; only its visibility is toggled, so it serves purely as
        // the empty-state message.
        mLoadingView.text = "没有需要修复的数据"

        mAdapter = FAdapter()
        // The delegate receives this activity as its RepairDataAction, so a removal tapped on a
        // row comes back to removeProblemData.
        mAdapter.register(ProblemDataVo::class.java, ProblemDataDelegate(this))

        mRV = findViewById(R.id.rv)
        mRV.layoutManager = LinearLayoutManager(this)
        mRV.adapter = mAdapter
    }

    override fun init(initData: Any?, e: Throwable?) {
        super.init(initData, e)
        // The first load starts only after the base class has finished its own init.
        refresh()
    }

    private fun refresh() {
        mPresenter.loadProblemData()
    }

    override fun showProblemData(list: List<ProblemDataVo>) {
        mAdapter.setListNotify(list)
        // Empty-state visibility is recomputed after every full list replacement.
        updateEmptyView()
    }

    private fun updateEmptyView() {
        // Visibility follows the adapter's current emptiness, so it is only as fresh as the last
        // call to this method.
        Views.visibility(mLoadingView, mAdapter.isEmpty())
    }

    /**
     * Drops just the one row from the adapter in place instead of reloading the whole list.
     */
    override fun cbDeleteProblemData(vo: ProblemDataVo) {
        mAdapter.removeNotify(vo)
    }

    /**
     * After a bulk removal the list is reloaded from the presenter rather than cleared locally, so
     * showProblemData sets both the rows and the label.
     */
    override fun cbRemoveAllProblemData() {
        refresh()
    }

    /**
     * Called from the row delegate; the row leaves the adapter only when the presenter calls
     * cbDeleteProblemData.
     */
    override fun removeProblemData(vo: ProblemDataVo) {
        mPresenter.removeProblemData(vo)
        updateEmptyView()
    }

    override fun onClick(v: View) {
        // Rapid repeat taps on the same view are ignored, so the option dialog cannot open twice.
        if (Views.isFastDoubleClick(v)) return
        when (v.id) {
            R.id.back -> onBackPressed()
            R.id.help -> {
                val options = arrayOf(
                    BottomOptionDialog.OptionItem(R.id.about, "关于错误数据"),
                    BottomOptionDialog.OptionItem(R.id.remove, "全部移除")
                )
                BottomOptionDialog.show(fragmentManager(), options) {
                    when (it.id) {
                        R.id.about -> {
                            PromptDialog.newInstance(
                                "关于错误数据",
                                "当遇到同步出错或其他原因时，可能会产生错误数据，" +
                                        "错误数据只能在这里查看，其它任何界面都不可见。" +
                                        "\n您可以把重要的内容自行复制备份，以防丢失。" +
                                        "如果认为该条数据没有任何价值，请点击“移除”按钮。"
                            ).show(fragmentManager())
                        }
                        R.id.remove -> {
                            // Passes the adapter's current items, so "remove all" covers exactly
                            // the rows on screen.
                            mPresenter.removeAllProblemData(mAdapter.get())
                        }
                    }
                }
            }
        }
    }

    override fun name() = "修复错误数据"

    companion object {
        /**
         * Launches with a plain intent; no extras are passed or read.
         */
        fun start(context: Context) {
            val intent = Intent(context, RepairDataActivity::class.java)
            context.startActivity(intent)
        }
    }
}
