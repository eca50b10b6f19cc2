package com.sellarel.writer.edit;

/**
 * Called only when availability changes, and with both false on clear.
 */
public interface OnOperationListener {

    /**
     * 可撤消改变
     *
     * @param able 是否可撤消
     */
    void onUndo(boolean able);

    /**
     * 可重做
     *
     * @param able 是否可重做
     */
    void onRedo(boolean able);

}
