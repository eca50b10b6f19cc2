/*
 * Writing editor settings with their defaults: feature toggles, and layout values such as line and
 * padding multipliers, a text size level that defaults to 7, colors as hex strings, underline
 * style, background and font. The last part holds the composing options, where only
 * composingIndent has an initializer.
 */
package com.weldalin.mogu.data.dto;

/**
 * 码字设置Dto
 */
public class WriteSetupDto {
    // 功能设置
    /**
     * 码字界面显示字数
     */
    public boolean funWordsDisplay = true;
    /**
     * 码字界面显示分享
     */
    public boolean funShareDisplay = true;
    /**
     * 快捷输入
     */
    public boolean funQuickInput = true;
    /**
     * 码字符号
     */
    public boolean funWriteSymbol = true;
    /**
     * 自动旋转屏幕
     */
    public boolean funAutoRotate = false;
    /**
     * 码字保持亮屏
     */
    public boolean funKeepLight = false;
    /**
     * 自动检测敏感词
     */
    public boolean funAutoSensitive = false;
    /**
     * 自动纠错
     */
    public boolean funAutoCorrect = false;
    /**
     * 码字速度
     */
    public boolean funWriteSpeed = false;

    // 排版设置
    /**
     * 行间距，倍数
     */
    public float editLineSpace = 1f;
    /**
     * 边距，倍数
     */
    public float editPadding = 1f;
    /**
     * 是否粗体显示
     */
    public boolean editTextBold = false;
    /**
     * 字号大小档位
     */
    public int editTextSize = 7;
    /**
     * 字体颜色
     */
    public String editTextColor = "#242A39";
    /**
     * 下划线样式
     */
    public int editUnderline = 0;
    /**
     * 编辑器背景
     */
    public String editBackground = "#FFFFFF";
    /**
     * 字体
     */
    public String editTextFont = "";

    /**
     * Defaults to true, while composingSpace and composingParagraphLine have no initializer and so
     * start as false.
     */
    public boolean composingIndent = true;
    /**
     * 排版空格
     */
    public boolean composingSpace;
    /**
     * 排版段落空行
     */
    public boolean composingParagraphLine;
}
