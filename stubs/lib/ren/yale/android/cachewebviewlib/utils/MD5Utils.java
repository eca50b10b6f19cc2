/** Stand-in for the CacheWebView library (not served here): MD5 of a string's UTF-8 bytes as 32 hex digits. */
package ren.yale.android.cachewebviewlib.utils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

    /** Upper-case hex digits. */
    public static String getMD5(String message) {
        return getMD5(message, true);
    }

    public static String getMD5(String message, boolean upperCase) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(message.getBytes(StandardCharsets.UTF_8));
            String hex = String.format("%032x", new BigInteger(1, md5));
            return upperCase ? hex.toUpperCase() : hex;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
