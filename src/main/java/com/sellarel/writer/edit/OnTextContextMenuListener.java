/*
 * Callbacks for copy, cut and paste events from the text menu.
 */
package com.sellarel.writer.edit;

public interface OnTextContextMenuListener {

    /**
     * 复制事件
     */
    void onCopy();

    /**
     * 剪切事件
     */
    void onCut();

    /**
     * 粘贴事件
     */
    void onPaste();

}
