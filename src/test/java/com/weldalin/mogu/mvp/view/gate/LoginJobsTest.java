/*
 * Tests start-up and the login routes against a StandInServer: splash and welcome video, password,
 * code, new-device check, third-party and one-key login, plus the rules that enable the login
 * button. Robolectric records the intents the screens fire instead of starting them, so next()
 * waits for the next one and each test opens that screen by hand before going on. The static
 * helpers view, next, toast and popup are shared with CommonJobsTest. A test starts a server only
 * when it needs one, and tearDown stops it only when the field was set.
 */
package com.weldalin.mogu.mvp.view.gate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.sellarel.fdroid.mvp.FDActivity;
import com.sellarel.fdroid.mvp.model.cache.DataHolder;
import com.weldalin.mogu.Jobs;
import com.weldalin.mogu.R;
import com.weldalin.mogu.Screens;
import com.weldalin.mogu.mvp.model.cache.AppCache;
import com.weldalin.mogu.mvp.model.db.manage.reality.Master;
import com.weldalin.mogu.mvp.presenter.gate.LoginPresenter;
import com.weldalin.mogu.mvp.view.home.HomeActivity;
import com.weldalin.mogu.mvp.view.launcher.SplashActivity;
import com.weldalin.mogu.mvp.view.launcher.WelcomeVideoActivity;
import com.weldalin.mogu.server.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.sina.weibo.SinaWeibo;

/** J01–J04: start-up, password, code, third-party and one-key login, with the login rules. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    private StandInServer server;

    @After
    public void tearDown() {
        if (server != null) Jobs.stop(server);
    }

    /** The next activity the app starts, waiting for it. */
    public static Intent next() {
        // A one-slot array lets the lambda keep the intent it polled; Jobs.until repeats until one
        // is there.
        Intent[] started = {null};
        Jobs.until(() -> (started[0] = Jobs.started()) != null);
        return started[0];
    }

    public static void assertOpens(Class<?> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
    }

    public static View view(Activity activity, int id) {
        return Screens.find(activity, id);
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) view(activity, id)).setText(text);
    }

    /** The next toast shown (the app queues them, one after another). */
    public static String toast() {
        // Polls until a toast has been shown.
        Jobs.until(() -> ShadowToast.getTextOfLatestToast() != null);
        String text = ShadowToast.getTextOfLatestToast().toString();
        // Reset so that the next call waits for a newer toast instead of reading this one again.
        ShadowToast.reset();
        return text;
    }

    /** The popup of that class shown over the activity. */
    public static View popup(Activity activity, Class<? extends View> cls) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Searches from the last child down, so the topmost popup of that class is found first; if
        // none is shown it throws AssertionError.
        for (int i = decor.getChildCount() - 1; i >= 0; i--) {
            if (cls.isInstance(decor.getChildAt(i))) return decor.getChildAt(i);
        }
        throw new AssertionError("no " + cls.getSimpleName() + " shown");
    }

    /** The login screen with account, password and the agreement ticked. */
    private LoginActivity loginScreen(String account, String password) {
        LoginActivity login = Jobs.open(LoginActivity.class, null).get();
        type(login, R.id.input, account);
        type(login, R.id.password, password);
        // This tap ticks the agreement; loginNeedsAgreement taps it again to untick it.
        view(login, R.id.agreement).performClick();
        return login;
    }

    @Test
    public void j01_firstStartShowsVideoOverLoginThenLogin() {
        Jobs.open(SplashActivity.class, null);
        // The first start fires the video and then login, and both are read in that order.
        Intent video = next();
        assertOpens(WelcomeVideoActivity.class, video);
        assertOpens(LoginActivity.class, next());
        WelcomeVideoActivity welcome = Jobs.open(WelcomeVideoActivity.class, video).get();
        view(welcome, R.id.ok).performClick();
        // The completion listener is fired by hand to end the video, which finishes the screen.
        shadowOf((VideoView) view(welcome, R.id.video)).getOnCompletionListener().onCompletion(null);
        assertTrue(welcome.isFinishing());
        // The video was seen: the next start goes to login alone.
        Jobs.open(SplashActivity.class, null);
        assertOpens(LoginActivity.class, next());
        // Nothing was started besides login.
        assertNull(Jobs.started());
    }

    @Test
    public void startGoesHomeWhenLoggedIn() throws Exception {
        server = Jobs.server();
        Jobs.login(server, "13810000001");
        // With the welcome flag already set and an account logged in, the splash goes straight to
        // home.
        AppCache.putBoolean("welcome", true);
        Jobs.open(SplashActivity.class, null);
        assertOpens(HomeActivity.class, next());
    }

    @Test
    public void j02_passwordLoginOpensHome() throws Exception {
        server = Jobs.server();
        server.createUser("13810000002", "12345678", "密码登录");
        view(loginScreen("13810000002", "12345678"), R.id.login).performClick();
        assertOpens(HomeActivity.class, next());
        assertEquals("密码登录", Master.self().nickname);
        // Home opened with the server's nickname and a valid token stored on Master.
        assertTrue(Master.self().tokenValid());
    }

    @Test
    public void starredAccountLoginWaitsForANetworkLikeTheOthers() {
        // No active network.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        view(loginScreen("*1234567", "12345678"), R.id.login).performClick();
        // An account starting with * gets the same no-network toast.
        assertEquals("没有网络", toast());
    }

    @Test
    public void loginButtonFollowsFieldRules() {
        // The account has 4 characters.
        LoginActivity login = loginScreen("1381", "12345678");
        View go = view(login, R.id.login);
        assertFalse(go.isEnabled());                       // account under 5
        type(login, R.id.input, "13810");
        assertTrue(go.isEnabled());
        // 12 characters.
        type(login, R.id.input, "138100000031");
        assertFalse(go.isEnabled());                       // account over 11
        type(login, R.id.input, "13810000003");
        type(login, R.id.password, "12345");
        assertFalse(go.isEnabled());                       // password under 6
        type(login, R.id.password, "12345678901234567");
        assertFalse(go.isEnabled());                       // password over 16
        view(login, R.id.loginWay).performClick();          // code login needs no password
        type(login, R.id.input, "13810000003");
        // Under code login, an 11-digit account alone enables the button.
        assertTrue(go.isEnabled());
    }

    @Test
    public void loginNeedsAgreement() {
        LoginActivity login = loginScreen("13810000004", "12345678");
        Jobs.pass(1000);                                    // past the double-tap guard
        view(login, R.id.agreement).performClick();         // unticked again
        view(login, R.id.login).performClick();
        assertEquals("请勾选协议", toast());
        // The refused login starts no screen.
        assertNull(Jobs.started());
    }

    @Test
    public void newDeviceIsCheckedOn5002ThenLogsIn() throws Exception {
        server = Jobs.server();
        // verifyDevices is applied to the user that createUser returns, so this login goes through
        // the device check.
        server.verifyDevices(server.createUser("13810000005", "12345678", "验证设备"));
        LoginActivity login = loginScreen("13810000005", "12345678");
        view(login, R.id.login).performClick();
        // The check pops up over the login screen and sends its code at once.
        Jobs.until(() -> server.lastCode("verify_device", "13810000005") != null);
        View check = popup(login, com.weldalin.mogu.mvp.view.dialog.DeviceCheckDialog.class);
        ((TextView) check.findViewById(R.id.input)).setText(server.lastCode("verify_device", "13810000005"));
        check.findViewById(R.id.go).performClick();
        // With the code entered, the check completes the login.
        assertOpens(HomeActivity.class, next());
    }

    @Test
    public void j03_codeLoginWithAreaCodeOpensHome() throws Exception {
        server = Jobs.server();
        server.createUser("13810000006", "12345678", "验证码登录");
        LoginActivity login = loginScreen("", "");
        view(login, R.id.loginWay).performClick();
        view(login, R.id.area).performClick();
        Jobs.until(() -> view(login, R.id.rv) != null && ((RecyclerView) view(login, R.id.rv)).getChildCount() > 0);
        // The first row holds 中国大陆 and 中国香港.
        ViewGroup row = (ViewGroup) ((RecyclerView) view(login, R.id.rv)).getChildAt(0);
        // The second cell of the first row is 中国香港, so the area shows +852.
        row.getChildAt(1).performClick();
        assertEquals("+852", ((TextView) view(login, R.id.area)).getText().toString());
        type(login, R.id.input, "13810000006");
        // In code login the login button opens the code screen instead of logging in.
        view(login, R.id.login).performClick();
        Intent intent = next();
        assertOpens(LoginByCodeActivity.class, intent);
        LoginByCodeActivity code = Jobs.open(LoginByCodeActivity.class, intent).get();
        // The code screen sends its code when it opens, which this poll waits for.
        Jobs.until(() -> server.lastCode("phone_login", "13810000006") != null);
        type(code, R.id.input, server.lastCode("phone_login", "13810000006"));
        view(code, R.id.go).performClick();
        assertOpens(HomeActivity.class, next());
        assertEquals("验证码登录", Master.self().nickname);
    }

    @Test
    public void unregisteredCodeLoginGoesToRegisterOn5004() throws Exception {
        server = Jobs.server();
        // The code screen reads its number from a MobileArea extra under the key mobile.
        Intent intent = new Intent().putExtra("mobile", new com.weldalin.mogu.data.vo.MobileArea("86", "13810000007"));
        LoginByCodeActivity code = Jobs.open(LoginByCodeActivity.class, intent).get();
        Jobs.until(() -> server.lastCode("phone_login", "13810000007") != null);
        type(code, R.id.input, server.lastCode("phone_login", "13810000007"));
        view(code, R.id.go).performClick();
        assertOpens(RegisterActivity.class, next());
        // The register screen's data is left in DataHolder under DATA: type 2 and the phone.
        Map<?, ?> data = DataHolder.getInstance().getData("DATA");
        assertEquals(2, data.get("type"));
        assertEquals("13810000007", data.get("phone"));
        assertTrue(code.isFinishing());
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        server = Jobs.server();
        server.createUser("13810000008", "12345678", "错码");
        Intent intent = new Intent().putExtra("mobile", new com.weldalin.mogu.data.vo.MobileArea("86", "13810000008"));
        LoginByCodeActivity code = Jobs.open(LoginByCodeActivity.class, intent).get();
        Jobs.until(() -> server.lastCode("phone_login", "13810000008") != null);
        String right = server.lastCode("phone_login", "13810000008");
        // This code always differs from the one sent: 0000, or 1111 when the sent code is 0000.
        type(code, R.id.input, right.equals("0000") ? "1111" : "0000");
        view(code, R.id.go).performClick();
        assertEquals("验证码错误", toast());
        // No login took place, so the token is not valid.
        assertFalse(Master.self().tokenValid());
    }

    @Test
    public void j04_thirdPartySignInBindsPhoneThenRegisters() throws Exception {
        server = Jobs.server();
        LoginActivity login = loginScreen("", "");
        view(login, R.id.wb).performClick();               // the stand-in's sign-in reports its error
        assertEquals("SinaWeibo sign-in is not available", toast());
        // The platform's sign-in answers with its user: the app asks the server, which knows no such account.
        Field presenter = FDActivity.class.getDeclaredField("mPresenter");
        presenter.setAccessible(true);
        // A Platform whose db reports a fixed user id and name.
        Platform weibo = new Platform(SinaWeibo.NAME) {
            @Override
            public PlatformDb getDb() {
                return new PlatformDb() {
                    @Override
                    public String getUserId() {
                        return "wb-13810000009";
                    }

                    @Override
                    public String getUserName() {
                        return "微博用户";
                    }
                };
            }
        };
        ((LoginPresenter) presenter.get(login)).onComplete(weibo, Platform.ACTION_USER_INFOR, new HashMap<>());
        Intent intent = next();
        assertOpens(LoginByThirdActivity.class, intent);
        LoginByThirdActivity bind = Jobs.open(LoginByThirdActivity.class, intent).get();
        type(bind, R.id.phone, "13810000009");
        view(bind, R.id.send).performClick();
        // The send button asks for a third_register code, which this poll waits for.
        Jobs.until(() -> server.lastCode("third_register", "13810000009") != null);
        type(bind, R.id.code, server.lastCode("third_register", "13810000009"));
        view(bind, R.id.go).performClick();
        assertOpens(RegisterActivity.class, next());
        Map<?, ?> data = DataHolder.getInstance().getData("DATA");
        // Register gets type 3, platform 3, the platform's user id as openId, and the bound phone.
        assertEquals(3, data.get("type"));
        assertEquals(3, data.get("platform"));
        assertEquals("wb-13810000009", data.get("openId"));
        assertEquals("13810000009", data.get("phone"));
    }

    @Test
    public void j04_oneKeyLoginOpensHome() throws Exception {
        server = Jobs.server();
        server.createUser("13810000010", "12345678", "一键登录");
        // The key extra carries the phone number; the screen logs in and opens home without any
        // taps.
        Jobs.open(LoginByOneKeyActivity.class, new Intent().putExtra("key", "13810000010"));
        assertOpens(HomeActivity.class, next());
        assertEquals("一键登录", Master.self().nickname);
    }
}
