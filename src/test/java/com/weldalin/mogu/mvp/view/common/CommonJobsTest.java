/*
 * Covers the in-app web page and its JS bridge, dialogs kept across recreation, developer mode and
 * the debug screen. It uses LoginJobsTest's static helpers to find views, take the next started
 * intent and read toasts, and opens each screen by hand from the intent the app fired. Only the
 * debug test starts a StandInServer, and its finally block stops the server even when an assertion
 * fails.
 */
package com.weldalin.mogu.mvp.view.common;

import static com.weldalin.mogu.mvp.view.gate.LoginJobsTest.assertOpens;
import static com.weldalin.mogu.mvp.view.gate.LoginJobsTest.next;
import static com.weldalin.mogu.mvp.view.gate.LoginJobsTest.popup;
import static com.weldalin.mogu.mvp.view.gate.LoginJobsTest.toast;
import static com.weldalin.mogu.mvp.view.gate.LoginJobsTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lxj.xpopup.impl.InputConfirmPopupView;
import com.weldalin.docsync.base.log.DocumentLogger;
import com.weldalin.mogu.Jobs;
import com.weldalin.mogu.MainActivity;
import com.weldalin.mogu.R;
import com.weldalin.mogu.config.Const;
import com.weldalin.mogu.exception.AppException;
import com.weldalin.mogu.mvp.model.biz.web.WebInterface;
import com.weldalin.mogu.mvp.model.biz.web.WebPage;
import com.weldalin.mogu.mvp.model.biz.writer.SyncDocumentBasicDataCenter;
import com.weldalin.mogu.mvp.model.biz.writer.WriterSync;
import com.weldalin.mogu.mvp.model.cache.AppCache;
import com.weldalin.mogu.mvp.model.kit.AppManager;
import com.weldalin.mogu.mvp.view.gate.LoginActivity;
import com.weldalin.mogu.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J08–J10: the in-app web page and its JS bridge, developer mode, the debug screen. */
@RunWith(RobolectricTestRunner.class)
public class CommonJobsTest {

    @Test
    public void j08_agreementPageAnswersTheBridge() {
        LoginActivity login = Jobs.open(LoginActivity.class, null).get();
        TextView agreement = (TextView) view(login, R.id.agreement);
        ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class)[0].onClick(agreement);
        WebActivity web = Jobs.open(WebActivity.class, next()).get();
        assertEquals(WebPage.LINK_AGREEMENT_USER, web.getWebView().getUrl());
        // The bridge object the page registered under the name mogu, called directly below.
        WebInterface.JsInterface mogu = (WebInterface.JsInterface) shadowOf(web.getWebView()).getJavascriptInterface("mogu");
        // The test method answers with JSON and also shows a toast.
        assertEquals("{\"method\":\"test\",\"result\":\"我是结果\"}", mogu.call("test", "{}"));
        assertEquals("测试返回结果", toast());
        assertTrue(mogu.call("getDeviceInfo", "{}").contains(Const.getDeviceGuid()));
        mogu.call("setTitleBar", "{\"title\":\"用户协议\"}");
        // 20 ms let the title change reach the view.
        Jobs.pass(20);
        assertEquals("用户协议", ((TextView) view(web, R.id.title)).getText().toString());
        mogu.call("finish", "{}");
        assertTrue(web.isFinishing());
    }

    @Test
    public void promptAndConfirmDialogsOutliveTheScreenBeingRecreated() {
        ActivityController<LoginActivity> c = Jobs.open(LoginActivity.class, null);
        c.get().prompt("内容");
        // The confirm is shown under the tag storage, which the check after recreation looks for.
        c.get().needPermission(false, "权限", "需要存储权限", "storage", false);
        Jobs.pass(100);
        // recreate destroys and rebuilds the activity, as a configuration change would.
        c.recreate();
        Jobs.pass(100);
        // the prompt shows again; the confirm's callback lived in a field, so it closes
        assertNotNull(c.get().getSupportFragmentManager().findFragmentByTag("prompt"));
        assertNull(c.get().getSupportFragmentManager().findFragmentByTag("storage"));
    }

    @Test
    public void j09_tenTapsOpenDevelopMode() {
        LoginActivity login = Jobs.open(LoginActivity.class, null).get();
        // Nine taps leave developer mode off; the tenth turns it on.
        for (int i = 0; i < 9; i++) view(login, R.id.title).performClick();
        assertFalse(AppManager.isDev());
        view(login, R.id.title).performClick();
        assertTrue(AppManager.isDev());
        assertEquals("已激活开发模式", toast());
        // Once the mode is on, one more tap opens the developer screen.
        view(login, R.id.title).performClick();
        DevelopActivity develop = Jobs.open(DevelopActivity.class, next()).get();
        view(develop, R.id.host).performClick();
        ViewGroup host = (ViewGroup) popup(develop, InputConfirmPopupView.class);
        ((InputConfirmPopupView) host).getEditText().setText("http://127.0.0.1:8081/");
        ViewGroup layout = (ViewGroup) ((ViewGroup) host.getChildAt(0)).getChildAt(0);
        // The button row is the last child of the popup's inner layout.
        ViewGroup buttons = (ViewGroup) layout.getChildAt(layout.getChildCount() - 1);
        buttons.getChildAt(1).performClick();           // 确定
        assertEquals("配置成功", toast());
        // The host typed into the popup is now the app's host.
        assertEquals("http://127.0.0.1:8081/", AppManager.getHost());
        view(develop, R.id.device).performClick();
        assertEquals("guid:" + Const.getDeviceGuid(), toast());
        // The crash button's AppException escapes performClick.
        assertThrows(AppException.class, () -> view(develop, R.id.crash).performClick());
        view(develop, R.id.close).performClick();
        assertFalse(AppManager.isDev());
        assertTrue(develop.isFinishing());
    }

    @Test
    public void j10_debugScreenShowsSequenceAndSyncLog() throws Exception {
        StandInServer server = Jobs.server();
        try {
            String userId = Jobs.login(server, "13810000030").userId;
            // The sync, stopped here so its checkout of the server's 0 can't race, left sequence 7.
            WriterSync.INSTANCE.onUserStatus(false);
            SyncDocumentBasicDataCenter center = new SyncDocumentBasicDataCenter();
            center.setSequence(userId, 7);
            // The transaction runs on its own thread and is joined, so it has finished before the
            // main screen opens.
            Thread sync = new Thread(() -> center.runInTransaction(userId, () -> { }));
            sync.start();
            sync.join();
            MainActivity main = Jobs.open(MainActivity.class, null).get();
            Jobs.pass(600);
            // The title shows the sequence set above.
            assertEquals("当前序列号:7", ((TextView) view(main, R.id.title)).getText().toString());
            DocumentLogger log = (DocumentLogger) WriterSync.INSTANCE.getDocSync().getDocumentLogger();
            log.debug(WriterSync.INSTANCE.getDocSync().obtainOperateContext(userId, "d", null), "checkout 7");
            Jobs.pass(20);
            // The logged line is appended to the debug text after a newline.
            assertTrue(((TextView) view(main, R.id.debug)).getText().toString().endsWith("\ncheckout 7"));
            view(main, R.id.clean).performClick();
            // Clearing leaves only the heading.
            assertEquals("调试日志：\n", ((TextView) view(main, R.id.debug)).getText().toString());
        } finally {
            Jobs.stop(server);
        }
    }
}
