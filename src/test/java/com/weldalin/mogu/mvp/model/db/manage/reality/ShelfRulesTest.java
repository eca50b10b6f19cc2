/*
 * Exercises the bookshelf data rules against the app's database under Robolectric: order of shelf
 * places, group naming and dissolving, how long the trash keeps books at each VIP level, and the
 * .mgu, .txt and .icz backup imports. Before each test, a fresh account is logged in on a server
 * from Jobs. Afterwards, Master.onLogout resets the static database holders and the server is
 * stopped. Database calls are wrapped in Jobs.io, which hands back the lambda's value; lambdas
 * around void calls return true only to give io a value. Results are read back through the same
 * managers and DAOs the app uses.
 */
package com.weldalin.mogu.mvp.model.db.manage.reality;

import static com.weldalin.mogu.Jobs.io;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.Gson;
import com.weldalin.mogu.Jobs;
import com.weldalin.mogu.data.doo.BookBackup;
import com.weldalin.mogu.data.dto.LoginDto;
import com.weldalin.mogu.data.po.writer.BookPo;
import com.weldalin.mogu.data.po.writer.ChapterPo;
import com.weldalin.mogu.data.pov.BookTrashPov;
import com.weldalin.mogu.data.vo.OperatePlace;
import com.weldalin.mogu.mvp.model.api.Api;
import com.weldalin.mogu.mvp.model.db.manage.virtual.BookshelfManager;
import com.weldalin.mogu.mvp.model.file.AppFileManager;
import com.weldalin.mogu.mvp.presenter.bookshelf.book.SaveBookSortTask;
import com.weldalin.mogu.server.StandInServer;
import com.weldalin.mogu.tool.util.CompressUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;


/** The bookshelf rules of books, groups, trash and backup, through the managers as the app calls them. */
@RunWith(RobolectricTestRunner.class)
public class ShelfRulesTest {
    /**
     * Server the test account lives on; vip() changes the account's membership level here.
     */
    private StandInServer server;
    /**
     * Kept for its userId, which vip() needs to address the account on the server.
     */
    private LoginDto login;

    @Before
    public void start() throws Exception {
        server = Jobs.server();
        login = Jobs.login(server, "13830000050");
    }

    @After
    public void stop() throws Exception {
        // A fresh database for the next test: the holders are static.
        com.weldalin.mogu.mvp.model.db.manage.reality.Master.INSTANCE.onLogout(RuntimeEnvironment.getApplication());
        Jobs.stop(server);
    }

    /**
     * Reduces shelf places to their ids, so the mixed list of books and groups can be compared in
     * order with an expected id list.
     */
    private static List<Long> ids(List<? extends OperatePlace> places) {
        List<Long> ids = new ArrayList<>();
        for (OperatePlace p : places) ids.add(p.getId());
        return ids;
    }

    @Test
    public void groupNameTakenIsRefusedAndPlacesSortBy100TimesPosition() {
        // Two books then a group, created in that order at the shelf root (group id 0), come back
        // in creation order. The group is third, so its sort is 300, which is 100 × its one-based
        // position.
        long a = io(() -> BookManager.INSTANCE.create("甲", "", ""));
        long b = io(() -> BookManager.INSTANCE.create("乙", "", ""));
        long g = io(() -> GroupManager.INSTANCE.createGroup("分组"));
        List<OperatePlace> places = io(() -> BookshelfManager.INSTANCE.getOperatePlace(0));
        assertEquals(Arrays.asList(a, b, g), ids(places));
        assertEquals(300, places.get(2).getSort());
        // A duplicate group name must throw a RuntimeException carrying the manager's message;
        // reaching fail means the name rule was not kept.
        try {
            io(() -> GroupManager.INSTANCE.createGroup("分组"));
            fail("a second group of the same name");
        } catch (RuntimeException e) {
            assertEquals("已存在同名分组", e.getMessage());
        }
        // Saved in a new order: 100 × position, groups and books alike.
        Collections.reverse(places);
        // SaveBookSortTask rewrites sorts from list order, so the reversed [a, b, g] is read back
        // as [g, b, a] with sorts 100, 200 and 300.
        io(() -> new SaveBookSortTask(places).task());
        List<OperatePlace> sorted = io(() -> BookshelfManager.INSTANCE.getOperatePlace(0));
        assertEquals(Arrays.asList(g, b, a), ids(sorted));
        assertEquals(Arrays.asList(100, 200, 300), Arrays.asList(sorted.get(0).getSort(), sorted.get(1).getSort(), sorted.get(2).getSort()));
    }

    @Test
    public void movedBooksGoLastInTheGroupAndDissolveBringsThemBack() {
        long a = io(() -> BookManager.INSTANCE.create("甲", "", ""));
        long b = io(() -> BookManager.INSTANCE.create("乙", "", ""));
        long g = io(() -> GroupManager.INSTANCE.createGroup("分组"));
        // Moving both books into the group gives them in-group sorts in the order given: a gets
        // 100 and b gets 200. The root then lists only the group.
        io(() -> { BookManager.INSTANCE.moveToGroup(Arrays.asList(a, b), g); return true; });
        List<OperatePlace> inGroup = io(() -> BookshelfManager.INSTANCE.getOperatePlace(g));
        assertEquals(Arrays.asList(a, b), ids(inGroup));
        assertEquals(Arrays.asList(100, 200), Arrays.asList(inGroup.get(0).getSort(), inGroup.get(1).getSort()));
        assertEquals(Collections.singletonList(g), ids(io(() -> BookshelfManager.INSTANCE.getOperatePlace(0))));

        // Dissolving puts the group's books back at the root in their group order and removes the
        // group itself, so queryGroupBooks comes back empty.
        io(() -> { GroupManager.INSTANCE.dissolve(g); return true; });
        assertEquals(Arrays.asList(a, b), ids(io(() -> BookshelfManager.INSTANCE.getOperatePlace(0))));
        assertTrue(io(() -> GroupManager.INSTANCE.dao().queryGroupBooks()).isEmpty());
    }

    /**
     * Sets the VIP level on the server, then fetches the profile and hands it to Master. The local
     * trash rules see the new level only after this reload.
     */
    private void vip(int level) {
        server.setVip(login.userId, level);
        Master.INSTANCE.onLoginProfile(RuntimeEnvironment.getApplication(), Jobs.await(Api.app().getProfile()));
    }

    /**
     * Remaining-time label of a book in the trash, or null once getByTrash no longer lists the
     * book.
     */
    private String left(long bookId) {
        for (BookTrashPov pov : io(() -> BookManager.INSTANCE.getByTrash())) {
            if (pov.getBookId() == bookId) return pov.getTimeStr();
        }
        return null;
    }

    @Test
    public void trashKeepsBooks3Or90Or150DaysByVipLevel() {
        // Each trash time is set back by whole days plus one hour, so the time left is never a
        // whole number of days. The expected labels therefore show it is rounded up: 150 − 2 days
        // 1 hour ≈ 147.96 days reads as 148.
        long day = 24L * 3600 * 1000;
        long recent = io(() -> BookManager.INSTANCE.create("新近", "", ""));
        long old = io(() -> BookManager.INSTANCE.create("旧书", "", ""));
        io(() -> {
            BookManager.INSTANCE.putBookIntoTrash(Arrays.asList(recent, old));
            BookManager.INSTANCE.dao().modifyTrashedAt(Collections.singletonList(recent), System.currentTimeMillis() - 2 * day - 3600_000);
            BookManager.INSTANCE.dao().modifyTrashedAt(Collections.singletonList(old), System.currentTimeMillis() - 100 * day - 3600_000);
            return true;
        });
        // Level 4 keeps books 150 days: recent has 148 days left, and old (100 days and an hour
        // in) has 50.
        vip(4);
        assertEquals("剩余148天", left(recent));
        assertEquals("剩余50天", left(old));
        // Level 1 keeps books 90 days: recent shows 88, while old is past the limit and drops out
        // of the trash list.
        vip(1);
        assertEquals("剩余88天", left(recent));
        assertNull(left(old));
        // The expired book is not only hidden from the trash list; getBookInfo no longer finds it
        // either.
        assertNull(io(() -> Collections.singletonList(BookManager.INSTANCE.getBookInfo(old))).get(0));
        // Level 0 keeps books 3 days: 3 − 2 days 1 hour ≈ 0.96 day, shown as 1.
        vip(0);
        assertEquals("剩余1天", left(recent));
    }

    @Test
    public void mguExportThenImportKeepsVolumesChaptersOutlinesAndSettings() {
        // Builds a book with one of each part a backup carries: a volume, a chapter whose text
        // holds quotes, a comma and a newline, an outline, and a setting category with an item and
        // a property.
        long bookId = io(() -> BookManager.INSTANCE.create("往返", "", "一本书的简介"));
        io(() -> {
            long volume = VolumeManager.INSTANCE.createVolume(bookId, "第一卷", "卷的简介", 100);
            ChapterManager.INSTANCE.create(bookId, volume, "第一章", "他说：\"你好,世界\"\n第二行", 12, null);
            OutlineManager.INSTANCE.create(bookId, "大纲", "大纲内容", 4);
            long category = SettingManager.INSTANCE.createCategory(bookId, "人物", 100);
            long item = SettingManager.INSTANCE.createItem(bookId, category, "主角", 100, "主角简介");
            SettingManager.INSTANCE.createProperty(bookId, item, "年龄", 100, "十八");
            return true;
        });
        // exportBook names the file after the book. Importing it adds a second book rather than
        // replacing the first, so the shelf then holds two.
        File mgu = io(() -> new BookBackup().exportBook(bookId, AppFileManager.INSTANCE.getCacheDir()));
        assertEquals("往返.mgu", mgu.getName());
        io(() -> { new BookBackup().importBookFromMg(mgu); return true; });

        List<BookPo> books = io(() -> BookManager.INSTANCE.getByBookshelf(0));
        assertEquals(2, books.size());
        // The copy is whichever of the two shelf books is not the original, whatever their list
        // order.
        long copy = books.get(0).id == bookId ? books.get(1).id : books.get(0).id;
        BookPo book = io(() -> BookManager.INSTANCE.getBook(copy));
        assertEquals("往返", book.name);
        assertEquals("一本书的简介", book.intro);
        assertEquals("第一卷", io(() -> VolumeManager.INSTANCE.dao().listInBookBackup(copy, 10, 0)).get(0).name);
        List<ChapterPo> chapters = io(() -> ChapterManager.INSTANCE.dao().listInBookBackup(copy, 10, 0));
        assertEquals(1, chapters.size());
        // The chapter text must survive unchanged, quotes, comma and line break included.
        assertEquals("他说：\"你好,世界\"\n第二行", chapters.get(0).content);
        // The chapter must point at the copy's own volume, so volume ids are remapped on import
        // rather than kept from the original.
        assertEquals(io(() -> VolumeManager.INSTANCE.dao().listInBookBackup(copy, 10, 0)).get(0).id, (long) chapters.get(0).volumeId);
        assertEquals("大纲内容", io(() -> OutlineManager.INSTANCE.dao().listInBookBackup(copy, 10, 0)).get(0).content);
        assertEquals("人物", io(() -> SettingManager.INSTANCE.dao().listCategoryInBookBackup(copy, 10, 0)).get(0).name);
        assertEquals("主角简介", io(() -> SettingManager.INSTANCE.dao().listItemInBookBackup(copy, 10, 0)).get(0).intro);
        assertEquals("十八", io(() -> SettingManager.INSTANCE.dao().listPropertyInBookBackup(copy, 10, 0)).get(0).content);
    }

    @Test
    public void txtAndIczImportsBuildBooks() throws Exception {
        // A plain-text book with a volume heading and two chapter headings; the import must split
        // it into two chapters.
        File txt = new File(AppFileManager.INSTANCE.cacheDir("in"), "长篇.txt");
        Files.write(txt.toPath(), "第一卷 开端\n第一章 起\n正文一\n第二章 承\n正文二\n".getBytes(StandardCharsets.UTF_8));
        io(() -> { new BookBackup().importBookFromTxt(txt); return true; });

        // Builds an .icz archive by hand: book.json with name and brief, and volume_1.json holding
        // one volume with one chapter, packed into a single file by CompressUtil.zip.
        File dir = AppFileManager.INSTANCE.cacheDir("icz-src");
        Files.write(new File(dir, "book.json").toPath(), "{\"name\":\"旧书\",\"brief\":\"旧简介\",\"imageUrl\":\"\",\"bookSetting\":[]}".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "volume_1.json").toPath(), ("{\"volumeTitle\":\"旧卷\",\"brief\":\"\",\"sort\":100,\"bookChapterList\":"
                + "[{\"chapterTitle\":\"旧章\",\"content\":\"旧的正文\",\"wordsCount\":4,\"sort\":100}]}").getBytes(StandardCharsets.UTF_8));
        File icz = new File(AppFileManager.INSTANCE.cacheDir("in"), "旧书.icz");
        CompressUtil.zip(dir.getAbsolutePath(), icz.getAbsolutePath(), false, "mzcz@YS.2#nfi");
        io(() -> { new BookBackup().importBookFromIcz(icz); return true; });

        List<BookPo> books = io(() -> BookManager.INSTANCE.getByBookshelf(0));
        assertEquals(2, books.size());
        // The test takes the first shelf book to be the txt import and the second to be the icz
        // one. The txt book's second chapter gets sort 200 (100 × position) and carries its body
        // text.
        List<ChapterPo> fromTxt = io(() -> ChapterManager.INSTANCE.dao().listInBookBackup(books.get(0).id, 10, 0));
        assertEquals(2, fromTxt.size());
        assertEquals(200, (int) fromTxt.get(1).sort);
        assertTrue(fromTxt.get(1).content.contains("正文二"));
        assertEquals("旧书", books.get(1).name);
        assertEquals("旧的正文", io(() -> ChapterManager.INSTANCE.dao().listInBookBackup(books.get(1).id, 10, 0)).get(0).content);
    }
}
