/*
 * Checks that when a local MockWebServer answers 404, Downloader.download throws an IOException
 * and the target file keeps the bytes written before the call.
 */
package com.weldalin.mogu.mvp.model.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** The lexicon download (sensitive words, names) keeps the file it had when the server fails. */
public class DownloaderTest {

    @Test
    public void anErrorAnswerLeavesTheOldFile() throws Exception {
        File file = File.createTempFile("lexicon", ".txt");
        Files.write(file.toPath(), "旧词库".getBytes(StandardCharsets.UTF_8));
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setResponseCode(404).setBody("not found"));
        server.start();
        try {
            new Downloader().download(server.url("/lexicon").toString(), file);
            fail("a 404 is no lexicon");
        } catch (IOException expected) {
        } finally {
            // shutdown sits in finally so the server stops whether download throws or the test
            // fails.
            server.shutdown();
        }
        // Read back as UTF-8, the file must still equal the text written at the start.
        assertEquals("旧词库", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }
}
