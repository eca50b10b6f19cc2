package com.weldalin.mogu.mvp.model.biz.writer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import com.weldalin.docsync.client.model.DocumentClient;
import com.weldalin.mogu.Jobs;
import com.weldalin.mogu.R;
import com.weldalin.mogu.data.dto.DeviceManageDto;
import com.weldalin.mogu.mvp.model.api.Api;
import com.weldalin.mogu.mvp.view.bookshelf.chapter.ChapterHomeActivity;
import com.weldalin.mogu.mvp.view.bookshelf.write.conflict.ChapterConflictActivity;
import com.weldalin.mogu.mvp.model.cache.AppCache;
import com.weldalin.mogu.mvp.model.db.hold.DocumentHolder;
import com.weldalin.mogu.mvp.model.db.manage.reality.BookManager;
import com.weldalin.mogu.mvp.model.db.manage.reality.ChapterManager;
import com.weldalin.mogu.mvp.model.db.manage.reality.FolderManager;
import com.weldalin.mogu.mvp.model.db.manage.reality.GroupManager;
import com.weldalin.mogu.mvp.model.db.manage.reality.Master;
import com.weldalin.mogu.mvp.model.db.manage.reality.NoteManager;
import com.weldalin.mogu.mvp.model.db.manage.reality.OutlineManager;
import com.weldalin.mogu.mvp.model.db.manage.reality.SettingManager;
import com.weldalin.mogu.mvp.model.db.manage.reality.VolumeManager;
import com.weldalin.mogu.server.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Cloud sync as the app runs it: the managers journal every change through WriterSync, whose
 * scheduled ticks talk to the stand-in server's write/sync/*. A second device of the same user is
 * the same app with its own databases and sequence, swapped in while sync is stopped.
 */
@RunWith(RobolectricTestRunner.class)
public class WriterSyncTest {
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final Jobs.Stand stand = new Jobs.Stand();
    private String device = "A";

    /**
     * Runs on a worker thread, as the app's tasks do (Room refuses the main thread), and joins it
     * without turning the main looper (unlike Jobs.io): what the sync posts to the main thread waits
     * for the test's own turns, as these two-device steps were written against.
     */
    public static <T> T io(Callable<T> body) throws Exception {
        Object[] out = new Object[2];
        Thread t = new Thread(() -> {
            try {
                out[0] = body.call();
            } catch (Throwable e) {
                out[1] = e;
            }
        });
        t.start();
        t.join();
        if (out[1] instanceof Exception) throw (Exception) out[1];
        if (out[1] != null) throw new AssertionError(out[1]);
        @SuppressWarnings("unchecked") T t2 = (T) out[0];
        return t2;
    }

    /** The first column of the first row, or null. */
    public static String value(String sql) throws Exception {
        return io(() -> {
            try (Cursor c = DocumentHolder.get().getOpenHelper().getReadableDatabase().query(sql)) {
                return c.moveToFirst() ? c.getString(0) : null;
            }
        });
    }

    static DocumentClient doc(long cid) throws Exception {
        return io(() -> WriterSync.INSTANCE.manager().getDocumentClient(cid));
    }

    /** Waits until the scheduled ticks have uploaded every local change. */
    public static void uploaded() {
        Jobs.until(() -> {
            try {
                return "0".equals(value("SELECT COUNT(*) FROM documents WHERE localChange != 0 OR sid IS NULL"));
            } catch (Exception e) {
                return false;
            }
        });
    }

    /**
     * Stops sync, puts this device's databases and sequence aside and brings in the other's; the
     * sync client is started (local edits journal) but syncs only after resume().
     */
    void device(String name) throws Exception {
        WriterSync.INSTANCE.onUserStatus(false);
        WriterSync.INSTANCE.getDocSync().getDocumentManager().getSyncLock().lock();
        WriterSync.INSTANCE.getDocSync().getDocumentManager().getSyncLock().unlock();
        DocumentHolder.reset();
        String uid = Master.userId();
        File dir = app.getDatabasePath("x").getParentFile();
        File away = new File(dir, device), back = new File(dir, name);
        away.mkdirs();
        for (File f : dir.listFiles()) {
            if (f.isFile() && f.getName().contains("_" + uid + ".db")) f.renameTo(new File(away, f.getName()));
        }
        File[] files = back.listFiles();
        if (files != null) for (File f : files) f.renameTo(new File(dir, f.getName()));
        AppCache.putLong("sequence_" + device + "_" + uid, AppCache.getLong("sequence_" + uid, 0L));
        AppCache.putLong("sequence_" + uid, AppCache.getLong("sequence_" + name + "_" + uid, 0L));
        device = name;
        io(() -> {
            WriterSync.INSTANCE.getDocSync().startup(false);
            return null;
        });
    }

    /** Sync runs again on its schedule. */
    static void resume() {
        WriterSync.INSTANCE.onUserStatus(true);
    }

    static boolean is(String expected, String sql) {
        try {
            return expected.equals(value(sql));
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void j53_twoDevicesSyncThroughTheServer() throws Exception {
        Jobs.login(stand.server, "13860000001");
        long chapter = io(() -> {
            GroupManager.INSTANCE.createGroup("分组");
            long book = BookManager.INSTANCE.create("云书", "", "简介");
            long volume = VolumeManager.INSTANCE.createVolume(book, "第一卷", "", null);
            OutlineManager.INSTANCE.create(book, "大纲", "起承转合", 4);
            SettingManager.INSTANCE.createCategory(book, "人物");
            NoteManager.INSTANCE.create(FolderManager.INSTANCE.createFolder("灵感"), "随记", "一句话", 3, com.weldalin.mogu.tool.util.NoteUtil.INSTANCE.defaultStyle(), "", "");
            return ChapterManager.INSTANCE.create(book, volume, "第一章", "天色将明", 4, null);
        });
        uploaded();

        device("B");
        resume();
        Jobs.until(() -> is("天色将明", "SELECT content FROM chapters WHERE title = '第一章'"));
        assertEquals("分组", value("SELECT name FROM groups"));
        assertEquals("第一卷", value("SELECT v.name FROM volumes v JOIN books b ON v.bookId = b.id WHERE b.name = '云书'"));
        assertEquals("起承转合", value("SELECT content FROM outlines"));
        assertEquals("人物", value("SELECT name FROM setting_categories"));
        assertEquals("一句话", value("SELECT n.content FROM notes n JOIN folders f ON n.folderId = f.id WHERE f.name = '灵感'"));
        long there = Long.parseLong(value("SELECT id FROM chapters WHERE title = '第一章'"));
        long outline = Long.parseLong(value("SELECT id FROM outlines"));
        io(() -> {
            ChapterManager.INSTANCE.modify(there, null, "天色大亮", 4);
            OutlineManager.INSTANCE.delete(outline);
            return null;
        });
        uploaded();

        device("A");
        resume();
        Jobs.until(() -> is("天色大亮", "SELECT content FROM chapters WHERE id = " + chapter));
        Jobs.until(() -> is("0", "SELECT COUNT(*) FROM outlines"));
    }

    @Test
    public void j47_conflictKeepsLocalOrServerInChapterConflictActivity() throws Exception {
        Jobs.login(stand.server, "13860000002");
        long[] ids = io(() -> {
            long book = BookManager.INSTANCE.create("冲突", "", "");
            long volume = VolumeManager.INSTANCE.createVolume(book, "卷", "", null);
            return new long[]{ChapterManager.INSTANCE.create(book, volume, "甲", "原文甲", 3, null),
                    ChapterManager.INSTANCE.create(book, volume, "乙", "原文乙", 3, null)};
        });
        uploaded();
        device("B");
        resume();
        Jobs.until(() -> is("原文乙", "SELECT content FROM chapters WHERE title = '乙'") && is("原文甲", "SELECT content FROM chapters WHERE title = '甲'"));
        long a = Long.parseLong(value("SELECT id FROM chapters WHERE title = '甲'"));
        long b = Long.parseLong(value("SELECT id FROM chapters WHERE title = '乙'"));
        io(() -> {
            ChapterManager.INSTANCE.modify(a, null, "云端甲", 3);
            ChapterManager.INSTANCE.modify(b, null, "云端乙", 3);
            return null;
        });
        uploaded();

        device("A");
        io(() -> {
            ChapterManager.INSTANCE.modify(ids[0], null, "本地甲", 3);
            ChapterManager.INSTANCE.modify(ids[1], null, "本地乙", 3);
            return null;
        });
        resume();
        Jobs.until(() -> {
            try {
                return io(() -> WriterSync.INSTANCE.manager().hasConflict(ids[0]) && WriterSync.INSTANCE.manager().hasConflict(ids[1]));
            } catch (Exception e) {
                return false;
            }
        });
        resolve(ids[0], R.id.local, "本地甲");
        resolve(ids[1], R.id.server, "云端乙");
        uploaded();

        device("B");
        resume();
        Jobs.until(() -> is("本地甲", "SELECT content FROM chapters WHERE id = " + a));
        assertEquals("云端乙", value("SELECT content FROM chapters WHERE id = " + b));
    }

    /** Opens the conflict screen, which shows both versions merged, and keeps one with the button. */
    private void resolve(long chapter, int button, String kept) throws Exception {
        ActivityController<ChapterConflictActivity> c = Jobs.open(ChapterConflictActivity.class,
                new Intent(app, ChapterConflictActivity.class).putExtra("chapterId", chapter));
        TextView content = c.get().findViewById(R.id.content);
        Jobs.until(() -> content.getText().toString().contains("云端") && content.getText().toString().contains("本地"));
        c.get().findViewById(button).performClick();
        Jobs.until(() -> c.get().isFinishing());
        assertEquals(kept, value("SELECT content FROM chapters WHERE id = " + chapter));
        assertFalse(io(() -> WriterSync.INSTANCE.manager().hasConflict(chapter)));
    }

    @Test
    public void nonMasterDeviceSyncsOnlyWithVip() throws Exception {
        String userId = Jobs.login(stand.server, "13860000003").userId;
        // the user logs in on another phone and makes it the master device (DeviceManageActivity)
        new OkHttpClient().newCall(new Request.Builder().url(stand.server.base() + "/api/auth/v1/login").header("Device-Guid", "otherphone")
                .post(RequestBody.create("{\"type\":1,\"account\":\"13860000003\",\"password\":\"12345678\"}", MediaType.get("application/json")))
                .build()).execute().close();
        for (DeviceManageDto.DeviceDto d : Jobs.await(Api.app().getLoginDevice()).devices) {
            if (!d.isLocal()) Jobs.await(Api.app().setMasterDevice(d.deviceId));
        }
        Master.INSTANCE.refreshProfile();
        Jobs.until(() -> !Master.INSTANCE.getCanWriteSync());
        long book = io(() -> BookManager.INSTANCE.create("本机", "", ""));
        ActivityController<ChapterHomeActivity> c = Jobs.open(ChapterHomeActivity.class,
                new Intent(app, ChapterHomeActivity.class).putExtra("bookId", book));
        Jobs.until(() -> c.get().findViewById(R.id.masterToast) != null);
        Jobs.pass(3000);
        assertNull(doc(book).sid);

        stand.server.setVip(userId, 1);
        Master.INSTANCE.refreshProfile();
        uploaded();
    }

    /** Documents past a server that fell behind upload again as new and keep the new sid. */
    @Test
    public void documentsRecreatedPastTheServerSequenceTakeTheirNewSid() throws Exception {
        Jobs.login(stand.server, "13860000004");
        long book = io(() -> BookManager.INSTANCE.create("重建", "", ""));
        uploaded();
        String old = doc(book).sid;
        Jobs.stop(stand.server);
        stand.server = Jobs.server(); // the cloud lost this user's documents: its sequence is 0
        Jobs.login(stand.server, "13860000004"); // the same user id, logged in again
        WriterSync.INSTANCE.wantSync();
        Jobs.until(() -> {
            try {
                DocumentClient d = doc(book);
                return d.sid != null && !d.sid.equals(old) && d.localChange == 0;
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** While the editor types, WriterSync uploads at the weakened rate (30 s); back to normal, at once. */
    @Test
    public void weakenedRateHoldsUploadsUntilNormal() throws Exception {
        Jobs.login(stand.server, "13860000005");
        long book = io(() -> BookManager.INSTANCE.create("慢传", "", ""));
        uploaded();
        WriterSync.INSTANCE.turnSyncRateWeaken();
        io(() -> {
            BookManager.INSTANCE.modifyName(BookManager.INSTANCE.getBook(book), "改名");
            return null;
        });
        Jobs.pass(3000);
        assertNotEquals(0, doc(book).localChange);
        WriterSync.INSTANCE.turnSyncRateNormal();
        uploaded();
    }

    /** A failed sync backs off (10 s at first) instead of retrying on the next 1 s tick. */
    @Test
    public void failedSyncBacksOff() throws Exception {
        Jobs.login(stand.server, "13860000006");
        uploaded();
        StandInServer gone = new StandInServer();
        AppCache.putString("develop_host", gone.start()); // the server can't be reached
        gone.stop();
        long book = io(() -> BookManager.INSTANCE.create("断网", "", ""));
        Jobs.until(() -> WriterSync.INSTANCE.getDocSync().getLastSyncException() != null);
        AppCache.putString("develop_host", stand.server.base());
        Jobs.pass(4000);
        assertNull(doc(book).sid);
        uploaded();
    }

    /** The account is saved and loaded again at start-up; each user has a database of their own. */
    @Test
    public void accountsAndDatabasesArePerUser() throws Exception {
        String first = Jobs.login(stand.server, "13860000007").userId;
        String token = Master.self().token;
        io(() -> BookManager.INSTANCE.create("甲的书", "", ""));
        Master.init(); // as the app does at start-up
        assertEquals(first, Master.userId());
        assertEquals(token, Master.self().token);
        Jobs.settle(); // the first user's sync and online tasks end before the logout
        Master.INSTANCE.onLogout(app);
        assertTrue(Master.INSTANCE.isUnLogin());
        Jobs.login(stand.server, "13860000008");
        assertEquals("0", value("SELECT COUNT(*) FROM books"));
        Master.INSTANCE.onLogout(app);
        Master.INSTANCE.onLogin(app, Jobs.await(Api.app().loginByPassword("13860000007", "12345678")));
        assertEquals("甲的书", value("SELECT name FROM books"));
    }
}
