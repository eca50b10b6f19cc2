package com.weldalin.mogu.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.blankj.utilcode.util.Utils;

import java.util.UUID;

/**
 * This install's identity as sent to the server: channel, device model, system, device guid.
 */
public class Const {
    private static String sGuid;

    /** The "CHANNEL" meta-data of the application, "official" when the manifest names none. */
    public static String getChannel() {
        Context app = Utils.getApp();
        try {
            ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null && meta.get("CHANNEL") != null) return String.valueOf(meta.get("CHANNEL"));
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return "official";
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /** "a" (android; "i" is ios) followed by the system version, e.g. "a15". */
    public static String getDeviceSystem() {
        return "a" + Build.VERSION.RELEASE;
    }

    /** A random id made on first use and kept in the app's preferences, so it lasts per install. */
    public static synchronized String getDeviceGuid() {
        if (sGuid == null) {
            SharedPreferences sp = Utils.getApp().getSharedPreferences("const", Context.MODE_PRIVATE);
            sGuid = sp.getString("device_guid", null);
            if (sGuid == null) {
                sGuid = UUID.randomUUID().toString().replace("-", "");
                sp.edit().putString("device_guid", sGuid).apply();
            }
        }
        return sGuid;
    }
}
