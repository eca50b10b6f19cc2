/*
 * Tests call the app's own Api.app() against a StandInServer started in setUp. setUp turns on the
 * develop flag and stores the server's address as develop_host in AppCache. await subscribes to an
 * Observable and drives the main looper until a value or error arrives, since the app delivers
 * results there. The tests use it to check password login and the profile, refusal of a wrong
 * password or code, and a file going up through uploadFile and coming back over plain HTTP.
 */
package com.weldalin.mogu.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sellarel.fdroid.exception.ApiException;
import com.weldalin.mogu.data.dto.LoginDto;
import com.weldalin.mogu.data.dto.ProfileDto;
import com.weldalin.mogu.data.type.AuthCodeType;
import com.weldalin.mogu.data.vo.MobileArea;
import com.weldalin.mogu.mvp.model.api.Api;
import com.weldalin.mogu.mvp.model.cache.AppCache;
import com.weldalin.mogu.mvp.model.db.manage.reality.Master;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** The stand-in server through the app's own Api, as the presenters call it. */
@RunWith(RobolectricTestRunner.class)
public class StandInServerTest {
    /**
     * A new server for each test, stopped in tearDown.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer();
        // The flag and host are set before any Api call, so requests go to this server; start
        // returns its address.
        AppCache.putBoolean("develop", true);
        AppCache.putString("develop_host", server.start());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The first item, driving the main looper while the app's schedulers deliver on it. */
    static <T> T await(Observable<T> observable) throws InterruptedException {
        List<Object> result = new ArrayList<>();
        // Values and errors go into the same list, so the first entry can be either.
        observable.subscribe(result::add, result::add);
        // Up to 3000 rounds of idling the main looper and sleeping 10 ms, about 30 s, stopping
        // once something arrives.
        for (int i = 0; i < 3000 && result.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (result.isEmpty()) throw new AssertionError("no answer");
        // A RuntimeException error is rethrown as it is, which is how an ApiException reaches the
        // tests' catch blocks.
        if (result.get(0) instanceof RuntimeException) throw (RuntimeException) result.get(0);
        @SuppressWarnings("unchecked") T t = (T) result.get(0);
        return t;
    }

    private LoginDto login(String phone, String password) throws InterruptedException {
        return await(Api.app().loginByPassword(phone, password));
    }

    @Test
    public void loginThenProfile() throws Exception {
        String userId = server.createUser("13800000001", "12345678", "甲");
        LoginDto login = login("13800000001", "12345678");
        assertEquals(userId, login.userId);
        // onLogin stores the session that getProfile then uses.
        Master.INSTANCE.onLogin(RuntimeEnvironment.getApplication(), login);
        ProfileDto profile = await(Api.app().getProfile());
        assertEquals("甲", profile.nickname);
        // The signed-in device is reported as the master device.
        assertEquals(profile.masterDeviceId, profile.deviceId);
    }

    @Test
    public void wrongPasswordAndWrongCodeAreRefused() throws Exception {
        server.createUser("13800000002", "12345678", "乙");
        try {
            login("13800000002", "wrong");
            fail();
        } catch (ApiException e) {
            // The server answers a wrong password, and later a wrong code, with 500.
            assertEquals(500, e.getCode());
        }
        await(Api.app().sendAuthCode(AuthCodeType.PHONE_LOGIN, "86", "13800000002"));
        String code = server.lastCode("phone_login", "13800000002");
        assertNotNull(code);
        try {
            // The wrong code is always different from the real one: 111111 when the sent code is
            // 000000, otherwise 000000.
            await(Api.app().loginByCode(new MobileArea("86", "13800000002"), code.equals("000000") ? "111111" : "000000"));
            fail();
        } catch (ApiException e) {
            assertEquals(500, e.getCode());
        }
        assertNotNull(await(Api.app().loginByCode(new MobileArea("86", "13800000002"), code)).token);
    }

    @Test
    public void uploadThenDownloadAFile() throws Exception {
        server.createUser("13800000003", "12345678", "丙");
        Master.INSTANCE.onLogin(RuntimeEnvironment.getApplication(), login("13800000003", "12345678"));
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("随记内容".getBytes(StandardCharsets.UTF_8));
        }
        String url = Api.app().uploadFile(2, 1, file);
        // The returned URL must start with server.base(). Fetching it with a fresh OkHttpClient
        // must return the same UTF-8 text.
        assertTrue(url, url.startsWith(server.base()));
        String body = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
        assertEquals("随记内容", body);
    }
}
