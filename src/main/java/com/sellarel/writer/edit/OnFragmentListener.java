package com.sellarel.writer.edit;

/**
 * start and end are clamped to the text, and fragment is text.substring(start, end).
 */
public interface OnFragmentListener {

    /**
     * 输入片段变化
     *
     * @param text      完整文本
     * @param fragment  片段
     * @param start     起始索引
     * @param end       结束索引
     */
    void onFragmentInput(String text, String fragment, int start, int end);
}
