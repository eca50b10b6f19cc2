/*
 * An immutable pair of offsets; ReplaceView shifts a match by building a new one.
 */
package com.sellarel.view.replace;

/**
 * 一处查找结果：内容中的 [start, end)
 */
public class TextBlock {
    public final int start;
    public final int end;

    public TextBlock(int start, int end) {
        this.start = start;
        this.end = end;
    }
}
