package com.sellarel.reader.model;

/**
 * 排版后的一行文本
 */
public class TextModel {
    /**
     * Booleans default to false, so plain body lines need no flags set.
     */
    public String text;// 行的内容
    public float textSize;// 字体大小
    public int textLength;
    public boolean isTitle;// 每一章的标题
    public boolean isChapter;// 章节的结束（排版中内容）
    public boolean partFirstLine;// 外面的标记该Mark

    public int height;// 占的高度

    // 中文粗体显示
    public boolean fakeBoldText;

}
