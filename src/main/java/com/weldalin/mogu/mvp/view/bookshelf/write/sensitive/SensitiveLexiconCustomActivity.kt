/*
 * Screen that shows the user's custom sensitive words as wrapping tags and lets them add or remove
 * words. After init the presenter loads the words and returns them through showLexiconWord. Adding
 * goes through a bottom input dialog, and deleting comes from the row delegate calling delete.
 * Both pass the adapter's current list and the changed word to the presenter. When the presenter
 * reports an update, the screen sets RESULT_OK for the fragment that opened it through start.
 */
package com.weldalin.mogu.mvp.view.bookshelf.write.sensitive

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

import com.google.android.flexbox.FlexboxLayoutManager
import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseActivity
import com.weldalin.mogu.mvp.model.biz.adapt.adapter.FAdapter
import com.weldalin.mogu.mvp.model.biz.adapt.delegate.SensitiveLexiconCustomManageDelegate
import com.weldalin.mogu.mvp.presenter.bookshelf.write.sensitive.SensitiveLexiconCustomContract
import com.weldalin.mogu.mvp.presenter.bookshelf.write.sensitive.SensitiveLexiconCustomPresenter
import com.weldalin.mogu.mvp.view.dialog.BottomInputDialog
import com.weldalin.mogu.tool.util.Views
import com.yanzhenjie.recyclerview.SwipeRecyclerView

/**
 * Serves as its own click listener by implementing (View) -> Unit, so the back button and the
 * footer add button both reach invoke.
 */
class SensitiveLexiconCustomActivity:
    BaseActivity<SensitiveLexiconCustomContract.View, SensitiveLexiconCustomContract.Presenter, Any>(),
    SensitiveLexiconCustomContract.View, SensitiveLexiconCustomAction,
    (View) -> Unit {

    companion object {
        /**
         * Until callbackLexiconUpdate runs, the caller gets the default cancelled result for this
         * requestCode.
         */
        fun start(context: Fragment, requestCode: Int) {
            context.startActivityForResult(Intent(context.context, SensitiveLexiconCustomActivity::class.java), requestCode)
        }
    }

    private lateinit var mAdapter: FAdapter<String>
    private lateinit var mRV: SwipeRecyclerView

    override fun initPresenter(): SensitiveLexiconCustomContract.Presenter = SensitiveLexiconCustomPresenter()

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_sensitive_lexicon_custom)
    }

    override fun initView() {
        findViewById<View>(R.id.back).setOnClickListener(this)
        // 自定义词库列表
        mAdapter = FAdapter<String>().apply {
            // Each String item is drawn by the manage delegate, which gets this activity as the
            // SensitiveLexiconCustomAction it calls delete on.
            register(String::class.java, SensitiveLexiconCustomManageDelegate(this@SensitiveLexiconCustomActivity))
        }
        mRV = findViewById<SwipeRecyclerView>(R.id.rv).apply {
            // The flexbox layout wraps words onto new lines like tags instead of stacking them in
            // one column.
            layoutManager = FlexboxLayoutManager(this@SensitiveLexiconCustomActivity)
            // The add button is a footer, not an item, so it stays after the last word and is
            // never part of the adapter's list.
            addFooterView(layoutInflater.inflate(R.layout.item_quick_input_add, this, false).apply {
                setOnClickListener(this@SensitiveLexiconCustomActivity)
            })
            adapter = mAdapter
        }
    }

    override fun init(initData: Any?, e: Throwable?) {
        // The base init runs first, and only then are the words requested; they arrive later
        // through showLexiconWord.
        super.init(initData, e)
        mPresenter.getLexiconWord()
    }

    // region # 用户界面
    override fun invoke(v: View) {
        // A quick repeat tap is ignored, so one burst of taps cannot open two dialogs.
        if (Views.isFastDoubleClick(v)) {
            return
        }
        when (v.id) {
            R.id.back -> onBackPressed()
            R.id.add -> {
                clickAddQuickInput()
            }
        }
    }

    private fun clickAddQuickInput() {
        BottomInputDialog.show(supportFragmentManager,
            "自定义敏感词",
            "",
            "请在此输入敏感词",
            "敏感词",
            1,
            10,
            "添加",
            object : BottomInputDialog.Callback {
                override fun onBottomInput(s: String): Boolean {
                    // A duplicate is rejected with a warning, and the dialog gets false; it gets
                    // true once the word is passed to the presenter.
                    if (mAdapter.get().contains(s)) {
                        showWarning("内容已存在")
                        return false
                    }
                    // The adapter is not changed here and only refreshes when showLexiconWord
                    // delivers the new list.
                    mPresenter.create(mAdapter.getList(), s)
                    return true
                }
            })
    }

    override fun delete(item: String) {
        // As with adding, the row stays visible until the presenter sends back a list without it.
        mPresenter.delete(mAdapter.getList(), item)
    }

    override fun showLexiconWord(lexiconWordList: List<String>) {
        // The whole list is replaced, so every row is redrawn.
        mAdapter.setList(lexiconWordList)
        mAdapter.notifyDataSetChanged()
    }

    override fun callbackLexiconUpdate() {
        // The screen stays open here; only the result is set.
        setResult(Activity.RESULT_OK)
    }

    override fun name(): String = "自定义词库"
    // endregion
}
