/*
 * Settings screen for one book, showing its cover, name and intro after `refresh` asks the
 * presenter for the book and `showBook` fills the views. Tapping the cover opens
 * `BookCoverLookActivity` for a result, and a `RESULT_OK` from it triggers another `refresh`.
 * Tapping the name or intro opens `BookSetupEditDialog` in mode 1 or 2. Through `BookSetupAction`,
 * the screen exposes the loaded book and accepts `modifyName` and `modifyIntro`, which it forwards
 * to the presenter only once a book has loaded.
 */
package com.weldalin.mogu.mvp.view.bookshelf.book

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseActivity
import com.weldalin.mogu.data.vo.BookVo
import com.weldalin.mogu.mvp.model.kit.ImageLoader
import com.weldalin.mogu.mvp.model.kit.Skins
import com.weldalin.mogu.mvp.presenter.bookshelf.book.BookSetupContract
import com.weldalin.mogu.mvp.presenter.bookshelf.book.BookSetupPresenter
import com.weldalin.mogu.tool.util.DrawableKit
import com.weldalin.mogu.tool.util.SizeKit
import com.weldalin.mogu.tool.util.Views

/**
 * 书籍设置
 */
class BookSetupActivity : BaseActivity<BookSetupContract.View, BookSetupContract.Presenter, Any>(), BookSetupContract.View, BookSetupAction, (View) -> Unit {

    companion object {
        /**
         * This code is matched in `onActivityResult`, and the cover screen sets `RESULT_OK` after
         * a successful upload.
         */
        private val REQ_BOOK_COVER = 100

        fun start(context: Context, bookId: Long) {
            context.startActivity(Intent(context, BookSetupActivity::class.java)
                    .putExtra("bookId", bookId))
        }
    }

    private var mBookId: Long = 0
    /**
     * This stays null until `showBook` runs, and the cover click and both modify methods do
     * nothing while it is null.
     */
    private var mBookVo: BookVo? = null
    private lateinit var mCoverView: ImageView
    private lateinit var mNameView: TextView
    private lateinit var mIntroView: TextView

    override fun initPresenter(): BookSetupContract.Presenter = BookSetupPresenter()

    override fun name(): String = "书籍设置"

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        // A missing extra gives 0. When `finishWhenEmpty` returns true, the layout is never set.
        mBookId = intent.getLongExtra("bookId", 0)
        if (finishWhenEmpty(mBookId)) {
            return
        }
        setContentView(R.layout.activity_book_setup)
    }

    override fun initView() {
        findViewById<View>(R.id.back).setOnClickListener(this)
        // The modify view only gets a rounded background from the skin here, and no click listener
        // is attached to it.
        findViewById<View>(R.id.modify).background = DrawableKit.bg(SizeKit.dp20, Skins.background1)
        mCoverView = findViewById(R.id.cover)
        mCoverView.setOnClickListener(this)
        mNameView = findViewById(R.id.name)
        mNameView.setOnClickListener(this)
        mIntroView = findViewById(R.id.intro)
        mIntroView.setOnClickListener(this)
    }

    override fun init(initData: Any?, e: Throwable?) {
        super.init(initData, e)
        // `refresh` is also reused after the cover screen reports a change.
        refresh()
    }

    override fun invoke(v: View) {
        if (Views.isFastDoubleClick(v)) {
            return
        }
        when (v.id) {
            R.id.back -> onBackPressed()
            R.id.cover -> clickCover()
            R.id.name -> clickName()
            R.id.intro -> clickIntro()
        }
    }

    /** 刷新书籍信息 */
    private fun refresh() {
        mPresenter.getBook(mBookId)
    }

    /** 查看书籍封面 */
    private fun clickCover() {
        // The book's own id is passed to the cover screen, and only once the book has loaded.
        mBookVo?.let { BookCoverLookActivity.start(this, REQ_BOOK_COVER, it.getBookId()) }
    }

    /** 修改书籍名称 */
    private fun clickName() {
        // Mode 1 edits the name and mode 2 edits the intro.
        BookSetupEditDialog.newInstance(1).show(supportFragmentManager)
    }

    /** 修改书籍简介 */
    private fun clickIntro() {
        BookSetupEditDialog.newInstance(2).show(supportFragmentManager)
    }

    override fun showBook(book: BookVo) {
        mBookVo = book
        // Unlike the cover screen, the full cover string is passed to `ImageLoader.normal` without
        // `getCoverThumb`.
        ImageLoader.normal(this, mCoverView, book.getCover())
        mNameView.text = book.getName()
        mIntroView.text = book.getIntro()
    }

    override val book: BookVo?
        get() = mBookVo

    override fun modifyName(name: String) {
        // An edit made before the book has loaded is dropped without notice.
        mBookVo?.let { mPresenter.modifyName(it, name) }
    }

    override fun modifyIntro(intro: String) {
        mBookVo?.let { mPresenter.modifyIntro(it, intro) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The book is fetched again so the new cover appears here.
        if (requestCode == REQ_BOOK_COVER && resultCode == Activity.RESULT_OK) {
            refresh()
        }
    }

}
