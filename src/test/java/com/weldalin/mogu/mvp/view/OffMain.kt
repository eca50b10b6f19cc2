package com.weldalin.mogu.mvp.view

import com.weldalin.mogu.Jobs
import java.util.concurrent.ExecutionException
import java.util.concurrent.FutureTask

/** Runs managers' database work on a worker thread, as the app does (Room refuses the main thread). */
fun <T> offMain(block: () -> T): T {
    val task = FutureTask(block)
    Thread(task).start()
    Jobs.until { task.isDone }
    try {
        return task.get()
    } catch (e: ExecutionException) {
        throw e.cause!!
    }
}

/** Jobs.until, telling the latest toast when it times out. */
fun until(condition: () -> Boolean) {
    try {
        Jobs.until { condition() }
    } catch (e: AssertionError) {
        throw AssertionError("timed out; latest toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), e)
    }
}
