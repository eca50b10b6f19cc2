/*
 * Passes the first input to action at once, then at the end of each timeout-millisecond window
 * delivers only the latest input received during it; action runs on scheduler.
 */
package com.weldalin.mogu.tool.util.rxjava

import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

class ThrottleLatest(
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
        // Example with timeout 1000: inputs at 0, 300 and 700 ms call action at 0 with the first
        // value and at about 1000 ms with the 700 ms value.
        disposable = subject.throttleLatest(timeout, TimeUnit.MILLISECONDS)
                .observeOn(scheduler)
                .subscribe({
                    action.invoke(it)
                }, {
                    // An error ends the subscription, so a new one is made on the same subject.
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
