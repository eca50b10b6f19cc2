/*
 * Host callbacks for touch gestures on the page; openBook refuses to start until one is set on
 * PageController.
 */
package com.sellarel.reader;

public interface PageTouchListener {
    /**
     * 触摸时回调
     */
    boolean onTouch();
    boolean allowPrePage();
    boolean allowNextPage();
    /**
     * 翻页为上一页时调用
     */
    void prePage();

    /**
     * 翻页为下一页时调用
     */
    void nextPage();

    /**
     * 取消翻页时调用
     */
    void cancel();

    /**
     * 点击中间时调用
     */
    void center();
}
