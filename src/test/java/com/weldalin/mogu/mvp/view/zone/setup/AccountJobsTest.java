/*
 * Robolectric tests walk through the account screens against a StandInServer. They cover editing
 * the profile and avatar, account binding and password change, log-off, login devices, the lab
 * reset, payment and the modou exchange dialog. setUp starts the server and signs in a fixed
 * phone, so every test runs as that account and reads results back through Api.app() or Master.
 * Small helpers wrap Jobs and Screens: open starts an activity from a plain intent, click presses
 * a view and pauses, type sets text, toast waits for a toast, and edit reports whether a profile
 * dialog accepts some input. When one screen starts another, the test takes the started intent
 * from Jobs, opens it by hand, and returns results with Robolectric's receiveResult.
 */
package com.weldalin.mogu.mvp.view.zone.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.weldalin.mogu.Jobs;
import com.weldalin.mogu.R;
import com.weldalin.mogu.Screens;
import com.weldalin.mogu.data.doo.AppTask;
import com.weldalin.mogu.data.vo.ExchangeData;
import com.weldalin.mogu.mvp.model.api.Api;
import com.weldalin.mogu.mvp.model.cache.AppCache;
import com.weldalin.mogu.mvp.model.db.manage.reality.Master;
import com.weldalin.mogu.mvp.view.common.ExchangeDialog;
import com.weldalin.mogu.mvp.view.common.ImageCropActivity;
import com.weldalin.mogu.mvp.view.zone.member.PayTransferActivity;
import com.weldalin.mogu.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;


/** Profile and avatar, account binding, password, log-off, login devices, lab, pay and exchange. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Phone the account signs in with. It is also the key for reading sent codes from the server
     * and for logging in again.
     */
    private static final String PHONE = "13820000010";
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Jobs.server();
        Jobs.login(server, PHONE);
    }

    @After
    public void tearDown() {
        Jobs.stop(server);
    }

    private static Activity open(Class<? extends Activity> cls) {
        return Jobs.open(cls, new Intent(RuntimeEnvironment.getApplication(), cls)).get();
    }

    /**
     * The waits treat a null result as not yet shown, for example the edit dialog's input before
     * the dialog opens.
     */
    private static View find(Activity a, int id) {
        return Screens.find(a, id);
    }

    private static void click(Activity a, int id) {
        find(a, id).performClick();
        // The 50 ms pause after each click lets posted work run before the next step.
        Jobs.pass(50);
    }

    /**
     * Sets the text directly, which runs any text watchers a screen uses to enable its buttons.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) find(a, id)).setText(text);
    }

    private static void toast(String text) {
        // Polls until the latest toast matches. String.valueOf turns a missing toast into "null",
        // so the wait keeps polling instead of throwing.
        Jobs.until(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    /** Opens the bottom edit dialog from the profile row, types, and says whether OK may be pressed. */
    private static boolean edit(Activity profile, int row, String text) {
        click(profile, row);
        Jobs.until(() -> find(profile, R.id.input) != null);
        type(profile, R.id.input, text);
        // OK's state is read before cancelling, so nothing is saved and the next call starts from
        // the same profile.
        boolean ok = find(profile, R.id.ok).isEnabled();
        click(profile, R.id.cancel);
        return ok;
    }

    @Test
    public void j12_profileNicknameSavedAndAvatarUploaded() throws Exception {
        Activity profile = open(ProfileActivity.class);
        click(profile, R.id.nickname);
        Jobs.until(() -> find(profile, R.id.input) != null);
        type(profile, R.id.input, "新名字");
        click(profile, R.id.ok);
        // The nickname row updating shows the save went through. The server profile is then read
        // to confirm it.
        Jobs.until(() -> "新名字".equals(((TextView) find(profile, R.id.nickname)).getText().toString()));
        assertEquals("新名字", Jobs.await(Api.app().getProfile()).nickname);

        // A real 40×40 PNG in the cache dir is the picked image, so the crop screen has something
        // to decode.
        File png = new File(profile.getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(profile, R.id.avatar);
        Activity look = Jobs.open(ProfileAvatarLookActivity.class, Jobs.started()).get();
        // Storage permissions are granted before modify is pressed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(look, R.id.modify);
        ArrayList<Uri> picked = new ArrayList<>(Collections.singletonList(Uri.fromFile(png)));
        // The picker's result carries the file as a one-element Uri list under the PICKED_MEDIA
        // extra.
        shadowOf(look).receiveResult(Jobs.started(), Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("PICKED_MEDIA", picked));
        Intent cropIntent = Jobs.started();
        Activity crop = Jobs.open(ImageCropActivity.class, cropIntent).get();
        Jobs.until(() -> find(crop, R.id.ok).isEnabled());
        click(crop, R.id.ok);
        Jobs.until(crop::isFinishing);
        // The crop screen's own result code and intent go back to the avatar screen. The test ends
        // once Master's avatar is set and matches the server's.
        shadowOf(look).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        Jobs.until(() -> Master.INSTANCE.self().avatar != null);
        assertEquals(Master.INSTANCE.self().avatar, Jobs.await(Api.app().getProfile()).avatar);
    }

    /** Nickname: more than 1 and at most 10 characters; intro: empty up to 50. */
    @Test
    public void nicknameAndIntroLengths() {
        Activity profile = open(ProfileActivity.class);
        // edit returns whether OK is enabled. One and eleven characters are refused, while two and
        // ten are accepted.
        assertFalse(edit(profile, R.id.nickname, "一"));
        assertTrue(edit(profile, R.id.nickname, "一二"));
        assertTrue(edit(profile, R.id.nickname, "一二三四五六七八九十"));
        assertFalse(edit(profile, R.id.nickname, "一二三四五六七八九十一"));
        // new char[50] holds 50 NUL characters, and replacing them gives 50 copies of one
        // character. So 50 passes and 51 does not.
        String fifty = new String(new char[50]).replace('\0', '字');
        assertTrue(edit(profile, R.id.intro, fifty));
        assertFalse(edit(profile, R.id.intro, fifty + "字"));
    }

    @Test
    public void j17_changePasswordWithCodeThenLoginWithIt() throws Exception {
        Activity bind = open(AccountBindActivity.class);
        // The phone row's second child shows the bound phone number.
        assertEquals(PHONE, ((TextView) ((ViewGroup) find(bind, R.id.phone)).getChildAt(1)).getText().toString());
        click(bind, R.id.qq);
        // The QQ row only shows this toast.
        toast("QQ sign-in is not available");
        click(bind, R.id.password);
        Activity change = Jobs.open(ChangePasswordActivity.class, Jobs.started()).get();
        click(change, R.id.send);
        // The wait ends once the server has recorded a change_password code for the phone, and
        // that code is typed in.
        Jobs.until(() -> server.lastCode("change_password", PHONE) != null);
        type(change, R.id.code, server.lastCode("change_password", PHONE));
        // The first go checks the code and brings up the password fields. The second go submits
        // the new password.
        click(change, R.id.go);
        Jobs.until(() -> find(change, R.id.password) != null);
        type(change, R.id.password, "abcd1234");
        type(change, R.id.confirm, "abcd1234");
        click(change, R.id.go);
        Jobs.until(change::isFinishing);
        // Logging in with the new password succeeds only if the change reached the server. A
        // refused login fails the test.
        Jobs.await(Api.app().loginByPassword(PHONE, "abcd1234"));
    }

    /** Both entries 8 to 16 characters, and the same, before the new password is sent. */
    @Test
    public void newPasswordLengthAndRepeat() {
        Activity change = open(ChangePasswordActivity.class);
        click(change, R.id.send);
        Jobs.until(() -> server.lastCode("change_password", PHONE) != null);
        type(change, R.id.code, server.lastCode("change_password", PHONE));
        click(change, R.id.go);
        Jobs.until(() -> find(change, R.id.password) != null);
        // "abc1234" has 7 characters and "abcd12345678901234" has 18, so go stays disabled for
        // both.
        type(change, R.id.password, "abc1234");
        type(change, R.id.confirm, "abc1234");
        assertFalse(find(change, R.id.go).isEnabled());
        type(change, R.id.password, "abcd12345678901234");
        type(change, R.id.confirm, "abcd12345678901234");
        assertFalse(find(change, R.id.go).isEnabled());
        type(change, R.id.password, "abcd1234");
        type(change, R.id.confirm, "abcd4321");
        // Matching 8-character lengths but different text still lets go be pressed. The mismatch
        // is caught afterwards with a toast, and the screen stays open.
        click(change, R.id.go);
        toast("两次输入密码不一致");
        assertFalse(change.isFinishing());
    }

    /** The reason takes 1 to 100 characters; then the account is gone on the server. */
    @Test
    public void logoffReasonLengthThenAccountDestroyed() throws Exception {
        Activity logoff = open(LogoffActivity.class);
        click(logoff, R.id.logoff); // past the clause countdown
        // The code button sends a logoff_account code, which is then read from the server and
        // typed in.
        click(logoff, R.id.code);
        Jobs.until(() -> server.lastCode("logoff_account", PHONE) != null);
        type(logoff, R.id.input, server.lastCode("logoff_account", PHONE));
        click(logoff, R.id.go);
        Jobs.until(() -> find(logoff, R.id.reason) != null);
        // Go stays disabled for an empty reason and for one of 101 characters. A short reason
        // enables it.
        assertFalse(find(logoff, R.id.go).isEnabled());
        type(logoff, R.id.reason, new String(new char[101]).replace('\0', '因'));
        assertFalse(find(logoff, R.id.go).isEnabled());
        type(logoff, R.id.reason, "不再写了");
        assertTrue(find(logoff, R.id.go).isEnabled());
        click(logoff, R.id.go);
        // The countdown view appears once the log-off has been accepted.
        Jobs.until(() -> find(logoff, R.id.countdown) != null);
        boolean loggedIn = true;
        // Logging in again must fail. Any throwable counts as refused.
        try {
            Jobs.await(Api.app().loginByPassword(PHONE, "12345678"));
        } catch (Throwable expected) {
            loggedIn = false;
        }
        assertFalse(loggedIn);
    }

    @Test
    public void j19_devicesListRenameAndVerifySwitch() throws Exception {
        // VIP level 1 is set on the server and the reloaded profile is handed to Master before the
        // device screen opens.
        server.setVip(Master.INSTANCE.userId(), 1);
        Master.INSTANCE.onLoginProfile(RuntimeEnvironment.getApplication(), Jobs.await(Api.app().getProfile()));
        Activity devices = open(DeviceManageActivity.class);
        RecyclerView rv = (RecyclerView) find(devices, R.id.rv);
        // One row: the only device is the one the test signed in with.
        Jobs.until(() -> rv.getChildCount() == 1);
        ViewGroup row = (ViewGroup) rv.getChildAt(0);
        assertEquals(View.VISIBLE, row.getChildAt(5).getVisibility()); // this device
        row.performClick();
        Jobs.until(() -> find(devices, R.id.name) != null);
        click(devices, R.id.name);
        Jobs.until(() -> find(devices, R.id.input) != null);
        type(devices, R.id.input, "书房电脑");
        click(devices, R.id.ok);
        // The row's third child holds the device name. The test waits for it to change, then
        // checks the server's list.
        Jobs.until(() -> "书房电脑".equals(((TextView) row.getChildAt(2)).getText().toString()));
        assertTrue(Jobs.await(Api.app().getLoginDevice()).devices.get(0).name.equals("书房电脑"));
    }

    /** Turning verification on goes straight out; turning it off asks first. */
    @Test
    public void deviceVerifySwitch() throws Exception {
        Activity devices = open(DeviceManageActivity.class);
        View row = find(devices, R.id.device);
        // The device row is enabled once its state loads. The first click turns verification on
        // with no dialog.
        Jobs.until(row::isEnabled);
        row.performClick();
        Jobs.until(() -> Jobs.await(Api.app().getLoginDevice()).isVerify);
        Jobs.pass(1000);
        // After a one-second pause, the second click only opens a confirm dialog. The server still
        // reports verification on until confirm is pressed.
        row.performClick();
        Jobs.until(() -> find(devices, R.id.confirm) != null);
        assertTrue(Jobs.await(Api.app().getLoginDevice()).isVerify);
        click(devices, R.id.confirm);
        Jobs.until(() -> !Jobs.await(Api.app().getLoginDevice()).isVerify);
    }

    @Test
    public void j20_labResetsSyncSequence() {
        // A sequence of 42 is stored under the user's key so the reset has something to clear.
        // Afterwards it reads 0 rather than the default -1, so the key is kept with a zero value.
        AppCache.putLong("sequence_" + Master.INSTANCE.userId(), 42);
        Activity lab = open(LabActivity.class);
        click(lab, R.id.reset);
        Jobs.until(() -> find(lab, R.id.confirm) != null);
        click(lab, R.id.confirm);
        assertEquals(0, AppCache.getLong("sequence_" + Master.INSTANCE.userId(), -1));
        // The repair button starts RepairDataActivity, and the test opens that intent.
        click(lab, R.id.repair);
        Jobs.open(RepairDataActivity.class, Jobs.started());
    }

    /** A finished task earns 10 modou on the server; the profile brings the balance home. */
    private static void tenModou() throws Exception {
        // Reports the give_good task, then loads the server profile into Master so self().modou
        // shows the new balance.
        AppTask.INSTANCE.report("give_good", null);
        Master.INSTANCE.onLoginProfile(RuntimeEnvironment.getApplication(), Jobs.await(Api.app().getProfile()));
    }

    @Test
    public void j21_payComesBackUnpaidAndModouBuysVip() throws Exception {
        // payType 2 for goods vip_1. The screen finishes on its own and the account is still not
        // VIP afterwards.
        Intent pay = new Intent(RuntimeEnvironment.getApplication(), PayTransferActivity.class)
                .putExtra("payType", 2).putExtra("goodsId", "vip_1");
        ActivityController<PayTransferActivity> payScreen = Jobs.open(PayTransferActivity.class, pay);
        Jobs.until(payScreen.get()::isFinishing);
        assertFalse(Master.INSTANCE.isVip());

        tenModou();
        // AccountSecurityActivity serves only as a FragmentActivity host for the dialog.
        FragmentActivity host = (FragmentActivity) open(AccountSecurityActivity.class);
        // A one-element array lets the lambda store what the callback received.
        String[] result = {null};
        // The cost passed is 10, so the balance from tenModou covers one unit.
        ExchangeDialog.Companion.newInstance(new ExchangeData(1, "vip_1", "会员", "30天", 10, 1), (code, dto) -> {
            result[0] = code + " " + dto.error;
            return true;
        }).show(host.getSupportFragmentManager(), "exchange");
        Jobs.until(() -> find(host, R.id.ok) != null);
        click(host, R.id.ok);
        Jobs.until(() -> result[0] != null);
        // "1 null" means code 1 and no error in the reply. The server profile then shows vip level
        // 1.
        assertEquals("1 null", result[0]);
        assertEquals(1, (int) Jobs.await(Api.app().getProfile()).memberInfo.vip);
    }

    /** OK only while count × cost fits the balance (which a login task may still raise by 10). */
    @Test
    public void exchangeCostAgainstBalance() throws Exception {
        tenModou();
        int balance = Master.INSTANCE.self().modou;
        FragmentActivity host = (FragmentActivity) open(AccountSecurityActivity.class);
        // The cost is set to the whole balance B, so a count of one fits exactly. Three increases
        // make 4B, which is beyond even B+10 (with B=10: 40 against 20). Three decreases return to
        // B.
        ExchangeDialog.Companion.newInstance(new ExchangeData(1, "background_1", "米黄", "30天", balance, 1), (code, dto) -> true)
                .show(host.getSupportFragmentManager(), "exchange");
        Jobs.until(() -> find(host, R.id.ok) != null);
        assertTrue(find(host, R.id.ok).isEnabled());
        for (int i = 0; i < 3; i++) click(host, R.id.increase);
        assertFalse(find(host, R.id.ok).isEnabled());
        for (int i = 0; i < 3; i++) click(host, R.id.decrease);
        assertTrue(find(host, R.id.ok).isEnabled());
    }
}
