package com.sellarel.writer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.text.SpannableStringBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Counted words may reach the limit but not pass it; input past it is cut and reported. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WordLengthFilterTest {
    private int mLimitCalls;

    private WordLengthFilter filter(int words, int max) {
        return new WordLengthFilter(new WordLengthFilter.LengthCalculator() {
            @Override
            public int calculateWordLength(CharSequence cs) {
                return cs.toString().replaceAll("\\s", "").length();
            }

            @Override
            public int getWordLength() {
                return words;
            }

            @Override
            public int getWordMax() {
                return max;
            }

            @Override
            public void onWordLengthLimit() {
                mLimitCalls++;
            }
        });
    }

    @Test
    public void atTheLimit() {
        WordLengthFilter f = filter(5, 100);
        SpannableStringBuilder dest = new SpannableStringBuilder("abc d");
        // spaces don't count: 4 words + 1 = 5 is allowed
        assertNull(f.filter("e", 0, 1, dest, 5, 5));
        assertEquals(0, mLimitCalls);
        // 4 + "ef" passes 5: only "e" is kept
        assertEquals("e", f.filter("ef", 0, 2, dest, 5, 5).toString());
        assertEquals(1, mLimitCalls);
        // replacing a word with one word keeps the count
        SpannableStringBuilder full = new SpannableStringBuilder("abcde");
        assertNull(f.filter("x", 0, 1, full, 0, 1));
        assertEquals("", f.filter("x", 0, 1, full, 5, 5).toString());
        // the raw length limit counts spaces too
        assertEquals(" ", filter(10, 6).filter("  x", 0, 3, dest, 5, 5).toString());
    }
}
