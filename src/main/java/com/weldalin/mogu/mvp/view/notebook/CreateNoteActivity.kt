/*
 * Screen for creating or editing a note. It reads folderId and noteId from the intent, asks the
 * presenter for the note, and fills the views in showNote. After that, each keystroke updates the
 * note in memory, counts its words and marks it as pending, and one second of quiet triggers a
 * presenter save whose noteSaved callback marks it saved. Images sit in a horizontal list at the
 * foot of the note, capped at 20; picker uploads and deletions from the image viewer each send the
 * whole remaining list to the presenter. The selected state of mSaveView marks unsaved text, and
 * onBackPressed checks it to flush a save before leaving.
 */
package com.weldalin.mogu.mvp.view.notebook

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.effective.android.panel.PanelSwitchHelper
import com.effective.android.panel.interfaces.ContentScrollMeasurer
import com.effective.android.panel.interfaces.listener.OnKeyboardStateListener
import com.sellarel.fdroid.utils.FastTask
import com.sellarel.imagepicker.ImagePicker
import com.sellarel.imagepicker.MimeType
import com.sellarel.imagepicker.engine.GlideEngine
import com.sellarel.imagepicker.entity.SelectionSpec
import com.sellarel.writer.edit.OnOperationListener
import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseActivity
import com.weldalin.mogu.data.doo.WriteNote
import com.weldalin.mogu.data.vo.NoteImageVo
import com.weldalin.mogu.mvp.model.biz.adapt.adapter.FAdapter
import com.weldalin.mogu.mvp.model.biz.adapt.delegate.NoteImageDelegate
import com.weldalin.mogu.mvp.model.biz.writer.WriterSync
import com.weldalin.mogu.mvp.model.kit.Skins
import com.weldalin.mogu.mvp.presenter.notebook.CreateNoteContract
import com.weldalin.mogu.mvp.presenter.notebook.CreateNotePresenter
import com.weldalin.mogu.mvp.view.dialog.BottomOptionDialog
import com.weldalin.mogu.mvp.view.dialog.ConfirmDialog
import com.weldalin.mogu.tool.util.DrawableKit
import com.weldalin.mogu.tool.util.EditTextUtil
import com.weldalin.mogu.tool.util.SizeKit
import com.weldalin.mogu.tool.util.Views
import com.weldalin.mogu.tool.util.WriteUtil
import com.weldalin.mogu.tool.view.rxview.RxTextView
import com.weldalin.mogu.tool.view.rxview.TextViewTextObservable
import com.weldalin.mogu.tool.view.write.WriteContent
import com.weldalin.mogu.tool.view.write.WriteScrollView
import com.trello.rxlifecycle3.android.ActivityEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

/**
 *      文件描述：新建/编辑笔记
 *          - 笔记末尾最多插入20张图片
 */
class CreateNoteActivity: BaseActivity<CreateNoteContract.View, CreateNoteContract.Presenter, Any>()
        , CreateNoteContract.View, CreateNoteAction, (View) -> Unit, OnKeyboardStateListener, OnOperationListener {
    companion object {
        /**
         * Also shown as the denominator of the word counter and passed to the input length filter.
         */
        private const val MAX_WORDS = 10000 // 单条笔记最大字数
        private const val REQ_PICK_IMAGE = 100 // 相册请求码
        private const val REQ_LOOK_IMAGE = 200 // 查看图片

        /**
         * The intent carries no noteId, so onCreateActivity falls back to -1, meaning a new note.
         */
        fun create(context: Context, folderId: Long) {
            context.startActivity(Intent(context, CreateNoteActivity::class.java)
                    .putExtra("folderId", folderId)
            )
        }

        /**
         * The intent carries no folderId, so mFolderId falls back to 0.
         */
        fun modify(context: Context, noteId: Long) {
            context.startActivity(Intent(context, CreateNoteActivity::class.java)
                    .putExtra("noteId", noteId)
            )
        }
    }

    /*
    * 数据参数
    */
    private var mFolderId: Long = 0 // 所属文件夹
    /**
     * After the first save, noteSaved replaces it with the stored id and writes that id back into
     * the intent.
     */
    private var mNoteId: Long = -1 // 笔记ID。 -1: 新建，> 0 修改
    /**
     * Keystroke stream of mContentView; showNote loads text through runIgnoreTextChanges, and
     * onBackPressed disposes it before a final save.
     */
    private lateinit var mContentWatcher: TextViewTextObservable
    /**
     * Lateinit, so any handler that reads it before showNote, such as a style click, throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mWriteNote: WriteNote // 笔记数据（包含调整风格），在showNote()后才有数据

    /*
    * 界面组件
    */
    private lateinit var mScrollView: WriteScrollView
    private lateinit var mContentView: WriteContent // 正文内容框
    private lateinit var mSaveView: TextView // 保存状态
    private lateinit var mTimeView: TextView // 修改时间
    private lateinit var mStyleView: View // 笔记风格
    private lateinit var mRV: RecyclerView // 图片列表
    private lateinit var mAdapter: FAdapter<NoteImageVo>
    private lateinit var mInputBar: ViewGroup // 图片/撤消/重做/笔记字数
    private lateinit var mImageView: View
    private lateinit var mUndoView: View // 撤消
    private lateinit var mRedoView: View // 重做
    /**
     * The input bar's children are looked up by position: 1 is undo, 2 is redo, 3 is the word
     * counter, so reordering the layout breaks these bindings.
     */
    private lateinit var mWordsView: TextView // 笔记字数
    /**
     * 保存状态
     * 0：内容自动保存，1：等待保存，2：内容已保存
     */
    private var mSaveStatus = 0 // 保存状态

    override fun initPresenter(): CreateNoteContract.Presenter = CreateNotePresenter()

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        mFolderId = intent.getLongExtra("folderId", 0)
        // -1 is the new-note marker that noteSaved tests for.
        mNoteId = intent.getLongExtra("noteId", -1)

        setContentView(R.layout.activity_create_note)

        // Paired with turnSyncRateNormal in onDestroy, so the lowered sync rate lasts exactly as
        // long as this screen.
        WriterSync.turnSyncRateWeaken()
    }

    override fun initView() {
        findViewById<View>(R.id.back).setOnClickListener(this)
        findViewById<View>(R.id.more).setOnClickListener(this)

        /*
        * 正文内容
        */
        mSaveView = findViewById(R.id.save)
        // The padding goes on the save label's parent, so the whole header row clears the system
        // bars.
        Views.fitsSystemWindowPadding(mSaveView.parent as View) // 适配系统窗口
        mTimeView = findViewById(R.id.time)
        mStyleView = findViewById<View>(R.id.style).apply {
            setOnClickListener(this@CreateNoteActivity)
        }
        mScrollView = findViewById(R.id.scroll)
        mContentView = findViewById<WriteContent>(R.id.content).apply {
            // The filter gets both MAX_WORDS and 20000.
            setFilters(arrayOf(
                    WriteUtil.lengthLimit(MAX_WORDS, 20000)
            ))
            setTextColor(Skins.color(R.color._title))
            setHintTextColor(Skins.color(R.color._inputHint))
            setOperationListener(this@CreateNoteActivity)
        }
        // doOnNext runs on every change at once (model, counter, pending state), while debounce
        // waits one second without input on the main thread before save. For example, typing "abc"
        // quickly fires three model updates but only one save. getLifecycle ties the subscription
        // to DESTROY.
        mContentWatcher = RxTextView.textChanges(mContentView).apply {
            doOnNext { inputContent(it.toString()) } // 返回新输入的文本
                    .debounce(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread()) // 超过设置时间后才返回新的输入
                    .compose(getLifecycle(ActivityEvent.DESTROY))
                    .subscribe(object : FastTask.Result<CharSequence>() {
                        override fun success(value: CharSequence) {
                            // The presenter reports success through noteSaved, which moves the
                            // status from pending to saved.
                            save()
                        }
                    })
        }

        /*
        * 图片
        */
        mImageView = findViewById<View>(R.id.image).apply {
            setOnClickListener(this@CreateNoteActivity)
        }
        mAdapter = FAdapter<NoteImageVo>().apply {
            // The delegate gets this activity as its action target, so taps on an image come back
            // as onClickNoteImage.
            register(NoteImageVo::class.java, NoteImageDelegate(this@CreateNoteActivity))
        }
        mRV = findViewById<RecyclerView>(R.id.rv).apply {
            layoutManager = LinearLayoutManager(this@CreateNoteActivity, LinearLayoutManager.HORIZONTAL, false)
            adapter = mAdapter
        }
        mInputBar = findViewById(R.id.inputBar)
        // Undo and redo are matched by identity at the top of invoke, before the fast-double-click
        // guard, so quick repeated taps all count.
        mUndoView = mInputBar.getChildAt(1).apply {
            setOnClickListener(this@CreateNoteActivity)
        }
        mRedoView = mInputBar.getChildAt(2).apply {
            setOnClickListener(this@CreateNoteActivity)
        }
        mWordsView = mInputBar.getChildAt(3) as TextView

        // 键盘监听
        PanelSwitchHelper.Builder(this)
                .addKeyboardStateListener(this)
                .addContentScrollMeasurer(object : ContentScrollMeasurer {
                    override fun getScrollDistance(defaultDistance: Int): Int {
                        return 0
                    }

                    override fun getScrollViewId(): Int {
                        return R.id.scroll
                    }
                })
                .addContentScrollMeasurer(object : ContentScrollMeasurer {
                    override fun getScrollDistance(defaultDistance: Int): Int {
                        return 0
                    }

                    override fun getScrollViewId(): Int {
                        return R.id.floatLayout
                    }
                })
                .build()
    }

    override fun init(initData: Any?, e: Throwable?) {
        super.init(initData, e)
        // A new note passes folderId with noteId -1; an edit passes noteId with folderId 0.
        mPresenter.getNote(mFolderId, mNoteId)
    }

    override fun showNote(writeNote: WriteNote) {
        mWriteNote = writeNote

        // 显示到界面（可能是新建，可能修改）
        mContentWatcher.runIgnoreTextChanges {
            // Inside runIgnoreTextChanges, so loading the text neither marks the note pending nor
            // starts an autosave.
            mContentView.setText(writeNote.content)
        }
        mAdapter.setListNotify(writeNote.noteImages)
        updateWordsView()
        updateTimeView()
        updateStyleView()
        updateSaveStatusView()
        mContentView.isEnabled = true
    }

    private fun updateStyleView() {
        // 更新风格
        val size = SizeKit.dp20 // 采用20dp显示
        // The swatch is the note's style colour at a fixed 20dp size; cbChangeStyle reruns this
        // after the presenter changes the colour.
        mStyleView.background = DrawableKit.bg(size, mWriteNote.styleColor)
    }

    override fun noteSaved() {
        // 内容保存成功
        mSaveStatus = 2
        updateSaveStatusView()

        // 新建笔记首次保存后，记录noteId
        if (mNoteId == -1L) {
            // The id is read from mWriteNote, and the intent copy makes a recreated activity load
            // this note instead of creating another.
            mNoteId = mWriteNote!!.noteId
            intent.putExtra("noteId", mNoteId)
        }
    }

    override fun cbChangeStyle() {
        updateStyleView()
    }

    override fun cbChangeImage() {
        // ignore
    }

    override fun cbUploadImage(vos: List<NoteImageVo>) {
        // The new images are appended first, so the presenter receives the full list, old and new.
        mAdapter.addListNotify(vos)
        // 保存图片
        mPresenter.changeImage(mAdapter.get())
    }

    private fun updateTimeView() {
        mTimeView.text = mWriteNote.modifyTime_2
    }


    private fun updateSaveStatusView() {
        // 同步修改时间、文字和颜色
        mSaveView.text = when (mSaveStatus) {
            1 -> "等待保存..."
            2 -> {
                updateTimeView()
                "内容已保存"
            }
            else -> "内容自动保存"
        }
        // Selected only while pending; onBackPressed reads this flag to decide whether to save
        // before leaving.
        mSaveView.isSelected = mSaveStatus == 1

    }

    override fun cbDeleteNote() {
        // 直接返回
        onBackPressed()
    }

    override fun invoke(v: View) {
        when {
            v == mUndoView -> mContentView.undo()
            v == mRedoView -> mContentView.redo()
            // Other views go through this guard, and a click it rejects does nothing.
            Views.isFastDoubleClick(v) -> {}
            else -> when (v.id) {
                R.id.back -> onBackPressed()
                R.id.more -> clickMore()
                R.id.style -> clickStyleView()
                R.id.image -> clickAppendImage()
            }
        }
    }

    private fun clickStyleView() {
        val currentColor = mWriteNote.styleColor
        // 选择笔记风格
        NoteStyleSelectorDialog(currentColor) { newColor: String ->
            mPresenter.changeStyleColor(newColor)
        }.show(fragmentManager())
    }

    private fun clickAppendImage() {
        // Over the cap the user sees an error instead of a permission request.
        if (mAdapter.size() < 20) {
            requestPermission("需要存储权限",
                    "您尚未授权使用相册功能，无法继续操作，请授权", "image", true,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        } else {
            showError("最多添加20张照片")
        }
    }

    override fun grantedPermission(tag: String) {
        // 申请存储权限成功
        if ("image" == tag) {
            ImagePicker.start(this, REQ_PICK_IMAGE, SelectionSpec.getNewCleanInstance(GlideEngine()).apply {
                setCapture(true)
                setCaptureDirectory("墨咕")
                setMimeTypeSet(MimeType.ofImage())
                // 只选择图片
                setMediaTypeExclusive(true)
                // 单条笔记只能有20张图片
                setMaxSelectable(20 - mAdapter.size())
            })
        }
    }

    /*
    * 正文内容输入
    */
    private fun inputContent(value: String) {
        // The content goes into the model first, because updateWordsView reads mWriteNote.words.
        mWriteNote.changeContent(value)
        updateWordsView()
        waitSaveStatus()

    }

    private fun waitSaveStatus() {
        // 开始倒计时内容自动保存
        mSaveStatus = 1
        updateSaveStatusView()
    }

    /**
     * 更新正文字数提示
     */
    private fun updateWordsView() {
        // Formatted as words/MAX_WORDS, for example "120/10000".
        mWordsView.text = StringBuilder().append(mWriteNote.words).append("/").append(MAX_WORDS).toString()
    }

    /**
     * 内容保存
     */
    private fun save() {
        // 执行保存数据
        mPresenter.saveNote()

    }

    override fun onBackPressed() {
        // If text is pending, the watcher is disposed so no debounced save fires later, and the
        // screen finishes only in the save callback; otherwise it hides the keyboard and finishes
        // at once.
        if(mSaveView.isSelected) {
            mContentWatcher.dispose()
            mPresenter.saveNote { super@CreateNoteActivity.onBackPressed() }
        } else {
            // 隐藏输入法
            EditTextUtil.hideSoftKeyboard(mContentView)
            super.onBackPressed()
        }
    }

    private fun clickMore() {
        BottomOptionDialog.show(fragmentManager(), "对笔记进行以下操作",
                arrayOf(
                        BottomOptionDialog.OptionItem(R.id.move, "移至文件夹"),
                        BottomOptionDialog.OptionItem(R.id.delete, "删 除"),
                ), { view: View ->
            when (view.id) {
                // The callback changes only the in-memory folderId; nothing is saved here.
                R.id.move -> NoteMoveFolderDialog.newInstance(mWriteNote.folderId, mWriteNote.noteId)
                        .setCallback { folderId: Long ->
                            mWriteNote.folderId = folderId
                        }
                        .show(fragmentManager())
                R.id.delete -> ConfirmDialog.newInstance("删除笔记", "笔记删除后，将无法找回，\n是否确认删除？")
                        .setCallback(object : ConfirmDialog.Callback {
                            override fun onConfirm(ids: String?, checked: Boolean) {
                                // The note is deleted only when checked is true; cbDeleteNote then
                                // leaves through onBackPressed.
                                if(checked) mPresenter.deleteNote()
                            }
                        })
                        .show(fragmentManager())
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        WriterSync.turnSyncRateNormal()
    }

    /*
    * 键盘监听
    */
    override fun onKeyboardChange(visible: Boolean, height: Int) {
        // In landscape the bar stays visible with a keyboard height of 0.
        if (Views.isPortrait(this)) {
            changeFootSize(visible, height)
        } else {
            // 横屏时固定显示输入栏
            changeFootSize(true, 0)
        }
    }

    private fun changeFootSize(visible: Boolean, height: Int) {
        mInputBar.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        // Foot height is |keyboard height − 31dp|. For example, an 800px keyboard with 31dp = 93px
        // gives 707, and height 0 gives 93.
        mScrollView.setFootHeight(Math.abs(height - SizeKit.dp2px(31f)))
    }

    override fun onUndo(enabled: Boolean) {
        // WriteContent reports whether undo is available, and the button is enabled or disabled to
        // match.
        mUndoView.isEnabled = enabled
    }

    override fun onRedo(enabled: Boolean) {
        mRedoView.isEnabled = enabled
    }

    override fun onClickNoteImage(index: Int) {
        // The adapter list is cast to ArrayList for the viewer, which reports deletions back under
        // REQ_LOOK_IMAGE.
        NoteLookImageActivity.start(this, REQ_LOOK_IMAGE, mAdapter.getList() as ArrayList<NoteImageVo>, index)
    }

    override fun name(): String {
        return "新建笔记"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK are ignored, so cancelling the picker or viewer changes
        // nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQ_PICK_IMAGE) {
                // The picked URIs are read from the "PICKED_MEDIA" extra and handed to the
                // presenter for upload.
                mPresenter.uploadImage(data!!.getParcelableArrayListExtra<android.net.Uri>("PICKED_MEDIA")!!)
            } else if (requestCode == REQ_LOOK_IMAGE) {
                val noteImages = NoteLookImageActivity.getDeleteImages(data)
                if (noteImages != null) {
                    for (vo in noteImages) {
                        // Each deleted image is removed from the list, and the remaining list goes
                        // to the presenter once after the loop.
                        mAdapter.removeNotify(vo)
                    }
                    mPresenter.changeImage(mAdapter.get())
                }
            }
        }
    }
}
