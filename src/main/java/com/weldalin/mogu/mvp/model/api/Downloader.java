package com.weldalin.mogu.mvp.model.api;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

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
        // Streams the whole body into the file, replacing its contents; a missing body throws
        // NullPointerException.
        try (BufferedSink bs = Okio.buffer(Okio.sink(file))) {
            bs.writeAll(Objects.requireNonNull(RxHttp.get(url)
                    .execute()
                    .body()).source());
        }
    }
}
