package com.sellarel.writer;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps the counted words at or under getWordLength() and the raw text at or under getWordMax()
 * characters. Input that would pass either limit is cut to the longest start that fits, and
 * onWordLengthLimit is called.
 */
public class WordLengthFilter implements InputFilter {

    public interface LengthCalculator {
        int calculateWordLength(CharSequence charSequence);

        /** 字数上限（按 calculateWordLength 计） */
        int getWordLength();

        /** 字符上限（按 length 计） */
        int getWordMax();

        void onWordLengthLimit();
    }

    private final LengthCalculator mCalculator;

    public WordLengthFilter(LengthCalculator calculator) {
        mCalculator = calculator;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        int keep = end - start;
        if (keep == 0 || fits(dest, dstart, dend, source, start, start + keep)) {
            return null;
        }
        // the longest start of the input that still fits (word counts only grow with more text)
        int lo = 0, hi = keep - 1;
        while (lo < hi) {
            int mid = (lo + hi + 1) >>> 1;
            if (fits(dest, dstart, dend, source, start, start + mid)) lo = mid;
            else hi = mid - 1;
        }
        mCalculator.onWordLengthLimit();
        return source.subSequence(start, start + lo);
    }

    private boolean fits(Spanned dest, int dstart, int dend, CharSequence source, int start, int end) {
        StringBuilder result = new StringBuilder(dest.length() - (dend - dstart) + end - start)
                .append(dest, 0, dstart).append(source, start, end).append(dest, dend, dest.length());
        return result.length() <= mCalculator.getWordMax()
                && mCalculator.calculateWordLength(result.toString()) <= mCalculator.getWordLength();
    }
}
