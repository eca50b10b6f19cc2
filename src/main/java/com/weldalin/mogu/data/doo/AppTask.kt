/*
 * Reports completed tasks to the server, either on the caller's thread or on a new background
 * thread where failures are only logged.
 */
package com.weldalin.mogu.data.doo

import com.elvishew.xlog.XLog
import com.weldalin.mogu.data.type.TaskType
import com.weldalin.mogu.mvp.model.api.Api
import com.weldalin.mogu.tool.util.ApiTools

object AppTask {
    fun report(@TaskType taskType: String, param: Map<String, Any>? = null) {
        Api.app().taskCompleteReport(taskType, param)
    }

    fun reportSilence(@TaskType taskType: String, param: Map<String, Any>? = null) {
        // When ApiTools.check() returns false, no thread is started and nothing is reported.
        if (!ApiTools.check()) return
        Thread(
            Runnable {
                try {
                    Api.app().taskCompleteReport(taskType, param)
                } catch (e: Exception) {
                    XLog.e("taskCompleteReport", e)
                }
            }
        ).start()
    }
}
