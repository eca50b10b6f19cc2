/*
 * Lists the books in the recycle bin and lets the user restore or permanently delete each one. The
 * presenter loads the list from init and pushes it into the adapter through showBookTrash.
 * showBookTrashOperate opens the recover/delete dialog for one book and passes the choice to the
 * presenter. The presenter's recover or delete callback then removes that book from the adapter.
 */
package com.weldalin.mogu.mvp.view.bookshelf.trash

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseActivity
import com.weldalin.mogu.data.pov.BookTrashPov
import com.weldalin.mogu.mvp.model.biz.adapt.adapter.FAdapter
import com.weldalin.mogu.mvp.model.biz.adapt.delegate.BookTrashDelegate
import com.weldalin.mogu.mvp.model.kit.SkinManager
import com.weldalin.mogu.mvp.presenter.bookshelf.trash.BookTrashContract
import com.weldalin.mogu.mvp.presenter.bookshelf.trash.BookTrashPresenter
import com.weldalin.mogu.mvp.view.dialog.ConfirmDialog
import com.weldalin.mogu.tool.util.Views

/**
 * 书籍回收站
 */
class BookTrashActivity : BaseActivity<BookTrashContract.View, BookTrashContract.Presenter, Any>()
        , BookTrashContract.View, BookTrashAction, (View) -> Unit {
    companion object {
        /**
         * Started without extras or a request code, so nothing is returned to the caller.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, BookTrashActivity::class.java))
        }
    }

    private lateinit var mAdapter: FAdapter<BookTrashPov>
    private lateinit var mRV: RecyclerView

    override fun initPresenter() = BookTrashPresenter()

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_book_trash)
    }

    override fun initView() {
        findViewById<View>(R.id.back).setOnClickListener(this)

        // 初始化
        mAdapter = FAdapter<BookTrashPov>().apply {
            // The delegate receives this activity, which implements BookTrashAction.
            register(BookTrashPov::class.java, BookTrashDelegate(this@BookTrashActivity))
        }
        mRV = findViewById<RecyclerView>(R.id.rv).apply {
            layoutManager = LinearLayoutManager(this@BookTrashActivity)
            adapter = mAdapter
        }
    }

    override fun init(initData: Any?, e: Throwable?) {
        super.init(initData, e)
        // 加载数据
        mPresenter.getBookTrash()
    }

    override fun showBookTrash(vos: List<BookTrashPov>) {
        mAdapter.setList(vos)
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Recover and delete end the same way here: the book is dropped from the list and its row
     * removal is notified, with no reload.
     */
    override fun recover(vo: BookTrashPov) {
        mAdapter.removeNotify(vo)
    }

    override fun delete(vo: BookTrashPov) {
        mAdapter.removeNotify(vo)
    }

    override fun invoke(v: View) {
        if (Views.isFastDoubleClick(v)) {
            return
        }
        // Only the back view is wired to this handler, and fast repeated clicks are ignored.
        when (v.id) {
            R.id.back -> onBackPressed()
        }
    }

    override fun showBookTrashOperate(vo: BookTrashPov) {
        BookTrashOperateDialog.newInstance(vo.name)
                .setCallback(object : BookTrashOperateDialog.Callback {
                    override fun clickRecover() {
                        // Recovery needs no confirmation; only permanent deletion goes through
                        // ConfirmDialog.
                        mPresenter.recover(vo)
                    }

                    override fun clickDelete() {
                        ConfirmDialog.newInstance("永久删除"
                                , "永久删除后，书籍将无法恢复，\n是否确认删除？"
                                , "取消"
                                , "确定"
                                , SkinManager.getColor(this@BookTrashActivity, R.color._danger), true)
                                .setCallback(object : ConfirmDialog.Callback {
                                    override fun onConfirm(s: String?, z : Boolean) {
                                        // The presenter's delete is called only when the dialog
                                        // reports a true flag; otherwise the book stays in the
                                        // list.
                                        if (z) {
                                            mPresenter.delete(vo)
                                        }
                                    }
                                })
                                .show(supportFragmentManager)
                    }
                })
                .show(supportFragmentManager)
    }

    override fun name() = "书籍回收站"
}
