/*
 * Lists a book's deleted outline entries and lets each one be recovered or deleted for good. init
 * builds the adapter with a row delegate that holds the activity, then posts refresh, whose result
 * from the presenter arrives in showOutlineTrash. Row actions come in through the
 * OutlineTrashAction methods, which forward to the presenter. Its callbacks then remove the row,
 * since either outcome takes the entry out of the trash.
 */
package com.weldalin.mogu.mvp.view.bookshelf.outline

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseActivity
import com.weldalin.mogu.data.vo.OutlineTrashVo
import com.weldalin.mogu.mvp.model.biz.adapt.adapter.FAdapter
import com.weldalin.mogu.mvp.model.biz.adapt.delegate.OutlineTrashDelegate
import com.weldalin.mogu.mvp.presenter.bookshelf.outline.OutlineTrashContract
import com.weldalin.mogu.mvp.presenter.bookshelf.outline.OutlineTrashPresenter
import com.weldalin.mogu.tool.util.Views

/**
 * 大纲回收站
 *
 */
class OutlineTrashActivity : BaseActivity<OutlineTrashContract.View, OutlineTrashContract.Presenter, Any>(),
        OutlineTrashContract.View,
        OutlineTrashAction,
        (View) -> Unit {
    /**
     * Holds zero when the "bookId" extra is missing. If finishWhenEmpty reports true for it,
     * onCreateActivity stops before setting the layout.
     */
    private var mBookId = 0L

    private lateinit var mRV: RecyclerView
    private lateinit var mAdapter: FAdapter<OutlineTrashVo>

    override fun name(): String = "大纲回收站"

    override fun initPresenter(): OutlineTrashContract.Presenter = OutlineTrashPresenter()

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        mBookId = intent.getLongExtra("bookId", 0L)
        if (finishWhenEmpty(mBookId)) return
        setContentView(R.layout.activity_outline_trash)
    }

    override fun initView() {
        findViewById<View>(R.id.back).setOnClickListener(this)
    }

    override fun init(initData: Any?, e: Throwable?) {
        super.init(initData, e)
        mAdapter = FAdapter<OutlineTrashVo>()
        // The delegate is given this activity, whose recoverOutline and deleteOutline it can call
        // for a row.
        mAdapter.register(OutlineTrashVo::class.java, OutlineTrashDelegate(this))
        mRV = findViewById(R.id.rv)
        mRV.layoutManager = LinearLayoutManager(this)
        mRV.adapter = mAdapter
        // Posted so that the first load starts after init has returned.
        mRV.post { refresh() }
    }

    override fun refresh() {
        mPresenter.getOutlineTrash(mBookId)
    }

    /**
     * Replaces the whole list and redraws every row.
     */
    override fun showOutlineTrash(vos: List<OutlineTrashVo>) {
        mAdapter.setList(vos)
        mAdapter.notifyDataSetChanged()
    }

    override fun recoverOutline(vo: OutlineTrashVo) {
        mPresenter.recoverOutline(vo)
    }

    override fun deleteOutline(vo: OutlineTrashVo) {
        mPresenter.deleteOutline(vo)
    }

    /**
     * Removes only the given item and does not reload the list. callbackDeleteOutline does the
     * same.
     */
    override fun callbackRecoverOutline(vo: OutlineTrashVo) {
        mAdapter.removeNotify(vo)
    }

    override fun callbackDeleteOutline(vo: OutlineTrashVo) {
        mAdapter.removeNotify(vo)
    }

    //region Click

    override fun invoke(v: View) {
        // Only the back view is handled, and clicks that isFastDoubleClick flags are dropped.
        if (Views.isFastDoubleClick(v)) return
        if (v.id == R.id.back) {
            onBackPressed()
        }
    }

    //endregion

    companion object {
        /**
         * Writes the id under "bookId", the key that onCreateActivity reads.
         */
        fun start(context: Context, bookId: Long) {
            context.startActivity(Intent(context, OutlineTrashActivity::class.java)
                    .putExtra("bookId", bookId))
        }
    }
}
