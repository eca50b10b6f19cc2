package com.weldalin.mogu.mvp.view.dialog;

/** Dialog返回，使用 {@link #SUCCESS} / {@link #FAILURE} 作为Result {@link #onDialogResult(int, Object)} */
public interface DialogResult {
    /**
     * Result codes for the first argument of onDialogResult: SUCCESS is 1, FAILURE is 0.
     */
    int SUCCESS = 1;
    int FAILURE = 0;

    void onDialogResult(int result, Object arg);
}
