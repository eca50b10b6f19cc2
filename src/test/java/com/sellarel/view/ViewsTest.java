/*
 * Drives two custom views under Robolectric. ReplaceView gets content, is searched, replaces one
 * match and then all matches, and undoes twice. Its listener records the navigation and action
 * states at each step. PatternLockView is laid out at 300 by 300 and fed touch sequences over its
 * nine cells. These cover verification, a skipped middle cell, a too-short pattern and set mode.
 */
package com.sellarel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.sellarel.view.lock.PatternLockView;
import com.sellarel.view.replace.OnReplaceListener;
import com.sellarel.view.replace.ReplaceView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ViewsTest {

    /** Search, replace one, replace all and undo, as the full-text search dialog drives them. */
    @Test
    public void replaceViewFindReplaceRepeal() {
        ReplaceView view = new ReplaceView(RuntimeEnvironment.getApplication());
        List<String> contents = new ArrayList<>();
        // Holds prev, next, repeal and replace, in that order, as the listener last reported them.
        boolean[] status = new boolean[4];
        view.setOnReplaceListener(new OnReplaceListener() {
            public void onMoveStatus(boolean prev, boolean next) { status[0] = prev; status[1] = next; }
            public void onActionStatus(boolean repeal, boolean replace) { status[2] = repeal; status[3] = replace; }
            public void onContentChange(String content) { contents.add(content); }
        });
        // find only counts matches in the given text, and the view's content is still set
        // separately afterwards.
        assertEquals(3, view.find("猫", "猫和猫和猫").size());
        view.setContent("猫和猫和猫");
        view.search("猫");
        assertEquals(3, view.getSearchBlock().size());
        // Right after the search there is no previous match. A next match exists, replacing is
        // allowed and there is nothing to undo yet.
        assertFalse(status[0]);
        assertTrue(status[1] && status[3] && !status[2]);

        // The matches sit at indices 0, 2 and 4. next moves to the one at index 2, which replace
        // then rewrites.
        view.next();
        view.replace("狗狗");
        assertEquals("猫和狗狗和猫", contents.get(0));
        assertEquals(2, view.getSearchBlock().size());
        assertEquals(5, view.getSearchBlock().get(1).start);   // moved by the longer text
        assertTrue(status[2]);

        // replaceAll rewrites the two remaining matches and leaves none, so replacing is reported
        // as unavailable.
        view.replaceAll("鸟");
        assertEquals("鸟和狗狗和鸟", contents.get(1));
        assertTrue(view.getSearchBlock().isEmpty());
        assertFalse(status[3]);

        // Each repeal undoes one step, newest first: the replace-all, then the single replace. The
        // second one restores all three matches and leaves nothing more to undo.
        view.repeal();
        assertEquals("猫和狗狗和猫", contents.get(2));
        view.repeal();
        assertEquals("猫和猫和猫", contents.get(3));
        assertEquals(3, view.getSearchBlock().size());
        assertFalse(status[2]);
    }

    /**
     * Maps cells 1 to 9, row by row, onto a grid of 100-pixel cells and touches each cell's
     * centre. For example, cell 6 gives x = 50 + 100 * 2 = 250 and y = 50 + 100 * 1 = 150. The
     * first touch is a down and the rest are moves, then an up at (0, 0) ends the gesture.
     */
    private static String draw(PatternLockView view, int... cells) {
        // A one-element array lets the anonymous listener hand the result back.
        String[] result = new String[1];
        view.setOnPatternLockListener(new PatternLockView.OnPatternLockListener() {
            public void onPatternStart() { }
            public void onPatternResult(boolean equal, String pattern) { result[0] = equal + ":" + pattern; }
            public void onPatternCancel() { result[0] = "cancel"; }
        });
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            float x = 50 + 100 * ((cells[i] - 1) % 3), y = 50 + 100 * ((cells[i] - 1) / 3);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        return result[0];
    }

    /** Verify mode compares with the answers; set mode accepts any; fewer than 4 points cancel. */
    @Test
    public void patternLockResult() {
        PatternLockView view = new PatternLockView(RuntimeEnvironment.getApplication());
        // Laid out at 300 by 300 so that the centres draw uses, 50, 150 and 250, fall on the
        // view's three rows and columns.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 300);
        view.setAnswers("12369");
        assertEquals("true:12369", draw(view, 1, 2, 3, 6, 9));
        // crossing cell 2 on the way from 1 to 3 takes it too
        assertEquals("true:12369", draw(view, 1, 3, 6, 9));
        // Five cells, but not the answer, so the result is false together with the drawn pattern.
        assertEquals("false:14789", draw(view, 1, 4, 7, 8, 9));
        assertEquals("cancel", draw(view, 1, 2, 3));
        view.setMode(2);
        // The same pattern that failed verification is accepted after setMode(2).
        assertEquals("true:14789", draw(view, 1, 4, 7, 8, 9));
    }
}
