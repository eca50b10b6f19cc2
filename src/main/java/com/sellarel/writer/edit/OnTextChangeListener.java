package com.sellarel.writer.edit;

public interface OnTextChangeListener {

    /**
     * 文本改变
     *
     * @param addition    增添的文本
     * @param deletion    替换的文本
     * @param flag        TextChange
     */
    void onTextChange(String addition, String deletion, int flag);

}
