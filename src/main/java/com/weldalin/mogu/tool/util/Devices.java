/*
 * Returns device details straight from android.os.Build, adding only an Android prefix to the
 * release name.
 */
package com.weldalin.mogu.tool.util;

import android.os.Build;

/**
 * Device facts.
 */
public class Devices {

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /** e.g. "Android 15". */
    public static String getSystemModel() {
        return "Android " + Build.VERSION.RELEASE;
    }
}
