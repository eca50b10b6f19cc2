/*
 * Center popup that stays on screen while a long task runs and cancels that task when it is
 * dismissed. The option methods change a shared XPopup builder, and launch() attaches the popup to
 * that builder and shows it. Subclasses start their Rx work in onCreate and pass it through
 * lifecycle(), so its Disposable is stored and disposed in onDismiss. Simple and SimpleParam
 * subscribe on a background scheduler, deliver callbacks on the main thread and dismiss themselves
 * when the task stops.
 */
package com.weldalin.mogu.mvp.view.dialog

import android.content.Context
import com.sellarel.fdroid.bean.Ignore
import com.sellarel.fdroid.utils.FastTask
import com.lxj.xpopup.XPopup
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import com.weldalin.mogu.R

/**
 * 无阴影耗时任务弹窗
 */
abstract class ShotTask(context: Context) : CenterPopup(context) {

    /**
     * dim and notCancel adjust this builder, and launch() attaches the popup to it, so those
     * options must be set before launch.
     */
    private val popup = XPopup.Builder(context).hasShadowBg(false)
    private var disposable: Disposable? = null

    /**
     * Subscribing to the returned observable stores its Disposable so that dismissal cancels the
     * work. Each subscription overwrites the field, so only the most recent one is kept.
     */
    fun <T> lifecycle(observable: Observable<T>): Observable<T> {
        return observable.doOnSubscribe { disposable = it }
    }

    override fun onDismiss() {
        disposable?.dispose() // 取消已订阅任务
        super.onDismiss()
    }

    /**
     * 显示阴影
     */
    fun dim(): ShotTask {
        popup.hasShadowBg(true)
        return this
    }

    /**
     * 使用空白内容布局
     */
    fun silence(): ShotTask {
        // Swaps in a blank content layout. Like the other option methods, it has to run before
        // launch() so the popup is created with it.
        contentLayoutId = R.layout.view_blank
        return this
    }

    /**
     * 无法返回和取消
     */
    fun notCancel(): ShotTask {
        popup.dismissOnBackPressed(false)
            .dismissOnTouchOutside(false)
        return this
    }

    fun launch() {
        popup.asCustom(this)
            .show()
    }

    /**
     * 接口耗时任务弹窗
     * @param create 弹窗创建时执行
     */
    class Api(context: Context, private val create: (ShotTask) -> Unit) : ShotTask(context) {
        override fun onCreate() {
            super.onCreate()
            // Runs with the popup as argument after the layout is built, so the block can wrap its
            // own observable with lifecycle().
            create(this)
        }
    }

    /**
     * 简单耗时任务弹窗
     */
    class Simple(context: Context,
                 private val start: (() -> Unit)? = null,
                 private val doInBackground: () -> Unit,
                 private val success: (() -> Unit)? = null,
                 private val fail: ((error: Throwable, info: String) -> Unit)? = null,
                 private val stop: (() -> Unit)? = null
    ) : ShotTask(context) {

        override fun onCreate() {
            super.onCreate()
            // Work runs on the io scheduler and callbacks arrive on the main thread, so success
            // and fail can touch views and show toasts.
            object : FastTask<Ignore>() {
                // Returns the Ignore.instance placeholder because the Observable must emit a
                // non-null item even when the work produces no result.
                override fun task(): Ignore {
                    doInBackground()
                    return Ignore.instance
                }
            }.fast()
                .let { lifecycle(it) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : FastTask.Result<Ignore>() {

                    override fun start() {
                        start?.invoke()
                    }

                    override fun success(data: Ignore) {
                        success?.invoke()
                    }

                    override fun fail(error: Throwable, info: String) {
                        fail?.invoke(error, info)
                    }

                    override fun stop() {
                        stop?.invoke()
                        // The popup closes itself once the task stops, after the caller's stop
                        // callback has run.
                        dismiss()
                    }
                })
        }
    }

    /**
     * 带参数的简单耗时任务弹窗
     */
    class SimpleParam<Output>(
        context: Context,
        private val scheduler: Scheduler = Schedulers.io(),
        private val start: (() -> Unit)? = null,
        private val doInBackground: () -> Output,
        private val success: (Output) -> Unit,
        private val fail: ((error: Throwable, info: String) -> Unit)? = null,
        private val stop: (() -> Unit)? = null
    ) : ShotTask(context) {

        override fun onCreate() {
            super.onCreate()
            // Same flow as Simple, except the background result goes to the required success
            // callback and the caller picks the subscribe scheduler, which defaults to io.
            object : FastTask<Output>() {
                override fun task(): Output {
                    return doInBackground()
                }
            }.fast()
                .let { lifecycle(it) }
                .subscribeOn(scheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : FastTask.Result<Output>() {

                    override fun start() {
                        start?.invoke()
                    }

                    override fun success(output: Output) {
                        success.invoke(output)
                    }

                    override fun fail(error: Throwable, info: String) {
                        fail?.invoke(error, info)
                    }

                    override fun stop() {
                        stop?.invoke()
                        dismiss()
                    }
                })
        }
    }
}
