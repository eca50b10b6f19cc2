/** Stand-in for the XUpdate library (not served here): where an entity's APK is kept, and whether it is there whole. */
package com.xuexiang.xupdate.utils;

import com.xuexiang.xupdate.entity.UpdateEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class UpdateUtils {

    /** The file named by the last path segment of the download URL, in the APK cache folder. */
    public static File getApkFileByUpdateEntity(UpdateEntity entity) {
        String url = entity.getDownloadUrl();
        String name = url == null ? "" : url.replaceAll("[?#].*$", "");
        name = name.substring(name.lastIndexOf('/') + 1);
        if (name.isEmpty()) name = entity.getVersionName() + ".apk";
        return new File(entity.getApkCacheDir(), name);
    }

    /** The file exists and, when the entity has an MD5, its MD5 matches (case ignored). */
    public static boolean isApkDownloaded(UpdateEntity entity) {
        File file = getApkFileByUpdateEntity(entity);
        if (!file.isFile()) return false;
        String md5 = entity.getMd5();
        return md5 == null || md5.isEmpty() || md5.equalsIgnoreCase(md5(file));
    }

    private static String md5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) digest.update(buffer, 0, n);
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (Exception e) {
            return "";
        }
    }
}
