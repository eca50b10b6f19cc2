package com.weldalin.mogu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import com.effective.android.panel.interfaces.listener.OnKeyboardStateListener;
import com.weldalin.mogu.mvp.model.cache.AppCache;
import com.weldalin.mogu.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command: boots the app as a launcher would (the manifest's MAIN/LAUNCHER activity, or
 * the activity named by -Dstart=CLASS), follows every activity the app starts, runs the actions
 * given in -Dactions=... and prints each screen. Asserts nothing. Surefire's default includes
 * don't match it, so `mvn test` skips it; run it with
 *   mvn -q test -Dtest=Launch -Dactions="click:login wait:500 shot:target/login.png"
 * Actions (ID/N: child N of view ID): click:ID  tap:TEXT  touch:ID[=FRACTION]  drag:ID=XxY/XxY/...  text:ID=VALUE  type:ID=TEXT  item:LIST=N[/ID]  hold:LIST=N[/ID]  shot:FILE.png  wait:MILLIS  back  dump
 *   keyboard:on|off  offline  broken  online  other:TITLE=TEXT (another device rewrites that chapter on the server)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private StandInServer server;
    private String userId;

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String pkg = app.getPackageName();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        String name = System.getProperty("start", "").trim();
        if (name.isEmpty()) {
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
            if (found.isEmpty()) {
                throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest of " + pkg);
            }
            name = found.get(0).activityInfo.name;
        } else if (name.startsWith(".")) {
            name = pkg + name;
        }
        main.setClassName(pkg, name);
        // The stand-in server, reached through the app's own develop-host setting.
        server = new StandInServer();
        String host = server.start();
        userId = server.createUser("13800000000", "12345678", "试用账号");
        AppCache.putBoolean("develop", true);
        AppCache.putString("develop_host", host);
        System.out.println("== stand-in server " + host + " (account 13800000000 / 12345678)");
        System.out.println("== launch " + name + " (application " + app.getClass().getName() + ")");
        open(main);
        idle();
        follow("start");
        String actions = System.getProperty("actions", "").trim();
        for (String action : actions.isEmpty() ? new String[0] : actions.split("[\\s,]+")) {
            run(action);
            idle();
            if (!action.startsWith("shot:") && !action.equals("dump")) {
                follow(action);
            }
        }
        while (!stack.isEmpty()) {
            stack.pop().close();
        }
        server.stop();
    }

    private void open(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        stack.push(Robolectric.buildActivity(cls, intent).setup());
    }

    /** Opens the activities the app started, drops finished ones, then prints the top screen. */
    private void follow(String after) throws Exception {
        settle();
        dropFinished();
        if (stack.isEmpty()) {
            System.out.println("== no activity left after " + after);
            return;
        }
        show(top(), after);
    }

    /** Opens the activities the app started and drops finished ones. */
    private void settle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 20; i++) {
            // Robolectric hands out the newest start first: open them in the order they were made.
            Deque<Intent> started = new ArrayDeque<>();
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null) started.push(next);
            }
            if (started.isEmpty()) {
                if (!dropFinished()) break;
                continue;
            }
            for (Intent next : started) {
                System.out.println("== started " + next.getComponent().getClassName());
                open(next);
                idle();
            }
        }
    }

    private boolean dropFinished() {
        boolean dropped = false;
        while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
            Activity done = stack.peek().get();
            System.out.println("== finished " + done.getClass().getName());
            stack.pop().pause().stop().destroy();
            if (!stack.isEmpty()) {
                // The result goes back to the screen that started this one for a result.
                try {
                    shadowOf(top()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                } catch (RuntimeException notForResult) {
                    // started with startActivity
                }
                stack.peek().restart().start().resume();
            }
            idle();
            dropped = true;
        }
        return dropped;
    }

    private Activity top() {
        return stack.peek().get();
    }

    private void run(String action) throws Exception {
        int colon = action.indexOf(':');
        String verb = colon < 0 ? action : action.substring(0, colon);
        String arg = colon < 0 ? "" : action.substring(colon + 1);
        switch (verb) {
            case "click":
                view(arg).performClick();
                break;
            case "tap": {
                // The view showing that text, or the nearest parent that takes the click.
                View v = Screens.findText(top(), arg);
                if (v == null) throw new IllegalArgumentException("no view shows \"" + arg + "\"");
                while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
                v.performClick();
                break;
            }
            case "type": {
                // type:ID=TEXT: typed at the cursor, as the keyboard does (text: replaces the whole text).
                int eq = arg.indexOf('=');
                EditText field = (EditText) view(arg.substring(0, eq));
                field.getText().insert(field.getSelectionStart(), arg.substring(eq + 1));
                break;
            }
            case "touch": {
                // A finger down and up at the middle of the view (views that read touches, not clicks),
                // or at =FRACTION of its width (a seek bar's end: touch:seek=1).
                int eq = arg.indexOf('=');
                finger(view(eq < 0 ? arg : arg.substring(0, eq)), (eq < 0 ? "0.5" : arg.substring(eq + 1)) + "x0.5");
                break;
            }
            case "drag": {
                // drag:ID=XxY/XxY/...: one finger through those points (a gesture lock's pattern).
                int eq = arg.indexOf('=');
                finger(view(arg.substring(0, eq)), arg.substring(eq + 1));
                break;
            }
            case "text": {
                int eq = arg.indexOf('=');
                TextView field = (TextView) view(arg.substring(0, eq));
                field.setText(arg.substring(eq + 1));
                // The cursor ends after the text, as after typing it.
                if (field instanceof EditText) ((EditText) field).setSelection(field.length());
                break;
            }
            case "shot": {
                File f = Screens.savePng(Screens.render(top()), new File(arg));
                System.out.println("== screenshot " + f.getAbsolutePath());
                break;
            }
            case "item":
            case "hold": {
                // item:LIST=N clicks row N of that list (the first view in it that takes clicks),
                // item:LIST=N/ID the view ID inside the row; hold: long-clicks it instead.
                int eq = arg.indexOf('=');
                String[] at = arg.substring(eq + 1).split("/");
                View row = ((ViewGroup) view(arg.substring(0, eq))).getChildAt(Integer.parseInt(at[0]));
                if (at.length > 1) row = row.findViewById(top().getResources().getIdentifier(at[1], "id", top().getPackageName()));
                row = clickable(row);
                if (verb.equals("item")) row.performClick();
                else row.performLongClick();
                break;
            }
            case "wait":
                // Real time too: the app's network calls answer on their own threads.
                for (long t = 0; t < Long.parseLong(arg); t += 20) {
                    Thread.sleep(20);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                    settle();
                }
                break;
            case "back":
                top().onBackPressed();
                break;
            case "keyboard": {
                // keyboard:on|off: the soft keyboard opens or closes (the host raises none), told to
                // the screen and its shown fragments that listen for it, 300dp high.
                int height = arg.equals("on") ? (int) (300 * top().getResources().getDisplayMetrics().density) : 0;
                List<Object> listeners = new ArrayList<>();
                listeners.add(top());
                if (top() instanceof FragmentActivity) listeners.addAll(((FragmentActivity) top()).getSupportFragmentManager().getFragments());
                for (Object l : listeners) {
                    boolean shown = !(l instanceof Fragment) || ((Fragment) l).isVisible();
                    if (shown && l instanceof OnKeyboardStateListener) ((OnKeyboardStateListener) l).onKeyboardChange(height > 0, height);
                }
                break;
            }
            case "offline":
            case "online":
                // The network goes and comes back: the stand-in server fails every request meanwhile.
                server.offline = verb.equals("offline");
                server.broken = false;
                break;
            case "broken":
                // The server errs (HTTP 500) on every request until `online`.
                server.broken = true;
                break;
            case "other": {
                // other:TITLE=TEXT: another device of this account rewrites that chapter on the server.
                int eq = arg.indexOf('=');
                server.editChapter(userId, arg.substring(0, eq), arg.substring(eq + 1));
                break;
            }
            case "dump":
                show(top(), "dump");
                break;
            default:
                throw new IllegalArgumentException("unknown action " + action);
        }
    }

    /** One finger down at the first point, through the others, up at the last ("XxY/XxY": fractions of the view's size). */
    private static void finger(View v, String points) {
        String[] at = points.split("/");
        long now = SystemClock.uptimeMillis();
        float x = 0, y = 0;
        for (int i = 0; i < at.length; i++) {
            String[] xy = at[i].split("x");
            x = v.getWidth() * Float.parseFloat(xy[0]);
            y = v.getHeight() * Float.parseFloat(xy[1]);
            v.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 50, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(now, now + at.length * 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The view with that id on the top screen, or in a dialog window it shows; ID/N is its child N. */
    private View view(String idName) {
        Activity activity = top();
        String[] at = idName.split("/");
        int id = activity.getResources().getIdentifier(at[0], "id", activity.getPackageName());
        View v = id == 0 ? null : Screens.find(activity, id);
        if (v == null) {
            throw new IllegalArgumentException("no view with id " + at[0] + " on screen");
        }
        return at.length > 1 ? ((ViewGroup) v).getChildAt(Integer.parseInt(at[1])) : v;
    }

    private static View clickable(View v) {
        if (v.hasOnClickListeners() || !(v instanceof ViewGroup)) return v;
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View c = clickable(((ViewGroup) v).getChildAt(i));
            if (c.hasOnClickListeners()) return c;
        }
        return v;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void show(Activity activity, String after) {
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            System.out.println("== toast \"" + toast + "\"");
            ShadowToast.reset();
        }
        System.out.println("== screen " + activity.getClass().getSimpleName() + " after " + after
                + (activity.isFinishing() ? " (activity finishing)" : "") + ", title \"" + activity.getTitle() + "\"");
        if (activity instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                System.out.println("   fragment " + f.getClass().getSimpleName() + (f.isVisible() ? "" : " (hidden)"));
            }
        }
        System.out.print(Screens.dump(activity));
    }
}
