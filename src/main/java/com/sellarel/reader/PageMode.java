package com.sellarel.reader;

/**
 * SCROLL also changes drawing: the background is filled for each page and no top padding is used.
 */
public enum PageMode {
    /**
     * 真实模式
     */
    SIMULATION,

    /**
     * 覆盖模式
     */
    COVER,

    /**
     * 滑动模式
     */
    SLIDE,

    /**
     * 无效果
     */
    NONE,

    /**
     * 上下滚动
     */
    SCROLL
}
