package com.weldalin.docsync.base.uitl;

import org.bitbucket.cowwoc.diffmatchpatch.DiffMatchPatch;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Diff sync of a text attribute: the client sends a delta against its last synced value with that
 * value's md5; the server applies it to its value when the md5s match.
 */
public class DiffKit {

    /** Hex md5 of the UTF-8 text, null when no md5 digest is available. */
    public static String getMD5(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** The delta that turns base into value. */
    public static String getValuePatch(String base, String value) {
        DiffMatchPatch dmp = new DiffMatchPatch();
        return dmp.diffToDelta(dmp.diffMain(base, value, false));
    }

    /** Applies a delta from getValuePatch to its base; null when the delta does not fit the base. */
    public static String applyValuePatch(String base, String patch) {
        DiffMatchPatch dmp = new DiffMatchPatch();
        try {
            return dmp.diffText2(dmp.diffFromDelta(base, patch));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
