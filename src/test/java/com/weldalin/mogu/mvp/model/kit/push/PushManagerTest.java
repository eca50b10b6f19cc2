/*
 * Feeds MobPush custom messages into the app as the push transport would, then waits for the
 * effect of each event on the app's state. One message can carry several events as key pairs,
 * event/data then event2/data2 and so on, which push() builds from its arguments. The Jobs.Stand
 * rule supplies the server used to log in and to change the VIP level.
 */
package com.weldalin.mogu.mvp.model.kit.push;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.mob.pushsdk.MobPush;
import com.mob.pushsdk.MobPushCustomMessage;
import com.weldalin.mogu.Jobs;
import com.weldalin.mogu.data.doo.NoticeCounter;
import com.weldalin.mogu.mvp.model.db.manage.reality.Master;
import com.weldalin.mogu.mvp.model.task.ScheduleTask;
import com.weldalin.mogu.mvp.view.gate.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/** Push messages handed to the MobPush stand-in, as its transport would, reach PushManager's handlers. */
@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final Jobs.Stand stand = new Jobs.Stand();

    /** One message: event, data, event2, data2, ... */
    private void push(String... extras) {
        HashMap<String, String> map = new HashMap<>();
        // Arguments must come in key/value pairs; each pair becomes one map entry.
        for (int i = 0; i < extras.length; i += 2) map.put(extras[i], extras[i + 1]);
        MobPush.receiveCustomMessage(app, new MobPushCustomMessage("", map));
    }

    @Test
    public void j55_pushEventsReachTheirHandlers() throws Exception {
        String userId = Jobs.login(stand.server, "13860000010").userId;
        stand.server.setVip(userId, 2);
        Jobs.until(() -> !ScheduleTask.INSTANCE.isExistTask("doOnlineTask")); // its notice count is read
        // The baseline is read only after the online task has finished, so only the pushed
        // ReceiveSystemNotice can raise it, by exactly one.
        int notices = NoticeCounter.INSTANCE.getData().systemNotice;
        // Three events in one message: a config change, a VIP status change that makes the app
        // pick up the level 2 set above, and a system notice.
        push("event", "ConfigChange", "data", "{\"platform\":\"android\"}",
                "event2", "VipStatusChange", "data2", "{}",
                "event3", "ReceiveSystemNotice", "data3", "{}");
        Jobs.until(() -> Master.self().memberVip == 2);
        assertEquals(notices + 1, NoticeCounter.INSTANCE.getData().systemNotice);
    }

    @Test
    public void kickedOfflineLogsOut() throws Exception {
        Jobs.login(stand.server, "13860000011");
        push("event", "KickedOffline", "data", "{}");
        // KickedOffline must first log the user out and then start LoginActivity. The one-slot
        // array lets the polling lambda keep the started intent it checks.
        Jobs.until(() -> Master.INSTANCE.isUnLogin());
        Intent[] next = new Intent[1];
        Jobs.until(() -> (next[0] = Jobs.started()) != null && next[0].getComponent().getClassName().equals(LoginActivity.class.getName()));
    }
}
