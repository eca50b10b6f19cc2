/*
 * Reworks each insertion before the editor stores it: the text is copied into one reused builder
 * and, according to the writer's settings, gets two full-width spaces at the document start and
 * after each line break, a blank line after each break, and single ASCII spaces. Deletions pass
 * through unchanged. Text carrying a non-composing SystemInputSpan also passes through once its
 * markers are stripped.
 */
package com.sellarel.writer.edit;

import android.text.InputFilter;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

public class ComposingFilter implements InputFilter {

    private final WriterEditText mWriterEditText;
    private final SpannableStringBuilder mSpan;

    public ComposingFilter(WriterEditText writerEditText) {
        mWriterEditText = writerEditText;
        mSpan = new SpannableStringBuilder();
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Returning null tells Android to accept the change as given, so deletions and empty
        // replacements are never reformatted.
        if (start == end) { // 删除会空
            return null;
        }

        if (source instanceof SpannableString) {
            SpannableString ss = (SpannableString) source;
            Object[] spans = ss.getSpans(0, source.length(), SystemInputSpan.class);
            if (spans.length > 0) {
                mWriterEditText.inputFromSystem = true;
                SystemInputSpan inputSpan = (SystemInputSpan) spans[0];
                // The markers are removed from the incoming text itself so they are not stored in
                // the editor; only the first one decides the composing state.
                for (Object span : spans) {
                    ss.removeSpan(span);
                }
                // Non-composing marked text, such as what EditOperation inserts on undo and redo,
                // skips all formatting so restored text comes back exactly as it was.
                if (!inputSpan.isComposing()) {
                    return null;
                }
            }
        }

        // The builder is shared across calls and is also the return value, so the text handed back
        // by the previous call is emptied here.
        if (mSpan.length() > 0) {
            mSpan.clear();
        }
        mSpan.append(source);
        for (int i = 0; i < mSpan.length(); i++) {
            char c = mSpan.charAt(i);

            if (dstart == 0 && i == 0) {
                if (mWriterEditText.isIndent()) {
                    // 如果首段缩进的不是两个全角字符,则添加或删除
                    int count = 0;
                    for (int j = i; j < mSpan.length() && mSpan.charAt(j) == '　'; j++) {
                        count++;
                    }

                    if (2 < count) {
                        mSpan.delete(i + 2, i + count);
                        // For example, four leading full-width spaces lose two, and i moves to
                        // index 1, the last one kept.
                        i += 2 - 1;
                    } else if (2 > count) {
                        // Inserting at 0 shifts the text right, so i is bumped each time to stay
                        // on the same character; with no leading spaces, two are added and i ends
                        // at 2.
                        for (int j = 0; j < 2 - count; j++) {
                            mSpan.insert(0, "　");
                            i++;
                        }
                    }
                }
            } else if (c == '\n') { // 换行
                if (mWriterEditText.isDoubleLine()) {
                    // 如果不是两个回车,则添加或删除
                    int count = 0;
                    for (int j = i + 1; j < mSpan.length() && mSpan.charAt(j) == '\n'; j++) {
                        count++;
                    }
                    // Each break must be followed by exactly one more: extra breaks are deleted, a
                    // missing one is inserted, and every branch leaves i on that second break. For
                    // example, four breaks at i = 0 have three followers, indexes 2 and 3 are
                    // deleted, and i becomes 1.
                    if (1 < count) {
                        mSpan.delete(i + 1, i + count);
                        i += 1;
                    } else if (1 > count) {
                        for (int j = 0; j < 1 - count; j++) {
                            mSpan.insert(++i, "\n");
                        }
                    } else {
                        i += count;
                    }
                }

                if (mWriterEditText.isIndent()) {
                    // 如果缩进的不是两个全角字符,则添加或删除
                    int count = 0;
                    // The pre-increment moves i off the break, or off the second break in
                    // double-line mode, so the count starts at the next line's first character; a
                    // break at the end of the text still gets two spaces appended.
                    for (int j = ++i; j < mSpan.length() && mSpan.charAt(j) == '　'; j++) {
                        count++;
                    }
                    if (2 < count) {
                        mSpan.delete(i + 2, i + count);
                        i += 2 - 1;
                    } else if (2 > count) {
                        for (int j = 0; j < 2 - count; j++) {
                            mSpan.insert(i, "　");
                            i++;
                        }
                        // This undoes the last increment so the loop's own i++ moves past the
                        // indent; with no spaces present, two are inserted and i ends on the
                        // second.
                        i--;
                    } else {
                        i += count - 1;
                    }
                }
            }

            if (mWriterEditText.isTrimSpace()) {
                // 如果空格多于一个,只保留一个
                int keep;
                // If the destination already has an ASCII space just before or just after the
                // replaced range, no space from the new text is kept, so joining never doubles a
                // space; this keep value applies to every run of spaces in the inserted text.
                if (dest.length() > 0 && ((dstart > 0 && dest.charAt(dstart - 1) == ' ')
                        || (dend < dest.length() && dest.charAt(dend) == ' '))) {
                    keep = 0;
                } else {
                    keep = 1;
                }
                int count = 0;
                for (int j = i; j < mSpan.length() && mSpan.charAt(j) == ' '; j++) {
                    count++;
                }
                if (count > keep) {
                    // For example, with keep 1 and "x   y" at i = 1, count is 3 and indexes 2 and
                    // 3 go, giving "x y"; i += keep - 1 stays on the kept space, or steps back
                    // when keep is 0 so the shifted character is still checked.
                    mSpan.delete(i + keep, i + count);
                    i += keep - 1;
                }
            }
        }
        return mSpan;
    }
}
