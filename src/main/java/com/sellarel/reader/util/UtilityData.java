/*
 * Static helpers: a read-progress percentage string, a device-model check and a fixed time label.
 */
package com.sellarel.reader.util;

import android.os.Build;
import android.text.TextUtils;

import java.text.NumberFormat;

public class UtilityData {
    /**
     * 获取百分比 已读/总共
     *
     * @param have
     * @param total
     * @return
     */
    public static String getPercent(int have, int total) {
        String percentTV = "";
        try {
            NumberFormat numberFormat = NumberFormat.getInstance();
            numberFormat.setMaximumFractionDigits(1);
            // Float division with at most one decimal, e.g. 1 of 3 gives 33.3; a total of 0 throws
            // nothing and formats infinity or NaN.
            String result = numberFormat.format((float) have / (float) total * 100f);
            // 防止出现0% 或 0.0% 等尴尬
            if (UtilitySecurity.equals(result, "0") || UtilitySecurity.equals(result, "0.0")) {
                // Both 0 of any total and tiny shares such as 1 of 5000 (0.02) round to "0", so
                // they show as 0.1.
                result = "0.1";
            }
            percentTV = result;
        } catch (Exception e) {
            UtilityException.catchException(e);
        }
        return percentTV;
    }

    public static boolean isHongMiNote7() {
        try {
            return TextUtils.equals(Build.MODEL, "Redmi Note 7");
        } catch (Exception e) {
            UtilityException.catchException(e);
        }
        return false;
    }

    public static String getShowTimeText() {
        return "时间";
    }

}
