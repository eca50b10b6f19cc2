/*
 * Drives the write screen under Robolectric against a StandInServer. Each test logs a fresh
 * account in, creates one book and resets the shared WriteSetup, then opens WriteActivity on a new
 * chapter of that book. The static open helper waits until the content field is enabled, and type
 * inserts text at the cursor. Tests then advance virtual time with Jobs.pass or poll with
 * Jobs.until, and compare the views with what ChapterManager stored. WriteToolsTest calls open,
 * chapter and type too, so any change to them reaches both classes.
 */
package com.weldalin.mogu.mvp.view.bookshelf.write;

import static com.weldalin.mogu.Jobs.io;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weldalin.mogu.Jobs;
import com.weldalin.mogu.R;
import com.weldalin.mogu.Screens;
import com.weldalin.mogu.data.doo.WriteContext;
import com.weldalin.mogu.data.doo.WriteSetup;
import com.weldalin.mogu.data.dto.WriteSetupDto;
import com.weldalin.mogu.data.po.writer.ChapterPo;
import com.weldalin.mogu.mvp.model.db.manage.reality.BookManager;
import com.weldalin.mogu.mvp.model.db.manage.reality.ChapterManager;
import com.weldalin.mogu.mvp.model.db.manage.reality.Master;
import com.weldalin.mogu.mvp.view.bookshelf.write.quick.QuickInputManageActivity;
import com.weldalin.mogu.server.StandInServer;
import com.weldalin.mogu.tool.util.WriteUtil;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/** The write screen (J36), its quick-input bar (J37) and the chapter's more sheet (J39). */
@RunWith(RobolectricTestRunner.class)
public class WriteActivityTest {
    private StandInServer server;
    private long bookId;
    /**
     * Set by the private open and replaced when a test reopens the screen; the view, text and
     * click helpers all read it, so they only work once a screen is open.
     */
    WriteActivity activity;

    @Before
    public void setUp() throws Exception {
        // The server comes first because Jobs.login is handed it, and the book is created only
        // after an account has logged in.
        server = Jobs.server();
        Jobs.login(server, "13850000000");
        // io hands back the lambda's result, here the new book's id that every test opens the
        // editor on.
        bookId = io(() -> BookManager.INSTANCE.create("我的书", "", ""));
        // the settings of a new account (the object outlives a test)
        WriteSetup.INSTANCE.setSetup(new WriteSetupDto());
    }

    @After
    public void tearDown() {
        // Each test stops its server, so the next one starts from a new one.
        Jobs.stop(server);
    }

    /** Opens the write screen on that chapter, once the chapter is shown. */
    static WriteActivity open(WriteContext context) {
        Context app = RuntimeEnvironment.getApplication();
        WriteActivity activity = Jobs.open(WriteActivity.class, WriteActivity.Companion.getIntent(app, context, 1)).get();
        // The content view can still be null before the chapter is inflated, hence the null check
        // ahead of isEnabled; the editor counts as ready only once the field is enabled.
        Jobs.until(() -> Screens.find(activity, R.id.content) != null && Screens.find(activity, R.id.content).isEnabled());
        return activity;
    }

    static WriteChapterFragment chapter(WriteActivity activity) {
        // The first chapter tab is found by its tag writeTab1; WriteToolsTest reaches the dialogs
        // this fragment hosts through it.
        return (WriteChapterFragment) activity.getSupportFragmentManager().findFragmentByTag("writeTab1");
    }

    /** Types at the cursor, as the keyboard does. */
    static void type(WriteActivity activity, String s) {
        EditText content = (EditText) Screens.find(activity, R.id.content);
        // Inserting into the Editable at the selection start keeps the text already there, so
        // typed text lands after anything the screen put in first; the 50 ms let text watchers
        // react.
        content.getText().insert(content.getSelectionStart(), s);
        Jobs.pass(50);
    }

    private WriteContext open() {
        // Passing -1 for volume and chapter lets the screen choose them; tests read the chosen ids
        // back from getWriteContext.
        activity = open(new WriteContext(bookId, -1, -1));
        return activity.getWriteContext();
    }

    private <V extends View> V view(int id) {
        // The cast is unchecked, so a wrong view type fails with ClassCastException where the
        // caller assigns the result, not here.
        @SuppressWarnings("unchecked") V v = (V) Screens.find(activity, id);
        return v;
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(int id) {
        view(id).performClick();
        // Each click is followed by 600 ms of virtual time so that sheets and dialogs it opens are
        // in place before the next lookup.
        Jobs.pass(600);
    }

    private ChapterPo stored(long chapterId) {
        return io(() -> ChapterManager.INSTANCE.getChapter(chapterId));
    }

    @Test
    public void j36_typeChapterAutosavesUndoesAndSavesOnBack() {
        WriteContext context = open();
        assertEquals("第一章", text(R.id.title));
        type(activity, "今天天气很好");
        assertEquals("等待保存...", text(R.id.save));
        // The count covers the whole field, not only the six typed characters, and is shown with 字
        // after it.
        assertEquals(WriteUtil.wordsCount(text(R.id.content)) + "字", text(R.id.words));
        Jobs.until(() -> text(R.id.save).equals("内容已保存"));
        // endsWith, since the stored chapter may hold more than the typed text ahead of it.
        assertTrue(stored(context.getChapterId()).content.endsWith("今天天气很好"));
        activity.getUndoView().performClick();
        assertFalse(text(R.id.content).contains("今天"));
        activity.getRedoView().performClick();
        assertTrue(text(R.id.content).endsWith("今天天气很好"));
        RecyclerView symbols = view(R.id.symbol);
        // The second symbol in the bar (child 1) puts 。 at the cursor, as the next check shows.
        symbols.getChildAt(1).performClick();
        assertTrue(text(R.id.content).endsWith("很好。"));
        // No wait for autosave here: going back stores the 。, which the last check reads once the
        // screen is finishing.
        activity.onBackPressed();
        Jobs.until(() -> activity.isFinishing());
        assertTrue(stored(context.getChapterId()).content.endsWith("很好。"));
    }

    @Test
    public void j37_quickInputAddedInsertedAndManaged() {
        open();
        view(R.id.toolbar).findViewById(R.id.quickInput).performClick();
        Jobs.pass(600);
        click(R.id.add);
        ((TextView) view(R.id.input)).setText("林黛玉");
        click(R.id.ok);
        RecyclerView row = view(R.id.quickInputRV);
        assertEquals("林黛玉", ((TextView) row.getChildAt(0)).getText().toString());
        row.getChildAt(0).performClick();
        assertTrue(text(R.id.content).endsWith("林黛玉"));
        // The book keeps its quick inputs as a JSON array string.
        assertEquals("[\"林黛玉\"]", io(() -> BookManager.INSTANCE.getQuickInput(bookId)));
        click(R.id.manage);
        // Jobs.started gives the intent the manage button fired; the screen is then opened by hand
        // with it.
        Intent manage = Jobs.started();
        assertEquals(QuickInputManageActivity.class.getName(), manage.getComponent().getClassName());
        QuickInputManageActivity screen = Jobs.open(QuickInputManageActivity.class, manage).get();
        Jobs.pass(500);
        RecyclerView list = screen.findViewById(R.id.rv);
        // Each row of the manage list is a ViewGroup whose first child shows the phrase.
        assertEquals("林黛玉", ((TextView) ((android.view.ViewGroup) list.getChildAt(0)).getChildAt(0)).getText().toString());
    }

    @Test
    public void j39_moreSheetCopiesTypesetsCreatesAndDeletes() {
        WriteContext context = open();
        type(activity, "正文  第一段");
        click(R.id.more);
        // The sheet puts 字数： before the number, unlike the editor's own label.
        assertEquals("字数：" + WriteUtil.wordsCount(((TextView) activity.findViewById(R.id.content)).getText().toString()) + "字", text(R.id.words));
        view(R.id.list1).findViewById(R.id.title).performClick();
        Jobs.pass(600);
        // The clipboard is read through the application that blankj's Utils holds.
        ClipboardManager clip = (ClipboardManager) com.blankj.utilcode.util.Utils.getApp().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("第一章", clip.getPrimaryClip().getItemAt(0).getText().toString());
        long first = context.getChapterId();
        long volume = context.getVolumeId();
        click(R.id.more);
        click(R.id.create);
        Jobs.until(() -> text(R.id.title).equals("第二章"));
        assertEquals(volume, context.getVolumeId());
        // The volume is kept while the chapter id is back to -1, so the new chapter has no id yet.
        assertEquals(-1, context.getChapterId());
        type(activity, "第二章正文");
        click(R.id.more);
        long second = context.getChapterId();
        // Read after typing and reopening the sheet, the id must differ from the first chapter's.
        assertTrue(second != first);
        click(R.id.delete);
        click(R.id.confirm);
        Jobs.until(() -> activity.isFinishing());
        // Deleting trashes only the current chapter: the second gets a trashedAt above zero, the
        // first keeps 0, and the screen closes.
        assertTrue(io(() -> ChapterManager.INSTANCE.getChapterTrashed(second)).trashedAt > 0);
        assertEquals(0L, (long) stored(first).trashedAt);
    }

    @Test
    public void typesetSettingsShapeTypedText() {
        // spaces collapse to one, paragraphs get one blank line between them and their indent
        WriteSetup.INSTANCE.getSetup().composingSpace = true;
        WriteSetup.INSTANCE.getSetup().composingParagraphLine = true;
        open();
        type(activity, "甲  \n乙");
        // Traced: the two spaces after 甲 become one, the single newline becomes a blank line, and
        // each paragraph gets two ideographic spaces in front.
        assertEquals("　　甲 \n\n　　乙", text(R.id.content));
    }

    @Test
    public void newChapterGoesToTheLastWrittenVolumeWithTheNextTitle() {
        WriteContext context = open();
        type(activity, "内容");
        Jobs.until(() -> text(R.id.save).equals("内容已保存"));
        io(() -> {
            // The title is changed behind the screen, so the next chapter's number has to follow
            // the stored title.
            ChapterManager.INSTANCE.modify(context.getChapterId(), "第九章 相遇", null, null);
            // io needs a value back, so the lambda returns 0.
            return 0;
        });
        activity.onBackPressed();
        Jobs.until(() -> activity.isFinishing());
        activity = open(new WriteContext(bookId, -1, -1));
        WriteContext next = activity.getWriteContext();
        assertEquals(context.getVolumeId(), next.getVolumeId());
        // The number follows the last title, so 第九章 gives 第十章, in the same volume as before.
        assertEquals("第十章", ((TextView) Screens.find(activity, R.id.title)).getText().toString());
    }

    @Test
    public void autosaveWaitsForOneSecondOfQuiet() {
        open();
        // Four keystrokes 600 ms apart keep the label waiting for 2.4 s in all; only the 1200 ms
        // of quiet after the last one lets the save run.
        for (int i = 0; i < 4; i++) {
            type(activity, "字");
            Jobs.pass(600);
            assertEquals("等待保存...", text(R.id.save));
        }
        Jobs.pass(1200);
        assertEquals("内容已保存", text(R.id.save));
    }

    @Test
    public void wordLimitIs20000WordsAnd30000Characters() {
        open();
        EditText content = view(R.id.content);
        StringBuilder words = new StringBuilder();
        for (int i = 0; i < 20010; i++) words.append('字');
        type(activity, words.toString());
        // Of the 20010 characters typed, the field keeps 20000, and a toast names the limit.
        assertEquals(20000, WriteUtil.wordsCount(content.getText().toString()));
        Jobs.pass(300);
        assertEquals("字数超过上限20000", ShadowToast.getTextOfLatestToast());
        content.setText("");
        StringBuilder spaced = new StringBuilder();
        // 16000 pairs make 32000 characters, half of them spaces, so with fewer than 20000 字 the
        // cut comes from the 30000-character cap.
        for (int i = 0; i < 16000; i++) spaced.append("字 ");
        type(activity, spaced.toString());
        assertEquals(30000, content.length());
    }

    @Test
    public void typingIsReportedToTheServer() {
        open();
        type(activity, "一二三四五");
        // the words typed, the first-line indent included (Java's \s leaves out the ideographic space)
        int typed = WriteUtil.wordsCount(((TextView) activity.findViewById(R.id.content)).getText().toString());
        activity.onBackPressed();
        // Going back ends the session; the server's count for today must come to exactly that
        // number for this user.
        Jobs.until(() -> server.wordsToday(Master.INSTANCE.userId()) == typed);
    }
}
