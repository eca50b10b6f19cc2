/*
 * Drives the bookshelf screens under Robolectric the way a user would: it opens activities and
 * dialogs, types into the input field, taps buttons, and answers started activities with results
 * through ShadowActivity. Each test then checks the outcome in the database through the managers,
 * so screens and data layer are verified together. Views and data appear asynchronously, so the
 * helpers poll with Jobs.until before touching them. A fresh account is logged in before each
 * test; afterwards, Master.onLogout resets the static database holders before the server stops.
 */
package com.weldalin.mogu.mvp.view.bookshelf;

import static com.weldalin.mogu.Jobs.io;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.weldalin.mogu.Jobs;
import com.weldalin.mogu.R;
import com.weldalin.mogu.Screens;
import com.weldalin.mogu.data.po.writer.BookPo;
import com.weldalin.mogu.mvp.model.db.manage.reality.BookManager;
import com.weldalin.mogu.mvp.model.db.manage.reality.ChapterManager;
import com.weldalin.mogu.mvp.model.db.manage.reality.GroupManager;
import com.weldalin.mogu.mvp.model.db.manage.reality.VolumeManager;
import com.weldalin.mogu.mvp.model.file.AppFileManager;
import com.weldalin.mogu.mvp.view.bookshelf.backup.BookBackupActivity;
import com.weldalin.mogu.mvp.view.bookshelf.book.BookBatchActivity;
import com.weldalin.mogu.mvp.view.bookshelf.book.BookCoverLookActivity;
import com.weldalin.mogu.mvp.view.bookshelf.book.BookSetupActivity;
import com.weldalin.mogu.mvp.view.bookshelf.group.GroupBookActivity;
import com.weldalin.mogu.mvp.view.bookshelf.trash.BookTrashActivity;
import com.weldalin.mogu.mvp.view.home.HomeActivity;
import com.weldalin.mogu.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Jobs J22–J29 (bookshelf, books and groups, panel, setup, batch, trash, import, export) through their screens. */
@RunWith(RobolectricTestRunner.class)
public class BookshelfJobsTest {
    /**
     * Server the test account is logged in on; stopped after each test.
     */
    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = Jobs.server();
        Jobs.login(server, "13830000000");
    }

    @After
    public void stop() throws Exception {
        // A fresh database for the next test: the holders are static.
        com.weldalin.mogu.mvp.model.db.manage.reality.Master.INSTANCE.onLogout(RuntimeEnvironment.getApplication());
        Jobs.stop(server);
    }

    private static Intent intent(Class<?> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    /**
     * Polls until the view exists, since screens and dialogs fill in asynchronously, then looks it
     * up once more to return it, because the polling lambda can't hand out its result.
     */
    private static View find(Activity activity, int id) {
        Jobs.until(() -> Screens.find(activity, id) != null);
        return Screens.find(activity, id);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) find(activity, id)).getText().toString();
    }

    /**
     * Types into R.id.input of whichever dialog is showing; the tests read the ok button's enabled
     * state right after.
     */
    private static void input(Activity activity, String text) {
        ((TextView) find(activity, R.id.input)).setText(text);
    }

    /**
     * Waits for the home screen's list view, then returns the bookshelf fragment by its
     * "bookshelf" tag.
     */
    private static BookshelfHomeFragment shelf(ActivityController<HomeActivity> home) {
        Jobs.until(() -> home.get().findViewById(R.id.rv) != null);
        return (BookshelfHomeFragment) home.get().getSupportFragmentManager().findFragmentByTag("bookshelf");
    }

    /**
     * Books of a group read straight from the database; 0 is the shelf root.
     */
    private static List<BookPo> books(long groupId) {
        return io(() -> BookManager.INSTANCE.getByBookshelf(groupId));
    }

    @Test
    public void j22_bookshelfShowsNewBookCardThenTheBooks() {
        // An empty shelf shows only the create-new-book card. After a book is created and the
        // fragment refreshes, the first row is the book, told apart by having no R.id.writing
        // view.
        ActivityController<HomeActivity> home = Jobs.open(HomeActivity.class, intent(HomeActivity.class));
        shelf(home);
        RecyclerView rv = home.get().findViewById(R.id.rv);
        Jobs.until(() -> rv.getChildCount() > 0);
        assertEquals("创建新书", ((TextView) rv.getChildAt(0).findViewById(R.id.writing)).getText().toString());
        io(() -> BookManager.INSTANCE.create("书架上的书", "", ""));
        shelf(home).refreshData();
        Jobs.until(() -> rv.getChildCount() > 0 && rv.getChildAt(0).findViewById(R.id.writing) == null);
        assertEquals("书架上的书", ((TextView) rv.getChildAt(0).findViewById(R.id.name)).getText().toString());
        home.pause().stop().destroy();
    }

    @Test
    public void j23_createBookAndGroupRenameAndDissolve() {
        ActivityController<HomeActivity> home = Jobs.open(HomeActivity.class, intent(HomeActivity.class));
        HomeActivity a = home.get();
        // Both an empty name and a 21-character name leave ok disabled; a short name is accepted
        // and saved.
        shelf(home).showCreateBook();
        input(a, "");
        assertFalse(find(a, R.id.ok).isEnabled());
        input(a, "一二三四五六七八九十一二三四五六七八九十一");
        assertFalse(find(a, R.id.ok).isEnabled());
        input(a, "新书");
        find(a, R.id.ok).performClick();
        Jobs.until(() -> books(0).size() == 1);
        assertEquals("新书", books(0).get(0).name);

        // The same dialog creates a group when given no id and, as further below, renames one when
        // given its id.
        BookshelfCreateGroupDialog.newInstance().show(shelf(home).getChildFragmentManager());
        assertEquals("创建分组", text(a, R.id.title));
        input(a, "一二三四五六七八九十一二三四五六七八九十一");
        assertFalse(find(a, R.id.ok).isEnabled());
        input(a, "分组");
        find(a, R.id.ok).performClick();
        Jobs.until(() -> !io(() -> GroupManager.INSTANCE.dao().queryGroupBooks()).isEmpty());
        long groupId = io(() -> GroupManager.INSTANCE.dao().queryGroupBooks()).get(0).id;
        // The same name again is refused with the manager's message.
        BookshelfCreateGroupDialog.newInstance().show(shelf(home).getChildFragmentManager());
        input(a, "分组");
        find(a, R.id.ok).performClick();
        // A fixed wait for the refusal toast, since no data changes that could be polled.
        Jobs.pass(500);
        assertEquals("已存在同名分组", String.valueOf(ShadowToast.getTextOfLatestToast()));
        // Cancel closes the refused dialog before the rename dialog opens over the same view ids.
        find(a, R.id.cancel).performClick();
        Jobs.pass(300);
        BookshelfCreateGroupDialog.newInstance(groupId).show(shelf(home).getChildFragmentManager());
        // The rename dialog prefills the group's current name; the new name is typed only after
        // that text has appeared.
        Jobs.until(() -> "分组".equals(text(a, R.id.input)));
        input(a, "改名");
        find(a, R.id.ok).performClick();
        Jobs.until(() -> "改名".equals(io(() -> GroupManager.INSTANCE.getGroup(groupId)).name));
        home.pause().stop().destroy();

        long bookId = books(0).get(0).id;
        // The book is moved through the manager rather than the screens, so the group has a book
        // to hand back when dissolved.
        io(() -> { BookManager.INSTANCE.moveToGroup(Collections.singletonList(bookId), groupId); return true; });
        ActivityController<GroupBookActivity> group = Jobs.open(GroupBookActivity.class, intent(GroupBookActivity.class).putExtra("groupId", groupId));
        Jobs.until(() -> "改名".equals(text(group.get(), R.id.title)));
        // dissolveGroup asks for confirmation. After confirm, the screen finishes, the book is
        // back at the root and no group remains.
        group.get().dissolveGroup();
        find(group.get(), R.id.confirm).performClick();
        Jobs.until(() -> group.get().isFinishing());
        assertEquals(1, books(0).size());
        assertTrue(io(() -> GroupManager.INSTANCE.dao().queryGroupBooks()).isEmpty());
    }

    @Test
    public void j24_bookPanelShowsTheBookAndTrashesIt() {
        long bookId = io(() -> BookManager.INSTANCE.create("面板书", "", ""));
        ActivityController<HomeActivity> home = Jobs.open(HomeActivity.class, intent(HomeActivity.class));
        // The panel shows the book's name and the 开始码字 action. Delete then confirm moves the book
        // to the trash, where getByTrash still lists it.
        BookshelfBookPanelDialog.Companion.newInstance(bookId).show(shelf(home).getChildFragmentManager());
        Jobs.until(() -> "面板书".equals(text(home.get(), R.id.name)));
        assertEquals("开始码字", text(home.get(), R.id.write));
        find(home.get(), R.id.delete).performClick();
        find(home.get(), R.id.confirm).performClick();
        Jobs.until(() -> books(0).isEmpty());
        assertEquals(1, io(() -> BookManager.INSTANCE.getByTrash()).size());
        home.pause().stop().destroy();
    }

    @Test
    public void j25_bookSetupRenamesAndWritesIntro() {
        long bookId = io(() -> BookManager.INSTANCE.create("旧名", "", ""));
        ActivityController<BookSetupActivity> setup = Jobs.open(BookSetupActivity.class, intent(BookSetupActivity.class).putExtra("bookId", bookId));
        Jobs.until(() -> "旧名".equals(text(setup.get(), R.id.name)));
        // modifyName and modifyIntro are called directly instead of through their input dialogs.
        // Both writes are checked in the database, and the shown name must follow.
        setup.get().modifyName("新名");
        Jobs.until(() -> "新名".equals(io(() -> BookManager.INSTANCE.getBookName(bookId))));
        setup.get().modifyIntro("新的简介");
        Jobs.until(() -> "新的简介".equals(io(() -> BookManager.INSTANCE.getBook(bookId)).intro));
        Jobs.until(() -> "新名".equals(text(setup.get(), R.id.name)));
        setup.pause().stop().destroy();
    }

    @Test
    public void j25_coverReplacedByPickCropAndUpload() throws Exception {
        long bookId = io(() -> BookManager.INSTANCE.create("封面书", "", ""));
        // Storage permissions are granted up front so no permission request holds up the pick
        // flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File png = new File(AppFileManager.INSTANCE.cacheDir("picked"), "cover.png");
        // A real 300×400 PNG is written so decoding, compression and upload have an image to work
        // on.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(300, 400, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        ActivityController<BookCoverLookActivity> look = Jobs.open(BookCoverLookActivity.class, intent(BookCoverLookActivity.class).putExtra("bookId", bookId));
        ShadowActivity shadow = shadowOf(look.get());
        // Fixed wait for the cover screen to finish loading before modify is tapped.
        Jobs.pass(2000);
        find(look.get(), R.id.modify).performClick();
        Jobs.until(() -> shadow.peekNextStartedActivityForResult() != null);
        // The picker and then the cropper are answered in the order the screen starts them. The
        // picker result goes in a PICKED_MEDIA list extra and the crop result in an image_uri
        // extra, both naming the same file.
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("PICKED_MEDIA", new ArrayList<>(Collections.singletonList(Uri.fromFile(png)))));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("image_uri", Uri.fromFile(png)));
        // Picked, cropped, compressed and uploaded: the cover is "<image url>;<thumbnail url>".
        Jobs.until(() -> io(() -> BookManager.INSTANCE.getBook(bookId)).cover.contains(";"));
        // Once the cover is saved, the screen returns RESULT_OK to its caller.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        look.pause().stop().destroy();
    }

    @Test
    public void j26_batchSelectsAllAndTrashes() {
        io(() -> BookManager.INSTANCE.create("一", "", ""));
        io(() -> BookManager.INSTANCE.create("二", "", ""));
        ActivityController<BookBatchActivity> batch = Jobs.open(BookBatchActivity.class, intent(BookBatchActivity.class));
        RecyclerView rv = batch.get().findViewById(R.id.rv);
        // Waits for both rows to be shown; select-all, delete and confirm then trash the two books
        // together.
        Jobs.until(() -> rv.getChildCount() == 2);
        find(batch.get(), R.id.all).performClick();
        find(batch.get(), R.id.delete).performClick();
        find(batch.get(), R.id.confirm).performClick();
        Jobs.until(() -> books(0).isEmpty());
        assertEquals(2, io(() -> BookManager.INSTANCE.getByTrash()).size());
        batch.pause().stop().destroy();
    }

    @Test
    public void j27_bookTrashRecoversOneAndDeletesTheOther() {
        long keep = io(() -> BookManager.INSTANCE.create("找回", "", ""));
        long gone = io(() -> BookManager.INSTANCE.create("删除", "", ""));
        // Both books go to the trash through the manager. This account has no VIP level set, so
        // each row shows the three-day limit.
        io(() -> { BookManager.INSTANCE.putBookIntoTrash(java.util.Arrays.asList(keep, gone)); return true; });
        ActivityController<BookTrashActivity> trash = Jobs.open(BookTrashActivity.class, intent(BookTrashActivity.class));
        RecyclerView rv = trash.get().findViewById(R.id.rv);
        Jobs.until(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals("剩余3天", ((TextView) rv.getChildAt(0).findViewById(R.id.time)).getText().toString());
        assertEquals("找回", ((TextView) rv.getChildAt(0).findViewById(R.id.name)).getText().toString());
        // The more button opens the row's actions. Recover returns 找回 to the shelf; the remaining
        // row, 删除, is then deleted for good after confirm.
        rv.getChildAt(0).findViewById(R.id.more).performClick();
        find(trash.get(), R.id.recover).performClick();
        Jobs.until(() -> books(0).size() == 1);
        Jobs.until(() -> rv.getAdapter().getItemCount() == 1);
        rv.getChildAt(0).findViewById(R.id.more).performClick();
        find(trash.get(), R.id.delete).performClick();
        find(trash.get(), R.id.confirm).performClick();
        Jobs.until(() -> io(() -> BookManager.INSTANCE.getByTrash()).isEmpty());
        // Only the recovered book is back on the shelf.
        assertEquals(keep, books(0).get(0).id);
        trash.pause().stop().destroy();
    }

    /** A picked document whose display name carries directories. */
    public static class Picked extends ContentProvider {
        /**
         * Static so the test can set them before Robolectric creates the provider; both must be
         * set before any query or openFile.
         */
        static File file;
        static String name;

        @Override public boolean onCreate() { return true; }
        /**
         * Answers every uri alike with the test's display name and the file's real size, in the
         * OpenableColumns shape a picked document has.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            c.addRow(new Object[] {name, file.length()});
            return c;
        }
        /**
         * Hands out the same file read-only for any uri and mode.
         */
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public String getType(Uri uri) { return "text/plain"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Opens the backup screen in the given mode, takes the chooser it has started by then, and
     * answers it with uri as the picked document. The screen handles the pick asynchronously, so
     * callers wait on its result.
     */
    private static ActivityController<BookBackupActivity> pick(int mode, Uri uri) {
        ActivityController<BookBackupActivity> c = Jobs.open(BookBackupActivity.class, intent(BookBackupActivity.class).putExtra("mode", mode));
        ShadowActivity shadow = shadowOf(c.get());
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(uri));
        return c;
    }

    @Test
    public void j28_importBookFromTxtKeepsTheFileInTheCacheAndRefusesOtherTypes() throws Exception {
        Picked.file = new File(AppFileManager.INSTANCE.cacheDir("picked"), "x.txt");
        Files.write(Picked.file.toPath(), "第一章 开始\n正文\n".getBytes(StandardCharsets.UTF_8));
        // A display name with ../ segments: the import must keep only its last part, so the copy
        // lands in the cache dir as 逃出.txt and nothing is written two levels above it.
        Picked.name = "../../逃出.txt";
        Robolectric.setupContentProvider(Picked.class, "shelf.picked");
        Uri picked = Uri.parse("content://shelf.picked/doc");
        // The shadow resolver serves this uri's content from the registered stream, while the name
        // and size come from the Picked provider's query.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picked, new java.io.FileInputStream(Picked.file));
        ActivityController<BookBackupActivity> in = pick(BookBackupActivity.MODE_IMPORT_BOOK, picked);
        Jobs.until(() -> in.get().isFinishing());
        assertTrue(books(0).get(0).name.startsWith("逃出"));
        assertTrue(new File(AppFileManager.INSTANCE.getCacheDir(), "逃出.txt").exists());
        assertFalse(new File(AppFileManager.INSTANCE.getCacheDir().getParentFile().getParentFile(), "逃出.txt").exists());

        // A book import accepts only mgu, icz and txt, and a text import only txt. A refused file
        // shows its message in R.id.info.
        File doc = new File(AppFileManager.INSTANCE.cacheDir("picked"), "x.doc");
        Files.write(doc.toPath(), "x".getBytes(StandardCharsets.UTF_8));
        ActivityController<BookBackupActivity> other = pick(BookBackupActivity.MODE_IMPORT_BOOK, Uri.fromFile(doc));
        Jobs.until(() -> text(other.get(), R.id.info).equals("书籍导入失败\n仅支持mgu、icz、txt文件"));
        File mgu = new File(AppFileManager.INSTANCE.cacheDir("picked"), "x.mgu");
        Files.write(mgu.toPath(), "x".getBytes(StandardCharsets.UTF_8));
        ActivityController<BookBackupActivity> text = pick(BookBackupActivity.MODE_IMPORT_TEXT, Uri.fromFile(mgu));
        Jobs.until(() -> text(text.get(), R.id.info).equals("文本导入失败\n仅支持txt文件"));
        // Still one book: neither refused file added anything.
        assertEquals(1, books(0).size());
    }

    /**
     * Runs one export: waits for ok to show and taps it, checks that the save request is
     * ACTION_CREATE_DOCUMENT with the expected file name as title, answers it with a file uri,
     * then waits until the screen has finished.
     */
    private static File export(int mode, long targetId, String name) throws Exception {
        ActivityController<BookBackupActivity> c = Jobs.open(BookBackupActivity.class, intent(BookBackupActivity.class).putExtra("mode", mode).putExtra("targetId", targetId));
        ShadowActivity shadow = shadowOf(c.get());
        Jobs.until(() -> find(c.get(), R.id.ok).getVisibility() == View.VISIBLE);
        find(c.get(), R.id.ok).performClick();
        Jobs.until(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult create = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.intent.getAction());
        assertEquals(name, create.intent.getStringExtra(Intent.EXTRA_TITLE));
        File out = new File(AppFileManager.INSTANCE.cacheDir("saved"), name);
        // The target file exists before the screen writes to it, like a document the system save
        // dialog has just created.
        out.createNewFile();
        shadow.receiveResult(create.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(out)));
        Jobs.until(() -> c.get().isFinishing());
        return out;
    }

    @Test
    public void j29_exportBookAsMguAndChapterAsTxt() throws Exception {
        long bookId = io(() -> BookManager.INSTANCE.create("导出书", "", ""));
        // One volume with one chapter. The chapter export is named after the chapter title, the
        // book export after the book name.
        long chapterId = io(() -> ChapterManager.INSTANCE.create(bookId, VolumeManager.INSTANCE.createVolume(bookId, "卷", "", 100), "第一章", "章节正文", 4, null));
        File txt = export(BookBackupActivity.MODE_EXPORT_CHAPTER, chapterId, "第一章.txt");
        assertTrue(new String(Files.readAllBytes(txt.toPath()), StandardCharsets.UTF_8).contains("章节正文"));
        File mgu = export(BookBackupActivity.MODE_EXPORT_BOOK_MGU, bookId, "导出书.mgu");
        assertTrue(mgu.length() > 0);
        // Importing the exported .mgu adds a second book, which shows the file is a usable backup
        // and not merely non-empty.
        io(() -> { new com.weldalin.mogu.data.doo.BookBackup().importBookFromMg(mgu); return true; });
        assertEquals(2, books(0).size());
    }
}
