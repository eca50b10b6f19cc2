/*
 * Tests the order in which FastTask.runIO calls its callbacks, and how it routes failures to fail,
 * to info or to neither. Both schedulers are replaced by trampoline, so the task and every
 * callback run on the test thread and calls is complete when run returns. The second test installs
 * RxJavaConfig.interceptor. The interceptor receives ordinary exceptions, and a false return from
 * it keeps fail from being called.
 */
package com.sellarel.fdroid;

import com.sellarel.fdroid.config.RxJavaConfig;
import com.sellarel.fdroid.utils.FastTask;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;

public class FastTaskTest {
    private final List<String> calls = new ArrayList<>();
    private final List<Throwable> intercepted = new ArrayList<>();

    @BeforeClass
    public static void synchronous() {
        // The init handler only takes effect when the main-thread scheduler is first created, so
        // it has to be set before any code touches that scheduler.
        RxAndroidPlugins.setInitMainThreadSchedulerHandler(c -> Schedulers.trampoline());
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
    }

    @After
    public void noInterceptor() {
        // interceptor is static, so it is cleared after each test to keep one test's filter out of
        // the next test.
        RxJavaConfig.interceptor = null;
    }

    /**
     * Wraps the callable in a FastTask and appends every callback, in the order it arrives, to
     * calls.
     */
    private <T> void run(Callable<T> work) {
        new FastTask<T>() {
            @Override
            public T task() throws Exception {
                return work.call();
            }
        }.runIO(new FastTask.Result<T>() {
            @Override
            public void start() {
                calls.add("start");
            }

            @Override
            public void success(T t) {
                calls.add("success " + t);
            }

            @Override
            public void fail(Throwable throwable, String info) {
                calls.add("fail " + info);
            }

            @Override
            public void info(String msg) {
                calls.add("info " + msg);
            }

            @Override
            public void stop() {
                calls.add("stop");
            }
        });
    }

    @Test
    public void successThenStop() {
        run(() -> "done");
        assertEquals("[start, success done, stop]", calls.toString());
    }

    @Test
    public void errorInfoAndExceptionsAreRoutedApart() {
        RxJavaConfig.interceptor = e -> {
            intercepted.add(e);
            return !"swallowed".equals(e.getMessage());
        };
        // error() fails the task even when the caller forgets to throw it
        run(() -> {
            FastTask.error("no chapters");
            return "preview";
        });
        // info() builds a throwable for the task to throw. It ends up in the info callback, not in
        // fail.
        run(() -> {
            throw FastTask.info("deleted");
        });
        run(() -> {
            throw new IllegalStateException("broken");
        });
        run(() -> {
            throw new IllegalStateException("swallowed");
        });
        assertEquals("[start, fail no chapters, stop, start, info deleted, stop, "
                + "start, fail broken, stop, start, stop]", calls.toString());
        // Only the two IllegalStateExceptions reached the interceptor. For "swallowed" it returned
        // false, which left just start and stop in calls.
        assertEquals(2, intercepted.size());
        assertEquals("broken", intercepted.get(0).getMessage());
    }
}
