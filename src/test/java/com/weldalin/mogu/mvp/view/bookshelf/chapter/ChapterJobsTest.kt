/*
 * Drives the chapter screens of a newly created book under Robolectric against a StandInServer,
 * and checks the results in the local database. Each test builds volumes and chapters through the
 * managers inside Jobs.io. It then opens an activity with the bookId extra, acts through views,
 * menus and fragment methods, and polls with until because loading and saving finish later. setUp
 * must run first: it logs in and creates the book every test uses, and tearDown stops the server.
 */
package com.weldalin.mogu.mvp.view.bookshelf.chapter

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.weldalin.mogu.Jobs
import com.weldalin.mogu.R
import com.weldalin.mogu.Jobs.until
import com.weldalin.mogu.data.vo.ChapterContentsChapterVo
import com.weldalin.mogu.data.vo.ChapterContentsVolumeVo
import com.weldalin.mogu.data.vo.VolumeManageVo
import com.weldalin.mogu.data.vo.VolumeReleaseVo
import com.weldalin.mogu.mvp.model.api.Api
import com.weldalin.mogu.mvp.model.db.manage.reality.BookManager
import com.weldalin.mogu.mvp.model.db.manage.reality.ChapterManager
import com.weldalin.mogu.mvp.model.db.manage.reality.Master
import com.weldalin.mogu.mvp.model.db.manage.reality.VolumeManager
import com.weldalin.mogu.server.StandInServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/** J30–J32: chapter home and trash, chapter sort, volumes; with the rules they rest on. */
@RunWith(RobolectricTestRunner::class)
class ChapterJobsTest {
    private lateinit var server: StandInServer
    private lateinit var userId: String
    private var bookId = 0L
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = Jobs.server()
        // Logs in before the book is created; userId is kept so a test can raise this user's VIP
        // level on the server.
        userId = Jobs.login(server, "13840000001").userId
        // This book's title is what the home screen check expects, and its id is what intent()
        // passes as the bookId extra.
        bookId = Jobs.io { BookManager.create("长夜", "", "") }
    }

    @After
    fun tearDown() = Jobs.stop(server)

    /**
     * Titles in contents order across every volume of the book, read from the database rather than
     * from a screen.
     */
    private fun titles() = Jobs.io { ChapterManager.getChapterInContents(bookId).map { it.title } }

    /**
     * Lets 600 ms pass so the menu or confirmation just opened is up, then clicks the view with
     * this id in the most recent dialog; a missing id ends in a null pointer.
     */
    private fun menu(id: Int) {
        Jobs.pass(600)
        ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
    }

    /**
     * Reaches the list behind a SwipeRecyclerView's wrapping adapter; the casts fail for any other
     * view or adapter type.
     */
    private fun list(rv: androidx.recyclerview.widget.RecyclerView) =
            ((rv as com.yanzhenjie.recyclerview.SwipeRecyclerView).originAdapter as com.weldalin.mogu.mvp.model.biz.adapt.adapter.FAdapter<*>).get()

    private fun intent(cls: Class<*>) = Intent(app, cls).putExtra("bookId", bookId)

    @Test
    fun j30_chapterHomeCreatesTrashesAndRecoversChapters() {
        val v = Jobs.io { VolumeManager.createVolume(bookId, "第一卷", "", null) }
        Jobs.io { ChapterManager.create(bookId, v, "第一章 开端", "正文", 2, null) }
        val home = Jobs.open(ChapterHomeActivity::class.java, intent(ChapterHomeActivity::class.java)).get()
        until { home.findViewById<TextView>(R.id.title).text == "长夜" }
        val list = home.supportFragmentManager.findFragmentById(R.id.fragment) as ChapterListFragment
        // The contents fragment is the list's first child, and its adapter list holds one entry
        // per volume, so size 1 means the single volume has loaded.
        until { (list.childFragmentManager.fragments.firstOrNull() as? ChapterContentsFragment)?.adapterList?.size == 1 }
        val contents = list.childFragmentManager.fragments[0] as ChapterContentsFragment
        // The new chapter's title is guessed from the volume's last one.
        contents.createChapterInVolume(contents.adapterList[0] as ChapterContentsVolumeVo)
        // From "第一章 开端" the guess is "第二章", and the volume's count label becomes "2章".
        until { (contents.adapterList[0] as ChapterContentsVolumeVo).count == "2章" }
        assertEquals(listOf("第一章 开端", "第二章"), titles())
        // The sort toggle reverses the contents, and back.
        fun order() = (contents.adapterList[0] as ChapterContentsVolumeVo).childs.map { it.name }
        list.view!!.findViewById<View>(R.id.sort).performClick()
        until { order() == listOf("第二章", "第一章 开端") }
        Jobs.pass(600)
        list.view!!.findViewById<View>(R.id.sort).performClick()
        until { order() == listOf("第一章 开端", "第二章") }
        // Taken after the order is restored, so this is "第一章 开端".
        val first = (contents.adapterList[0] as ChapterContentsVolumeVo).childs[0]
        // The chapter last written leaves the shelf's continue-writing when trashed.
        Jobs.io { BookManager.markWriting(bookId, v, first.id) }
        contents.trashChapter(first)
        until { titles() == listOf("第二章") }
        until { Jobs.io { BookManager.lastWriteBook } == null }
        // The trash button shows ChapterTrashFragment as the list's second child fragment; its one
        // entry is the chapter just trashed.
        list.view!!.findViewById<View>(R.id.trash).performClick()
        until { (list.childFragmentManager.fragments.getOrNull(1) as? ChapterTrashFragment)?.adapterList?.size == 1 }
        val detail = Jobs.open(ChapterTrashDetailActivity::class.java,
                Intent(app, ChapterTrashDetailActivity::class.java).putExtra("chapterId", first.id)).get()
        until { detail.findViewById<TextView>(R.id.title)?.text == "第一章 开端" }
        // A chapter trashed just now at the default level shows three days left; the VIP test
        // below shows how the level changes this.
        assertEquals("剩余3天", detail.findViewById<TextView>(R.id.time).text.toString())
        detail.findViewById<View>(R.id.more).performClick()
        // Recover puts the chapter back and closes the detail screen, and the titles show it in
        // its old first place.
        menu(R.id.recover)
        until { detail.isFinishing }
        assertEquals(listOf("第一章 开端", "第二章"), titles())
    }

    @Test
    fun trashDetailDaysLeftFollowVipLevel() {
        // Raises the level on the server, then hands the fetched profile to Master so the local
        // side knows it before anything is trashed.
        server.setVip(userId, 3)
        Master.onLoginProfile(app, Jobs.await(Api.app().getProfile()))
        val v = Jobs.io { VolumeManager.createVolume(bookId, "第一卷", "", null) }
        val id = Jobs.io { ChapterManager.create(bookId, v, "第一章", "", 0, null) }
        // The trash time is set ten days back, so the expected 50 days left means level 3 keeps
        // trashed chapters for 60 days from that time.
        Jobs.io { ChapterManager.trashChapters(listOf(id), System.currentTimeMillis() - 10L * 24 * 3600 * 1000) }
        assertEquals("剩余50天", Jobs.io { ChapterManager.getChapterTrashList(bookId) }[0].timeStr)
        val detail = Jobs.open(ChapterTrashDetailActivity::class.java,
                Intent(app, ChapterTrashDetailActivity::class.java).putExtra("chapterId", id)).get()
        until { detail.findViewById<TextView>(R.id.time)?.text == "剩余50天" }
    }

    @Test
    fun chapterAnchorsInsertBeforeAndAfter() {
        val v = Jobs.io { VolumeManager.createVolume(bookId, "第一卷", "", null) }
        val a = Jobs.io { ChapterManager.create(bookId, v, "A", "", 0, null) }
        val b = Jobs.io { ChapterManager.create(bookId, v, "B", "", 0, null) }
        Jobs.io { ChapterManager.create(bookId, v, "C", "", 0, null) }
        // A positive anchor places the chapter right after that chapter, a negated id right before
        // it, and null appends at the volume's end, as with A, B and C.
        Jobs.io { ChapterManager.create(bookId, v, "after B", "", 0, b) }
        Jobs.io { ChapterManager.create(bookId, v, "before A", "", 0, -a) }
        assertEquals(listOf("before A", "A", "B", "after B", "C"), titles())
    }

    @Test
    fun j31_sortMovesChapterIntoNextVolume() {
        val v1 = Jobs.io { VolumeManager.createVolume(bookId, "第一卷", "", null) }
        val v2 = Jobs.io { VolumeManager.createVolume(bookId, "第二卷", "", null) }
        Jobs.io { ChapterManager.create(bookId, v1, "一", "", 0, null) }
        Jobs.io { ChapterManager.create(bookId, v1, "二", "", 0, null) }
        Jobs.io { ChapterManager.create(bookId, v2, "三", "", 0, null) }
        val sort = Jobs.open(ChapterSortActivity::class.java, intent(ChapterSortActivity::class.java)).get()
        val rv = sort.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv)
        // The sort screen's list holds one entry per volume, so size 2 means both have loaded.
        until { list(rv).size == 2 }
        // What a drag of "二" onto the second volume's row does to the lists.
        val volumes = (0..1).map { list(rv)[it] as ChapterContentsVolumeVo }
        // "二" is the first volume's second chapter; the casts below rely on the childs lists being
        // mutable.
        val moved = volumes[0].childs[1]
        (volumes[0].childs as MutableList<ChapterContentsChapterVo>).remove(moved)
        (volumes[1].childs as MutableList<ChapterContentsChapterVo>).add(0, moved)
        // The parent link changes along with the lists, so the moved entry and both volumes agree
        // when ok saves.
        moved.parent = volumes[1]
        sort.findViewById<View>(R.id.ok).performClick()
        until { sort.isFinishing }
        // Contents order stays 一, 二, 三 because 二 now heads the second volume, right after the
        // first volume's last chapter; only its volumeId changes.
        assertEquals(listOf("一", "二", "三"), titles())
        assertEquals(v2, Jobs.io { ChapterManager.getChapter(moved.id).volumeId })
    }

    @Test
    fun j32_volumesCreateBeforeAfterReleaseAndDelete() {
        val v1 = Jobs.io { VolumeManager.createVolume(bookId, "第一卷", "", null) }
        val v2 = Jobs.io { VolumeManager.createVolume(bookId, "第二卷", "", null) }
        Jobs.io { ChapterManager.create(bookId, v1, "一", "", 0, null) }
        Jobs.io { ChapterManager.create(bookId, v2, "二", "", 0, null) }
        val manage = Jobs.open(VolumeManageActivity::class.java, intent(VolumeManageActivity::class.java)).get()
        val rv = manage.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv)
        until { list(rv).size == 2 }
        fun vo(i: Int) = list(rv)[i] as VolumeManageVo
        fun names() = Jobs.io { VolumeManager.getVolumeInContents(bookId, false).map { it.name } }
        // Opens the anchor volume's more menu, picks front or behind, types the name into the
        // dialog that follows and confirms, then waits for that dialog to close.
        fun create(anchor: VolumeManageVo, item: Int, name: String) {
            manage.showVolumeManageMore(anchor)
            menu(item)
            Jobs.pass(300)
            val dialog = ShadowDialog.getLatestDialog()
            dialog.findViewById<TextView>(R.id.name).text = name
            dialog.findViewById<View>(R.id.ok).performClick()
            until { !dialog.isShowing }
        }
        // Front inserts before 第一卷, giving 序卷, 第一卷, 第二卷, so vo(1) next is 第一卷 and behind puts 间卷
        // after it.
        create(vo(0), R.id.front, "序卷")
        until { list(rv).size == 3 }
        create(vo(1), R.id.behind, "间卷")
        assertEquals(listOf("序卷", "第一卷", "间卷", "第二卷"), names())
        // Releasing the first volume moves its chapter to the end of the chosen one.
        until { list(rv).size == 4 }
        // Waiting for four rows keeps vo(1) from reading a list that has not picked up 间卷 yet;
        // vo(1) is 第一卷.
        manage.showVolumeManageMore(vo(1))
        menu(R.id.release)
        Jobs.pass(300)
        // The release choice is a dialog fragment, and single fails unless exactly one is showing.
        val release = manage.supportFragmentManager.fragments.filterIsInstance<VolumeReleaseDialog>().single()
        release.selectVolume(VolumeReleaseVo(v2, "第二卷"))
        release.dialog!!.findViewById<View>(R.id.confirm).performClick()
        until { names() == listOf("序卷", "间卷", "第二卷") }
        // Chapter 一 now follows 二 at the end of 第二卷.
        assertEquals(listOf("二", "一"), titles())
        until { list(rv).size == 3 }
        // After the refresh vo(2) is 第二卷; deleting it sends both its chapters to the trash, hence
        // the trash size of 2.
        manage.showVolumeManageMore(vo(2))
        menu(R.id.delete)
        menu(R.id.confirm)
        until { names() == listOf("序卷", "间卷") }
        assertEquals(2, Jobs.io { ChapterManager.getChapterTrashList(bookId).size })
    }
}
