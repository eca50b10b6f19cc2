/*
 * Lets the user create or edit one outline of a book. The book and outline ids come in as intent
 * extras, the presenter loads the outline, and showOutline fills and unlocks the title and content
 * fields. Each edit updates the in-memory WriteOutline at once and marks the state as waiting; one
 * second after typing stops, the presenter saves, and callbackAutoSave marks the state as saved. A
 * back press during a pending save saves first and leaves afterwards. Sync is slowed while the
 * activity is open and set back to normal in onDestroy.
 */
package com.weldalin.mogu.mvp.view.bookshelf.outline

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.effective.android.panel.PanelSwitchHelper
import com.effective.android.panel.interfaces.ContentScrollMeasurer
import com.effective.android.panel.interfaces.listener.OnKeyboardStateListener
import com.sellarel.fdroid.utils.FastTask
import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseActivity
import com.weldalin.mogu.data.doo.WriteOutline
import com.weldalin.mogu.mvp.model.biz.writer.WriterSync
import com.weldalin.mogu.mvp.presenter.bookshelf.outline.CreateOutlineContract
import com.weldalin.mogu.mvp.presenter.bookshelf.outline.CreateOutlinePresenter
import com.weldalin.mogu.mvp.view.dialog.BottomOptionDialog
import com.weldalin.mogu.tool.util.EditTextUtil
import com.weldalin.mogu.tool.util.SizeKit
import com.weldalin.mogu.tool.util.Views
import com.weldalin.mogu.tool.util.WriteUtil
import com.weldalin.mogu.tool.view.rxview.RxTextView
import com.weldalin.mogu.tool.view.rxview.TextViewTextObservable
import com.weldalin.mogu.tool.view.write.WriteScrollView
import com.trello.rxlifecycle3.android.ActivityEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class CreateOutlineActivity : BaseActivity<CreateOutlineContract.View, CreateOutlineContract.Presenter, Any>(),
        CreateOutlineContract.View,
        (View) -> Unit,
        OnKeyboardStateListener {

    companion object {
        // 创建新大纲
        const val NEW_ID = -1L

        /**
         * Pass NEW_ID as outlineId to create a new outline. The extra keys here must match the
         * ones read in onCreateActivity.
         */
        fun start(context: Context, bookId: Long, outlineId: Long) {
            context.startActivity(Intent(context, CreateOutlineActivity::class.java)
                    .putExtra("bookId", bookId)
                    .putExtra("outlineId", outlineId))
        }
    }

    override fun initPresenter() = CreateOutlinePresenter()

    private lateinit var mScrollView: WriteScrollView
    private lateinit var mTitleView: EditText
    private lateinit var mTitleWatcher: TextViewTextObservable
    private lateinit var mContentView: EditText
    private lateinit var mContentWatcher: TextViewTextObservable
    private lateinit var mSaveView: TextView
    private lateinit var mWordsView: TextView

    private var mBookId = 0L
    private var mOutlineId = NEW_ID

    private lateinit var mWriteOutline: WriteOutline
    private var mSaveStatus = 0 // 0初始状态 1等待保存 2已保存

    override fun name() = "新建大纲"

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        mBookId = intent.getLongExtra("bookId", 0L)
        mOutlineId = intent.getLongExtra("outlineId", NEW_ID)
        // When this reports true, return before the layout is set and before the sync rate is
        // changed.
        if (finishWhenEmpty(mBookId)) {
            return
        }
        setContentView(R.layout.activity_create_outline)
        // 减弱同步频率
        WriterSync.turnSyncRateWeaken()
    }

    override fun initView() {
        findViewById<View>(R.id.back).setOnClickListener(this)
        findViewById<View>(R.id.more).setOnClickListener(this)

        findViewById<TextView>(R.id.name).let {
            Views.fitsSystemWindowPadding(it.parent as View)
            it.text = if (mOutlineId == NEW_ID)"新建大纲" else "编辑大纲"
        }
        mScrollView = findViewById(R.id.scroll)
        mTitleView = findViewById(R.id.title)
        mContentView = findViewById(R.id.content)
        mSaveView = findViewById(R.id.save)
        mWordsView = findViewById(R.id.words)

        mContentView.filters = arrayOf(WriteUtil.lengthLimit(20000, 30000))
        // The IME "next" action jumps to the start of the content field instead of the default
        // focus search.
        mTitleView.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                mContentView.setSelection(0)
                mContentView.requestFocus()
                true
            } else {
                false
            }
        }
        // Both measurers give a scroll distance of 0 for their views. Keyboard space is handled
        // instead in onKeyboardChange, which grows the scroll view's footer.
        val scrollHelper = PanelSwitchHelper.Builder(this)
                .addKeyboardStateListener(this)  // 监听键盘变化
                .addContentScrollMeasurer(object : ContentScrollMeasurer {
                    override fun getScrollDistance(defaultDistance: Int) = 0
                    override fun getScrollViewId() = R.id.scroll
                })
                .addContentScrollMeasurer(object : ContentScrollMeasurer {
                    override fun getScrollDistance(defaultDistance: Int) = 0
                    override fun getScrollViewId() = R.id.floatLayout
                })
                .build()
        scrollHelper.addSecondaryInputView(mTitleView)

        mTitleWatcher = RxTextView.textChanges(mTitleView)
        // doOnNext runs on every change, before debounce, so the outline and the waiting status
        // update right away and only the save waits. For example, typing "a" then "b" and pausing
        // gives two inputTitle calls and one save, one second after "b".
        mTitleWatcher.doOnNext { inputTitle(it.toString()) }
                // 输入停止 1s 后自动保存
                .debounce(1L, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .compose(getLifecycle(ActivityEvent.DESTROY))
                .subscribe(object : FastTask.Result<CharSequence>() {
                    override fun success(value: CharSequence) {
                        save()
                    }
                })

        // Same pipeline as the title. inputContent also refreshes the word count on each change.
        mContentWatcher = RxTextView.textChanges(mContentView)
        mContentWatcher.doOnNext { inputContent(it.toString()) }
                .debounce(1L, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .compose(getLifecycle(ActivityEvent.DESTROY))
                .subscribe(object : FastTask.Result<CharSequence>() {
                    override fun success(value: CharSequence) {
                        save()
                    }
                })
    }

    override fun init(initData: Any?, e: Throwable?) {
        super.init(initData, e)
        // Loading is asynchronous, and the result comes back through showOutline.
        mPresenter.getOutline(mBookId, mOutlineId)
    }

    override fun showOutline(writeOutline: WriteOutline) {
        mWriteOutline = writeOutline
        // The loaded text is set through the watchers' runIgnoreTextChanges instead of directly on
        // the fields.
        mTitleWatcher.runIgnoreTextChanges { mTitleView.setText(writeOutline.title) }
        mContentWatcher.runIgnoreTextChanges { mContentView.setText(writeOutline.content) }
        updateWords()
        updateSaveStatusView()
        // The fields are enabled only here, because inputTitle and inputContent dereference the
        // lateinit mWriteOutline, which is assigned just above.
        mTitleView.isEnabled = true
        mContentView.isEnabled = true
    }

    override fun callbackAutoSave() {
        mSaveStatus = 2
        updateSaveStatusView()
        // 首次插入先同步ID后再编辑
        if (mOutlineId == NEW_ID) {
            // 记录ID
            mOutlineId = mWriteOutline.outlineId
            intent.putExtra("outlineId", mOutlineId)
        }
    }

    private fun updateSaveStatusView() {
        mSaveView.text = when (mSaveStatus) {
            1 -> "等待保存..."
            2 -> "内容已保存"
            else -> "内容自动保存"
        }
        // The selected state doubles as the pending-save flag that onBackPressed checks.
        mSaveView.isSelected = mSaveStatus == 1
    }

    override fun callbackTrashOutline() {
        // This calls super directly, skipping the pending-save check in this class's
        // onBackPressed.
        super.onBackPressed()
    }

    override fun invoke(v: View) {
        // Rapid repeated taps on the same view are ignored.
        if (Views.isFastDoubleClick(v)) return
        when (v.id) {
            R.id.back -> onBackPressed()
            R.id.more -> clickMore()
        }
    }

    private fun inputTitle(value: String) {
        mWriteOutline.changeTitle(value)
        waitSaveStatus()
    }

    private fun inputContent(value: String) {
        mWriteOutline.changeContent(value)
        updateWords()
        waitSaveStatus()
    }

    /**
     * 切换到等待保存状态
     */
    private fun waitSaveStatus() {
        mSaveStatus = 1
        updateSaveStatusView()
    }

    /**
     * 更新字数
     */
    private fun updateWords() {
        // The count comes from the outline model, for example 120 words shows as "120字".
        mWordsView.text = StringBuilder().append(mWriteOutline.words).append('字').toString()
    }

    /**
     * 保存大纲
     */
    private fun save() {
        mPresenter.saveOutline()
    }

    override fun onBackPressed() {
        // This guard skips the pending-save check if the views were never assigned.
        if (::mSaveView.isInitialized) {
            if (mSaveView.isSelected) {
                // 等待保存中，先保存再退出
                mTitleWatcher.dispose()
                mContentWatcher.dispose()
                mPresenter.saveOutline {
                    super.onBackPressed()
                }
                return
            }
        }
        // The keyboard is hidden before leaving when there is no pending save.
        EditTextUtil.hideSoftKeyboard(mContentView)
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // 恢复同步频率
        WriterSync.turnSyncRateNormal()
    }

    private fun clickMore() {
        BottomOptionDialog.show(supportFragmentManager,
                arrayOf(BottomOptionDialog.OptionItem(R.id.delete, "删 除")),
                View.OnClickListener { v ->
                    when (v.id) {
                        // The trash result returns through callbackTrashOutline, which closes the
                        // screen.
                        R.id.delete -> mPresenter.trashOutline(mWriteOutline.outlineId)
                    }
                })
    }

    override fun onKeyboardChange(visible: Boolean, height: Int) {
        // The footer is the keyboard height plus dp10, so with an 800px keyboard the content can
        // scroll 800px + dp10 further, and the last lines stay reachable above the keyboard.
        mScrollView.setFootHeight(height + SizeKit.dp10)
    }
}
