package com.weldalin.mogu.mvp.model.biz.writer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.database.Cursor;

import com.weldalin.docsync.client.model.DocumentClient;
import com.weldalin.mogu.Jobs;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * Cloud sync as the app runs it: the managers journal every change through WriterSync, whose
 * scheduled ticks talk to the stand-in server's write/sync/*. A second device of the same user is
 * the same app with its own databases and sequence, swapped in while sync is stopped.
 */
@RunWith(RobolectricTestRunner.class)
public class WriterSyncTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private String device = "A";

    @Before
    public void setUp() throws Exception {
        server = Jobs.server();
    }

    @After
    public void tearDown() {
        Master.INSTANCE.onLogout(app);
        server.stop();
    }

    /** Runs on a worker thread, as the app's tasks do (Room refuses the main thread). */
    static <T> T io(Callable<T> body) throws Exception {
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
    static String value(String sql) throws Exception {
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
    static void uploaded() {
        Jobs.until(() -> {
            try {
                if (System.nanoTime() % 50 == 0) System.out.println("DBG " + value("SELECT group_concat(cid||':'||type||':'||ifnull(sid,'-')||':'||localChange||':'||change) FROM documents") + " exc=" + WriterSync.INSTANCE.getDocSync().getLastSyncException() + " can=" + Master.INSTANCE.getCanWriteSync() + " shut=" + WriterSync.INSTANCE.getDocSync().isShutdown() + " net=" + com.weldalin.mogu.mvp.model.kit.AppManager.INSTANCE.getNetworkStatusMonitor().isDisconnected());
                return "0".equals(value("SELECT COUNT(*) FROM documents WHERE localChange != 0 OR sid IS NULL"));
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** Stops sync, puts this device's databases and sequence aside and brings in the other's. */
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
        WriterSync.INSTANCE.onUserStatus(true);
    }

    @Test
    public void j53_twoDevicesSyncThroughTheServer() throws Exception {
        Jobs.login(server, "13860000001");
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
        Jobs.until(() -> {
            try {
                return "天色将明".equals(value("SELECT content FROM chapters WHERE title = '第一章'"));
            } catch (Exception e) {
                return false;
            }
        });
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
        Jobs.until(() -> {
            try {
                return "天色大亮".equals(value("SELECT content FROM chapters WHERE id = " + chapter));
            } catch (Exception e) {
                return false;
            }
        });
        Jobs.until(() -> {
            try {
                return value("SELECT id FROM outlines") == null;
            } catch (Exception e) {
                return false;
            }
        });
    }
}
