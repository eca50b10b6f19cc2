/**
 * Stand-in for the RxHttp library (not served here): toDownload streams the response body into a
 * file with OkHttp on an io thread, reporting each change of percent on [context]; await() gives
 * the file's path and throws on an HTTP or I/O error (the partial file is deleted).
 */
package rxhttp

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import rxhttp.wrapper.entity.Progress
import rxhttp.wrapper.param.RxHttp
import java.io.File
import java.io.IOException
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

interface IAwait<T> {
    suspend fun await(): T
}

fun RxHttp.toDownload(
    destPath: String,
    context: CoroutineContext? = null,
    progress: (suspend (Progress) -> Unit)? = null
): IAwait<String> = object : IAwait<String> {
    override suspend fun await(): String {
        val file = File(destPath)
        withContext(Dispatchers.IO) {
            RxHttp.getOkHttpClient().newCall(request).execute().use { response ->
                val body = response.body
                if (!response.isSuccessful || body == null) throw IOException("HTTP ${response.code}")
                file.parentFile?.mkdirs()
                val total = body.contentLength()
                var done = 0L
                var percent = -2
                try {
                    body.byteStream().use { input ->
                        file.outputStream().use { output ->
                            val buffer = ByteArray(8192)
                            while (true) {
                                ensureActive()
                                val n = input.read(buffer)
                                if (n < 0) break
                                output.write(buffer, 0, n)
                                done += n
                                val now = if (total > 0) (done * 100 / total).toInt() else -1
                                if (progress != null && now != percent) {
                                    percent = now
                                    withContext(context ?: EmptyCoroutineContext) { progress(Progress(now, done, total)) }
                                }
                            }
                        }
                    }
                } catch (e: Throwable) {
                    file.delete()
                    throw e
                }
                if (progress != null && percent != 100) {
                    withContext(context ?: EmptyCoroutineContext) { progress(Progress(100, done, done)) }
                }
            }
        }
        return file.absolutePath
    }
}
