/*
 * Keeps Highlight spans on the writer's editable text. It adds, counts and clears them by exact
 * class, drops range-stick ones that an edit cuts into, and tracks which highlight the cursor
 * rests on. Focus is handed over through each highlight's OnHighlightFocusListener, with onLeave
 * on the old one before onFocus on the new, plus a position in view coordinates from getPosition.
 * mLastFocusHighlight holds the highlight that last received onFocus.
 */
package com.sellarel.writer.edit;

import android.graphics.Rect;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.widget.TextView;

import com.sellarel.writer.highlight.CanvasHighlight;
import com.sellarel.writer.highlight.Highlight;
import com.sellarel.writer.highlight.OnHighlightFocusListener;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class HighlightController {

    private final WriterEditText mWriter;
    private Highlight mLastFocusHighlight;

    public HighlightController(WriterEditText writer) {
        mWriter = writer;
    }

    public <T extends Highlight> int countHighlight(Class<T> clazz) {
        Editable editable = mWriter.getEditableText();
        Highlight[] spans = editable.getSpans(0, editable.length(), Highlight.class);
        int count = 0;
        for (Highlight span : spans) {
            // Compares exact classes, so subclasses of clazz are not counted.
            if (span.getClass() == clazz) {
                count++;
            }
        }
        return count;
    }

    public List<Highlight> addHighlight(List<Highlight> highlights) {
        return addHighlight(highlights, false);
    }

    public List<Highlight> addHighlight(List<Highlight> highlights, boolean replace) {
        if (highlights == null || highlights.isEmpty()) {
            return Collections.emptyList();
        }

        Editable editable = mWriter.getEditableText();
        Iterator<Highlight> iterator = highlights.iterator();
        while (iterator.hasNext()) {
            Highlight highlight = iterator.next();
            // Any existing highlight that getSpans reports in the new range blocks the new one,
            // unless replace removes those existing spans first; that removal calls no onLeave.
            Highlight[] existHighlights = editable.getSpans(highlight.start(), highlight.end(), Highlight.class);
            if (existHighlights.length > 0) {
                if (replace) {
                    for (Highlight existHighlight : existHighlights) {
                        editable.removeSpan(existHighlight);
                    }
                } else { // 不允许叠加
                    // A skipped highlight stays in the returned list even though it was not added.
                    continue;
                }
            }
            try {
                if (highlight instanceof CanvasHighlight) {
                    ((CanvasHighlight) highlight).bindEditText(mWriter);
                }
                editable.setSpan(highlight, highlight.start(), highlight.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                // Removing through the iterator changes the caller's own list, which is also what
                // is returned, so that list must support removal.
                iterator.remove(); // 渲染失败,添加失败
            }
        }
        return highlights;
    }

    /**
     * Removes the span, then calls onLeave on its listener if there is one, so focus watchers are
     * told even when the cursor never moved.
     */
    public void removeHighlight(Highlight highlight) {
        mWriter.getEditableText().removeSpan(highlight);
        OnHighlightFocusListener focusListener = highlight.getFocusListener();
        if (focusListener != null) {
            focusListener.onLeave(highlight);
        }
    }

    public <T extends Highlight> void clearHighlight(Class<T> clazz) {
        Editable editable = mWriter.getEditableText();
        int length = editable.length();
        Highlight[] spans = editable.getSpans(0, length, Highlight.class);
        for (Highlight span : spans) {
            if (span.getClass() == clazz) {
                editable.removeSpan(span);
                OnHighlightFocusListener focusListener = span.getFocusListener();
                if (focusListener != null) {
                    focusListener.onLeave(span);
                }
            }
        }
    }

    /**
     * Runs for each edit over dest from dstart to dend. A range-stick highlight is kept only if
     * the edit touches just its edge. With a highlight at 5 to 10, inserting at 10 (dstart equals
     * send) keeps it, while typing at 7 or replacing 7 to 8 removes it.
     */
    void filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        Object[] spans = dest.getSpans(dstart, dend, Highlight.class);
        if (spans.length > 0) {
            for (Object span : spans) {
                Highlight highlight = (Highlight) span;
                if (highlight.isRangStick()) {
                    int sstart = dest.getSpanStart(highlight);
                    int send = dest.getSpanEnd(highlight);
                    if (dend != sstart && dstart != send) {
                        removeHighlight(highlight);
                    }
                }
            }
        }
    }

    void onSelectionChanged(int selStart, int selEnd, boolean relayout) {
        // Only a collapsed cursor can focus a highlight; a range selection leaves focus as it is.
        if (selStart != selEnd) return;

        Highlight[] spans = mWriter.getEditableText().getSpans(selStart, selEnd, Highlight.class);
        Highlight newFocus = null;
        if (spans.length > 0) {
            // Only the first span at the cursor is considered, and one without a focus listener
            // counts as no focus.
            newFocus = spans[0];
            if (newFocus.getFocusListener() == null) {
                newFocus = null;
            }
        }

        if (mLastFocusHighlight != newFocus) {
            if (mLastFocusHighlight != null) {
                mLastFocusHighlight.getFocusListener().onLeave(mLastFocusHighlight);
                mLastFocusHighlight = null;
            }

            if (newFocus != null) {
                final Layout layout = mWriter.getLayout();
                // Without a layout no position can be computed, so the check is posted to run once
                // more with relayout false, which stops further posting. mLastFocusHighlight was
                // already cleared, so the retry sees a change again.
                if (layout == null) {
                    if (relayout) {
                        mWriter.post(new Runnable() {
                            @Override
                            public void run() {
                                onSelectionChanged(selStart, selEnd, false);
                            }
                        });
                    }
                } else {
                    newFocus.getFocusListener().onFocus(newFocus, getPosition(mWriter, layout, newFocus));
                    mLastFocusHighlight = newFocus;
                }
            } else {
                mLastFocusHighlight = null;
            }
        }
    }

    /**
     * 获取高亮顶部(左下)的坐标
     */
    public int[] getPosition(TextView view, Layout layout, Highlight span) {
        // Adds the span start's horizontal offset and the left compound padding to the line's left
        // edge, adds the top compound padding to its bottom, subtracts scrolling, and lifts y by
        // the extra line spacing; pos is {0, 0} and adds nothing. E.g. line left 0 and bottom 40,
        // x 30, paddings 8, no scroll and spacing 4 give {38, 44}.
        int position[] = new int[2];
        Rect rect = new Rect();
        Spanned text = (Spanned) view.getText();
        int spanStart = text.getSpanStart(span);
        int line = layout.getLineForOffset(spanStart);
        double x = layout.getPrimaryHorizontal(spanStart);
        layout.getLineBounds(line, rect);
        int[] pos = {0, 0};
        rect.bottom += pos[1] + view.getCompoundPaddingTop() - view.getScrollY();
        rect.left = (int) (rect.left + (pos[0] + x + view.getCompoundPaddingLeft() - view.getScrollX()));
        position[0] = rect.left;
        position[1] = (int) (rect.bottom - view.getLineSpacingExtra());
        return position;
    }
}
