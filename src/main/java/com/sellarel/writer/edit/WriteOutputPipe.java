/*
 * Forwards each proposed edit to the owning editor's fragment and highlight controllers, when
 * present, and then clears the editor's system-input flag, so that flag covers exactly one
 * filtered change.
 */
package com.sellarel.writer.edit;

import android.text.InputFilter;
import android.text.Spanned;

public class WriteOutputPipe implements InputFilter {


    private final WriterEditText mWriterEditText;

    public WriteOutputPipe(WriterEditText e) {
        mWriterEditText = e;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (mWriterEditText.fragmentController != null) {
            mWriterEditText.fragmentController.filter(source, start, end, dest, dstart, dend);
        }
        if (mWriterEditText.highlightController != null) {
            mWriterEditText.highlightController.filter(source, start, end, dest, dstart, dend);
        }
        //如果是系统输入 改变一次 就清除标记
        if (mWriterEditText.inputFromSystem) mWriterEditText.inputFromSystem = false;
        // Returning null accepts the incoming text unchanged, so this filter only observes edits.
        return null;
    }


}
