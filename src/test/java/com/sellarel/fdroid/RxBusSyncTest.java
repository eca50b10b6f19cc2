/*
 * Checks that RxBus delivers posts only to binds of the posted class, and only until the bind is
 * disposed. Also checks that SyncFun.fastErr blocks until another thread's callback supplies a
 * value or an error.
 */
package com.sellarel.fdroid;

import com.sellarel.fdroid.utils.RxBus;
import com.sellarel.fdroid.utils.sync.SyncFun;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

public class RxBusSyncTest {

    @Test
    public void busDeliversItsClassUntilDisposed() {
        List<String> got = new ArrayList<>();
        // The trampoline scheduler delivers each post on the posting thread, so got is already
        // complete when post returns.
        RxBus.BindEvent<String> bind = new RxBus.BindEvent<String>(String.class, Schedulers.trampoline()) {
            @Override
            public void accept(String s) {
                got.add(s);
            }
        }.subscribe();
        RxBus.get().post("refresh");
        // An Integer does not match the bind's String class, so it is skipped.
        RxBus.get().post(42);
        bind.dispose();
        RxBus.get().post("late");
        assertEquals("[refresh]", got.toString());
    }

    @Test
    public void fastErrWaitsForTheCallback() throws Exception {
        assertEquals(Boolean.TRUE, SyncFun.<Boolean>fastErr(sync -> new Thread(() -> sync.sync(true)).start()));
        Exception error = new IllegalStateException("share failed");
        try {
            // The error passed to sync.error is rethrown as the very same instance, not wrapped in
            // another exception.
            SyncFun.<Boolean>fastErr(sync -> new Thread(() -> sync.error(error)).start());
            fail();
        } catch (IllegalStateException e) {
            assertSame(error, e);
        }
    }
}
