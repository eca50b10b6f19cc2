/*
 * An OkHttp Callback that streams a response body into the file mPath/mName and reports start,
 * progress, success and failure through abstract methods. Every report is posted to the main
 * looper, so subclasses receive them on the main thread while the copy runs on OkHttp's callback
 * thread. onDownloadStart is posted from the constructor. A failure at any step, including a
 * canceled call or a status outside 200 to 299, ends in onDownloadFailed.
 */
package com.weldalin.mogu.tool.util;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSource;
import okio.Okio;
import okio.Sink;
import okio.Source;

public abstract class FileCallBack implements Callback {
    private final String mPath; // 文件储存路径
    private final String mName; // 文件保存名称
    private final Handler mHandler;

    public FileCallBack(String path, String name) {
        this.mPath = path;
        this.mName = name;
        // Bound to the main looper, so a callback can be built on any thread.
        this.mHandler = new Handler(Looper.getMainLooper());
        downloadStart();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            if (call.isCanceled()) {
                throw new IOException("Canceled!");
            }
            if (!response.isSuccessful()) {
                throw new IOException("request failed , response's code is : " + response.code());
            }

            final ResponseBody body = response.body();
            if (body == null) {
                throw new Exception("response.body() is null");
            }

            final File pathFile = new File(mPath);
            if (!pathFile.exists()) {
                if (!pathFile.mkdirs()) {
                    throw new Exception("pathFile.mkdirs() fail");
                }
            }

            final File file = new File(pathFile, mName);
            // An old file is deleted and not recreated here; Okio.sink creates the file again when
            // it opens it.
            if (file.exists()) {
                if (!file.delete()) {
                    throw new Exception("file.delete() fail");
                }
            } else {
                if (!file.createNewFile()) {
                    throw new Exception("file.createNewFile() fail");
                }
            }

            final Sink sink = Okio.sink(file);
            Source source = Okio.source(body.byteStream());
            try {
            // contentLength is -1 when unknown, and progress is reported only for a positive
            // total.
            final long totalSize = body.contentLength();
            BufferedSink bufferedSink = Okio.buffer(sink);
            bufferedSink.writeAll(new ForwardingSource(source) {
                long sum = 0;
                int oldRate = 0;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long readByte = super.read(sink, byteCount);
                    //如果等于-1说明下载完成
                    if (readByte != -1 && totalSize > 0) {
                        // Progress is rounded to a whole percent and reported only when it
                        // changes; for example, 512 of 1,000 bytes gives a rate of 51 and a
                        // progress of 0.51.
                        sum += readByte;
                        int rate = Math.round(sum * 1.0f / totalSize * 100);
                        if (oldRate != rate) {
                            downloading(rate * 1.0f / 100, totalSize);
                            oldRate = rate;
                        }
                    }
                    return readByte;
                }
            });
            // The flush happens before the finally block closes the sink; closeQuietly swallows
            // errors on close.
            bufferedSink.flush();
            } finally {
                Util.closeQuietly(sink);
                Util.closeQuietly(source);
            }
            // Success is posted only after both streams are closed.
            downloadSuccess(file);
        } catch (Exception e) {
            fail(e);
        } finally {
            // The body is closed on every path, including failures before the copy began.
            if (response.body() != null) {
                //noinspection ConstantConditions
                response.body().close();
            }
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Connection-level failures reach the same onDownloadFailed as errors inside onResponse.
        fail(e);
    }

    private void downloadStart() {
        mHandler.post(this::onDownloadStart);
    }

    private void downloading(float progress, long total) {
        mHandler.post(() -> onDownloading(progress, total));
    }

    private void downloadSuccess(File file) {
        mHandler.post(() -> onDownloadSuccess(file));
    }

    private void fail(Exception e) {
        mHandler.post(() -> onDownloadFailed(e));
    }

    public abstract void onDownloadStart(); // 开始下载回调

    /**
     * @param progress 当前下载进度/单位(%)
     * @param total    下载文件总大小/单位(byte)
     */
    public abstract void onDownloading(float progress, long total);

    public abstract void onDownloadFailed(Exception e); // 下载异常

    public abstract void onDownloadSuccess(File file); // 下载成功
}
