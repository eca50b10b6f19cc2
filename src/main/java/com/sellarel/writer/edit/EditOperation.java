/*
 * Records one text replacement as the removed text src with its old range and the inserted text
 * dst with its new range, and replays it in either direction on an EditText. Undo deletes the dst
 * range and reinserts src; redo deletes the src range and reinserts dst. Both mark what they
 * insert with a non-composing SystemInputSpan, so ComposingFilter leaves it unchanged. A null src
 * or dst means that side was not set since construction or the last reset.
 */
package com.sellarel.writer.edit;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.widget.EditText;

import java.io.Serializable;

class EditOperation implements Parcelable, Serializable {

    private String src, dst;

    private int srcStart, srcEnd, dstStart, dstEnd;

    void setSrc(CharSequence src, int start, int end) {
        this.src = src != null ? src.toString() : "";
        this.srcStart = start;
        this.srcEnd = end;
    }

    void setDst(CharSequence dst, int start, int end) {
        this.dst = dst != null ? dst.toString() : "";
        this.dstStart = start;
        this.dstEnd = end;
    }

    boolean undo(EditText editText) {
        try {
            Editable e = editText.getText();
            int selection = -1;

            // dstEnd is 0 when nothing was inserted, so there is nothing to delete; the cursor
            // goes to dstStart only if no text will be reinserted.
            if (dstEnd > 0) {
                e.delete(dstStart, dstEnd);
                selection = src == null ? dstStart : -1;
            }

            if (src != null) {
                SpannableString span = new SpannableString(src);
                span.setSpan(new SystemInputSpan(), 0, src.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                e.insert(srcStart, span);
                // The cursor lands after the restored text, e.g. src "ab" at 3 puts it at 5.
                selection = srcStart + src.length();
            }

            if (selection >= 0) {
                editText.setSelection(selection);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    boolean redo(EditText editText) {
        try {
            Editable e = editText.getText();
            int selection = -1;

            if (srcEnd > 0) {
                e.delete(srcStart, srcEnd);
                selection = dst == null ? srcStart : -1;
            }

            if (dst != null) {
                SpannableString span = new SpannableString(dst);
                span.setSpan(new SystemInputSpan(), 0, dst.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                e.insert(dstStart, span);
                selection = dstStart + dst.length();
            }
            if (selection >= 0) {
                editText.setSelection(selection);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * opt is the newer operation. When opt's removed range ends where this one's starts, it
     * deleted the text just before, so its text is prepended: "c" at 2..3 then "b" at 1..2 gives
     * "bc" at 1..3. Inserted text that starts at this one's end is appended: "a" at 0..1 then "b"
     * at 1..2 gives "ab". True lets the caller drop opt.
     */
    public boolean merge(EditOperation opt) {
        boolean merged = false;
        if (this.src != null && opt.src != null && opt.srcEnd - this.srcStart == 0) {
            this.src = opt.src + this.src;
            this.srcStart = opt.srcStart;
            merged = true;
        }

        if (this.dst != null && opt.dst != null && opt.dstStart - this.dstEnd == 0) {
            this.dst = this.dst + opt.dst;
            this.dstEnd = opt.dstEnd;
            merged = true;
        }
        return merged;
    }

    /**
     * Clears every field so a recycled instance starts blank; returning this lets the caller reset
     * it and use it in one expression.
     */
    public EditOperation reset() {
        src = null;
        srcStart = 0;
        srcEnd = 0;
        dst = null;
        dstStart = 0;
        dstEnd = 0;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor, field for field.
        dest.writeString(this.src);
        dest.writeInt(this.srcStart);
        dest.writeInt(this.srcEnd);
        dest.writeString(this.dst);
        dest.writeInt(this.dstStart);
        dest.writeInt(this.dstEnd);
    }

    EditOperation() {
    }

    private EditOperation(Parcel in) {
        this.src = in.readString();
        this.srcStart = in.readInt();
        this.srcEnd = in.readInt();
        this.dst = in.readString();
        this.dstStart = in.readInt();
        this.dstEnd = in.readInt();
    }

    public static final Creator<EditOperation> CREATOR = new Creator<EditOperation>() {
        @Override
        public EditOperation createFromParcel(Parcel source) {
            return new EditOperation(source);
        }

        @Override
        public EditOperation[] newArray(int size) {
            return new EditOperation[size];
        }
    };
}
