package com.weldalin.mogu.tool.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * File reading, writing, copying and deleting (text is UTF-8).
 */
public class FileUtils {

    /** Deletes everything inside dir, and dir itself when deleteSelf; a null or missing dir is skipped. */
    public static void deleteDirectory(File dir, boolean deleteSelf) {
        if (dir == null || !dir.exists()) return;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) deleteDirectory(child, true);
                else child.delete();
            }
        }
        if (deleteSelf) dir.delete();
    }

    /** Copies the stream into file (replacing it) and closes the stream. */
    public static void saveFile(InputStream in, File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null) parent.mkdirs();
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) != -1; ) out.write(buffer, 0, n);
        }
    }

    /** Writes content to dir/title.txt and returns that file. */
    public static File createTxt(File dir, String title, String content) throws IOException {
        return createStringFile(dir, title + ".txt", content);
    }

    /** Writes content to dir/name (replacing it) and returns that file. */
    public static File createStringFile(File dir, String name, String content) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    public static String getString(File file) throws IOException {
        return getString(file, Integer.MAX_VALUE);
    }

    /** The file's text, at most maxLength characters of it. */
    public static String getString(File file, int maxLength) throws IOException {
        StringBuilder sb = new StringBuilder();
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            char[] buffer = new char[8192];
            for (int n; sb.length() < maxLength && (n = reader.read(buffer, 0, Math.min(buffer.length, maxLength - sb.length()))) != -1; ) {
                sb.append(buffer, 0, n);
            }
        }
        return sb.toString();
    }

    /** Copies file into dir under the same name and returns the copy. */
    public static File copySingleFile(File file, File dir) throws IOException {
        File target = new File(dir, file.getName());
        saveFile(new FileInputStream(file), target);
        return target;
    }
}
