/*
 * Builds a book preview. getBookContents runs an anonymous FastTask that reads the book, makes a
 * BookCardVo from its id and name, and fetches its chapter marks, then sends both to the view as a
 * Pair. A dialog is shown on start and hidden on stop. getBookContent skips the task and returns
 * ChapterManager's chapters directly.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.preview

import com.sellarel.fdroid.utils.FastTask
import com.sellarel.reader.model.IBookChapter
import com.sellarel.reader.model.IBookChapterMark
import com.weldalin.mogu.data.po.writer.BookPo
import com.weldalin.mogu.data.vo.BookCardVo
import com.weldalin.mogu.mvp.model.db.manage.reality.BookManager
import com.weldalin.mogu.mvp.model.db.manage.reality.ChapterManager

class BookPreviewPresenter : BookPreviewContract.Presenter() {

    /**
     * Set on each getBookContents run. It is lateinit, so it holds no value until the first run
     * sets it.
     */
    private lateinit var mBook: BookPo

    override fun getBookContents(bookId: Long) {
        object : FastTask<Pair<BookCardVo, List<IBookChapterMark>>>() {
            override fun task(): Pair<BookCardVo, List<IBookChapterMark>> {
                mBook = BookManager.getBook(bookId)
                val vo = BookCardVo(mBook.id, mBook.name)
                val contents = ChapterManager.getChapterContentsInBookPreview(bookId)
                // An empty chapter list is turned into an error, so fail shows the message instead
                // of an empty preview.
                if (contents.isEmpty()) {
                    throw FastTask.error("还没有添加章节呢~")
                }
                return Pair(vo, contents)
            }

        }.runIO(object : FastTask.Result<Pair<BookCardVo, List<IBookChapterMark>>>() {
            override fun start() {
                showDialog(false)
            }

            override fun success(pair: Pair<BookCardVo, List<IBookChapterMark>>) {
                if (isActive) {
                    mView.showBookContents(pair.first, pair.second)
                }
            }

            override fun fail(error: Throwable, info: String) {
                if (isActive) {
                    mView.fail(error, info)
                }
            }

            override fun stop() {
                hideDialog()
            }
        },mView)
    }

    override fun getBookContent(chapterId: List<Long>): List<IBookChapter> {
        return ChapterManager.getBookPreviewChapterVo(chapterId)
    }
}
