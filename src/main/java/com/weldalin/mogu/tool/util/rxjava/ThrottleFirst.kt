/*
 * Passes the first input to action and drops further inputs until timeout milliseconds have
 * passed, after which the next input opens a new window; action runs on scheduler.
 */
package com.weldalin.mogu.tool.util.rxjava

import com.sellarel.fdroid.utils.L
import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

class ThrottleFirst(
        private val timeout: Long = 1000,
        private val scheduler: Scheduler = Schedulers.io(),
        private val action: (data: Any) -> Unit
) {
    private val subject = PublishSubject.create<Any>()

    private lateinit var disposable: Disposable

    init {
        bindSubject()
    }

    private fun bindSubject() {
        // Example with timeout 1000: inputs at 0, 400 and 1200 ms run action at 0 and at 1200 ms,
        // and the 400 ms value is dropped.
        disposable = subject.throttleFirst(timeout, TimeUnit.MILLISECONDS)
                .observeOn(scheduler)
                .subscribe({
                    L.d("ThrottleFirst", "action:$it thread:${Thread.currentThread().name}")
                    action.invoke(it)
                }, {
                    // An error, including one thrown by action, ends the subscription, so a new
                    // one is made on the same subject.
                    bindSubject()
                })
    }

    fun input(data: Any = true) {
        subject.onNext(data)
    }

    fun destroy() {
        disposable.dispose()
    }
}
