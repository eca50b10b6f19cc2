/**
 * Stand-in for the rxlife-coroutine library (not served here): a coroutine scope on the main
 * thread that is cancelled when the owner is destroyed. launch runs onStart, the block, then
 * onError for a failure other than cancellation, and onFinally in every case.
 */
package androidx.lifecycle

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class RxLifeScope(lifecycle: Lifecycle) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    init {
        if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
            scope.cancel()
        } else {
            lifecycle.addObserver(object : LifecycleEventObserver {
                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        source.lifecycle.removeObserver(this)
                        scope.cancel()
                    }
                }
            })
        }
    }

    fun launch(
        block: suspend CoroutineScope.() -> Unit,
        onError: ((Throwable) -> Unit)? = null,
        onStart: (() -> Unit)? = null,
        onFinally: (() -> Unit)? = null
    ): Job = scope.launch {
        try {
            onStart?.invoke()
            block()
        } catch (e: Throwable) {
            if (e !is CancellationException) onError?.invoke(e)
        } finally {
            onFinally?.invoke()
        }
    }
}

val LifecycleOwner.rxLifeScope: RxLifeScope
    get() = RxLifeScope(lifecycle)
