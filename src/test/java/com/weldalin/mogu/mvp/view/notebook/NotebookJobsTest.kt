/*
 * Robolectric tests cover the notebook: folders and notes on the home tab, the autosaving note
 * editor with its colour and images, the editor's limits, batch moving and deleting, paged search
 * with highlights, and the notebook dialogs shown inside the editor. setUp logs in and then
 * empties the account's notebook through Jobs.io, so every test begins with no folders and no
 * notes under folder id 0. Helpers create notes straight through NoteManager and read back folder
 * names and note titles. UI steps act on the latest dialog through input and click, so only the
 * newest dialog can be reached that way.
 */
package com.weldalin.mogu.mvp.view.notebook

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.weldalin.mogu.Jobs
import com.weldalin.mogu.R
import com.weldalin.mogu.Jobs.until
import com.weldalin.mogu.data.vo.NoteImageVo
import com.weldalin.mogu.data.vo.NoteMoveFolderVo
import com.weldalin.mogu.data.vo.NotebookFolderListVo
import com.weldalin.mogu.data.vo.NotebookNoteVo
import com.weldalin.mogu.mvp.model.biz.adapt.adapter.FAdapter
import com.weldalin.mogu.mvp.model.db.manage.reality.FolderManager
import com.weldalin.mogu.mvp.model.db.manage.reality.FullTextSearchManager
import com.weldalin.mogu.mvp.model.db.manage.reality.NoteManager
import com.weldalin.mogu.mvp.view.bookshelf.write.WriteChapterAction
import com.weldalin.mogu.mvp.view.bookshelf.write.feature.WriteNotebookFolderDialog
import com.weldalin.mogu.mvp.view.bookshelf.write.feature.WriteNotebookHomeDialog
import com.weldalin.mogu.mvp.view.home.HomeActivity
import com.weldalin.mogu.mvp.view.notebook.common.NoteFolderListFragment
import com.weldalin.mogu.mvp.view.notebook.common.NotebookListFragment
import com.weldalin.mogu.server.StandInServer
import com.weldalin.mogu.tool.util.NoteUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.lang.reflect.Proxy

/** J48–J52: the notebook, its notes and folders, search, and the notebook inside the editor. */
@RunWith(RobolectricTestRunner::class)
class NotebookJobsTest {
    private lateinit var server: StandInServer
    /**
     * A getter, so the application is fetched again on each use instead of being held.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = Jobs.server()
        Jobs.login(server, "13840000030")
        // The account's notebook outlives a test in this JVM: each test starts from an empty one.
        Jobs.io {
            // Every folder is deleted first, then the notes stored under folder id 0, which no
            // folder deletion reaches.
            FolderManager.dao().listNoteMoveFolderVo().forEach { FolderManager.deleteFolder(it.folderId) }
            NoteManager.deleteNoteByFolderId(0)
        }
    }

    @After
    fun tearDown() = Jobs.stop(server)

    private fun note(folderId: Long, content: String) =
            Jobs.io { NoteManager.create(folderId, content.take(50), content, content.length, NoteUtil.defaultStyle(), "", "") }

    private fun folders() = Jobs.io { FolderManager.dao().listNoteMoveFolderVo().map { it.name } }

    private fun notes(folderId: Long) = Jobs.io { NoteManager.getNotebookNoteVos(folderId).map { it.title } }

    private fun input(text: String) {
        // Waits 300 ms for the dialog to show, fills its input field, then confirms with ok.
        Jobs.pass(300)
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.input).text = text
        click(R.id.ok)
    }

    private fun click(id: Int) {
        // Waits 600 ms before the click and 100 ms after it, acting on whichever dialog opened
        // last.
        Jobs.pass(600)
        ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
        Jobs.pass(100)
    }

    /**
     * A SwipeRecyclerView is read through originAdapter and any other list through adapter. Either
     * must be an FAdapter, whose items are returned.
     */
    private fun list(rv: RecyclerView) = ((if (rv is com.yanzhenjie.recyclerview.SwipeRecyclerView) rv.originAdapter else rv.adapter) as FAdapter<*>).get()

    private fun <A : Activity> open(cls: Class<A>, vararg extras: Pair<String, Long>): A {
        val intent = Intent(app, cls)
        // Every extra is put as a Long, the type the folderId and noteId extras are passed as.
        extras.forEach { intent.putExtra(it.first, it.second) }
        return Jobs.open(cls, intent).get()
    }

    @Test
    fun j48_notebookHomeShowsFoldersAndNotesAndManagesFolders() {
        val folder = Jobs.io { FolderManager.createFolder("灵感") }
        note(0, "第一条")
        note(0, "第二条")
        val home = open(HomeActivity::class.java)
        home.findViewById<View>(R.id.notebook).performClick()
        fun tab() = home.supportFragmentManager.fragments.filterIsInstance<NotebookHomeFragment>().singleOrNull()?.view
        // Three items means the folder entry at index 0 plus the two notes.
        until { tab()?.findViewById<RecyclerView>(R.id.rv)?.let { list(it).size == 3 } == true }
        val rv = tab()!!.findViewById<RecyclerView>(R.id.rv)
        assertTrue(list(rv)[0] is NotebookFolderListVo)
        val first = (list(rv)[1] as NotebookNoteVo).title
        tab()!!.findViewById<View>(R.id.more).performClick()
        click(R.id.sort)
        // After sort, the note that was at index 1 moves to index 2, so the two notes swap order.
        until { (list(rv)[2] as NotebookNoteVo).title == first }
        tab()!!.findViewById<View>(R.id.more).performClick()
        click(R.id.create)
        input("素材")
        until { folders().toSet() == setOf("灵感", "素材") }
        // Opening a folder, renaming it, then deleting it with its notes.
        note(folder, "夹中笔记")
        val open = open(FolderNoteActivity::class.java, "folderId" to folder)
        until { open.findViewById<TextView>(R.id.title).text == "灵感" }
        open.findViewById<View>(R.id.more).performClick()
        click(R.id.rename)
        input("灵感库")
        until { open.findViewById<TextView>(R.id.title).text == "灵感库" }
        open.findViewById<View>(R.id.more).performClick()
        click(R.id.delete)
        // Deleting a folder goes through a confirm dialog. Afterwards the folder, its notes and
        // their full-text search entries are all gone.
        click(R.id.confirm)
        until { open.isFinishing }
        assertEquals(listOf("素材"), folders())
        assertEquals(emptyList<String>(), notes(folder))
        assertEquals(emptyList<Long>(), Jobs.io { FullTextSearchManager.searchNoteIdByNoteContent("夹中笔记", 1, 40) })
    }

    @Test
    fun j49_noteAutosavesWithColourAndImages() {
        val write = open(CreateNoteActivity::class.java)
        val content = write.findViewById<EditText>(R.id.content)
        until { content.isEnabled }
        // A colour picked before any text is kept until the first save creates the note.
        write.findViewById<View>(R.id.style).performClick()
        Jobs.pass(600)
        // Picks the second colour in the list. Its tag is the colour string expected in the saved
        // style JSON.
        val second = (ShadowDialog.getLatestDialog().findViewById<View>(R.id.list) as ViewGroup).getChildAt(1)
        second.performClick()
        Jobs.pass(300)
        // Picking a colour alone creates no note. The note is created by the first save of text.
        assertEquals(0, Jobs.io { NoteManager.dao().listNoteIdByFolderId(0).size })
        // 60 characters, more than 50, so the saved title shows truncation.
        val text = "一".repeat(60)
        content.setText(text)
        Jobs.pass(1200)
        until { write.findViewById<TextView>(R.id.save).text == "内容已保存" }
        val id = Jobs.io { NoteManager.getNotebookNoteVos(0) }[0].id
        assertEquals("title = first 50 characters", text.take(50), Jobs.io { NoteManager.getNote(id).title })
        // The colour picked before any text is saved into the note's style as {"color": tag}.
        assertEquals("{\"color\":\"${second.tag}\"}", Jobs.io { NoteManager.getNote(id).style })
        write.findViewById<View>(R.id.style).performClick()
        Jobs.pass(600)
        // The view with id color sets the style back to "#FFFFFFFF".
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.color).performClick()
        until { Jobs.io { NoteManager.getNote(id).style } == "{\"color\":\"#FFFFFFFF\"}" }
        // An image picked in the album is uploaded, then kept with the note.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        write.findViewById<View>(R.id.image).performClick()
        Jobs.pass(300)
        // Jobs.started() returns the Intent for the album picker. Its result is fed back below
        // with one JPEG under "PICKED_MEDIA".
        val pick = Jobs.started()
        val jpg = File(app.cacheDir, "pick.jpg")
        android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpg.outputStream())
        shadowOf(write).receiveResult(pick, Activity.RESULT_OK,
                Intent().putParcelableArrayListExtra("PICKED_MEDIA", arrayListOf(Uri.fromFile(jpg))))
        // The image field fills only after the upload finishes, so the test polls for it.
        until { Jobs.io { NoteManager.getNote(id).image.isNotEmpty() } }
        val image = NoteImageVo(Jobs.io { NoteManager.getNote(id).image }, Jobs.io { NoteManager.getNote(id).imageThumb })
        write.onClickNoteImage(0)
        val look = Jobs.started()
        shadowOf(write).receiveResult(look, Activity.RESULT_OK,
                Intent().putParcelableArrayListExtra(look.extras!!.keySet().first { look.getParcelableArrayListExtra<NoteImageVo>(it) != null }, arrayListOf(image)))
        until { Jobs.io { NoteManager.getNote(id).image.isEmpty() } }
    }

    @Test
    fun noteRules_emptyRemovedOnLoad_wordLimit_twentyImages() {
        note(0, "")
        note(0, "有字")
        // Loading the list drops the empty note, and the next check shows it is also removed from
        // the database.
        assertEquals(listOf("有字"), notes(0))
        assertEquals(1, Jobs.io { NoteManager.dao().listNoteIdByFolderId(0).size })
        val id = Jobs.io { NoteManager.dao().listNoteIdByFolderId(0) }[0]
        assertEquals("有字", Jobs.io { NoteManager.getNote(id).content })
        // Twenty names, "i1;i2;…;i20", separated by semicolons, so the note is already at the
        // image limit.
        val images = (1..20).joinToString(";") { "i$it" }
        Jobs.io { NoteManager.modify(id, null, null, null, null, images, images) }
        val write = open(CreateNoteActivity::class.java, "noteId" to id)
        val content = write.findViewById<EditText>(R.id.content)
        until { content.isEnabled }
        content.setText("字".repeat(10001))
        // 10001 characters are typed, but the field keeps at most 10000 and a toast reports the
        // limit.
        assertTrue(content.text.length <= 10000)
        until { ShadowToast.getTextOfLatestToast() == "字数超过上限10000" }
        write.findViewById<View>(R.id.image).performClick()
        until { ShadowToast.getTextOfLatestToast() == "最多添加20张照片" }
    }

    @Test
    fun j50_notesMovedToNewFolderAndDeletedInBatch() {
        val a = note(0, "甲")
        note(0, "乙")
        note(0, "丙")
        val batch = open(NoteBatchActivity::class.java, "folderId" to 0L)
        val rv = batch.findViewById<RecyclerView>(R.id.rv)
        until { list(rv).size == 3 }
        batch.inSelect(list(rv).first { (it as NotebookNoteVo).id == a } as NotebookNoteVo)
        batch.findViewById<View>(R.id.folder).performClick()
        Jobs.pass(600)
        val move = batch.supportFragmentManager.fragments.filterIsInstance<NoteMoveFolderDialog>().single()
        // Selecting the entry with id -1 makes the dialog ask for a name. input then creates "新夹"
        // and moves the selected note into it.
        move.setSelectGroup(NoteMoveFolderVo(-1L))
        input("新夹")
        until { folders() == listOf("新夹") }
        val folder = Jobs.io { FolderManager.dao().listNoteMoveFolderVo() }[0].folderId
        assertEquals(listOf("甲"), notes(folder))
        // The moved note leaves folder 0's list, so two of the three remain.
        until { list(rv).size == 2 }
        list(rv).forEach { batch.inSelect(it as NotebookNoteVo) }
        batch.findViewById<View>(R.id.delete).performClick()
        click(R.id.confirm)
        until { notes(0).isEmpty() }
    }

    @Test
    fun j51_searchFindsNotesPagesAndHighlights() {
        for (i in 1..45) note(0, "第${i}条 灵感")
        val search = open(NoteSearchActivity::class.java)
        val rv = search.findViewById<RecyclerView>(R.id.rv)
        search.findViewById<EditText>(R.id.search).setText("灵感")
        // 45 matching notes, but the first page holds 40.
        until { list(rv).size == 40 }
        // In "第1条 灵感" the match "灵感" spans indexes 4 and 5. The highlight is stored as Pair(4, 6),
        // with the end exclusive.
        assertEquals(listOf(Pair(4, 6)), (list(rv).first { (it as NotebookNoteVo).title == "第1条 灵感" } as NotebookNoteVo).highlight)
        // What scrolling to the end of the list does.
        val load = com.yanzhenjie.recyclerview.SwipeRecyclerView::class.java.getDeclaredField("mLoadMoreListener")
        load.isAccessible = true
        (load.get(rv) as com.yanzhenjie.recyclerview.SwipeRecyclerView.LoadMoreListener).onLoadMore()
        until { list(rv).size == 45 }
        // All 45 ids are distinct, so the second page repeats nothing from the first.
        assertEquals(45, list(rv).map { (it as NotebookNoteVo).id }.toSet().size)
    }

    /** The editor's chapter fragment, as far as the notebook dialogs need it. */
    class EditorHost : Fragment(), WriteChapterAction by Proxy.newProxyInstance(WriteChapterAction::class.java.classLoader,
            arrayOf<Class<*>>(WriteChapterAction::class.java), { _, _, _ -> null }) as WriteChapterAction

    @Test
    fun j52_notebookInsideTheEditor() {
        // Every method of the proxied WriteChapterAction returns null. That is enough for the
        // notebook dialogs, which need a host of that type.
        val folder = Jobs.io { FolderManager.createFolder("灵感") }
        note(folder, "夹中笔记")
        val activity = open(NoteSearchActivity::class.java)
        val host = EditorHost()
        // commitNow adds the host at once, so its childFragmentManager can show dialogs right
        // away.
        activity.supportFragmentManager.beginTransaction().add(host, "host").commitNow()
        WriteNotebookHomeDialog.newInstance().show(host.childFragmentManager)
        Jobs.pass(300)
        val home = host.childFragmentManager.fragments.filterIsInstance<WriteNotebookHomeDialog>().single()
        val notebook = home.childFragmentManager.fragments.filterIsInstance<NotebookListFragment>().single()
        until { notebook.getAdapterList().size == 1 }
        WriteNotebookFolderDialog.newInstance(folder, "灵感").show(home.childFragmentManager)
        Jobs.pass(300)
        val inFolder = home.childFragmentManager.fragments.filterIsInstance<WriteNotebookFolderDialog>().single()
        // Waits until the folder dialog's list is not empty, which here means the one note in the
        // folder.
        until { inFolder.childFragmentManager.fragments.filterIsInstance<NoteFolderListFragment>().single().isEmpty().not() }
        home.dialog!!.findViewById<View>(R.id.create).performClick()
        // The create button in the notebook dialog starts CreateNoteActivity.
        assertEquals(CreateNoteActivity::class.java.name, Jobs.started().component!!.className)
    }
}
