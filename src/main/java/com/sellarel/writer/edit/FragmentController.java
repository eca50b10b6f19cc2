/*
 * Turns each filtered edit into reports for two optional listeners. filter takes the same
 * arguments as an InputFilter. It sends the inserted and replaced text, with TextChange flags
 * built from the writer's cut, paste, undo, redo and system-input state, and remembers where the
 * edit happened. onAfterTextChanged then reports a window of the new text around that spot, so
 * filter has to run first for the window to match the edit.
 */
package com.sellarel.writer.edit;

import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;

public class FragmentController {

    private final WriterEditText mWriter;

    private Integer mOffset;
    private OnFragmentListener mOnFragmentListener;

    private OnTextChangeListener mOnTextChangeListener;

    private int mNewEnd, mOldStart;

    public FragmentController(WriterEditText writer) {
        mWriter = writer;
    }

    /**
     * Listener and offset are set or cleared together, so mOffset is never null while a listener
     * is set, which onAfterTextChanged relies on when unboxing it.
     */
    public void setOnFragmentListener(int offset, OnFragmentListener fragmentListener) {
        if (fragmentListener != null) {
            mOffset = offset;
            mOnFragmentListener = fragmentListener;
        } else {
            mOffset = null;
            mOnFragmentListener = null;
        }
    }

    public void setOnTextChangeListener(OnTextChangeListener onTextChangeListener) {
        mOnTextChangeListener = onTextChangeListener;
    }

    void filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (mOnFragmentListener != null) {
            // Recorded only while a fragment listener exists; end is an index into source, not a
            // length.
            mNewEnd = end;
            mOldStart = dstart;
        }

        if (mOnTextChangeListener != null) {
            int flag = 0;
            if (mWriter.statusOnCut) {
                flag |= TextChange.CONTEXT_MENU_WITH_CUT;
            }

            if (mWriter.statusOnPaste) {
                flag |= TextChange.CONTEXT_MENU_WITH_PASTE;
            }

            if (mWriter.statusOnUndo) {
                flag |= TextChange.OPERATION_WITH_UNDO;
            }

            if (mWriter.statusOnRedo) {
                flag |= TextChange.OPERATION_WITH_REDO;
            }

            String newText = null;
            // An empty inserted range gives a null addition, and the underline and system flags
            // are considered only for real insertions.
            if (start != end) {
                newText = source.subSequence(start, end).toString();
                if (source instanceof SpannableString) {
                    SpannableString ss = (SpannableString) source;
                    if (ss.getSpans(start, end, UnderlineSpan.class).length > 0) {
                        flag |= TextChange.ADDITION_WRAP_UNDERLINE;
                    }
                }

                if (mWriter.inputFromSystem) {
                    flag |= TextChange.CHANGE_TEXT_BY_SYSTEM;
                }
            }

            String oldText = null;
            if (dstart != dend) {
                oldText = dest.subSequence(dstart, dend).toString();
            }

            mOnTextChangeListener.onTextChange(newText, oldText, flag);
        }
    }

    void onAfterTextChanged(Editable s) {
        if (mOnFragmentListener == null) return;
        String text = s.toString();
        // The window runs from dstart minus mOffset to dstart plus mNewEnd plus mOffset, clamped
        // to the text; e.g. offset 10, dstart 5 and end 3 in a 100-character text give 0 to 18.
        int start = Math.max(0, mOldStart - mOffset);
        int end = Math.min(text.length(), mOldStart + mNewEnd + mOffset);
        String inputText = text.substring(start, end);
        mOnFragmentListener.onFragmentInput(text, inputText, start, end);
    }
}
