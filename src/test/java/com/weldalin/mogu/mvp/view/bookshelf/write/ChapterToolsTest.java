/*
 * Tests the chapter's history, snapshot and share screens under Robolectric, with the server
 * supplied by the Jobs.Stand rule. The helpers io, uploaded and value come from the writer sync
 * test; value reads one column through raw SQL. chapter and modify set up content, while
 * tapInDialog and overrideWithOlder drive the menus and confirmations. Each test logs in before it
 * creates any data.
 */
package com.weldalin.mogu.mvp.view.bookshelf.write;

import static com.weldalin.mogu.mvp.model.biz.writer.WriterSyncTest.io;
import static com.weldalin.mogu.mvp.model.biz.writer.WriterSyncTest.uploaded;
import static com.weldalin.mogu.mvp.model.biz.writer.WriterSyncTest.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.weldalin.mogu.Jobs;
import com.weldalin.mogu.R;
import com.weldalin.mogu.data.doo.ChapterSnapshot;
import com.weldalin.mogu.mvp.model.db.hold.ChapterSnapshotHolder;
import com.weldalin.mogu.mvp.model.db.manage.reality.BookManager;
import com.weldalin.mogu.mvp.model.db.manage.reality.ChapterManager;
import com.weldalin.mogu.mvp.model.db.manage.reality.VolumeManager;
import com.weldalin.mogu.mvp.view.bookshelf.write.history.ChapterHistoryAction;
import com.weldalin.mogu.mvp.view.bookshelf.write.history.ChapterHistoryActivity;
import com.weldalin.mogu.mvp.view.bookshelf.write.snapshot.ChapterSnapshotActivity;
import com.weldalin.mogu.mvp.view.bookshelf.write.share.ShareChapterDialog;

import cn.sharesdk.framework.Platform;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The chapter's history (server versions), local snapshots and sharing, from their screens. */
@RunWith(RobolectricTestRunner.class)
public class ChapterToolsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final Jobs.Stand stand = new Jobs.Stand();

    /**
     * Creates a new book, volume and chapter in one io call, with the word count taken as the
     * content length, and returns the chapter id; each call makes a separate book.
     */
    static long chapter(String content) throws Exception {
        return io(() -> {
            long book = BookManager.INSTANCE.create("书", "", "");
            long volume = VolumeManager.INSTANCE.createVolume(book, "卷", "", null);
            return ChapterManager.INSTANCE.create(book, volume, "一章", content, content.length(), null);
        });
    }

    static void modify(long chapter, String content) throws Exception {
        // Replaces the chapter's content and count; the lambda returns null because io expects a
        // value.
        io(() -> {
            ChapterManager.INSTANCE.modify(chapter, null, content, content.length());
            return null;
        });
    }

    /** Taps the view of this id in the activity's open dialogs (menus, confirmations). */
    static void tapInDialog(FragmentActivity activity, int id) {
        // Polls every fragment of the activity and clicks the first view found with this id.
        // performClick is true only when a click listener ran, so the poll repeats until the view
        // is wired up.
        Jobs.until(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                View v = f.getView() == null ? null : f.getView().findViewById(id);
                if (v != null) return v.performClick();
            }
            return false;
        });
        // Lets 300 ms pass so the next dialog can open.
        Jobs.pass(300);
    }

    /** Picks the older version, then "more" → "覆盖当前章节" → confirm. */
    static void overrideWithOlder(FragmentActivity activity, ChapterHistoryAction action) {
        TextView content = activity.findViewById(R.id.content);
        // Waits for the compared content to load before choosing.
        Jobs.until(() -> content.getText().length() > 0);
        action.selectChapterHistory(1);
        activity.findViewById(R.id.more).performClick();
        tapInDialog(activity, R.id.chapter);
        tapInDialog(activity, R.id.confirm);
        // The override ends by finishing the screen.
        Jobs.until(activity::isFinishing);
    }

    @Test
    public void j45_historyFromTheServerOverridesTheChapter() throws Exception {
        Jobs.login(stand.server, "13860000020");
        long chapter = chapter("第一版内容");
        // uploaded follows each version, so both reach the server before the history screen loads.
        uploaded();
        modify(chapter, "第二版内容");
        uploaded();
        ActivityController<ChapterHistoryActivity> c = Jobs.open(ChapterHistoryActivity.class,
                new Intent(app, ChapterHistoryActivity.class).putExtra("chapterId", chapter));
        TextView content = c.get().findViewById(R.id.content);
        Jobs.until(() -> content.getText().toString().equals("第一二版内容")); // newest against the one before
        // The activity itself is the ChapterHistoryAction, so it is passed twice.
        overrideWithOlder(c.get(), c.get());
        assertEquals("第一版内容", value("SELECT content FROM chapters WHERE id = " + chapter));
    }

    @Test
    public void j46_snapshotsOverrideAndClear() throws Exception {
        Jobs.login(stand.server, "13860000021");
        long chapter = chapter("快照甲");
        // Creating and then modifying leaves two local snapshots, and index 1 picks 快照甲.
        modify(chapter, "快照乙");
        ActivityController<ChapterSnapshotActivity> c = Jobs.open(ChapterSnapshotActivity.class,
                new Intent(app, ChapterSnapshotActivity.class).putExtra("chapterId", chapter));
        overrideWithOlder(c.get(), c.get());
        assertEquals("快照甲", value("SELECT content FROM chapters WHERE id = " + chapter));

        // A fresh snapshot screen, since the first one finished after the override.
        ActivityController<ChapterSnapshotActivity> again = Jobs.open(ChapterSnapshotActivity.class,
                new Intent(app, ChapterSnapshotActivity.class).putExtra("chapterId", chapter));
        TextView content = again.get().findViewById(R.id.content);
        Jobs.until(() -> content.getText().length() > 0);
        again.get().findViewById(R.id.more).performClick();
        // Clean, then confirm, removes every snapshot of the chapter, leaving the first page of 20
        // empty.
        tapInDialog(again.get(), R.id.clean);
        tapInDialog(again.get(), R.id.confirm);
        Jobs.until(again.get()::isFinishing);
        assertEquals(0, (int) io(() -> ChapterSnapshot.INSTANCE.listSnapshot(chapter, 1, 20).size()));
    }

    @Test
    public void j44_shareChapterAsLinkOrImage() throws Exception {
        Jobs.login(stand.server, "13860000023");
        long chapter = chapter("可以分享的章节内容");
        ActivityController<ChapterSnapshotActivity> host = Jobs.open(ChapterSnapshotActivity.class,
                new Intent(app, ChapterSnapshotActivity.class).putExtra("chapterId", chapter));
        ShareChapterDialog dialog = ShareChapterDialog.newInstance(chapter);
        dialog.show(host.get().getSupportFragmentManager());
        // The copy button shows while the dialog is in link mode, so this waits until the dialog
        // is ready.
        Jobs.until(() -> dialog.getView() != null && dialog.getView().findViewById(R.id.copy).getVisibility() == View.VISIBLE);
        View view = dialog.getView();
        view.findViewById(R.id.qq).performClick();
        // Platform.lastShared returns the most recent share request, so the test reads what was
        // sent.
        Jobs.until(() -> Platform.lastShared() != null);
        assertEquals(Platform.SHARE_WEBPAGE, Platform.lastShared().getShareType());
        String link = (String) Platform.lastShared().get("url");
        // The link points at the server's chapter path.
        assertTrue(link, link.startsWith(stand.server.base() + "/chapter/"));

        view.findViewById(R.id.picture).performClick(); // image styles: the default one is drawn
        // Picture mode shows the local save button and hides copy.
        Jobs.until(() -> view.findViewById(R.id.local).getVisibility() == View.VISIBLE && view.findViewById(R.id.copy).getVisibility() == View.GONE);
        Jobs.pass(2000); // the default style's image is drawn to a file
        view.findViewById(R.id.local).performClick(); // saved to the gallery
        Jobs.until(() -> "图片已保存到相册".equals(ShadowToast.getTextOfLatestToast()));
        view.findViewById(R.id.qq).performClick();
        Jobs.until(() -> Platform.lastShared().getShareType() == Platform.SHARE_IMAGE);
        // The second QQ share sends the drawn image file, which must not be empty.
        assertTrue(new File((String) Platform.lastShared().get("imagePath")).length() > 0);
    }

    /** Chapter n's snapshots live in table snapshot(n % 10 + 1); clearing one chapter leaves the others. */
    @Test
    public void snapshotsSplitOverTenTables() throws Exception {
        Jobs.login(stand.server, "13860000022");
        // Each chapter gets its own book, and creating a chapter leaves one snapshot of it.
        long first = chapter("甲"), second = chapter("乙");
        String[] counts = io(() -> {
            String[] out = new String[3];
            // Counts rows in each chapter's own table, then looks for the second chapter in the
            // first one's table; the table number is id % 10 + 1, so id 13 would use snapshot4.
            android.database.Cursor cur = ChapterSnapshotHolder.instance.getOpenHelper().getReadableDatabase().query(
                    "SELECT (SELECT COUNT(*) FROM snapshot" + (first % 10 + 1) + " WHERE chapterId = " + first + "), "
                            + "(SELECT COUNT(*) FROM snapshot" + (second % 10 + 1) + " WHERE chapterId = " + second + "), "
                            + "(SELECT COUNT(*) FROM snapshot" + (first % 10 + 1) + " WHERE chapterId = " + second + ")");
            cur.moveToFirst();
            // All three counts are read back as text.
            for (int i = 0; i < 3; i++) out[i] = cur.getString(i);
            cur.close();
            // Cleared inside the same io call, after the counts are read.
            ChapterSnapshot.INSTANCE.clearSnapshot(first);
            return out;
        });
        assertEquals("1", counts[0]);
        assertEquals("1", counts[1]);
        // Zero here also needs the two ids to fall into different tables.
        assertEquals("0", counts[2]);
        assertEquals(0, (int) io(() -> ChapterSnapshot.INSTANCE.listSnapshot(first, 1, 20).size()));
        // The second chapter's snapshot is untouched by clearing the first.
        assertEquals("乙", io(() -> ChapterSnapshot.INSTANCE.listSnapshot(second, 1, 20).get(0).content));
    }
}
