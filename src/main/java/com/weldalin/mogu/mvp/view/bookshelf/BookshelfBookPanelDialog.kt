/*
 * Shows a bottom-sheet dialog of actions for one bookshelf book. It reads the book id from its
 * arguments, asks the presenter for the book in init, and fills in the cover, name, word count and
 * write label in showBook. Clicks do nothing until that book is set; most then open another screen
 * and dismiss the dialog. A SingleWatcher created in initView is bound to the book in showBook,
 * feeds its sync status to onWatchLively, and is destroyed with the view. Deleting goes through a
 * confirm dialog and the presenter, and the dialog closes in callbackTrashBook.
 */
package com.weldalin.mogu.mvp.view.bookshelf

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.sellarel.diffuseimageview.DiffuseImageView
import com.weldalin.docsync.client.DocumentStatus
import com.weldalin.docsync.client.SingleWatcher
import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseDialog
import com.weldalin.mogu.data.vo.BookVo
import com.weldalin.mogu.mvp.model.biz.writer.WriterSync
import com.weldalin.mogu.mvp.model.kit.ImageLoader
import com.weldalin.mogu.mvp.model.kit.SkinManager
import com.weldalin.mogu.mvp.model.kit.Skins
import com.weldalin.mogu.mvp.presenter.bookshelf.BookshelfBookPanelContract
import com.weldalin.mogu.mvp.presenter.bookshelf.BookshelfBookPanelPresenter
import com.weldalin.mogu.mvp.view.bookshelf.backup.BookBackupActivity
import com.weldalin.mogu.mvp.view.bookshelf.book.BookMoveGroupDialog
import com.weldalin.mogu.mvp.view.bookshelf.book.BookSetupActivity
import com.weldalin.mogu.mvp.view.bookshelf.chapter.ChapterHomeActivity
import com.weldalin.mogu.mvp.view.bookshelf.preview.BookPreviewActivity
import com.weldalin.mogu.mvp.view.bookshelf.write.WriteActivity
import com.weldalin.mogu.mvp.view.dialog.ConfirmDialog
import com.weldalin.mogu.tool.util.DrawableKit
import com.weldalin.mogu.tool.util.SizeKit
import com.weldalin.mogu.tool.util.Views

class BookshelfBookPanelDialog : BaseDialog<BookshelfBookPanelContract.View, BookshelfBookPanelContract.Presenter, Any>(), BookshelfBookPanelContract.View, View.OnClickListener, SingleWatcher.SingleWatchListener {

    companion object {

        /**
         * The bookId!! throws a NullPointerException when called with null; the id is stored under
         * "bookId" and read back in onCreate.
         */
        fun newInstance(bookId: Long?) = BookshelfBookPanelDialog().apply {
            arguments = Bundle().apply {
                putLong("bookId", bookId!!)
            }
        }
    }

    override fun getTheme(): Int = R.style.BaseDialog
    override fun getAnim(): Int = R.style.DialogAnimation_FromBottom
    override fun layoutResId(): Int = R.layout.dialog_bookshelf_book_panel

    private var mAction: BookshelfHomeAction? = null
    private var mBookId: Long = 0L
    private var mBookVo: BookVo? = null
    private lateinit var mWriteView: TextView
    private lateinit var statusView: LottieAnimationView
    private lateinit var watcher: SingleWatcher

    override fun initPresenter(): BookshelfBookPanelContract.Presenter = BookshelfBookPanelPresenter()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment is preferred as the host; when it is null or does not implement
        // BookshelfHomeAction, the context is tried, and mAction stays null if neither qualifies.
        parentFragment.let {
            if (it is BookshelfHomeAction) mAction = it
            else if (context is BookshelfHomeAction) mAction = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws if the dialog was built without newInstance, and getLong gives 0
        // when the key is absent.
        mBookId = requireArguments().getLong("bookId")
    }

    override fun initView(context: Context, view: View) {
        view.setOnClickListener(this)

        view.findViewById<View>(R.id.group).let { group ->
            group.background = DrawableKit.bg(SizeKit.dp16, SizeKit.dp16, 0, 0, Skins.color(R.color._dialogLightBg))

            group.findViewById<View>(R.id.delete).setOnClickListener(this)

            val list = group.findViewById<ViewGroup>(R.id.list)
            val outlineColor = SkinManager.getColor(context, R.color._bookPanelOutline)
            // This one drawable instance is shared by every child of the list, while close and
            // write each get their own border.
            val outline = DrawableKit.border(SizeKit.dp8, outlineColor)
            for (i in 0 until list.childCount) {
                val child = list.getChildAt(i)
                child.setOnClickListener(this)
                child.background = outline
            }

            group.findViewById<View>(R.id.close).let {
                it.setOnClickListener(this)
                it.background = DrawableKit.border(SizeKit.dp8, outlineColor)
            }

            mWriteView = group.findViewById(R.id.write)
            mWriteView.setOnClickListener(this)
            mWriteView.background = DrawableKit.border(SizeKit.dp8, outlineColor)

            statusView = group.findViewById(R.id.status)
            // The watcher is only created here and gets its book id later in showBook;
            // onDestroyView checks isInitialized in case this never ran.
            watcher = WriterSync.statusManger().createSingleWatcher()
        }
    }

    override fun onClick(v: View) {
        if (Views.isFastDoubleClick(v)) return
        // Until showBook has set mBookVo, every click, including close and the background, returns
        // here without dismissing the dialog.
        val book = mBookVo ?: return
        when (v.id) {
            R.id.setup -> BookSetupActivity.start(requireContext(), mBookId)
            // The third argument differs per button: 2 for setting, 1 for write and 0 for outline.
            R.id.setting -> WriteActivity.start(requireContext(), book.getWriteContext(), 2)
            R.id.move -> BookMoveGroupDialog
                .newInstance(book.getGroupId(), mBookId).show(requireActivity().supportFragmentManager)
            R.id.chapterImport -> BookBackupActivity.start(requireContext(), 12, mBookId)
            R.id.bookExport -> BookBackupActivity.start(requireContext(), 2, mBookId)
            R.id.chapter -> startChapterContents()
            R.id.delete -> {
                ConfirmDialog
                    .newInstance("删除书籍", "若书籍删除后，可在书籍回收站内找回，\n是否确认删除？")
                    .setCallback { _, value -> if (value) mPresenter!!.trashBook(mBookId) }
                    .show(childFragmentManager)
                // Returning skips the dismiss below so the confirm dialog, which lives in this
                // dialog's child fragment manager, is not torn down with it; the panel closes in
                // callbackTrashBook instead.
                return
            }
            R.id.write -> {
                // A book with a previous write session resumes it, otherwise the chapter list
                // opens; the label set in showBook follows the same test.
                if (book.hasLastWrite()) {
                    WriteActivity.start(requireContext(), book.getWriteContext(), 1)
                } else {
                    startChapterContents()
                }
            }
            R.id.preview -> BookPreviewActivity.start(requireContext(), mBookId)
            R.id.outline -> WriteActivity.start(requireContext(), book.getWriteContext(), 0)
            else -> {
            }
        }
        // Close, the root view and any unlisted id fall through the empty else branch and only
        // reach this dismiss.
        dismissAllowingStateLoss()
    }

    private fun startChapterContents() {
        ChapterHomeActivity.start(requireContext(), mBookId)
    }

    override fun init(initData: Any?, e: Throwable?) {
        // 允许子视图绘制到父容器边界之外
        (requireView().parent as ViewGroup).clipChildren = false

        mPresenter!!.getBook(mBookId)
    }

    override fun onDetach() {
        super.onDetach()
        // Clearing the host reference keeps the detached dialog from holding on to the activity or
        // parent fragment.
        mAction = null
    }

    override fun showBook(book: BookVo) {
        mBookVo = book
        val coverView: DiffuseImageView = requireView().findViewById(R.id.cover)
        val nameView: TextView = requireView().findViewById(R.id.name)
        val wordTotalView: TextView = requireView().findViewById(R.id.wordTotal)
        // The cover is loaded as a bitmap sized 108 by 144 dp with dp6 corners, and it is set on
        // the view only once onReady fires.
        ImageLoader.loadTargetBitmap(
                context, book.getCover(), SizeKit.dp6,
                true, true, true,
                SizeKit.dp2px(108f), SizeKit.dp2px(144f),
                object :ImageLoader.BitmapTarget(){
                    override fun onReady(bitmap: Bitmap) {
                        coverView.setImageBitmap(bitmap)
                    }
                }
        )
        nameView.text = book.getName()
        wordTotalView.text = "${book.wordTotal}字"
        mWriteView.text = if (book.hasLastWrite()) "继续码字" else "开始码字"
        // The refresh is asynchronous, so status arrives later through onWatchLively, which posts
        // back to the view before touching it.
        watcher.init(book.getBookId(), this).refreshStatusAsync()
    }

    override fun callbackTrashBook() {
        dismissAllowingStateLoss()
    }

    override fun onWatchLively(status: DocumentStatus) {
        statusView.post {
            // The tag records which icon is showing: 1 and 2 for up-down, 3 and 4 for upload, 5
            // and 6 for download, and 0 for hidden. For example, two uploading statuses in a row
            // set tag 3 and start the animation once; the second sees tag 3 and does nothing.
            val tagOn = 1
            val tagOff = 0
            // The up-down check runs first, so a status that also passes the upload or download
            // test shows the up-down icon.
            if (status.isUpDown(true)) {
                statusView.visibility = View.VISIBLE
                if (status.isRunning(true)) {
                    if (statusView.tag != tagOn) {
                        statusView.tag = tagOn
                        statusView.setAnimation(R.raw.sync_updowning)
                        statusView.playAnimation()
                    }
                } else {
                    if (statusView.tag != 2) {
                        statusView.tag = 2
                        statusView.setImageResource(R.drawable._icon_load_complex)
                    }
                }
            } else if (status.isUpload(true)) {
                statusView.visibility = View.VISIBLE
                if (status.isRunning(true)) {
                    if (statusView.tag != 3) {
                        statusView.tag = 3
                        statusView.setAnimation(R.raw.sync_uploading)
                        statusView.playAnimation()
                    }
                } else {
                    if (statusView.tag != 4) {
                        statusView.tag = 4
                        statusView.setImageResource(R.drawable._icon_waitting_upload)
                    }
                }
            } else if (status.isDownload(true)) {
                statusView.visibility = View.VISIBLE
                if (status.isRunning(true)) {
                    if (statusView.tag != 5) {
                        statusView.tag = 5
                        statusView.setAnimation(R.raw.sync_downloading)
                        statusView.playAnimation()
                    }
                } else {
                    if (statusView.tag != 6) {
                        statusView.tag = 6
                        statusView.setImageResource(R.drawable._icon_waitting_download)
                    }
                }
            } else {
                // On the first idle status the tag is still null, so the view is cancelled and
                // hidden; after that, repeated idle statuses return early.
                if (statusView.tag != null && statusView.tag == tagOff) return@post
                statusView.tag = tagOff
                statusView.cancelAnimation()
                statusView.visibility = View.GONE
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Guarded because the view can be destroyed before initView assigned the watcher.
        if (::watcher.isInitialized) {
            watcher.destroy()
        }
    }

}
