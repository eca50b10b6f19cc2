package com.weldalin.mogu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.weldalin.mogu.data.dto.LoginDto;
import com.weldalin.mogu.mvp.model.api.Api;
import com.weldalin.mogu.mvp.model.biz.writer.WriterSync;
import com.weldalin.mogu.mvp.model.cache.AppCache;
import com.weldalin.mogu.mvp.model.db.manage.reality.Master;
import com.weldalin.mogu.mvp.model.task.ScheduleTask;
import com.weldalin.mogu.server.StandInServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.locks.Lock;
import java.util.function.BooleanSupplier;

import io.reactivex.Observable;

/**
 * Shared by the job tests: the stand-in server behind the app's develop host, a user logged in as
 * the login screen does it (login, then profile), and waiting while the app's threads answer.
 */
public final class Jobs {
    private Jobs() {
    }

    /** Starts the stand-in server and points the app's develop host at it. */
    public static StandInServer server() throws Exception {
        StandInServer server = new StandInServer();
        AppCache.putBoolean("develop", true);
        AppCache.putString("develop_host", server.start());
        return server;
    }

    /**
     * A rule: the stand-in server for each test, stopped after it with the user logged out (the
     * database holders are static, so the next test starts on a fresh database).
     */
    public static final class Stand extends ExternalResource {
        public StandInServer server;

        @Override
        protected void before() throws Exception {
            server = server();
        }

        @Override
        protected void after() {
            settle();
            if (Master.INSTANCE.isLogin()) Master.INSTANCE.onLogout(RuntimeEnvironment.getApplication());
            server.stop();
        }
    }

    /**
     * Ends the app's background work at the end of a test (the app's static parts outlive it): the
     * scheduled tasks (sync ticks, online tasks, delayed loads and saves) are cancelled, and a task
     * or sync that is running ends first. Left running, a task of this test reaches the next
     * test's server as a guest, and the 403 it gets expires the next user's token (Api.onResponse).
     */
    public static void settle() {
        Map<String, ?> tasks = ScheduleTask.INSTANCE.getMTaskMap$mogu();
        ThreadPoolExecutor executor;
        try {
            Field field = ScheduleTask.class.getDeclaredField("mExecutor");
            field.setAccessible(true);
            executor = (ThreadPoolExecutor) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        until(() -> {
            try {
                for (String tag : new ArrayList<>(tasks.keySet())) ScheduleTask.INSTANCE.cancel(tag, false);
            } catch (RuntimeException writtenMeanwhile) {
                return false; // a plain HashMap that the task threads write: copied again next turn
            }
            return executor.getActiveCount() == 0 && tasks.isEmpty();
        });
        Lock sync = WriterSync.INSTANCE.getDocSync().getDocumentManager().getSyncLock();
        sync.lock();
        sync.unlock();
    }

    /** As each job test ends: the app's background work ends, then the server stops. */
    public static void stop(StandInServer server) {
        settle();
        server.stop();
    }

    /** A new account on the server, logged in on this device as UserLoginPresenter does it. */
    public static LoginDto login(StandInServer server, String phone) throws Exception {
        server.createUser(phone, "12345678", "用户" + phone.substring(phone.length() - 4));
        LoginDto login = await(Api.app().loginByPassword(phone, "12345678"));
        Master.INSTANCE.onLogin(RuntimeEnvironment.getApplication(), login);
        Master.INSTANCE.onLoginProfile(RuntimeEnvironment.getApplication(), await(Api.app().getProfile()));
        return login;
    }

    /** The first item (or the error, thrown), driving the main looper while waiting. */
    public static <T> T await(Observable<T> observable) {
        List<Object> result = new ArrayList<>();
        observable.subscribe(result::add, result::add);
        until(() -> !result.isEmpty());
        if (result.get(0) instanceof RuntimeException) throw (RuntimeException) result.get(0);
        if (result.get(0) instanceof Throwable) throw new AssertionError((Throwable) result.get(0));
        @SuppressWarnings("unchecked") T t = (T) result.get(0);
        return t;
    }

    /** Runs on a worker thread, as the app's tasks do (Room refuses the main thread), while the main looper turns. */
    public static <T> T io(Callable<T> body) {
        FutureTask<T> task = new FutureTask<>(body);
        new Thread(task).start();
        until(task::isDone);
        try {
            return task.get();
        } catch (ExecutionException e) {
            if (e.getCause() instanceof RuntimeException) throw (RuntimeException) e.getCause();
            if (e.getCause() instanceof Error) throw (Error) e.getCause();
            throw new AssertionError(e.getCause());
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper, in real and in looper time, until the condition holds (30 s at most). */
    public static void until(BooleanSupplier condition) {
        for (int i = 0; i < 1500; i++) {
            if (condition.getAsBoolean()) return;
            pass(20);
        }
        throw new AssertionError("timed out; latest toast: " + ShadowToast.getTextOfLatestToast());
    }

    /** Lets this much time pass, in real time (threads) and on the main looper's clock. */
    public static void pass(long millis) {
        for (long t = 0; t < millis; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens an activity up to resumed, as the system starts it. */
    public static <A extends Activity> ActivityController<A> open(Class<A> cls, Intent intent) {
        ActivityController<A> controller = Robolectric.buildActivity(cls, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** The next activity the app started, or null. */
    public static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
