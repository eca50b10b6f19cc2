/*
 * Reads and sets the current window's brightness and reads the system brightness setting.
 * getBrightnessP turns the system value into a fraction of the platform maximum.
 */
package com.weldalin.mogu.tool.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

/**
 * 程序当前亮度
 */
public class Brightness {

    public static float getActivityBrightness(Activity act) {
        // Returns the window override, which is negative while the window follows the system
        // value.
        return act.getWindow().getAttributes().screenBrightness;
    }

    public static void setActivityBrightness(Activity act, float brightness) {
        Window window = act.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.screenBrightness = brightness;
        window.setAttributes(wl);
    }

    /**
     * 系统当前亮度
     */
    public static int getBrightness(Context context) {
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS,
                255);
    }

    /**
     * 系统支持的最大亮度
     */
    public static int getBrightnessMax() {
        try {
            Resources res = Resources.getSystem();
            // Reads the framework maximum by resource name, using 255 when it is missing or the
            // lookup throws.
            int id = res.getIdentifier("config_screenBrightnessSettingMaximum", "integer", "android");
            return id != 0 ? res.getInteger(id) : 255;
        } catch (Exception e) {
            return 255;
        }
    }

    /**
     * 0.0f~1.0f
     */
    public static float getBrightnessP(Context context) {
        // For example, 128 of 255 gives about 0.50.
        return (float) getBrightness(context) / getBrightnessMax();
    }
}
