package com.weldalin.mogu.tool.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app's own version.
 */
public class VersionUtils {

    /** The manifest's versionName, "" when unknown. */
    public static String getVerName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** For display: "V" and the versionName, e.g. "V1.0.0". */
    public static String getVerNameString(Context context) {
        return "V" + getVerName(context);
    }
}
