/*
 * Keeps undo and redo history for the writer by watching its text. beforeTextChanged records the
 * removed text and onTextChanged the inserted text in one pending EditOperation. afterTextChanged
 * pushes that operation onto the undo stack, merging it into the newest entry when it follows
 * within a second. Undo and redo pop from one stack, replay the operation with recording disabled
 * and the writer's status flag set, and push it onto the other. Each stack holds at most 64
 * entries, newest first.
 */
package com.sellarel.writer.edit;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;

import java.util.ArrayList;
import java.util.LinkedList;

public class OperationManager implements TextWatcher {

    private static final String KEY_UNDO_OPTS = "KEY_UNDO_OPTS";
    private static final String KEY_REDO_OPTS = "KEY_REDO_OPTS";

    private static final int MAX_OPT_STEP = 64;

    private final WriterEditText editText;
    private final LinkedList<EditOperation> undoOpts = new LinkedList<>();
    private final LinkedList<EditOperation> redoOpts = new LinkedList<>();
    private EditOperation opt, mCacheOpt;

    private long mLastOperationTime;
    private OnOperationListener mOperationListener;
    /**
     * 0 means not yet reported, 1 available, 2 empty; only a change in these values reaches the
     * listener.
     */
    private int undoAble, redoAble;

    private boolean enable = true;

    private OperationManager(WriterEditText writerEditText) {
        this.editText = writerEditText;
    }

    public static OperationManager setup(WriterEditText writerEditText) {
        OperationManager oprManager = new OperationManager(writerEditText);
        writerEditText.addTextChangedListener(oprManager);
        return oprManager;
    }

    public boolean isEnable() {
        return enable;
    }

    void disable() {
        enable = false;
    }

    void enable() {
        enable = true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Recording stops while undo or redo replays an operation, so replayed edits are not
        // recorded again.
        if (!enable) return;
        // count is the length about to be replaced; a pure insertion records no src, leaving it
        // null.
        if (count > 0) {
            int end = start + count;
            if (opt == null) {
                opt = getOperation();
            }
            opt.setSrc(s.subSequence(start, end), start, end);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!enable) return;
        if (count > 0) {
            int end = start + count;
            if (opt == null) {
                opt = getOperation();
            }
            opt.setDst(s.subSequence(start, end), start, end);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (!enable) return;
        // A new edit makes the redo history stale, so it is dropped before the push.
        if (opt != null) {
            if (!redoOpts.isEmpty()) {
                redoOpts.clear();
            }
            push(true, undoOpts, opt);
            opt = null;
        }
    }

    boolean canUndo() {
        return !undoOpts.isEmpty();
    }

    boolean canRedo() {
        return !redoOpts.isEmpty();
    }

    boolean undo() {
        if (canUndo()) {
            EditOperation opt = pop(undoOpts);
            boolean undo;

            disable();
            // The flag is up only while the replay runs, so FragmentController can tag the edits
            // it sees during it.
            editText.statusOnUndo = true;
            undo = opt.undo(editText);
            // Pushed without a merge check so each undone step stays its own redo step; if the
            // replay fails the operation is dropped, and true is still returned.
            if (undo) push(false, redoOpts, opt);
            editText.statusOnUndo = false;
            enable();
            return true;
        } else {
            return false;
        }
    }

    boolean redo() {
        if (canRedo()) {
            EditOperation opt = pop(redoOpts);
            boolean redo;

            disable();
            editText.statusOnRedo = true;
            redo = opt.redo(editText);
            if (redo) push(false, undoOpts, opt);
            editText.statusOnRedo = false;
            enable();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Records a whole-text replacement with offsets from 0, which undo turns back into src; it
     * clears redo and never merges.
     */
    public void save(CharSequence src, CharSequence dst) {
        EditOperation opt = getOperation();
        opt.setSrc(src, 0, src.length());
        opt.setDst(dst, 0, dst.length());
        if (!redoOpts.isEmpty()) {
            redoOpts.clear();
        }
        push(false, undoOpts, opt);
    }

    public Bundle exportState() {
        Bundle oprState = new Bundle();
        oprState.putParcelableArrayList(KEY_UNDO_OPTS, new ArrayList<>(undoOpts));
        oprState.putParcelableArrayList(KEY_REDO_OPTS, new ArrayList<>(redoOpts));
        return oprState;
    }

    /**
     * Expects a bundle made by exportState; both lists replace the current stacks, and the
     * listener is not notified.
     */
    public void importState(Bundle state) {
        if (state == null) return;
        ArrayList<EditOperation> opts = state.getParcelableArrayList(KEY_UNDO_OPTS);
        undoOpts.clear();
        undoOpts.addAll(opts);

        opts = state.getParcelableArrayList(KEY_REDO_OPTS);
        redoOpts.clear();
        redoOpts.addAll(opts);
    }

    public OperationManager clear() {
        undoAble = 0;
        redoAble = 0;
        undoOpts.clear();
        redoOpts.clear();
        if (mOperationListener != null) {
            mOperationListener.onUndo(false);
            mOperationListener.onRedo(false);
        }
        return this;
    }

    public void setOperationListener(OnOperationListener operationListener) {
        this.mOperationListener = operationListener;
    }

    private void push(boolean check, LinkedList<EditOperation> queue, EditOperation opt) {
        // push adds at the head, so the tail holds the oldest entry; at 64 entries it is evicted
        // and kept for reuse by getOperation.
        if (queue.size() >= MAX_OPT_STEP) {
            recyclerOperation(queue.removeLast());
        }
        if (check) {
            long now = System.currentTimeMillis();
            // Merging needs an existing head, at most 1000 ms since the last checked push, and
            // merge accepting; the time is updated on every checked push, merged or not.
            if (!queue.isEmpty() && (now - mLastOperationTime) <= 1000 && queue.getFirst().merge(opt)) {
                opt = null;
            }
            mLastOperationTime = now;
        }

        if (opt != null) {
            queue.push(opt);
        }

        if (mOperationListener != null) {
            int undoAble = undoOpts.isEmpty() ? 2 : 1;
            if (this.undoAble != undoAble) {
                this.undoAble = undoAble;
                mOperationListener.onUndo(this.undoAble == 1);
            }

            int redoAble = redoOpts.isEmpty() ? 2 : 1;
            if (this.redoAble != redoAble) {
                this.redoAble = redoAble;
                mOperationListener.onRedo(this.redoAble == 1);
            }
        }
    }

    private EditOperation pop(LinkedList<EditOperation> queue) {
        return queue.pop();
    }

    /**
     * Reuses the single cached evicted operation after a reset, otherwise allocates; the slot is
     * emptied so the same instance is not handed out twice.
     */
    private EditOperation getOperation() {
        EditOperation opt = mCacheOpt != null ? mCacheOpt.reset() : new EditOperation();
        mCacheOpt = null;
        return opt;
    }

    private void recyclerOperation(EditOperation opt) {
        mCacheOpt = opt;
    }
}
