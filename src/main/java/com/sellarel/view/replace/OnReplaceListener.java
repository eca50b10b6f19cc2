/*
 * Callbacks from ReplaceView telling which navigation and edit controls apply, and the edited
 * content.
 */
package com.sellarel.view.replace;

public interface OnReplaceListener {
    /** 是否可以移到上一处 / 下一处 */
    void onMoveStatus(boolean prev, boolean next);

    /** 是否可以撤销 / 替换 */
    void onActionStatus(boolean repeal, boolean replace);

    /** 替换或撤销后的新内容 */
    void onContentChange(String content);
}
