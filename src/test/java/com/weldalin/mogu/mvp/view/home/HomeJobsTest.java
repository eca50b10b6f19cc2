/*
 * Robolectric tests drive registration, the home screen's tabs, the token-invalid dialog and deep
 * links against a local server that each test starts fresh in setUp and stops in tearDown. Static
 * helpers from LoginJobsTest type into fields, find views and dialogs, read the latest toast and
 * take the next started Intent. Master.self() holds the signed-in user and token, and the tests
 * read it to tell whether a register or login step took effect.
 */
package com.weldalin.mogu.mvp.view.home;

import static com.weldalin.mogu.mvp.view.gate.LoginJobsTest.assertOpens;
import static com.weldalin.mogu.mvp.view.gate.LoginJobsTest.next;
import static com.weldalin.mogu.mvp.view.gate.LoginJobsTest.popup;
import static com.weldalin.mogu.mvp.view.gate.LoginJobsTest.toast;
import static com.weldalin.mogu.mvp.view.gate.LoginJobsTest.type;
import static com.weldalin.mogu.mvp.view.gate.LoginJobsTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.sellarel.fdroid.mvp.model.cache.DataHolder;
import com.sellarel.fdroid.utils.ActivityPageManager;
import com.weldalin.mogu.Jobs;
import com.weldalin.mogu.R;
import com.weldalin.mogu.mvp.model.api.Api;
import com.weldalin.mogu.mvp.model.biz.route.RouteLink;
import com.weldalin.mogu.mvp.model.db.manage.reality.Master;
import com.weldalin.mogu.mvp.view.common.WebActivity;
import com.weldalin.mogu.mvp.view.dialog.GuguInfoDialog;
import com.weldalin.mogu.mvp.view.gate.LoginActivity;
import com.weldalin.mogu.mvp.view.gate.RegisterActivity;
import com.weldalin.mogu.mvp.view.launcher.RouteLinkActivity;
import com.weldalin.mogu.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

/** J05–J07: register, the home screen with its token-invalid dialog, deep links. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every test talks to a newly started server that tearDown
        // stops.
        server = Jobs.server();
        // Pages left open by earlier tests in this JVM are no part of this app's run.
        ActivityPageManager.getInstance().all().clear();
    }

    @After
    public void tearDown() {
        Jobs.stop(server);
    }

    /** The register screen as code login hands on an unregistered phone, with its numbers shown. */
    private RegisterActivity registerScreen(String phone) {
        // The data goes into DataHolder under "DATA" before the activity is opened, because
        // RegisterActivity is started with an empty Intent and gets its type, area and phone only
        // from there.
        Map<String, Object> data = new HashMap<>();
        data.put("type", 2);
        data.put("area", "86");
        data.put("phone", phone);
        DataHolder.getInstance().setData("DATA", data);
        RegisterActivity register = Jobs.open(RegisterActivity.class, new Intent()).get();
        // Waits until guguLayout holds six children, the choices shown on the page. The tests pick
        // the child at index 2.
        Jobs.until(() -> ((ViewGroup) view(register, R.id.guguLayout)).getChildCount() == 6);
        return register;
    }

    @Test
    public void j05_registerShowsGuguThenHome() {
        RegisterActivity register = registerScreen("13810000020");
        type(register, R.id.nickname, "新作者");
        type(register, R.id.password, "abcd1234");
        TextView gugu = (TextView) ((ViewGroup) view(register, R.id.guguLayout)).getChildAt(2);
        // Picks the third choice. Its text is compared later with the one GuguInfoDialog shows.
        gugu.performClick();
        view(register, R.id.ok).performClick();
        // Both conditions must hold: the token is valid, and a view with id save is in the window.
        // Only then does popup look for the GuguInfoDialog.
        Jobs.until(() -> Master.self().tokenValid() && register.getWindow().getDecorView().findViewById(R.id.save) != null);
        View info = popup(register, GuguInfoDialog.class);
        assertEquals(gugu.getText().toString(), ((TextView) info.findViewById(R.id.gugu)).getText().toString());
        assertEquals("新作者", Master.self().nickname);
        info.findViewById(R.id.close).performClick();
        // Closing the info dialog is what starts HomeActivity. next() returns that started Intent.
        assertOpens(HomeActivity.class, next());
    }

    @Test
    public void registerChecksItsFields() {
        RegisterActivity register = registerScreen("13810000021");
        type(register, R.id.nickname, "新");
        type(register, R.id.password, "abcd1234");
        // The checks run in order: a one-character nickname fails first, then a seven-character
        // password, then a missing choice. Only eight characters, "abcd1234", gets past the
        // password check.
        view(register, R.id.ok).performClick();
        assertEquals("昵称长度不正确", toast());
        type(register, R.id.nickname, "新作者");
        type(register, R.id.password, "abcd123");
        // 600 ms are let pass between clicks on ok.
        Jobs.pass(600);
        view(register, R.id.ok).performClick();
        assertEquals("密码长度不正确", toast());
        type(register, R.id.password, "abcd1234");
        Jobs.pass(600);
        view(register, R.id.ok).performClick();
        assertEquals("请选择咕咕号", toast());
        // No check passed, so nothing was submitted and no valid token exists.
        assertTrue(!Master.self().tokenValid());
    }

    @Test
    public void j06_homeSwitchesTabs() throws Exception {
        Jobs.login(server, "13810000022");
        // The "zone" argument picks the tab shown first. That fragment is then found under the tag
        // "zone".
        HomeActivity home = Jobs.open(HomeActivity.class, HomeActivity.Companion.getIntent(RuntimeEnvironment.getApplication(), "zone")).get();
        Fragment zone = home.getSupportFragmentManager().findFragmentByTag("zone");
        assertTrue(zone.isVisible());
        view(home, R.id.bookshelf).performClick();
        Jobs.pass(100);
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("bookshelf").isVisible());
        // Switching tabs hides the zone fragment rather than removing it, so the same instance
        // still answers isHidden.
        assertTrue(zone.isHidden());
        assertTrue(view(home, R.id.bookshelf).isSelected());
    }

    @Test
    public void expiredTokenAsksToLoginAgain() throws Exception {
        Jobs.login(server, "13810000023");
        ActivityController<HomeActivity> controller = Jobs.open(HomeActivity.class, HomeActivity.Companion.getIntent(RuntimeEnvironment.getApplication(), "zone"));
        HomeActivity home = controller.get();
        // The stored token is replaced by one the server does not accept.
        Master.self().updateToken("expired", "expired");    // a token the server no longer knows
        // The profile result is ignored. The request only makes the app meet the rejected token
        // and show the "TokenInvalid" dialog.
        Api.app().getProfile().subscribe(p -> { }, e -> { });
        Jobs.until(() -> home.getSupportFragmentManager().findFragmentByTag("TokenInvalid") != null);
        DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("TokenInvalid");
        // By the time the dialog shows, the stored token is no longer valid.
        assertTrue(!Master.self().tokenValid());
        dialog.getDialog().findViewById(R.id.confirm).performClick();
        assertOpens(LoginActivity.class, next());
        // Logged in again, home comes back and the dialog goes.
        Master.INSTANCE.onLogin(home, Jobs.await(Api.app().loginByPassword("13810000023", "12345678")));
        // The dialog disappears only after home goes through pause and resume with a valid login
        // again.
        controller.pause().resume();
        Jobs.pass(100);
        assertNull(home.getSupportFragmentManager().findFragmentByTag("TokenInvalid"));
    }

    @Test
    public void j07_deepLinksOpenTheirPages() throws Exception {
        Jobs.login(server, "13810000025");
        // The manifest takes the app's links, as a browser or another app hands them on.
        Intent link = RouteLink.INSTANCE.parseLink(RuntimeEnvironment.getApplication(),
                "mogu://page?name=home&param=" + Uri.encode("{\"tab\":\"zone\"}"));
        RouteLinkActivity route = Jobs.open(RouteLinkActivity.class, link).get();
        Intent home = next();
        assertOpens(HomeActivity.class, home);
        assertEquals("zone", home.getStringExtra("tab"));
        // RouteLinkActivity finishes itself once it has passed the link on.
        assertTrue(route.isFinishing());
        // A web page opens over home when home isn't open yet; {gugu} is the user's.
        Jobs.open(RouteLinkActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("mogu://page?name=web&param=" + Uri.encode("{\"url\":\"" + server.base() + "/{gugu}\"}"))));
        // For a web link, WebActivity is started first and HomeActivity second.
        assertOpens(WebActivity.class, next());
        assertOpens(HomeActivity.class, next());
        // The page is opened with an empty Intent, yet its WebView loads the link's url with
        // {gugu} replaced by Master.gugu().
        WebActivity web = Jobs.open(WebActivity.class, new Intent()).get();
        assertEquals(server.base() + "/" + Master.gugu(), web.getWebView().getUrl());
    }
}
