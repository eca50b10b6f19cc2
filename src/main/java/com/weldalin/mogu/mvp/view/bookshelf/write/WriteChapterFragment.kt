/*
 * Hosts the chapter editor: the presenter loads a WriteChapter, this fragment shows its title and
 * content, and edits go back into the model while a save state is tracked and shown in the host's
 * status view. The host context must be a WriteAction; init then inflates the real layout
 * asynchronously into a blank root, and most members read mWriteChapter, so they assume
 * showWriteChapter has already run. User settings in WriteSetup are pushed to the views by the
 * many update* callbacks. Keyboard events size the scroll footer. Quick input, the
 * scroll-direction hint, selection counting and the text detectors are kept as separate pieces of
 * state in fields and view tags.
 */
package com.weldalin.mogu.mvp.view.bookshelf.write

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.effective.android.panel.interfaces.listener.OnKeyboardStateListener
import com.sellarel.fdroid.utils.AsyncLayoutInflaterPlus
import com.sellarel.writer.edit.OnFragmentListener
import com.sellarel.writer.edit.OnOperationListener
import com.sellarel.writer.edit.WriterEditText
import com.sellarel.writer.highlight.BackgroundHighlight
import com.sellarel.writer.highlight.Highlight
import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseFragment
import com.weldalin.mogu.data.doo.SensitiveDetector
import com.weldalin.mogu.data.doo.WriteChapter
import com.weldalin.mogu.data.doo.WriteCorrectDetector
import com.weldalin.mogu.data.doo.WriteSetup
import com.weldalin.mogu.data.doo.WriteTyping
import com.weldalin.mogu.mvp.model.biz.adapt.adapter.FAdapter
import com.weldalin.mogu.mvp.model.biz.adapt.delegate.WriteQuickInputDelegate
import com.weldalin.mogu.mvp.model.cache.AppCacheHolder
import com.weldalin.mogu.mvp.model.kit.SkinManager
import com.weldalin.mogu.mvp.model.kit.Skins
import com.weldalin.mogu.mvp.presenter.bookshelf.write.WriteChapterContract
import com.weldalin.mogu.mvp.presenter.bookshelf.write.WriteChapterPresenter
import com.weldalin.mogu.mvp.view.bookshelf.backup.BookBackupActivity
import com.weldalin.mogu.mvp.view.bookshelf.write.quick.QuickInputManageActivity
import com.weldalin.mogu.mvp.view.bookshelf.write.setup.WriteSetupDialog
import com.weldalin.mogu.mvp.view.dialog.BottomEditDialog
import com.weldalin.mogu.mvp.view.dialog.BottomInputDialog
import com.weldalin.mogu.mvp.view.dialog.ConfirmDialog
import com.weldalin.mogu.tool.util.AsyncInflater
import com.weldalin.mogu.tool.util.EditTextUtil
import com.weldalin.mogu.tool.util.SizeKit
import com.weldalin.mogu.tool.util.Views
import com.weldalin.mogu.tool.util.WriteUtil
import com.weldalin.mogu.tool.util.rxjava.ThrottleLatest
import com.weldalin.mogu.tool.view.rxview.TextViewTextObservable
import com.weldalin.mogu.tool.view.write.WriteContent
import com.weldalin.mogu.tool.view.write.WriteScrollView
import com.weldalin.mogu.tool.view.write.WriteTitle
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Also acts as the click handler for its own views through invoke, as the keyboard listener and as
 * the scroll-edge and scroll-direction listener of WriteScrollView.
 */
class WriteChapterFragment : BaseFragment<WriteChapterContract.View, WriteChapterContract.Presenter, Any>(),
    WriteChapterContract.View, WriteChapterAction, WriteActivity.WriteBodyAction, (View) -> Unit,
    OnKeyboardStateListener, WriteScrollView.OnScrollEventListener {

    companion object {
        /**
         * Request codes that onActivityResult uses to tell apart results from the quick-input
         * manager, the setup screen and the text import.
         */
        private const val REQ_QUICK_INPUT_MANAGE = 10;
        private const val REQ_MORE_SETUP = 20;
        private const val REQ_IMPORT_TXT = 30;
        fun newInstance() = WriteChapterFragment()
    }

    /**
     * Changed only here: inputTitle and inputContent set 1, chapterSaved sets 2, and switching or
     * creating a chapter resets it to 0. While it is 1, chapter switches and new chapters are
     * refused.
     */
    private var mSaveStatus = 0 // 0 自动保存，1 等待保存，2 已保存
    private var mCorrectDetector: WriteCorrectDetector? = null
    private var mSensitiveDetector: SensitiveDetector? = null
    private var mQuickInputAdapter: FAdapter<String>? = null // 快捷输入的

    /**
     * Its destroy is called in onDestroy, which stops its selection throttle.
     */
    var mSelectionListener: SelectionListener? = null

    /**
     * May stay null. Every use goes through a safe call, so the speed text and resets are skipped
     * when it is absent.
     */
    internal var mWriteTyping: WriteTyping? = null // 打字相关
    /**
     * Assigned in onAttach by casting the context, so attaching to any context that is not a
     * WriteAction throws at once.
     */
    internal lateinit var mAction: WriteAction // 上级容器
    lateinit var mWriteChapter: WriteChapter   // Model数据

    // RootView 子View
    lateinit var mTitleView: WriteTitle          // 标题
    lateinit var mContentView: WriteContent      // 内容
    lateinit var mSymbolRV: RecyclerView            // 写作符号
    lateinit var mQuickInputLayout: ViewGroup       // 快捷输入布局
    lateinit var mQuickInputView: View              // 快捷输入开关
    lateinit var mQuickInputRV: RecyclerView        // 快捷输入内容
    lateinit var mSetupView: View                   // 设置

    lateinit var mRootView: ViewGroup         // 根布局
    lateinit var mScrollView: WriteScrollView    // 滚动布局
    lateinit var mFloatLayout: ViewGroup      // 浮动操作布局
    lateinit var mPanelView: ViewGroup
    lateinit var mTitleWatcher: TextViewTextObservable
    lateinit var mContentWatcher: TextViewTextObservable

    internal lateinit var mWordsView: TextView
    internal lateinit var mWordsSelectedView: TextView

    internal lateinit var mSymbolAdapter: FAdapter<String>
    internal lateinit var mScrollDirection: ImageView // 滚动方向

    lateinit var mEditorListener: EditorListener

    /**
     * Exposes the base class presenter to the inner helper classes and others in this package.
     */
    internal val presenter get() = mPresenter

    override fun initPresenter(): WriteChapterContract.Presenter {
        return WriteChapterPresenter().asyncInit() as WriteChapterContract.Presenter
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Everything that touches the save status, undo/redo or share views goes through this
        // reference.
        mAction = context as WriteAction
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Only a blank placeholder is inflated here. The real editor layout is added later in
        // init.
        return inflater.inflate(R.layout.view_blank, container, false)
    }

    override fun initView(rootView: View) {
        // Runs on the blank root, so the background is in place before the async layout arrives.
        updateEditBackground()
    }

    override fun init(initData: Any?, e: Throwable?) {
        // Inflates the editor layout off the main path and attaches it to the blank root
        // (attachToRoot is true). InflateFinishedListener receives this fragment for the follow-up
        // work.
        AsyncInflater.get().inflate(requireContext(), R.layout.fragment_write_chapter, rootView as ViewGroup, true,
            InflateFinishedListener(this))
    }

    override fun showWriteChapter(writeChapter: WriteChapter) {
        mWriteChapter = writeChapter
        // Both loads run inside runIgnoreTextChanges on their watchers, so text set here is kept
        // apart from typed input.
        mTitleWatcher.runIgnoreTextChanges { mTitleView.setText(writeChapter.title) }
        mContentWatcher.runIgnoreTextChanges(ShowWriteChapterRunnable(this, writeChapter)::run)
        updateWords()
        updateConflict()

        // The title and content views may arrive disabled. The first chapter shown enables them
        // and sets their hints, and later loads leave them alone.
        if (!mTitleView.isEnabled) {
            mTitleView.isEnabled = true
            mTitleView.hint = "请输入标题"
        }
        if (!mContentView.isEnabled) {
            mContentView.hint = "欢迎您使用墨咕"
            mContentView.isEnabled = true
        }
    }
    override fun chapterSaved() {
        // Called when the presenter finishes saving, and moves the status from waiting (1) to
        // saved (2).
        mSaveStatus = 2
        updateSaveStatusView()
    }

    override fun showQuickInput(quickInputList: List<String>) {
        mQuickInputAdapter?.setListNotify(quickInputList)
    }

    /**
     * Recolours the status view and attaches or removes its click handler, then refreshes the
     * status text, so a conflict flag change shows up immediately.
     */
    override fun updateConflict() {
        val saveStatusView = mAction.saveStatusView
        if (mWriteChapter.conflict) {
            saveStatusView.setTextColor(SkinManager.getColor(requireContext(), R.color._warning))
            saveStatusView.setOnClickListener {
                ConfirmDialog.newInstance(
                    "同步冲突",
                    "当前章节在其他设备有新内容，请备份本章节后，\n退出编辑并查看新内容",
                    "备份本章节",
                    "退出",
                    false
                )
                    .setCallback(object : ConfirmDialog.Callback {
                        override fun onConfirm(options: String, checkBox: Boolean) {
                            // A true checkBox leaves the editor through the activity's back press.
                            // Any other answer opens the backup screen so the chapter can be kept
                            // first.
                            if (checkBox) { // 是否确认退出
                                requireActivity().onBackPressed()
                            } else {
                                mAction.turnToWriteBackupActivity()
                            }
                        }
                    })
                    .showOne(fragmentManager(), "conflict")
            }
        } else {
            saveStatusView.setTextColor(SkinManager.getColor(requireContext(), R.color._explain1))
            // Clearing the listener makes the status view inert again once the conflict is gone.
            saveStatusView.setOnClickListener(null)
        }
        updateSaveStatusView()
    }

    override fun updateWriteChapter(error: String) {
        // With no error text, both fields are reloaded from the current model without counting as
        // typing. Otherwise the error is shown in a dialog that either leaves or starts a new
        // chapter.
        if (error == "") {
            mTitleWatcher.runIgnoreTextChanges { mTitleView.setText(mWriteChapter.title) }
            mContentWatcher.runIgnoreTextChanges { mContentView.setContent(mWriteChapter.content) }
            updateWords()
            updateConflict()
        } else {
            ConfirmDialog.newInstance("温馨提示", error, "新建章节", "退出码字", false)
                .setCallback(object : ConfirmDialog.Callback {
                    override fun onConfirm(options: String, checkBox: Boolean) {
                        if (checkBox) {
                            requireActivity().onBackPressed()
                        } else {
                            createNewChapter()
                        }
                    }
                })
                .showOne(fragmentManager(), "deleted")
        }
    }

    override fun cbChangeFunWriteFee() {
        updateWords()
    }

    override fun onVisible(isFirstVisible: Boolean) {
        // Skips the first visibility, which the initial load already covers, and guards against a
        // chapter that has not been shown yet.
        if (!isFirstVisible && ::mWriteChapter.isInitialized) {
            updateSaveStatusView()
        }
    }

    override fun invoke(v: View) {
        // Repeated fast taps on the same view are dropped before any branch runs.
        if (Views.isFastDoubleClick(v)) return
        when (v.id) {
            R.id.add -> clickAddQuickInput()
            R.id.manage -> {
                QuickInputManageActivity.start(this, REQ_QUICK_INPUT_MANAGE, mWriteChapter.bookId)
            }
            R.id.quickInput -> clickQuickInput()

            R.id.setup -> clickSetup()
            R.id.scrollDirection -> {
                // Key1 holds the last scroll direction set by onScrollDirection. With no direction
                // recorded the tap does nothing, down jumps to the content height (the bottom),
                // and up jumps to 0.
                val down = mScrollDirection.getTag(R.id.key1) as Boolean? ?: return
                val y = if (down) mContentView.height else 0
                mScrollView.smoothScrollTo(0, y)
            }
        }
    }

// 标题内容更改 start

    fun inputTitle(value: String) {
        // Title edits update the model and mark it as waiting. The word line is not recomputed
        // because only content changes the counts.
        mWriteChapter.changeTitle(value)
        waitSaveStatus()
    }

    fun inputContent(value: String) {
        mWriteChapter.changeContent(value)
        updateWords()
        waitSaveStatus()
    }

// 标题内容更改 end

    private fun updateWords() {
        // Builds up to three lines (word count, fee, speed), each added only when its option is
        // on, with newlines only between parts. For example, words and fee on with speed off gives
        // two lines, and all off hides the view.
        val sb = StringBuilder()
        if (WriteSetup.funWordsDisplay) {
            sb.append("${mWriteChapter.words}字")
        }
        if (mWriteChapter.isEnableFee) {
            if (sb.isNotEmpty()) sb.appendLine()
            sb.append("稿费：${mWriteChapter.writeFee}")
        }
        if (WriteSetup.funWriteSpeed) {
            if (sb.isNotEmpty()) sb.appendLine()
            sb.append("速度：${mWriteTyping?.getWriteSpeed()}")
            // tag表示下次刷新时间，到达该时间时安排一分钟后的刷新
            val time = System.currentTimeMillis()
            val check = mWordsView.tag ?: time
            if (check as Long <= time) {
                mWordsView.tag = time + 60000 // 下次刷新时间
                mWordsView.postDelayed({ updateWords() }, 60000)
            }
        }
        if (sb.isEmpty()) {
            Views.gone(mWordsView)
        } else {
            Views.visible(mWordsView)
            mWordsView.text = sb.toString()
        }
    }

    /**
     * Any edit sets status 1 and refreshes the label, which also marks the status view as
     * selected.
     */
    private fun waitSaveStatus() {
        mSaveStatus = 1
        updateSaveStatusView()
    }

    /**
     * Runs before leaving: it ends the typing session, stops both text watchers so no later edit
     * changes the model, and then saves with afterSave as the callback. If no chapter was ever
     * shown, nothing runs and afterSave is not called.
     */
    internal fun backWithSaved(afterSave: () -> Unit) {
        if (::mWriteChapter.isInitialized) {
            mWriteTyping?.typeDone() // 完结
            mTitleWatcher.dispose() // 取消标题监听
            mContentWatcher.dispose() // 取消内容监听
            mPresenter.saveChapter(true, afterSave)
        }
    }
    /**
     * Saves with the false flag and keeps the watchers alive, so editing can go on after
     * afterSave. As above, it does nothing before a chapter is loaded.
     */
    fun ensureSaved(afterSave: () -> Unit) {
        if (::mWriteChapter.isInitialized) {
            mPresenter.saveChapter(false, afterSave)
        }
    }

    fun saveFromTitle() {
        mPresenter.saveChapter(true)
    }
    fun saveFromContent() {
        mPresenter.saveChapter(true)
    }

    private fun updateSaveStatusView() {
        val save = mAction.saveStatusView
        // A sync conflict replaces any status text. Otherwise 1 means waiting, 2 means saved and 0
        // means auto-save.
        val text = if (mWriteChapter.conflict) {
            "同步冲突，点此解决"
        } else when(mSaveStatus) {
            1 -> "等待保存..."
            2 -> "内容已保存"
            else -> "内容自动保存"
        }
        save.text = text
        // The selected state is true only while waiting for a save, so the status view can style
        // that case differently.
        mAction.saveStatusView.isSelected = mSaveStatus == 1
    }

    private fun clickSetup() {
        WriteSetupDialog.start(childFragmentManager)
    }
    private fun clickQuickInput() {
        // 展现快速输入内容
        val listener = object : AnimatorListenerAdapter(), ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val v = animation.animatedValue as Int
                mQuickInputLayout.layoutParams.height = v
                mQuickInputLayout.requestLayout()
            }
            override fun onAnimationEnd(animation: Animator) {
                // This reads the foot height stored by changeFootSize (none before the first keyboard
                // event) and adds the panel height, matching what changeFootSize sets directly.
                mScrollView.setFootHeight((mQuickInputLayout.tag as Int? ?: 0) + mPanelView.measuredHeight);
            }
        }

        // Toggles on the selected flag: opening animates the bar height from 0 to 40dp and closing
        // animates it back.
        if (!mQuickInputView.isSelected) {
            mQuickInputView.isSelected = true
            val height = SizeKit.dp2px(40f)
            ValueAnimator.ofInt(0, height).let {
                it.addUpdateListener(listener)
                it.addListener(listener)
                it.start()
            }

            // The adapter is created and the list is asked from the presenter only on the first
            // opening. Later openings reuse it, and showQuickInput fills it when the presenter
            // answers.
            if (mQuickInputAdapter == null) {
                mQuickInputAdapter = FAdapter()
                mQuickInputAdapter!!.register(String::class.java, WriteQuickInputDelegate(this))
                mQuickInputRV.adapter = mQuickInputAdapter

                getQuickInput()
            }
        } else {
            mQuickInputView.isSelected = false
            val height = SizeKit.dp2px(40f)
            ValueAnimator.ofInt(height, 0).let {
                it.addUpdateListener(listener)
                it.addListener(listener)
                it.start()
            }
        }
    }

    private fun getQuickInput() {
        mPresenter.getQuickInput()
    }
    private fun clickAddQuickInput() {
        BottomInputDialog.show(childFragmentManager, "快捷输入",
            "", "请在此输入快捷输入内容", "快捷输入内容", 10,
            "添加", object : BottomInputDialog.Callback {
                override fun onBottomInput(text: String): Boolean {
                    // The adapter must already exist, which happens once the quick-input bar has
                    // been opened. A duplicate entry shows a warning and returns false. A new one
                    // passes the current list plus the text to the presenter, refocuses the
                    // content keyboard and returns true.
                    return if (mQuickInputAdapter!!.get().contains(text)) {
                        showWarning("内容已存在")
                        false
                    } else {
                        mPresenter.createQuickInput(mQuickInputAdapter!!.getList(), text)
                        EditTextUtil.showSoftKeyboard(mContentView as EditText)
                        true
                    }
                }
            }
        )
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showWarning("横屏")
        } else {
            showWarning("竖屏")
        }
    }

    override fun onScrollEdge(end: Boolean) {
        // 滚动消失
        (mScrollDirection.getTag(R.id.key2) as Runnable?)?.let {
            mScrollDirection.removeCallbacks(it)
            it.run()
        }
    }

    override fun onScrollDirection(down: Boolean) {
        // Key1 holds the last direction (null before any scroll), and key2 holds the delayed
        // runnable.
        val r = mScrollDirection.getTag(R.id.key1) as Boolean?
        var runnable = mScrollDirection.getTag(R.id.key2) as Runnable?
        if (runnable != null) {
            // Every direction event cancels the pending callback, so it is pushed back and only
            // fires 3s after the last event.
            mScrollDirection.removeCallbacks(runnable)
        }

        // 处理滚动方向图标改变，继续显示延时
        if (r == null || r != down) {
            mScrollDirection.setTag(R.id.key1, down)
            mScrollDirection.setImageResource(if (down) R.drawable._icon_scroll_bottom else R.drawable._icon_scroll_top)
            Views.visible(mScrollDirection)

            if (runnable == null) {
                runnable = ScrollDirectionRunnable(this)
                mScrollDirection.setTag(R.id.key2, runnable)
            }
        }

        // 处理延时
        runnable?.let {
            // The same runnable is always posted again with a 3000ms delay, even when the
            // direction did not change.
            mScrollDirection.postDelayed(it, 3000)
        }
    }

    // 键盘打开关闭监听，横屏时按键盘显示处理
    override fun onKeyboardChange(visible: Boolean, height: Int) {
        // In landscape the footer is always sized as if the keyboard were open, whatever visible
        // says.
        if (Views.isPortrait(context)) {
            changeFootSize(visible, height)
        } else {
            changeFootSize(true, height)
        }
    }

    private fun changeFootSize(visible: Boolean, height: Int) {
        // 25dp 为底部额外留白
        val footHeight = height + SizeKit.dp2px(25f)
        mQuickInputLayout.tag = footHeight
        mScrollView.setVerticalScrollBarEnabled(!visible)
        mScrollView.setFootHeight(footHeight + mPanelView.height)

        if (visible) {
            // The share view is touched only while enabled, which updateFunShareDisplay ties to
            // the setting. It uses invisible rather than gone so its space stays in the layout.
            if (mAction.shareView.isEnabled) Views.invisible(mAction.shareView)
            Views.visible(mAction.undoView, mAction.redoView)
        } else {
            if (mAction.shareView.isEnabled) Views.visible(mAction.shareView)
            Views.gone(mAction.undoView, mAction.redoView)
        }
        // The panel stays laid out (INVISIBLE) when the keyboard closes, so its height still
        // counts in the foot height above.
        mPanelView.visibility = if (visible) View.VISIBLE else View.INVISIBLE

        (mScrollDirection.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = if (visible) SizeKit.dp2px(40f) else SizeKit.dp12
    }

    override fun onDestroy() {
        // Releases the selection throttle, typing tracker and both detectors before the base class
        // teardown. Each one may be null, and a null one is skipped.
        mSelectionListener?.destroy()
        mWriteTyping?.destroy()
        mCorrectDetector?.destroy()
        mSensitiveDetector?.destroy()

        super.onDestroy()
    }

    override fun onInvisible() {

    }

    /**
     * ActivityCallback
     */
    override fun insertText(text: String, cursorOffset: Int?) {
        // Inserts at the cursor. The optional offset is then added to whatever selectionStart is
        // after the insert.
        mContentView.insertContent(mContentView.selectionStart, text, true)
        cursorOffset?.let {
            mContentView.setSelection(mContentView.selectionStart + it)
        }
    }

    override val writeChapter: WriteChapter
        get() = mWriteChapter

    override fun updateFunShareDisplay() {
        // The enabled flag set here is what changeFootSize checks before showing or hiding the
        // share view on keyboard changes.
        if (WriteSetup.funShareDisplay) {
            mAction.shareView.isEnabled = true
            mAction.shareView.visibility = View.VISIBLE
        } else {
            mAction.shareView.isEnabled = false
            mAction.shareView.visibility = View.INVISIBLE
        }
    }

    override fun updateFunWordsDisplay() {
        updateWords()
    }

    override fun updateFunWriteSpeed() {
        updateWords()
    }

    override fun updateWriteFee(fee: Float) {
        mPresenter.changeFunWriteFee(fee)
    }

    override fun updateFunQuickInput() {
        if (WriteSetup.funQuickInput) {
            Views.visible(mQuickInputLayout, mQuickInputView)
        } else {
            Views.gone(mQuickInputLayout, mQuickInputView)
        }
    }

    override fun updateFunWriteSymbol() {
        if (WriteSetup.funWriteSymbol) {
            Views.visible(mSymbolRV)
        } else {
            Views.gone(mSymbolRV)
        }
    }

    override fun updateFunAutoRotate() {
        requireActivity().requestedOrientation = if (WriteSetup.funAutoRotate) {
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED // 自动旋转界面
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT // 竖屏布局
        }
    }

    override fun updateFunKeepLight() {
        if (WriteSetup.funKeepLight) {
            requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    fun updateTextDetector() {
        // The fragment listener is installed while either detector setting is on. Turning both off
        // registers 0 and null, which detaches it.
        if (WriteSetup.funAutoSensitive || WriteSetup.funAutoCorrect) {
            mContentView.setOnFragmentListener(20, object : OnFragmentListener {
                override fun onFragmentInput(content: String, fragment: String, start: Int, after: Int) {
                    // Each detector is called through a safe call, because only one of the two
                    // settings may be on. The correct detector gets only the fragment, and the
                    // sensitive one also gets the full text and the start index.
                    mCorrectDetector?.detect(fragment)
                    mSensitiveDetector?.detect(content, fragment, start)
                }
            })
        } else {
            mContentView.setOnFragmentListener(0, null)
        }
    }

    override fun updateWriteCorrect(fromSetup: Boolean) {
        if (WriteSetup.funAutoCorrect) {
            // The detector is created lazily and kept. A full-text check runs only when the call
            // does not come from the setup dialog.
            if (mCorrectDetector == null) {
                mCorrectDetector = WriteCorrectDetector(this, mFloatLayout, mContentView as WriterEditText)
            }
            if (!fromSetup) {
                mCorrectDetector!!.detect(mContentView.text.toString())
            }
        } else if (mCorrectDetector != null) {
            // 清空高亮，同时销毁 correctDetector
            mContentView.highlightController.clearHighlight(WriteCorrectDetector.CorrectHighlight::class.java)
            mCorrectDetector!!.destroy()
            mCorrectDetector = null
        }
        // Calls marked fromSetup skip re-registering the fragment listener.
        if (!fromSetup) updateTextDetector()
    }

    override fun updateWriteSensitive(fromSetup: Boolean) {
        if (WriteSetup.funAutoSensitive) {
            // The first activation builds the detector with the skin's sensitive background
            // colour, and later ones only reload its keywords.
            if (mSensitiveDetector == null) {
                mSensitiveDetector = SensitiveDetector(mContentView as WriterEditText).also { it.color = Skins.color(R.color._editSensitiveBg) }
            } else {
                mSensitiveDetector!!.updateKeyword()
            }

            if (!fromSetup) {
                // All background highlights are cleared, and the whole text is then checked again
                // with the full text passed as both content and fragment, starting at 0.
                mContentView.highlightController.clearHighlight(BackgroundHighlight::class.java)
                // 重新进行检测
                mContentView.text.toString().let {
                    mSensitiveDetector?.detect(it, it, 0)
                }
            }
        } else if (mSensitiveDetector != null) {
            mSensitiveDetector!!.destroy()
            mSensitiveDetector = null
        }
        if (!fromSetup) updateTextDetector()
    }

    override fun updateComposing() {
        mContentView.setIndent(WriteSetup.composingIndent)
        mContentView.setDoubleLine(WriteSetup.composingParagraphLine)
        mContentView.setTrimSpace(WriteSetup.composingSpace)
    }

    override fun updateEditTextFont() {
        WriteSetup.useTextFont(mTitleView, mContentView)
    }

    override fun updateEditTextSize() {
        // Sizes above 16 get 6 extra, and 9 is then added. Example: a setting of 16 gives 25, 17
        // gives 32 and 18 gives 33, so there is a jump past 16.
        val size = if (WriteSetup.editTextSize > 16) {
            WriteSetup.editTextSize + 6F
        } else {
            WriteSetup.editTextSize.toFloat()
        }
        mContentView.setTextSize(9 + size)
    }

    override fun updateEditTextColor() {
        // Only that one literal value follows the skin's title colour. Any other value is parsed
        // as a colour string and used for title, content and both hints.
        val color = if (WriteSetup.editTextColor == "#242A39") {
            Skins.getTitle()
        } else {
            // 编辑全局文字颜色
            Color.parseColor(WriteSetup.editTextColor)
        }
        mTitleView.setTextColor(color)
        mTitleView.setHintTextColor(color)
        mContentView.setTextColor(color)
        mContentView.setHintTextColor(color)
    }

    override fun updateEditBackground() {
        WriteSetup.useBackground(rootView)
    }

    override fun updateEditUnderline() {
        // A value of 0 turns underlines off. 1 to 3 pick their own colours and any larger value
        // uses the fourth. Type 0 covers 1 and 2, 3 maps to type 1 and larger values to type 2.
        if (WriteSetup.editUnderline == 0) {
            mContentView.setUnderLineEnable(false, 0, 0)
        } else {
            val color = when(WriteSetup.editUnderline) {
                1 -> Skins.color(R.color._editUnderline1)
                2 -> Skins.color(R.color._editUnderline2)
                3 -> Skins.color(R.color._editUnderline3)
                else -> Skins.color(R.color._editUnderline4)
            }
            val underLineType = when(WriteSetup.editUnderline) {
                1, 2 -> 0
                3 -> 1
                else -> 2
            }
            mContentView.setUnderLineEnable(true, color, underLineType)
        }
    }

    override fun updateEditLineSpace() {
        // Extra spacing is always dp5 times the setting. The multiplier equals the setting only
        // above 1 and is 1 otherwise, so a setting of 2 gives 2×dp5 extra and a multiplier of 2.
        if (WriteSetup.editLineSpace > 1) {
            mContentView.setLineSpacing(SizeKit.dp5 * WriteSetup.editLineSpace.toFloat(), WriteSetup.editLineSpace.toFloat())
        } else {
            mContentView.setLineSpacing(SizeKit.dp5 * WriteSetup.editLineSpace.toFloat(), 1f)
        }
    }

    override fun updateEditPadding() {
        // Horizontal padding is dp16 times the padding factor, truncated to an int. Only left and
        // right change, and top and bottom keep their current values.
        val padding = (SizeKit.dp16 * WriteSetup.editPadding).toInt()
        mTitleView.setPadding(padding, mTitleView.paddingTop, padding, mTitleView.paddingBottom)
        mContentView.setPadding(padding, mContentView.paddingTop, padding, mContentView.paddingBottom)
    }

    override fun updateWriteSymbol() {
        // Reloads the whole symbol list from the cache and redraws the bar.
        mSymbolAdapter.setList(AppCacheHolder.getWriteSymbolList(requireContext()))
        mSymbolAdapter.notifyDataSetChanged()
    }

    override fun setContent(content: String) {
        mContentView.setContent(content, true, false)
    }

    override fun setContentHighlight(highlights: List<Highlight>) {
        mContentView.highlightController.addHighlight(highlights)
    }

    override fun modifyTitle() {
        BottomEditDialog.show(childFragmentManager, mWriteChapter.title, "请输入标题",
            20, object : BottomEditDialog.Callback {
                override fun onBottomEdit(text: String): Boolean {
                    // Setting the text on the title view lets its watcher carry the change into
                    // the model like typing.
                    mTitleView.setText(text)
                    return true
                }
            })
    }

    override fun importFromTxt() {
        BookBackupActivity.start(this, REQ_IMPORT_TXT, 11)
    }

    override fun switchChapter(chapterLocation: String) {
        val context = mAction.writeContext
        // Nothing happens while a save is pending (status 1). The reset of status, speed and
        // pending correction fragment, and the reload, run only if the context accepted the new
        // location.
        if (mSaveStatus != 1) {
            if (context.switchChapter(chapterLocation)) {
                mSaveStatus = 0
                mWriteTyping?.resetWriteSpeed() // 重置speed
                mCorrectDetector?.discardFragment()
                mPresenter.getWriteChapter(context)
            }
        }
    }

    override fun createNewChapter() {
        // Blocked under the same pending-save rule as switchChapter. The context makes the new
        // chapter and the presenter then loads it.
        if (mSaveStatus != 1) {
            mSaveStatus = 0
            mCorrectDetector?.discardFragment()
            val context = mAction.writeContext
            context.createNewChapter()
            mPresenter.getWriteChapter(context)
        }
    }

    override fun onClickMoreSetup() {
        WriteChapterSetupActivity.start(this, REQ_MORE_SETUP);
    }

    override fun deleteChapter() {
        ConfirmDialog.newInstance("删除章节", "章节删除后，可在章节回收站内找回，\n是否确认删除？")
            .setCallback(object : ConfirmDialog.Callback {
                override fun onConfirm(options: String, checkBox: Boolean) {
                    // The chapter is deleted only when checkBox is true.
                    if (checkBox) {
                        mPresenter.deleteChapter()
                    }
                }
            }).show(fragmentManager())
    }

    /**
     * Dialogs from this fragment are shown in its child fragment manager.
     */
    override fun fragmentManager(): FragmentManager {
        return childFragmentManager
    }

    override fun finish() {
        requireActivity().finish()
    }

    override fun fragment(): Fragment {
        return this;
    }

    override fun fragmentActivity(): FragmentActivity {
        return requireActivity()
    }

    override fun onClickMore() {
        if (::mWriteChapter.isInitialized) {
            // Runs a non-final save first, and the more dialog opens only from the save callback.
            ensureSaved {
                // 确保弹出前已保存
                WriteChapterMoreDialog.start(fragmentManager())
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQ_QUICK_INPUT_MANAGE) {
            // Only a RESULT_OK reloads the quick-input list from the presenter.
            if (resultCode == Activity.RESULT_OK) {
                getQuickInput()
            }
        } else if (requestCode == REQ_MORE_SETUP) {
            // Each extra key present in the result re-applies only its own setting, and missing
            // keys are left unchanged.
            if (resultCode == Activity.RESULT_OK && data != null) {
                if (data.hasExtra("funKeepLight")) {
                    updateFunKeepLight()
                }
                if (data.hasExtra("funAutoSensitive")) {
                    updateWriteSensitive()
                }
                if (data.hasExtra("funAutoRotate")) {
                    updateFunAutoRotate()
                }
            }
        } else if (requestCode == REQ_IMPORT_TXT) {
            if (resultCode == Activity.RESULT_OK) {
                // Imported text is appended at the end of the content, not at the cursor.
                BookBackupActivity.text?.let {
                    mContentView.insertContent(mContentView.length(), it, true)
                }
            }
        }
    }

    /**
     * Keeps the host's undo/redo buttons in step with the editor's history and forwards their
     * clicks to the content view.
     */
    inner class EditorListener : OnOperationListener, View.OnClickListener {
        init {
            // Needs mAction, so an instance can only be made after onAttach.
            mAction.undoView.setOnClickListener(this)
            mAction.redoView.setOnClickListener(this)
        }

        override fun onUndo(enable: Boolean) {
            mAction.undoView.isEnabled = enable
        }

        override fun onRedo(enable: Boolean) {
            mAction.redoView.isEnabled = enable
        }

        override fun onClick(v: View) {
            when(v.id) {
                R.id.undo -> mContentView.undo()
                R.id.redo -> mContentView.redo()
                else -> {}
            }
        }
    }

    /**
     * 选中文字时显示选中字数
     */
    inner class SelectionListener : WriteContent.OnSelectListener {

        /**
         * Selection events are throttled to the latest value every 666ms on the main thread before
         * reaching onSelectFinal.
         */
        private val mThrottleLatest =
            ThrottleLatest(666, AndroidSchedulers.mainThread(), SelectionThrottleLatest(this))

        override fun onSelect(view: View, selection: CharSequence?) {
            // A null selection becomes an empty string, which hides the count.
            mThrottleLatest.input(selection ?: "")
        }

        fun onSelectFinal(selection: CharSequence) {
            // An empty selection hides the count. Otherwise the count from WriteUtil.wordsCount is
            // shown.
            if (selection.isEmpty()) {
                mWordsSelectedView.visibility = View.GONE // 隐藏
            } else {
                mWordsSelectedView.visibility = View.VISIBLE
                mWordsSelectedView.text = "选中：${WriteUtil.wordsCount(selection.toString())}"
            }
        }

        fun destroy() {
            mThrottleLatest.destroy()
        }
    }
}
