/*
 * Exercises the outline and book setting screens against a StandInServer, checking each step in
 * the local database through OutlineManager and SettingManager. Tests seed data through the
 * managers inside Jobs.io, open activities with their id extras, act through views, dialogs and
 * public methods, and poll with until because saving, loading and refreshing finish later.
 * Reordering is done by swapping entries in the adapter's own list and tapping ok, which saves the
 * list's current order. setUp logs in and creates the one book each test works in, and tearDown
 * stops the server.
 */
package com.weldalin.mogu.mvp.view.bookshelf.setting

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.weldalin.mogu.Jobs
import com.weldalin.mogu.R
import com.weldalin.mogu.Jobs.until
import com.weldalin.mogu.data.vo.OutlineTrashVo
import com.weldalin.mogu.data.vo.SettingCategoryReleaseVo
import com.weldalin.mogu.data.vo.SettingItemVo
import com.weldalin.mogu.mvp.model.biz.adapt.adapter.FAdapter
import com.weldalin.mogu.mvp.model.db.manage.reality.BookManager
import com.weldalin.mogu.mvp.model.db.manage.reality.OutlineManager
import com.weldalin.mogu.mvp.model.db.manage.reality.SettingManager
import com.weldalin.mogu.mvp.view.bookshelf.outline.CreateOutlineActivity
import com.weldalin.mogu.mvp.view.bookshelf.outline.OutlineSortActivity
import com.weldalin.mogu.mvp.view.bookshelf.outline.OutlineTrashActivity
import com.weldalin.mogu.server.StandInServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/** J33 outlines and J34 book settings, with the rules they rest on. */
@RunWith(RobolectricTestRunner::class)
class OutlineSettingJobsTest {
    private lateinit var server: StandInServer
    private var bookId = 0L
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = Jobs.server()
        Jobs.login(server, "13840000010")
        bookId = Jobs.io { BookManager.create("长夜", "", "") }
    }

    @After
    fun tearDown() = Jobs.stop(server)

    /**
     * Outline titles in their saved sort order.
     */
    private fun outlines() = Jobs.io { OutlineManager.getOutlineSort(bookId).map { it.title } }

    /**
     * Lets 600 ms pass, then clicks the view with this id in the most recent dialog.
     */
    private fun dialogClick(id: Int) {
        Jobs.pass(600)
        ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
    }

    /**
     * The adapter's backing list, unwrapping a SwipeRecyclerView first; swapping entries in this
     * list is what the sort screens save.
     */
    private fun list(rv: RecyclerView) = ((if (rv is com.yanzhenjie.recyclerview.SwipeRecyclerView) rv.originAdapter else rv.adapter) as FAdapter<*>).get()

    /**
     * NEW_ID opens an empty outline; any other id opens that outline for editing.
     */
    private fun outline(outlineId: Long) = Jobs.open(CreateOutlineActivity::class.java,
            Intent(app, CreateOutlineActivity::class.java).putExtra("bookId", bookId).putExtra("outlineId", outlineId)).get()

    @Test
    fun j33_outlineWrittenSortedTrashedRecoveredDeleted() {
        Jobs.io { OutlineManager.create(bookId, "甲", "", 0) }
        val write = outline(CreateOutlineActivity.NEW_ID)
        val title = write.findViewById<EditText>(R.id.title)
        until { title.isEnabled }
        title.setText("乙")
        write.findViewById<EditText>(R.id.content).setText("大纲内容")
        // Lets the save delay pass before the saved label is checked; the new outline is placed
        // after 甲.
        Jobs.pass(1200)
        until { write.findViewById<TextView>(R.id.save).text == "内容已保存" }
        assertEquals(listOf("甲", "乙"), outlines())
        write.onBackPressed()
        val sort = Jobs.open(OutlineSortActivity::class.java, Intent(app, OutlineSortActivity::class.java).putExtra("bookId", bookId)).get()
        val rv = sort.findViewById<RecyclerView>(R.id.rv)
        until { list(rv).size == 2 }
        // Swapping the two entries in place and tapping ok saves the reversed order.
        java.util.Collections.swap(list(rv), 0, 1)
        sort.findViewById<View>(R.id.ok).performClick()
        until { outlines() == listOf("乙", "甲") }
        // Opens 乙, now first; delete in its more menu trashes it and closes the screen.
        val edit = outline(Jobs.io { OutlineManager.getOutlineSort(bookId) }[0].id)
        until { edit.findViewById<EditText>(R.id.title).text.toString() == "乙" }
        edit.findViewById<View>(R.id.more).performClick()
        dialogClick(R.id.delete)
        until { edit.isFinishing }
        assertEquals(listOf("甲"), outlines())
        val trash = Jobs.open(OutlineTrashActivity::class.java, Intent(app, OutlineTrashActivity::class.java).putExtra("bookId", bookId)).get()
        val trv = trash.findViewById<RecyclerView>(R.id.rv)
        until { list(trv).size == 1 }
        // Recovering restores the only trashed outline, so two are listed again.
        trash.recoverOutline(list(trv)[0] as OutlineTrashVo)
        until { outlines().size == 2 }
        // Trashed directly through the manager, so the open trash screen needs refresh to list it.
        Jobs.io { OutlineManager.trash(OutlineManager.getOutlineSort(bookId)[1].id) }
        trash.refresh()
        until { list(trv).size == 1 }
        // Deleting from the trash removes the outline for good: the trash empties and one outline
        // is left.
        trash.deleteOutline(list(trv)[0] as OutlineTrashVo)
        until { Jobs.io { OutlineManager.getOutlineTrashList(bookId).isEmpty() } }
        assertEquals(1, outlines().size)
    }

    @Test
    fun outlineSavesOneSecondAfterTypingAndBeforeBack() {
        val write = outline(CreateOutlineActivity.NEW_ID)
        val title = write.findViewById<EditText>(R.id.title)
        until { title.isEnabled }
        title.setText("丙")
        // Typing starts a one-second wait: at 500 ms the label still reads waiting and nothing is
        // stored, and by 1300 ms the outline exists.
        Jobs.pass(500)
        assertEquals("等待保存...", write.findViewById<TextView>(R.id.save).text.toString())
        assertEquals(emptyList<String>(), outlines())
        Jobs.pass(800)
        until { outlines() == listOf("丙") }
        write.findViewById<EditText>(R.id.content).setText("未等一秒")
        // Back with an unsaved edit does not finish at once; the screen stores the pending content
        // first and then finishes, so text typed without waiting is kept.
        write.onBackPressed()
        assertFalse(write.isFinishing)
        until { write.isFinishing }
        assertEquals("未等一秒", Jobs.io { OutlineManager.getOutline(OutlineManager.getOutlineSort(bookId)[0].id).content })
    }

    @Test
    fun j34_settingCategoryItemPropertyCreatedReleasedDeleted() {
        val host = Jobs.open(SettingCategorySortActivity::class.java,
                Intent(app, SettingCategorySortActivity::class.java).putExtra("bookId", bookId)).get()
        // Shows the create-category dialog on the sort screen's fragment manager.
        CreateSettingCategoryDialog.showCreate(host.supportFragmentManager, bookId)
        Jobs.pass(300)
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.input).text = "人物"
        dialogClick(R.id.ok)
        until { Jobs.io { SettingManager.getCategorySort(bookId).size } == 1 }
        val category = Jobs.io { SettingManager.getCategorySort(bookId) }[0].id
        // An itemId of -1 opens a new item whose list starts with one unsaved row, and that row's
        // id stays -1 until saveItem stores it.
        val item = Jobs.open(CreateSettingItemActivity::class.java, Intent(app, CreateSettingItemActivity::class.java)
                .putExtra("categoryId", category).putExtra("itemId", -1L)).get()
        val rv = item.findViewById<RecyclerView>(R.id.rv)
        until { list(rv).size == 1 }
        item.saveItem(list(rv)[0] as SettingItemVo, "张三", "主角")
        // The row takes its database id once the save completes.
        until { (list(rv)[0] as SettingItemVo).id != -1L }
        val itemId = (list(rv)[0] as SettingItemVo).id
        // Create adds a property to the item through an input dialog.
        item.findViewById<View>(R.id.create).performClick()
        Jobs.pass(300)
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.input).text = "年龄"
        dialogClick(R.id.ok)
        until { Jobs.io { SettingManager.getSettingProperties(itemId).map { it.name } } == listOf("年龄") }
        // Releasing the category moves its item into the chosen one.
        val target = Jobs.io { SettingManager.createCategory(bookId, "地点") }
        val release = SettingCategoryReleaseDialog.newInstance(bookId, category)
        release.show(host.supportFragmentManager)
        Jobs.pass(300)
        release.selectCategory(SettingCategoryReleaseVo(target, "地点"))
        release.dialog!!.findViewById<View>(R.id.confirm).performClick()
        // After the release only 地点 is left, and the item now belongs to it.
        until { Jobs.io { SettingManager.getCategorySort(bookId).map { it.name } } == listOf("地点") }
        assertEquals(target, Jobs.io { SettingManager.getSettingItem(itemId).categoryId })
        // Delete in the item's more menu removes the item and closes the screen, so the single
        // remaining category has no items.
        item.findViewById<View>(R.id.more).performClick()
        dialogClick(R.id.delete)
        until { item.isFinishing }
        assertEquals(0, (Jobs.io { SettingManager.getSettingContents(bookId, false) }[0] as com.weldalin.mogu.data.vo.SettingContentsCategoryVo).child.size)
    }

    @Test
    fun propertySortRenumbersByPosition() {
        val category = Jobs.io { SettingManager.createCategory(bookId, "人物") }
        val itemId = Jobs.io { SettingManager.createItem(category, "张三", "") }
        for (name in listOf("甲", "乙", "丙")) Jobs.io { SettingManager.createProperty(category, itemId, name, "") }
        val sort = Jobs.open(SettingPropertySortActivity::class.java,
                Intent(app, SettingPropertySortActivity::class.java).putExtra("itemId", itemId)).get()
        val rv = sort.findViewById<RecyclerView>(R.id.rv)
        until { list(rv).size == 3 }
        // Properties were created as 甲, 乙, 丙; swapping the first and last gives 丙, 乙, 甲.
        java.util.Collections.swap(list(rv), 0, 2)
        sort.findViewById<View>(R.id.ok).performClick()
        until { sort.isFinishing }
        assertEquals(listOf("丙", "乙", "甲"), Jobs.io { SettingManager.getSettingProperties(itemId).map { it.name } })
        // Saving renumbers sort by position in steps of 100, starting at 100.
        assertEquals(listOf(100, 200, 300), Jobs.io { SettingManager.getSettingProperties(itemId).map { it.sort } })
    }
}
