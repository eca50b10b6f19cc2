package com.weldalin.mogu.tool.util;

/**
 * Masking of personal data for display.
 */
public class SafeUtil {

    /** Keeps the first 3 and last 4 digits: "13812345678" gives "138****5678"; short values stay. */
    public static String desensitizedPhoneNumber(String phone) {
        if (phone == null || phone.length() < 7) return phone;
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }
}
