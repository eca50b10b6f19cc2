/*
 * Immutable start and end indexes of one match in a text; the word's length is end - start.
 */
package com.sellarel.sensitiveword;

/**
 * 敏感词在文本中的位置：[start, end)
 */
public class WordLocation {
    public final int start;
    public final int end;

    public WordLocation(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
