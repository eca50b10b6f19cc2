/*
 * Exercises three databases under Robolectric. Full-text search and chapter snapshots are opened
 * for user "42" before each test and reset after it. The named-word lexicon is created and closed
 * within its own test. Rows go in with raw SQL and come back through the DAOs, and every test body
 * runs through onWorker.
 */
package com.weldalin.mogu.mvp.model.db.hold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteDatabase;
import org.robolectric.RuntimeEnvironment;

import com.weldalin.mogu.data.po.app.ChapterSnapshotPo;
import com.weldalin.mogu.data.po.app.NamedWordPo;
import com.weldalin.mogu.data.po.fts.ChapterFtsPo;
import com.weldalin.mogu.mvp.model.db.dao.NamedDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * The per-user full-text and snapshot databases and the random-name lexicon, on Robolectric's
 * SQLite, written and read with the SQL the app's callers use.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalDatabaseTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void open() {
        FullTextSearchHolder.init(app, "42");
        ChapterSnapshotHolder.init(app, "42");
    }

    @After
    public void close() {
        FullTextSearchHolder.reset();
        ChapterSnapshotHolder.reset();
    }

    /** The app queries from worker threads; Room refuses the main thread, which the test runs on. */
    static void onWorker(Runnable body) throws Throwable {
        // The one-slot array lets the lambda hand its throwable out, and join makes the read
        // happen after the worker ends, so an assertion failing inside body fails the test instead
        // of dying on the worker thread.
        final Throwable[] failure = new Throwable[1];
        final Thread t = new Thread(() -> {
            try {
                body.run();
            } catch (Throwable e) {
                failure[0] = e;
            }
        });
        t.start();
        t.join();
        if (failure[0] != null) throw failure[0];
    }

    @Test
    public void chapterAndNoteSearchFindChineseWordsWithSnippet() throws Throwable {
        onWorker(() -> {
            final SupportSQLiteDatabase db = FullTextSearchHolder.instance.getOpenHelper().getWritableDatabase();
            // Positional inserts, as FullTextSearchManager writes them.
            db.execSQL("INSERT INTO chapterFts VALUES (1, 10, 100, '第一章', '他拔出宝剑，指向远方的敌人。'),(1, 11, 101, '第二章', '宝剑归鞘。'),(2, 20, 200, '别书', '宝剑');");
            db.execSQL("INSERT INTO noteFts VALUES (7, '灵感：宝剑的来历');");

            // Book 1 has two chapters containing the word; the row of book 2 holding the same word
            // is left out, so the size is 2.
            final List<ChapterFtsPo.Search> inBook = FullTextSearchHolder.instance.chapterFtsDao().searchChapterContentByBookId(1, "宝剑", 40, 0);
            assertEquals(2, inBook.size());
            // The matched word comes back between square brackets in the snippet.
            assertEquals("他拔出[宝剑]，指向远方的敌人。", inBook.get(0).snippet);
            // Offsets follow SQLite FTS: column 4 (the fifth inserted value), term 0, byte offset
            // 9 for the three 3-byte UTF-8 characters before the match, and size 6 for its two
            // characters.
            assertEquals("4 0 9 6", inBook.get(0).offsets);
            // Volume 11 holds only chapter 101, so one row comes back.
            final List<ChapterFtsPo.Search> inVolume = FullTextSearchHolder.instance.chapterFtsDao().searchChapterContentByVolumeId(11, "宝剑", 20, 0);
            assertEquals(Long.valueOf(101), inVolume.get(0).chapterId);
            assertEquals(1, inVolume.size());

            FullTextSearchHolder.instance.chapterFtsDao().deleteByChapterId(100);
            // The searched word appears only in chapter 100's text, so once that row is deleted
            // the search finds nothing.
            assertTrue(FullTextSearchHolder.instance.chapterFtsDao().searchChapterContentByBookId(1, "敌人", 40, 0).isEmpty());

            assertEquals(Arrays.asList(7L), FullTextSearchHolder.instance.noteFtsDao().searchNoteIdByNoteContent("来历", 40, 0));
            assertEquals("灵感：宝剑的来历", FullTextSearchHolder.instance.noteFtsDao().searchNoteContent("宝剑", 40, 0).get(0).content);
            FullTextSearchHolder.instance.noteFtsDao().deleteByNoteId(7);
            assertTrue(FullTextSearchHolder.instance.noteFtsDao().searchNoteIdByNoteContent("来历", 40, 0).isEmpty());
        });
    }

    @Test
    public void snapshotsListNewestFirstByPageAndClearPerChapter() throws Throwable {
        onWorker(() -> {
            final SupportSQLiteDatabase db = ChapterSnapshotHolder.instance.getOpenHelper().getWritableDatabase();
            // Chapter 23 lives in snapshot4, as ChapterSnapshot spreads chapters over ten tables.
            db.execSQL("INSERT INTO snapshot4 VALUES (1000, 23, 'v1')");
            db.execSQL("INSERT INTO snapshot4 VALUES (2000, 23, 'v2')");
            db.execSQL("INSERT INTO snapshot4 VALUES (3000, 23, 'v3')");
            db.execSQL("INSERT INTO snapshot4 VALUES (4000, 33, 'other')");

            final List<ChapterSnapshotPo> page1 = ChapterSnapshotHolder.instance.dao().listQuery(new SimpleSQLiteQuery(
                    "SELECT * FROM snapshot4 WHERE chapterId == 23 ORDER BY time DESC LIMIT 2 offset 0"));
            // ORDER BY time DESC with LIMIT 2 gives the two newest of chapter 23's three
            // snapshots; the WHERE leaves out chapter 33's row.
            assertEquals(Arrays.asList("v3", "v2"), Arrays.asList(page1.get(0).content, page1.get(1).content));
            final List<ChapterSnapshotPo> page2 = ChapterSnapshotHolder.instance.dao().listQuery(new SimpleSQLiteQuery(
                    "SELECT * FROM snapshot4 WHERE chapterId == 23 ORDER BY time DESC LIMIT 2 offset 2"));
            // Offset 2 skips those two, leaving only the oldest, time 1000.
            assertEquals(1000L, page2.get(0).time);

            db.execSQL("DELETE FROM snapshot4 WHERE chapterId == 23");
            // Deleting chapter 23's rows leaves the single chapter 33 row in the table.
            assertEquals(1, ChapterSnapshotHolder.instance.dao().listQuery(new SimpleSQLiteQuery("SELECT * FROM snapshot4")).size());
        });
    }

    @Test
    public void namedWordsDrawAtRandomFromTheirFilter() throws Throwable {
        onWorker(() -> {
            final NamedHolder holder = NamedHolder.create(app);
            final NamedDao dao = holder.dao();
            // isExist reports false before any row is stored and true after creates.
            assertFalse(dao.isExist());
            final HashSet<NamedWordPo> words = new HashSet<>();
            for (String[] w : new String[][]{{"1", "1", "李"}, {"1", "1", "欧阳"}, {"1", "2", "明"}, {"1", "2", "华"}, {"5", "1", "炼气;筑基"}}) {
                final NamedWordPo po = new NamedWordPo();
                po.type = Integer.parseInt(w[0]);
                po.location = Integer.parseInt(w[1]);
                po.category = 1;
                po.content = w[2];
                // length is the String length in UTF-16 units, which the length == 2 filter below
                // relies on: the two-character word has length 2, the single characters 1, and the
                // semicolon-joined entry 5.
                po.length = w[2].length();
                words.add(po);
            }
            dao.creates(words);
            assertTrue(dao.isExist());

            final List<String> surnames = dao.listRandom(new SimpleSQLiteQuery(
                    "SELECT content FROM named_words WHERE type == 1 AND location == 1 AND category == 1 AND length == 2 ORDER BY RANDOM() limit 5"));
            // Of the type 1, location 1 words only one has length 2, so the random order cannot
            // change the result.
            assertEquals(Arrays.asList("欧阳"), surnames);
            assertEquals(2, dao.listRandom(new SimpleSQLiteQuery(
                    "SELECT content FROM named_words WHERE type == 1 AND location == 2 AND category == 1 ORDER BY RANDOM() limit 5")).size());
            assertEquals("炼气;筑基", dao.random(new SimpleSQLiteQuery(
                    "SELECT content FROM named_words WHERE type == 5 AND category == 1 AND location == 1 ORDER BY RANDOM() limit 1")));
            // No row has type 9, so random returns null instead of throwing.
            assertNull(dao.random(new SimpleSQLiteQuery("SELECT content FROM named_words WHERE type == 9 ORDER BY RANDOM() limit 1")));
            holder.close();
        });
    }
}
