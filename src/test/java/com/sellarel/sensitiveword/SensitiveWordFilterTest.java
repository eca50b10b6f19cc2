/*
 * Checks detection where the words overlap, that put replaces the earlier word set, and the four
 * rewrite modes. Each rewrite mode takes the locations found by detection.
 */
package com.sellarel.sensitiveword;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

/** Detection finds the longest word at each place, left to right; each rewrite mode changes only those places. */
public class SensitiveWordFilterTest {
    private static final String TEXT = "他说敏感词和敏感都不行";

    private List<WordLocation> find() {
        SensitiveWordFilter filter = new SensitiveWordFilter();
        // 敏感 is a prefix of 敏感词. At index 2 the longer word wins, and at index 6 only the short
        // word fits.
        filter.put(new HashSet<>(Arrays.asList("敏感", "敏感词", "不行")));
        return filter.getWordLocations(TEXT);
    }

    @Test
    public void locationsAreLongestAndInOrder() {
        List<WordLocation> found = find();
        assertEquals(3, found.size());
        // end is exclusive: 敏感词 covers indices 2, 3 and 4, so its end is 5. Likewise 敏感 covers 6
        // and 7, and 不行 starts at 9.
        assertEquals(2, found.get(0).start);
        assertEquals(5, found.get(0).end);   // 敏感词, not 敏感
        assertEquals(6, found.get(1).start);
        assertEquals(8, found.get(1).end);
        assertEquals(9, found.get(2).start);
    }

    @Test
    public void putReplacesTheWordList() {
        SensitiveWordFilter filter = new SensitiveWordFilter();
        filter.put(new HashSet<>(Arrays.asList("敏感")));
        filter.put(new HashSet<>(Arrays.asList("不行")));
        // After the second put only 不行 remains, so exactly one location is found.
        assertEquals(1, filter.getWordLocations(TEXT).size());
    }

    @Test
    public void rewriteModes() {
        List<WordLocation> found = find();
        // Interval mode inserts the separator between the characters inside each match only, never
        // before or after the match.
        assertEquals("他说敏-感-词和敏-感都不-行", SensitiveWordFilter.filterByInterval(TEXT, found, "-"));
        assertEquals("他说mgc和mg都bx", SensitiveWordFilter.filterByPingYinFirst(TEXT, found));
        assertEquals("他说minganci和mingan都buxing", SensitiveWordFilter.filterByPingYin(TEXT, found));
        // Replace mode writes one mark per matched character: three for 敏感词 and two each for 敏感
        // and 不行.
        assertEquals("他说***和**都**", SensitiveWordFilter.filterByReplace(TEXT, found, "*"));
    }
}
