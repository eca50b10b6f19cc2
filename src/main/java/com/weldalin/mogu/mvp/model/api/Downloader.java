/*
 * Fetches a URL synchronously with RxHttp and streams the body into a file, throwing IOException
 * on any non-success status.
 */
package com.weldalin.mogu.mvp.model.api;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

import rxhttp.wrapper.param.RxHttp;

/**
 * 文件下载
 */
public class Downloader {

    public void download(String url, String file) throws IOException {
        download(url, new File(file));
    }

    public void download(String url, File file) throws IOException {
        // try-with-resources closes the response, and with it the body, on every path.
        try (Response response = RxHttp.get(url).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("Unexpected HTTP status " + response.code());
            }
            // Okio.sink writes the file from the start. An error during the copy leaves only the
            // bytes written so far.
            try (BufferedSink bs = Okio.buffer(Okio.sink(file))) {
                bs.writeAll(Objects.requireNonNull(response.body()).source());
            }
        }
    }
}
