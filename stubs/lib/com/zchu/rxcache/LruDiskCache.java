/** Stand-in for the RxCache library (not served here): one file per key in a folder, emptied when the app version changes, oldest files dropped past the size limit. */
package com.zchu.rxcache;

import com.zchu.rxcache.data.CacheResult;
import com.zchu.rxcache.data.ResultFrom;
import com.zchu.rxcache.diskconverter.IDiskConverter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

public class LruDiskCache {
    private static final String VERSION_FILE = ".version";
    private final IDiskConverter mConverter;
    private final File mDir;
    private final long mMaxSize;

    public LruDiskCache(IDiskConverter diskConverter, File diskDir, int appVersion, long diskMaxSize) {
        mConverter = diskConverter;
        mDir = diskDir;
        mMaxSize = diskMaxSize;
        mDir.mkdirs();
        File version = new File(mDir, VERSION_FILE);
        byte[] current = String.valueOf(appVersion).getBytes(StandardCharsets.UTF_8);
        try {
            if (!version.exists() || !Arrays.equals(java.nio.file.Files.readAllBytes(version.toPath()), current)) {
                clear();
                java.nio.file.Files.write(version.toPath(), current);
            }
        } catch (Exception e) {
            clear();
        }
    }

    public synchronized boolean containsKey(String key) {
        return file(key).exists();
    }

    /** The value saved under key, or null when there is none or it can't be read. */
    public synchronized <T> CacheResult<T> load(String key, Type type) {
        File file = file(key);
        if (!file.exists()) return null;
        try (InputStream in = new FileInputStream(file)) {
            T data = mConverter.load(in, type);
            return new CacheResult<>(ResultFrom.Disk, key, data, file.lastModified());
        } catch (Exception e) {
            file.delete();
            return null;
        }
    }

    public synchronized boolean save(String key, Object value) {
        if (value == null) return remove(key);
        File file = file(key);
        File tmp = new File(mDir, file.getName() + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            if (!mConverter.writer(out, value)) return false;
        } catch (Exception e) {
            tmp.delete();
            return false;
        }
        if (!tmp.renameTo(file)) return false;
        trim();
        return true;
    }

    public synchronized boolean remove(String key) {
        File file = file(key);
        return !file.exists() || file.delete();
    }

    public synchronized void clear() {
        File[] files = mDir.listFiles();
        if (files != null) for (File f : files) f.delete();
    }

    private void trim() {
        File[] files = mDir.listFiles((dir, name) -> !name.equals(VERSION_FILE));
        if (files == null) return;
        long size = 0;
        for (File f : files) size += f.length();
        // Files are evicted oldest first by modification time, which only a save changes, so
        // loading an entry does not protect it from eviction. DiskLruCache, which RxCache builds
        // on, instead evicts whichever entry was accessed least recently, counting reads as well.
        Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        for (int i = 0; i < files.length && size > mMaxSize; i++) {
            size -= files[i].length();
            files[i].delete();
        }
    }

    private File file(String key) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            return new File(mDir, String.format("%032x", new BigInteger(1, md5)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
