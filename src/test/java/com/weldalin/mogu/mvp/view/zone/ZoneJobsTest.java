/*
 * Robolectric tests cover the my page and the screens it opens: notices, calendar, personal data
 * and rank, settings with about and upgrade. Each test starts a local server and logs in the same
 * phone number. Helpers open a page by class or from a started Intent, read TextView text, and
 * report typed words through Api.write so the stat screens have numbers to show. Pages are then
 * driven by clicks and checked by polling their text, toasts and started Intents.
 */
package com.weldalin.mogu.mvp.view.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weldalin.mogu.Jobs;
import com.weldalin.mogu.R;
import com.weldalin.mogu.Screens;
import com.weldalin.mogu.data.doo.WriteTypedReportDto;
import com.weldalin.mogu.mvp.model.api.Api;
import com.weldalin.mogu.mvp.model.db.manage.reality.Master;
import com.weldalin.mogu.mvp.model.kit.SkinManager;
import com.weldalin.mogu.mvp.view.common.UpgradeActivity;
import com.weldalin.mogu.mvp.view.home.HomeActivity;
import com.weldalin.mogu.mvp.view.zone.notice.SystemNoticeActivity;
import com.weldalin.mogu.mvp.view.zone.notice.SystemNoticeDetailActivity;
import com.weldalin.mogu.mvp.view.zone.setup.AboutActivity;
import com.weldalin.mogu.mvp.view.zone.setup.SystemSetupActivity;
import com.weldalin.mogu.mvp.view.zone.stat.CalendarActivity;
import com.weldalin.mogu.mvp.view.zone.stat.CalendarSetupActivity;
import com.weldalin.mogu.mvp.view.zone.stat.PersonDataActivity;
import com.weldalin.mogu.mvp.view.zone.stat.WriteRankActivity;
import com.weldalin.mogu.mvp.view.gate.LoginActivity;
import com.weldalin.mogu.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** The my page and the screens it opens: notices, calendar, personal data and rank, settings, about. */
@RunWith(RobolectricTestRunner.class)
public class ZoneJobsTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Jobs.server();
        Jobs.login(server, "13820000001");
    }

    @After
    public void tearDown() {
        Jobs.stop(server);
    }

    private static Activity open(Class<? extends Activity> cls) {
        return Jobs.open(cls, new Intent(RuntimeEnvironment.getApplication(), cls)).get();
    }

    private static Activity open(Intent started, Class<? extends Activity> cls) {
        // Fails the test if the started Intent targets another page, before that page is opened
        // from it.
        assertEquals(cls.getName(), started.getComponent().getClassName());
        return Jobs.open(cls, started).get();
    }

    private static String text(Activity a, int id) {
        View v = Screens.find(a, id);
        // Returns null when the view is absent, so polling lambdas can compare with it safely.
        return v == null ? null : String.valueOf(((TextView) v).getText());
    }

    private static void wrote(int words) {
        // Reports one entry stamped with the current time. Its wordCount is what the stat screens
        // then show for today.
        WriteTypedReportDto dto = new WriteTypedReportDto(System.currentTimeMillis());
        dto.wordCount = words;
        dto.time = 10;
        Api.write().reportWriteTyped(Collections.singletonList(dto));
    }

    @Test
    public void j11_myPageShowsProfileTodayAndUnreadNotice() {
        server.addNotice("公告", "新功能上线", "详情", null);
        wrote(1200);
        Activity home = open(HomeActivity.class);
        Screens.find(home, R.id.zone).performClick();
        // 1200 words reported in wrote appear here as "今日1200字".
        Jobs.until(() -> "今日1200字".equals(text(home, R.id.stat)));
        assertEquals("连续码字1天", text(home, R.id.calendar));
        assertEquals("用户0001", text(home, R.id.nickname));
        Jobs.io(() -> { Api.app().editProfileBlock("nickname", "墨客阿青"); return null; });
        // The nickname is changed on the server first. The refresh then brings the new name to the
        // already open page.
        Master.INSTANCE.refreshProfile(); // a later profile change shows too
        Jobs.until(() -> "墨客阿青".equals(text(home, R.id.nickname)));
        // The unread dot is the second child of the notice row's parent. It shows once the notice
        // added in this test counts as unread.
        View unread = ((ViewGroup) Screens.find(home, R.id.notice).getParent()).getChildAt(1);
        Jobs.until(() -> unread.getVisibility() == View.VISIBLE);
        Screens.find(home, R.id.night).performClick();
        Jobs.until(SkinManager::isNight);
        Screens.find(home, R.id.setup).performClick();
        assertEquals(SystemSetupActivity.class.getName(), Jobs.started().getComponent().getClassName());
    }

    @Test
    public void j13_noticeListOpensDetailAndCountsItRead() throws Exception {
        server.addNotice("第一条", "内容一", "详情一", null);
        server.addNotice("第二条", "内容二", "详情二", null);
        Activity list = open(SystemNoticeActivity.class);
        RecyclerView rv = (RecyclerView) Screens.find(list, R.id.rv);
        Jobs.until(() -> rv.getAdapter().getItemCount() == 2);
        // Clicks the first row, which opens "第二条", the notice added last.
        rv.getChildAt(0).performClick();
        Activity detail = open(Jobs.started(), SystemNoticeDetailActivity.class);
        Jobs.until(() -> "详情二".equals(text(detail, R.id.content)));
        // After one of the two notices has been opened, the count reports 1.
        assertEquals(1, Api.app().getMessageCount().systemNotice);
    }

    @Test
    public void j14_calendarShowsTodayWordsAndTurnsMonths() {
        wrote(300);
        Activity calendar = open(CalendarActivity.class);
        Jobs.until(() -> text(calendar, R.id.words).contains("300"));
        String month = text(calendar, R.id.title);
        Screens.find(calendar, R.id.next).performClick();
        Jobs.pass(300);
        // Next changes the month in the title.
        assertFalse(month.equals(text(calendar, R.id.title)));
        Screens.find(calendar, R.id.more).performClick();
        open(Jobs.started(), CalendarSetupActivity.class);
    }

    @Test
    public void j15_personDataShowsTodayAndRankListsMe() {
        wrote(500);
        ActivityController<PersonDataActivity> controller = Jobs.open(PersonDataActivity.class, new Intent(RuntimeEnvironment.getApplication(), PersonDataActivity.class));
        Activity data = controller.get();
        Jobs.until(() -> Screens.dump(data).contains("今日 500 字"));
        Screens.find(data, R.id.rank).performClick();
        Activity rank = open(Jobs.started(), WriteRankActivity.class);
        Jobs.until(() -> Screens.dump(rank).contains("\"用户0001\""));
        // The rank list shows the account's nickname and also the label "我".
        assertTrue(Screens.dump(rank).contains("\"我\""));
        Screens.find(data, R.id.share).performClick();
        // The share dialog adds a second window to the page.
        Jobs.until(() -> Screens.windows(data).size() > 1);
        controller.recreate(); // the share dialog held its data in a field only, so it closes
        Jobs.pass(100);
        assertEquals(1, Screens.windows(controller.get()).size());
    }

    @Test
    public void j16_setupCleansCacheAndAboutFindsAnUpgrade() {
        Activity setup = open(SystemSetupActivity.class);
        Screens.find(setup, R.id.cache).performClick();
        Jobs.until(() -> "清理完成".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        Screens.find(setup, R.id.about).performClick();
        Activity about = open(Jobs.started(), AboutActivity.class);
        Screens.find(about, R.id.upgrade).performClick();
        Jobs.until(() -> "当前已是最新版本".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The logout click goes to the settings page that was opened earlier, which is still alive
        // under the about page.
        Screens.find(setup, R.id.logout).performClick();
        Jobs.until(() -> {
            Intent next = Jobs.started();
            return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }

    /** forceStatus 1 hides cancel and keeps the page on back; 0 lets the user cancel. */
    @Test
    public void upgradeForceStatusDecidesWhetherItCanBeLeft() {
        // A version code above the app's own makes the about page find an upgrade. It is shown as
        // "7000.0.0" after the label's first character.
        server.latestVersionCode = 7000;
        // Runs twice, first with forceStatus 1 and then with 0, opening a new about page each
        // time.
        for (int force = 1; force >= 0; force--) {
            server.latestForceStatus = force;
            Activity about = open(AboutActivity.class);
            Screens.find(about, R.id.upgrade).performClick();
            // A one-element array lets the lambda store the started Intent for use after the wait.
            Intent[] next = new Intent[1];
            Jobs.until(() -> (next[0] = Jobs.started()) != null);
            Activity upgrade = open(next[0], UpgradeActivity.class);
            assertEquals("7000.0.0", text(upgrade, R.id.version).substring(1));
            // Back leaves the page open for both values. Only the cancel button, shown only when
            // force is 0, finishes it.
            upgrade.onBackPressed();
            assertFalse(upgrade.isFinishing());
            View cancel = upgrade.findViewById(R.id.cancel);
            assertEquals(force == 1, cancel.getVisibility() == View.GONE);
            if (force == 0) {
                cancel.performClick();
                assertTrue(upgrade.isFinishing());
            }
        }
    }
}
