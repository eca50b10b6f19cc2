/*
 * Opens the preview reader for a newly created book, then pages, jumps to a chapter and switches
 * page modes through its views and public methods. setUp logs in and creates the book, and open()
 * starts the activity with the book id under the BOOK_ID extra. It returns the controller so a
 * test can drive the lifecycle itself. Pages turn through the PageView's controller, and every
 * step is polled because the reader loads and lays out chapters later.
 */
package com.weldalin.mogu.mvp.view.bookshelf.preview

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sellarel.reader.PageMode
import com.sellarel.reader.PageView
import com.sellarel.reader.model.ReadSettingInfo
import com.weldalin.mogu.Jobs
import com.weldalin.mogu.R
import com.weldalin.mogu.Jobs.until
import com.weldalin.mogu.mvp.model.cache.AppCache
import com.weldalin.mogu.mvp.model.db.manage.reality.BookManager
import com.weldalin.mogu.mvp.model.db.manage.reality.ChapterManager
import com.weldalin.mogu.mvp.model.db.manage.reality.VolumeManager
import com.weldalin.mogu.server.StandInServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/** J35: the preview reader pages through the book, chapter after chapter. */
@RunWith(RobolectricTestRunner::class)
class BookPreviewActivityTest {
    private lateinit var server: StandInServer
    private var bookId = 0L

    @Before
    fun setUp() {
        server = Jobs.server()
        Jobs.login(server, "13840000020")
        bookId = Jobs.io { BookManager.create("长夜", "", "") }
    }

    @After
    fun tearDown() = Jobs.stop(server)

    private fun open() = Jobs.open(BookPreviewActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), BookPreviewActivity::class.java).putExtra("BOOK_ID", bookId))

    @Test
    fun j35_previewPagesAcrossChaptersInEveryMode() {
        val v = Jobs.io { VolumeManager.createVolume(bookId, "第一卷", "", null) }
        // The first chapter is 200 repeated lines, enough to span several pages; the second is a
        // single short line.
        Jobs.io { ChapterManager.create(bookId, v, "第一章", "天地玄黄，宇宙洪荒。\n".repeat(200), 2000, null) }
        val second = Jobs.io { ChapterManager.create(bookId, v, "第二章", "日月盈昃。", 5, null) }
        val controller = open()
        val preview = controller.get()
        val chapter = preview.findViewById<TextView>(R.id.chapter)
        until { chapter.text == "第一章" }
        val pages = preview.findViewById<PageView>(R.id.reader).getPageController(ReadSettingInfo())
        var turns = 0
        // Turns forward until the chapter label changes: nextPage(false) is polled until it
        // returns true, then nextPage(true) is called, and turns counts the pages needed to leave
        // the first chapter.
        while (chapter.text == "第一章") {
            until { pages.nextPage(false) }
            pages.nextPage(true)
            turns++
            Jobs.pass(20)
        }
        assertTrue("the long chapter fills more than one page", turns > 1)
        // The label shows the count of 5 passed to create for the second chapter.
        assertEquals("本章：5字", preview.findViewById<TextView>(R.id.words).text.toString())
        // One page back crosses into the first chapter again.
        until { pages.prePage(false) }
        pages.prePage(true)
        assertEquals("第一章", chapter.text.toString())
        // The panel's contents list opens another chapter; its page-turn choice changes the mode.
        preview.findViewById<View>(R.id.contents).performClick()
        until { preview.findViewById<RecyclerView>(R.id.rv)?.adapter?.itemCount ?: 0 > 0 }
        val contents: View = preview.findViewById(R.id.rv)
        // Walks up from the list through its parents to the contents dialog view and opens the
        // second chapter through it directly.
        generateSequence(contents) { it.parent as? View }
                .filterIsInstance<BookPreviewContentsDialog>().first().onClickChapter(second)
        until { chapter.text == "第二章" }
        preview.findViewById<View>(R.id.page).performClick()
        Jobs.pass(300)
        preview.findViewById<View>(R.id.follow).performClick()
        // The follow choice in the page panel gives SLIDE mode.
        until { preview.slideMode == PageMode.SLIDE }
        // Each mode is applied in enum order and awaited; the stored pageAnimType afterwards is
        // expected to read SCROLL.
        for (mode in PageMode.values()) {
            preview.changeSlideMode(mode)
            until { preview.slideMode == mode }
        }
        assertEquals("SCROLL", AppCache.getString("pageAnimType", ""))
        preview.changeTextSize(24f)
        until { preview.textSize == 24f }
        preview.changeSlideMode(PageMode.COVER)
        // Takes the activity through pause, stop and destroy after the last mode change.
        controller.pause().stop().destroy()
    }

    @Test
    fun previewOfBookWithoutChaptersSaysSo() {
        open()
        // With no chapters, opening shows a dialog with this message instead of pages.
        until { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.content)?.text == "还没有添加章节呢~" }
    }
}
