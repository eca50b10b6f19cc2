/*
 * Gives managers two helpers that run a block in the background through a notCancel
 * ShotTask.SimpleParam and hand the result or failure message to callbacks. silence also applies
 * .silence() and falls back to a toast when no failure handler is given.
 */
package com.weldalin.mogu.mvp.model.db.manage.reality

import android.content.Context
import com.weldalin.mogu.mvp.view.dialog.ShotTask
import com.weldalin.mogu.tool.util.ToastHelper

/**
 * 定义一些通用方法
 */
abstract class Manager {
    /**
     * 静默异步
     *
     * @param doInBackground 后台执行
     * @param success        同onSuccess一样，可null
     * @param failure        同onFailure一样，可null，为null时提示错误信息
     */
    fun <Output> silence(
            context: Context,
            doInBackground: () -> Output,
            success: ((Output?) -> Unit)? = null,
            failure: ((String?) -> Unit)? = null
    ) {
        // When failure is null, failure?.invoke yields null and the elvis falls through to
        // ToastHelper.showS. A given handler returns Unit, so the toast is skipped.
        ShotTask.SimpleParam(
                context,
                doInBackground = doInBackground,
                success = { success?.invoke(it) },
                fail = { _, m ->
                    failure?.invoke(m) ?: ToastHelper.showS(context, m)
                }
        ).notCancel()
                .silence()
                .launch()
    }

    /**
     * 异步，执行结果提示
     * 
     * @param doInBackground 后台执行
     * @param success        同onSuccess一样
     * @param failure        同onFailure一样
     */
    fun <Output> await(
            context: Context,
            doInBackground: () -> Output,
            success: (Output?) -> Unit,
            failure: (String?) -> Unit
    ) {
        // Unlike silence, both callbacks are required and .silence() is not applied.
        ShotTask.SimpleParam(
                context,
                doInBackground = doInBackground,
                success = { success(it) },
                fail = { _, m -> failure(m) }
        ).notCancel()
                .launch()
    }


}
