package com.sellarel.fdroid.mvp;

import android.app.Application;

import java.util.concurrent.CountDownLatch;

/**
 * The application and its start-up.
 */
public class FDCore {
    private static Application sApplication;
    private static final CountDownLatch sConfigFinish = new CountDownLatch(1);

    /** The app's start-up, handed to init. */
    public interface Starter {
        /** Runs inside init, on the main thread. */
        void onCreate(Application application);

        /** Runs after onCreate on a thread of its own; waitConfigFinish waits for it. */
        default void onConfig(Application application) throws Exception {
        }
    }

    /** Once, from Application.onCreate. */
    public static void init(Application application, Starter starter) {
        sApplication = application;
        starter.onCreate(application);
        new Thread(() -> {
            try {
                starter.onConfig(application);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                sConfigFinish.countDown();
            }
        }, "FDCore-config").start();
    }

    public static Application getApplication() {
        return sApplication;
    }

    /** Blocks until the start-up's onConfig has finished. */
    public static void waitConfigFinish() throws InterruptedException {
        sConfigFinish.await();
    }
}
