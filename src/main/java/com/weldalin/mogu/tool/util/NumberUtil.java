/*
 * Converts between Chinese numerals and int. Parsing reads each character once, multiplying a
 * pending digit by the unit after it and closing a group at 万. Formatting splits at 万 and writes
 * each four-digit group from thousands down, with runs of zeros collapsed into one 零.
 */
package com.weldalin.mogu.tool.util;

/**
 * Chinese numerals (一二三 / 壹贰叁, 十百千万) to and from int.
 */
public class NumberUtil {
    private static final String DIGITS = "零一二三四五六七八九";
    private static final String DIGITS_UPPER = "零壹贰叁肆伍陆柒捌玖";
    private static final String[] UNITS = {"", "十", "百", "千"};

    /** "十二" gives 12, "一百零五" 105, "两千" 2000, "壹佰" 100; an unknown character throws. */
    public static int chineseToNumber(String chinese) {
        // result holds finished 万 groups, section the current group, and number a digit still
        // waiting for its unit.
        int result = 0, section = 0, number = 0;
        for (int i = 0; i < chinese.length(); i++) {
            char c = chinese.charAt(i);
            int d = digit(c);
            if (d >= 0) {
                number = d;
                continue;
            }
            int unit = unit(c);
            // 三万二千: 万 adds 3 × 10000 to result, then 二千 builds section 2000, giving 32000.
            if (unit == 10000) {
                result += (section + number) * unit;
                section = 0;
            } else {
                // "十" alone at the start means 10
                section += (number == 0 && unit == 10 ? 1 : number) * unit;
            }
            number = 0;
        }
        // A trailing digit with no unit, such as the 五 in 一百零五, is added here.
        return result + section + number;
    }

    private static int digit(char c) {
        if (c == '两') return 2;
        int i = DIGITS.indexOf(c);
        return i >= 0 ? i : DIGITS_UPPER.indexOf(c);
    }

    private static int unit(char c) {
        switch (c) {
            case '十': case '拾': return 10;
            case '百': case '佰': return 100;
            case '千': case '仟': return 1000;
            case '万': return 10000;
            default: throw new NumberFormatException("not a Chinese numeral: " + c);
        }
    }

    /** 12 gives "十二", 105 "一百零五", 20 "二十", 0 "零" (lower-case numerals, up to 99999999). */
    public static String numberToChinese(int number) {
        if (number == 0) return "零";
        if (number >= 10000) {
            int low = number % 10000;
            String high = numberToChinese(number / 10000) + "万";
            if (low == 0) return high;
            // 10005 gives 一万 plus 零五; a low part of 1000 or more needs no 零.
            return high + (low < 1000 ? "零" : "") + section(low, false);
        }
        return section(number, true);
    }

    /** Below 10000; leadingTen writes 10..19 as "十…" instead of "一十…". */
    private static String section(int number, boolean leadingTen) {
        StringBuilder sb = new StringBuilder();
        boolean zero = false;
        for (int u = 3; u >= 0; u--) {
            int p = (int) Math.pow(10, u);
            int d = number / p % 10;
            if (d == 0) {
                // A zero counts only after something is written, so leading zeros are skipped, and
                // trailing ones never print because no digit follows them.
                if (sb.length() > 0) zero = true;
                continue;
            }
            if (zero) sb.append('零');
            zero = false;
            // Only a leading 十 drops its 一; low parts after 万 keep it, as in 一万零一十二 for 10012.
            if (!(leadingTen && u == 1 && d == 1 && sb.length() == 0)) sb.append(DIGITS.charAt(d));
            sb.append(UNITS[u]);
        }
        return sb.toString();
    }
}
