package com.weldalin.mogu.mvp.view.bookshelf.write;

import android.view.View;
import android.widget.EditText;

import com.weldalin.mogu.Jobs;
import com.weldalin.mogu.R;
import com.weldalin.mogu.Screens;
import com.weldalin.mogu.data.doo.WriteContext;
import com.weldalin.mogu.mvp.model.db.manage.reality.BookManager;
import com.weldalin.mogu.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The editor's tools: settings, search and replace, sensitive words, random names, auto-correct. */
@RunWith(RobolectricTestRunner.class)
public class WriteToolsTest {
    private StandInServer server;
    private long bookId;
    private WriteActivity activity;

    @Before
    public void setUp() throws Exception {
        server = Jobs.server();
        Jobs.login(server, "13850000010");
        bookId = WriteActivityTest.io(() -> BookManager.INSTANCE.create("我的书", "", ""));
        activity = Jobs.open(WriteActivity.class, new android.content.Intent(RuntimeEnvironment.getApplication(), WriteActivity.class).putExtra("writeContext", new WriteContext(bookId, -1, -1))).get();
        Jobs.until(() -> Screens.find(activity, R.id.content) != null && Screens.find(activity, R.id.content).isEnabled());
        EditText content = (EditText) Screens.find(activity, R.id.content);
        content.getText().insert(content.getSelectionStart(), "他他说：我们去打仗吧。");
        Jobs.pass(1500);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void more(int id) {
        Screens.find(activity, R.id.more).performClick();
        Jobs.pass(500);
        Screens.find(activity, id).performClick();
        Jobs.pass(1500);
        System.out.println("=== " + id);
        System.out.println(Screens.dump(activity));
    }

    @Test
    public void explore() {
        WriteChapterFragment f = (WriteChapterFragment) activity.getSupportFragmentManager().findFragmentByTag("writeTab1");
        f.onKeyboardChange(true, 600);
        Jobs.pass(300);
        Screens.find(activity, R.id.setup).performClick();
        Jobs.pass(1500);
        System.out.println(Screens.dump(activity));
        activity.onBackPressed();
        Jobs.pass(500);
        more(R.id.search);
        activity.onBackPressed();
        more(R.id.sensitive);
        activity.onBackPressed();
        more(R.id.named);
        activity.onBackPressed();
        Screens.find(activity, R.id.more).performClick();
        Jobs.pass(500);
        Screens.find(activity, R.id.correct).performClick();
        Jobs.pass(5000);
        System.out.println(Screens.dump(activity));
    }
}
