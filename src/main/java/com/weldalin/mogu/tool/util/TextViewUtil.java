/*
 * Colors part of a TextView's text, and tracks how many characters a TextView's layout leaves out.
 * watch attaches EllipsisCount as a layout listener and also re-checks after each text edit. check
 * compares with the last reported count, so the listener hears only changes.
 */
package com.weldalin.mogu.tool.util;

import android.text.Editable;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

/**
 * TextView helpers.
 */
public class TextViewUtil {

    /** Shows text with the first occurrence of part in color. */
    public static void highlight(TextView view, String text, String part, int color) {
        SpannableString span = new SpannableString(text);
        // With no match, the whole text is still shown, uncolored.
        int i = text.indexOf(part);
        if (i >= 0) {
            span.setSpan(new ForegroundColorSpan(color), i, i + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(span);
    }

    /**
     * Reports how many characters of a TextView are cut off (by maxLines or ellipsis) whenever
     * that number changes after a layout or a text change.
     */
    public static class EllipsisCount implements View.OnLayoutChangeListener {
        private final TextView mView;
        private final OnEllipsisListener mListener;
        /**
         * -1 is never a real count, so the first check always reports, even 0.
         */
        private int mCount = -1;

        public interface OnEllipsisListener {
            void onEllipsisChange(int ellipsisCount);
        }

        private EllipsisCount(TextView view, OnEllipsisListener listener) {
            mView = view;
            mListener = listener;
        }

        public static void watch(TextView view, OnEllipsisListener listener) {
            final EllipsisCount watcher = new EllipsisCount(view, listener);
            view.addOnLayoutChangeListener(watcher);
            view.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // The check is deferred to the view's message queue rather than run inside the
                    // text callback.
                    watcher.mView.post(watcher::check);
                }
            });
        }

        @Override
        public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
            check();
        }

        private void check() {
            Layout layout = mView.getLayout();
            // There is no layout before the view is first laid out; a later layout change calls
            // check again.
            if (layout == null) return;
            int lines = layout.getLineCount();
            int max = mView.getMaxLines();
            int count = lines > max && max > 0
                    ? mView.getText().length() - layout.getLineEnd(max - 1)
                    : lines > 0 ? layout.getEllipsisCount(lines - 1) : 0;
            if (count != mCount) {
                mCount = count;
                mListener.onEllipsisChange(count);
            }
        }
    }
}
