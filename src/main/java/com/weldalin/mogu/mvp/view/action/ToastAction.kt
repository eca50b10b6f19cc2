package com.weldalin.mogu.mvp.view.action

/**
 * 当前对象提供提示能力
 */
interface ToastAction {

    /**
     * 展示警告提示对话框
     *
     * @param info 警告内容
     */
    fun showWarning(info: String)

    /**
     * Shows a success prompt; unlike showError, it returns no result.
     */
    fun showSuccess(info: String)

    /**
     * 展示错误提示对话框
     * @param error     错误内容
     */
    fun showError(error: String?): Boolean
}
