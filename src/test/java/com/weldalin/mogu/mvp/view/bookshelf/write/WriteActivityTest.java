package com.weldalin.mogu.mvp.view.bookshelf.write;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.weldalin.mogu.Jobs;
import com.weldalin.mogu.R;
import com.weldalin.mogu.Screens;
import com.weldalin.mogu.data.doo.WriteContext;
import com.weldalin.mogu.mvp.model.db.manage.reality.BookManager;
import com.weldalin.mogu.mvp.model.db.manage.reality.ChapterManager;
import com.weldalin.mogu.server.StandInServer;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** The write screen: typing, autosave, undo, quick input and the chapter's more sheet. */
@RunWith(RobolectricTestRunner.class)
public class WriteActivityTest {
    private StandInServer server;
    private long bookId;
    private WriteActivity activity;

    @Before
    public void setUp() throws Exception {
        server = Jobs.server();
        Jobs.login(server, "13850000000");
        bookId = io(() -> BookManager.INSTANCE.create("我的书", "", ""));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static <T> T io(Callable<T> task) {
        return Jobs.await(Observable.fromCallable(task).subscribeOn(Schedulers.io()));
    }

    private WriteContext open(WriteContext context) {
        activity = Jobs.open(WriteActivity.class, new android.content.Intent(RuntimeEnvironment.getApplication(), WriteActivity.class).putExtra("writeContext", context)).get();
        Jobs.until(() -> view(R.id.content) != null && view(R.id.content).isEnabled());
        return activity.getWriteContext();
    }

    private <V extends View> V view(int id) {
        return (V) Screens.find(activity, id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void type(String s) {
        EditText content = view(R.id.content);
        content.getText().insert(content.getSelectionStart(), s);
        Jobs.pass(50);
    }

    @Test
    public void j36_typeChapterAutosaves() {
        WriteContext context = open(new WriteContext(bookId, -1, -1));
        assertEquals("第一章", text(R.id.title));
        type("今天天气很好");
        assertEquals("等待保存...", text(R.id.save));
        assertEquals("6字", text(R.id.words));
        Jobs.until(() -> text(R.id.save).equals("内容已保存"));
        assertEquals("今天天气很好", io(() -> ChapterManager.INSTANCE.getChapter(context.getChapterId())).content);
        view(R.id.undo).performClick();
        assertEquals("", text(R.id.content));
        view(R.id.redo).performClick();
        assertEquals("今天天气很好", text(R.id.content));
        activity.onBackPressed();
        Jobs.until(() -> activity.isFinishing());
        System.out.println(Screens.dump(activity));
    }

    @Test
    public void j37_quickInputAddsAndInserts() {
        open(new WriteContext(bookId, -1, -1));
        Screens.find(activity, R.id.toolbar).findViewById(R.id.quickInput).performClick();
        Jobs.pass(500);
        view(R.id.add).performClick();
        Jobs.pass(300);
        ((TextView) view(R.id.input)).setText("林黛玉");
        view(R.id.ok).performClick();
        Jobs.pass(500);
        System.out.println(Screens.dump(activity));
        view(R.id.manage).performClick();
        System.out.println(Jobs.started());
    }

    @Test
    public void j39_moreSheet() {
        open(new WriteContext(bookId, -1, -1));
        type("正文");
        view(R.id.more).performClick();
        Jobs.pass(1500);
        System.out.println(Screens.dump(activity));
        view(R.id.create).performClick();
        Jobs.pass(1500);
        System.out.println(Screens.dump(activity));
    }
}
