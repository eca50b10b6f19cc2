/**
 * Stand-in for PanelSwitchHelper (not served here): watches the window's visible frame to tell
 * keyboard listeners when the soft keyboard opens (and its height) or closes, and moves each
 * measured content view up by its measurer's distance while the keyboard is open.
 */
package com.effective.android.panel;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.effective.android.panel.interfaces.ContentScrollMeasurer;
import com.effective.android.panel.interfaces.listener.OnKeyboardStateListener;

import java.util.ArrayList;
import java.util.List;

public final class PanelSwitchHelper {
    private final Window mWindow;
    private final View mRoot;
    private final List<OnKeyboardStateListener> mKeyboardListeners;
    private final List<ContentScrollMeasurer> mMeasurers;
    private final List<EditText> mSecondaryInputs = new ArrayList<>();
    private boolean mKeyboardVisible;
    private int mKeyboardHeight;

    private PanelSwitchHelper(Builder builder) {
        mWindow = builder.window;
        mRoot = builder.root;
        mKeyboardListeners = builder.keyboardListeners;
        mMeasurers = builder.measurers;
        mRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                checkKeyboard();
            }
        });
    }

    private void checkKeyboard() {
        View decor = mWindow.getDecorView();
        Rect frame = new Rect();
        decor.getWindowVisibleDisplayFrame(frame);
        int height = Math.max(decor.getRootView().getHeight() - frame.bottom, 0);
        boolean visible = height > 100 * decor.getResources().getDisplayMetrics().density;
        if (visible == mKeyboardVisible && (!visible || height == mKeyboardHeight)) return;
        mKeyboardVisible = visible;
        mKeyboardHeight = visible ? height : 0;
        for (ContentScrollMeasurer m : mMeasurers) {
            View v = mRoot.findViewById(m.getScrollViewId());
            if (v != null) v.setTranslationY(visible ? -m.getScrollDistance(height) : 0);
        }
        for (OnKeyboardStateListener l : mKeyboardListeners) {
            l.onKeyboardChange(visible, mKeyboardHeight);
        }
    }

    /** Another input that may bring up the keyboard besides the main one. */
    public void addSecondaryInputView(EditText editText) {
        // The view is only recorded here, and nothing in this stub reads the list.
        if (!mSecondaryInputs.contains(editText)) mSecondaryInputs.add(editText);
    }

    public static class Builder {
        private final Window window;
        private final View root;
        private final List<OnKeyboardStateListener> keyboardListeners = new ArrayList<>();
        private final List<ContentScrollMeasurer> measurers = new ArrayList<>();

        public Builder(Activity activity) {
            window = activity.getWindow();
            root = activity.findViewById(android.R.id.content);
        }

        public Builder(Fragment fragment) {
            window = fragment.requireActivity().getWindow();
            root = fragment.requireView();
        }

        public Builder addKeyboardStateListener(OnKeyboardStateListener listener) {
            keyboardListeners.add(listener);
            return this;
        }

        public Builder addContentScrollMeasurer(ContentScrollMeasurer measurer) {
            measurers.add(measurer);
            return this;
        }

        public PanelSwitchHelper build() {
            return new PanelSwitchHelper(this);
        }
    }
}
