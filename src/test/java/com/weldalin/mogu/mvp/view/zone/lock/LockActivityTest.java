/*
 * Robolectric tests drive LockActivity by sending touch events to its pattern view. They check
 * setting a pattern from the security settings, being asked for it when the app returns from the
 * background, the rules for drawing, and the lockout after three wrong patterns. Each test starts
 * a StandInServer through Jobs and signs in one account. tearDown clears the stored pattern before
 * it stops the server. The helpers work together: lock opens the screen in a given mode, draw
 * turns cell numbers into touch coordinates, lockWith writes a pattern straight into the profile
 * through Master, and text reads a TextView's current text.
 */
package com.weldalin.mogu.mvp.view.zone.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.weldalin.mogu.Jobs;
import com.weldalin.mogu.R;
import com.weldalin.mogu.mvp.model.db.manage.reality.Master;
import com.weldalin.mogu.mvp.view.zone.setup.AboutActivity;
import com.weldalin.mogu.mvp.view.zone.setup.AppSecurityActivity;
import com.weldalin.mogu.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

/** The gesture lock: set it from the security settings, ask for it on return, its drawing rules. */
@RunWith(RobolectricTestRunner.class)
public class LockActivityTest {
    /**
     * Server for the current test. It is created in setUp and stopped in tearDown, so each test
     * gets its own.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Jobs.server();
        // Sign-in is given the server just started, so it must come after Jobs.server.
        Jobs.login(server, "13820000020");
    }

    @After
    public void tearDown() {
        lockWith(null); // the signed-in account outlives the test in this JVM
        Jobs.stop(server);
    }

    /**
     * Opens LockActivity in the mode passed as the TYPE extra and returns the created activity.
     * The tests use OK mode OPEN to set a pattern and SECURITY to ask for one.
     */
    private static Activity lock(int type) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LockActivity.class).putExtra(LockActivity.TYPE, type);
        return Jobs.open(LockActivity.class, i).get();
    }

    /** Draws through the cells (1..9, left to right, top to bottom) with one finger. */
    private static void draw(Activity lock, int... cells) {
        View v = lock.findViewById(R.id.patternLockView);
        // One cell's side is a third of the shorter view edge, so the 3×3 grid is taken to start
        // at the view's top-left. For a 900×1200 view, a cell is 300.
        float cell = Math.min(v.getWidth(), v.getHeight()) / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            // Cell n maps to column (n-1)%3 and row (n-1)/3, and the +0.5 aims at the cell's
            // centre. With 300-pixel cells, cell 6 gives column 2 and row 1, so x=750 and y=450.
            float x = cell * ((cells[i] - 1) % 3 + 0.5f), y = cell * ((cells[i] - 1) / 3 + 0.5f);
            // The first point is ACTION_DOWN and the rest are ACTION_MOVE. All share downTime t,
            // and their event time t+i keeps them in order.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            // After the last point, an ACTION_UP at the same spot ends the gesture, so the view
            // treats the drawing as finished.
            if (i == cells.length - 1) v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_UP, x, y, 0));
        }
        // The pause lets the activity react to the finished drawing before the caller asserts.
        Jobs.pass(50);
    }

    /**
     * Sets the signed-in profile's pattern through Master.changeProfile. Passing null removes the
     * lock, which is how tearDown resets it.
     */
    private static void lockWith(String pattern) {
        Master.INSTANCE.changeProfile(a -> {
            a.passwordLock = pattern;
            // The lambda implements a Kotlin function type, so Java has to return Unit.INSTANCE
            // explicitly.
            return kotlin.Unit.INSTANCE;
        }, true, false);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void j18_setLockFromSecurityThenAskedOnReturn() {
        Activity security = Jobs.open(AppSecurityActivity.class, new Intent(RuntimeEnvironment.getApplication(), AppSecurityActivity.class)).get();
        // Clicking the password row starts LockActivity in OPEN mode. Jobs.started hands back that
        // intent so the test can open it by hand.
        security.findViewById(R.id.password).performClick();
        Intent open = Jobs.started();
        assertEquals(LockActivity.OPEN, open.getIntExtra(LockActivity.TYPE, 0));
        Activity lock = Jobs.open(LockActivity.class, open).get();
        // The first drawing of 1-2-3-6 only switches the info text to the repeat prompt. The
        // identical second drawing completes set-up and finishes the screen.
        draw(lock, 1, 2, 3, 6);
        assertEquals("再次输入手势密码", text(lock, R.id.info));
        draw(lock, 1, 2, 3, 6);
        Jobs.until(lock::isFinishing);
        // The pattern is checked right after set-up and again after refreshProfileSync, so a
        // profile refresh must not lose it.
        assertEquals("1236", Master.INSTANCE.self().passwordLock);
        Jobs.io(() -> { Master.INSTANCE.refreshProfileSync(); return null; }); // as each start and the my tab do
        assertEquals("1236", Master.INSTANCE.self().passwordLock);
        // The lock screen's result is passed back to the security screen by hand. The switch,
        // which is the password row's second child, then turns on.
        shadowOf(security).receiveResult(open, Activity.RESULT_OK, null);
        Jobs.until(() -> ((com.weldalin.mogu.tool.view.SwitchButton) ((android.view.ViewGroup) security.findViewById(R.id.password)).getChildAt(1)).isChecked());

        // Back from the background: the next screen asks for the lock, and the right pattern lets in.
        ActivityController<AboutActivity> about = Jobs.open(AboutActivity.class, new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class));
        // Consumes the intent started while AboutActivity opens, so the Jobs.started after the
        // restart sees only the lock request.
        Jobs.started();
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // With no process listed, the stop that follows counts as going to the background. The
        // restart then asks for the lock in SECURITY mode.
        shadowOf(am).setProcesses(new ArrayList<>()); // no process of ours in the foreground
        about.pause().stop();
        about.restart().start().resume();
        Intent ask = Jobs.started();
        assertEquals(LockActivity.SECURITY, ask.getIntExtra(LockActivity.TYPE, 0));
        Activity verify = Jobs.open(LockActivity.class, ask).get();
        // Drawing the pattern set above once is enough to finish the verify screen.
        draw(verify, 1, 2, 3, 6);
        assertTrue(verify.isFinishing());
    }

    /** Fewer than 4 points is no pattern; the second drawing must match the first. */
    @Test
    public void patternNeedsFourPointsDrawnTwice() {
        Activity lock = lock(LockActivity.OPEN);
        // In OPEN mode, three points give an error and keep the first-step prompt.
        draw(lock, 1, 2, 3);
        assertEquals("至少连续绘制4个点", text(lock, R.id.error));
        assertEquals("设置手势密码", text(lock, R.id.info));
        // Two different four-point drawings give the mismatch error and return to the first step.
        // The screen stays open and no lock is saved.
        draw(lock, 1, 4, 7, 8);
        draw(lock, 1, 4, 7, 9);
        assertEquals("与首次绘制不一致，请再次绘制", text(lock, R.id.error));
        assertEquals("设置手势密码", text(lock, R.id.info));
        assertFalse(lock.isFinishing());
        assertFalse(Master.INSTANCE.self().hasPasswordLock());
    }

    /** Three wrong patterns on the lock screen disable drawing and leave account verification. */
    @Test
    public void threeWrongPatternsDisableTheView() {
        // The pattern is written straight into the profile, so SECURITY mode has something to
        // compare against.
        lockWith("1236");
        Activity lock = lock(LockActivity.SECURITY);
        draw(lock, 1, 4, 7, 8);
        draw(lock, 1, 4, 7, 8);
        // After two misses the view still accepts input. The third miss sets the error text and
        // disables the view.
        assertTrue(lock.findViewById(R.id.patternLockView).isEnabled());
        draw(lock, 1, 4, 7, 8);
        assertEquals("连续错误3次，请使用账号密码验证", text(lock, R.id.error));
        assertFalse(lock.findViewById(R.id.patternLockView).isEnabled());
        // Once the view is disabled, even the right pattern is ignored, so the screen stays open.
        draw(lock, 1, 2, 3, 6);
        assertFalse(lock.isFinishing());
        // The forget link is the way out: it starts AccountVerifyActivity.
        lock.findViewById(R.id.forget).performClick();
        assertEquals(AccountVerifyActivity.class.getName(), Jobs.started().getComponent().getClassName());
    }
}
