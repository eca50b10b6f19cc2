/*
 * Reports whether a package is installed by asking PackageManager for its info; a null or empty
 * name and NameNotFoundException both give false.
 */
package com.weldalin.mogu.tool.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class ApkUtil {
    public static boolean checkAppInstalled(Context context, String packageName) {
        if (packageName == null || "".equals(packageName)) {
            return false;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
