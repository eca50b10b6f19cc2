/*
 * Shows a content string in one TextView inside this scroll view, with a background span over each
 * match range, and lets callers step through, replace and undo. search or find supply the ranges;
 * prev and next move mIndex; replace and replaceAll rewrite mContent after pushing the prior state
 * onto mHistory, which repeal pops. Each change ends in update, which rebuilds the spans, posts a
 * scroll to the current match and reports the available moves and actions. Edits also pass the new
 * text out through onContentChange. replaceAll needs the blocks in ascending, non-overlapping
 * order, as find produces them.
 */
package com.sellarel.view.replace;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 查找替换视图：显示内容并标出所有查找结果，当前一处另色并滚动可见。
 * replace 替换当前一处后停在下一处；replaceAll 替换全部；repeal 逐步撤销替换。
 */
public class ReplaceView extends ScrollView {
    /**
     * Alpha 0x55 keeps the text under other matches readable; the current match gets an opaque
     * color.
     */
    private static final int COLOR_BLOCK = 0x55FFC107;
    private static final int COLOR_CURRENT = 0xFFFF9800;

    private final TextView mTextView;
    private OnReplaceListener mListener;
    private String mContent = "";
    private List<TextBlock> mBlocks = new ArrayList<>();
    /**
     * Position in mBlocks of the current match; it is 0 when there are none.
     */
    private int mIndex;
    /** 撤销栈：每次替换前的内容、结果与位置 */
    private final List<Object[]> mHistory = new ArrayList<>();

    public ReplaceView(Context context) {
        this(context, null);
    }

    public ReplaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextView = new TextView(context);
        mTextView.setLineSpacing(0, 1.4f);
        // A ScrollView takes a single child, so the TextView is built here and added as that
        // child.
        addView(mTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnReplaceListener(OnReplaceListener listener) {
        mListener = listener;
    }

    public void setContentColor(int color) {
        mTextView.setTextColor(color);
    }

    /** A new content starts with no results and no history. */
    public void setContent(String content) {
        mContent = content == null ? "" : content;
        mBlocks = new ArrayList<>();
        mHistory.clear();
        mIndex = 0;
        update();
    }

    public void search(String query) {
        search(query, find(query, mContent));
    }

    /** Shows results found earlier (by find) on the same content. */
    public void search(String query, List<TextBlock> blocks) {
        // The list is copied so that replace can remove from it even when the caller passed an
        // immutable list such as the one returned for an empty query. The history is cleared
        // because earlier states belong to other results.
        mBlocks = new ArrayList<>(blocks);
        mHistory.clear();
        mIndex = 0;
        update();
    }

    /**
     * Every non-overlapping occurrence of query, left to right. Uses no view state, so it can run
     * on worker threads.
     */
    public List<TextBlock> find(String query, String content) {
        // An empty query would match at every index without advancing, so it returns no results.
        if (query == null || query.isEmpty() || content == null) return Collections.emptyList();
        List<TextBlock> blocks = new ArrayList<>();
        int i = content.indexOf(query);
        while (i >= 0) {
            blocks.add(new TextBlock(i, i + query.length()));
            // The search resumes after the end of each match, so matches never overlap; "aa" in
            // "aaa" gives only [0, 2).
            i = content.indexOf(query, i + query.length());
        }
        return blocks;
    }

    /**
     * Returns the live list, so changing it changes the view's results.
     */
    public List<TextBlock> getSearchBlock() {
        return mBlocks;
    }

    public void prev() {
        if (mIndex > 0) {
            mIndex--;
            update();
        }
    }

    public void next() {
        // With no results, size - 1 is -1 and nothing moves.
        if (mIndex < mBlocks.size() - 1) {
            mIndex++;
            update();
        }
    }

    /** Replaces the current result; later results move by the change in length. */
    public void replace(String text) {
        if (mBlocks.isEmpty()) return;
        record();
        // Removing the current match lets the following one take its index, so the view lands on
        // the next match.
        TextBlock block = mBlocks.remove(mIndex);
        mContent = mContent.substring(0, block.start) + text + mContent.substring(block.end);
        // For example, replacing "cat" with "tiger" gives a delta of 2, so a later block [10, 13)
        // becomes [12, 15). Blocks before the index are not touched.
        int delta = text.length() - (block.end - block.start);
        for (int i = mIndex; i < mBlocks.size(); i++) {
            TextBlock b = mBlocks.get(i);
            mBlocks.set(i, new TextBlock(b.start + delta, b.end + delta));
        }
        // After the last match is replaced, the index falls back to the new last one, or to 0 when
        // none are left.
        if (mIndex >= mBlocks.size()) mIndex = Math.max(0, mBlocks.size() - 1);
        changed();
    }

    public void replaceAll(String text) {
        if (mBlocks.isEmpty()) return;
        record();
        StringBuilder sb = new StringBuilder();
        int last = 0;
        for (TextBlock b : mBlocks) {
            // Copies the text between the previous match end and this match start, then appends
            // the replacement.
            sb.append(mContent, last, b.start).append(text);
            last = b.end;
        }
        sb.append(mContent, last, mContent.length());
        mContent = sb.toString();
        mBlocks = new ArrayList<>();
        mIndex = 0;
        changed();
    }

    /** Undoes the last replace or replaceAll. */
    @SuppressWarnings("unchecked")
    public void repeal() {
        if (mHistory.isEmpty()) return;
        Object[] state = mHistory.remove(mHistory.size() - 1);
        mContent = (String) state[0];
        // This is the copy taken in record, so edits made after the record did not alter it.
        mBlocks = (List<TextBlock>) state[1];
        mIndex = (Integer) state[2];
        changed();
    }

    private void record() {
        // Stored in the order content, copy of blocks, index, which repeal's casts rely on. The
        // copy is needed because replace changes mBlocks in place.
        mHistory.add(new Object[]{mContent, new ArrayList<>(mBlocks), mIndex});
    }

    private void changed() {
        update();
        if (mListener != null) mListener.onContentChange(mContent);
    }

    private void update() {
        SpannableString ss = new SpannableString(mContent);
        for (int i = 0; i < mBlocks.size(); i++) {
            TextBlock b = mBlocks.get(i);
            ss.setSpan(new BackgroundColorSpan(i == mIndex ? COLOR_CURRENT : COLOR_BLOCK), b.start, b.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        mTextView.setText(ss);
        if (!mBlocks.isEmpty()) {
            final int start = mBlocks.get(mIndex).start;
            // Posted so that it runs after the new text has been laid out. The length check covers
            // the content getting shorter before the post runs.
            post(() -> {
                if (mTextView.getLayout() != null && start <= mContent.length()) {
                    int line = mTextView.getLayout().getLineForOffset(start);
                    // Puts the match's line a third of the view height below the top, clamped at
                    // 0; for example, a line top of 900 in a 600-pixel view scrolls to 700.
                    smoothScrollTo(0, Math.max(0, mTextView.getLayout().getLineTop(line) - getHeight() / 3));
                }
            });
        }
        if (mListener != null) {
            mListener.onMoveStatus(mIndex > 0, mIndex < mBlocks.size() - 1);
            // Undo is offered while the history holds states; replace is offered while matches
            // remain.
            mListener.onActionStatus(!mHistory.isEmpty(), !mBlocks.isEmpty());
        }
    }
}
