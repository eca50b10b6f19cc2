package com.weldalin.mogu.mvp.model.kit.bookparser;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

/**
 * Charset guess and quiet closing for the txt parser.
 */
public class FileUtil {
    /** Bytes looked at for the charset guess. */
    private static final int SAMPLE = 64 * 1024;

    /**
     * The charset name of a txt file: "UTF-8" for a UTF-8 BOM or bytes that decode as UTF-8,
     * "UTF-16LE" / "UTF-16BE" for their BOMs, otherwise "GBK".
     */
    public static String charset(File file) {
        byte[] head = new byte[SAMPLE];
        int len = 0;
        try (InputStream in = new FileInputStream(file)) {
            for (int n; len < head.length && (n = in.read(head, len, head.length - len)) != -1; ) len += n;
        } catch (IOException e) {
            return "UTF-8";
        }
        if (len >= 3 && (head[0] & 0xFF) == 0xEF && (head[1] & 0xFF) == 0xBB && (head[2] & 0xFF) == 0xBF) return "UTF-8";
        if (len >= 2 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xFE) return "UTF-16LE";
        if (len >= 2 && (head[0] & 0xFF) == 0xFE && (head[1] & 0xFF) == 0xFF) return "UTF-16BE";
        // A sample cut inside a multi-byte character still counts as UTF-8: drop up to 3 tail bytes.
        for (int cut = 0; cut < 4 && cut <= len; cut++) {
            try {
                StandardCharsets.UTF_8.newDecoder()
                        .onMalformedInput(CodingErrorAction.REPORT)
                        .onUnmappableCharacter(CodingErrorAction.REPORT)
                        .decode(ByteBuffer.wrap(head, 0, len - cut));
                return "UTF-8";
            } catch (CharacterCodingException e) {
                if (len < SAMPLE) break;
            }
        }
        return "GBK";
    }

    /** Closes and ignores any failure; null is skipped. */
    public static void close(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
