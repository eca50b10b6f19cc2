/*
 * Static helpers for the writing screens: building and reading colon-separated location strings,
 * converting a JSON list of quick-input snippets, cleaning and re-indenting pasted text, counting
 * characters, limiting input length, and guessing the next chapter heading. The methods share no
 * state, and lengthLimit reuses wordsCount so an input filter counts text the same way the
 * statistics do.
 */
package com.weldalin.mogu.tool.util;

import android.text.TextUtils;

import com.sellarel.writer.WordLengthFilter;
import com.google.gson.reflect.TypeToken;
import com.weldalin.mogu.config.AppMain;
import com.weldalin.mogu.mvp.model.kit.GsonKit;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 写作辅助方法
 */
public class WriteUtil {

    /**
     * Builds "book:volume:chapter", writing a volume or chapter id of zero or less as -1, so (5,
     * 0, 7) gives "5:-1:7"; a book id of zero or less throws.
     */
    public static String makeChapterLocation(long bookId, long volumeId, long chapterId){
        if (bookId > 0) {
            return bookId + ":"+ (volumeId > 0 ? volumeId : -1) +":"+ (chapterId > 0 ? chapterId : -1);
        }
        throw new IllegalArgumentException("bookId无效");
    }

    /**
     * Reads the three ids back out of a makeChapterLocation string, which must hold at least three
     * colon-separated numbers; a -1 part comes back as -1.
     */
    public static long[] parseChapterLocation(String location){
        String[] split = location.split(":");
        long[] arr = new long[split.length];
        arr[0] = Long.parseLong(split[0]);
        arr[1] = Long.parseLong(split[1]);
        arr[2] = Long.parseLong(split[2]);
        return arr;
    }

    /**
     * Only an empty, non-null title is swapped for the placeholder; null and any non-empty text,
     * blanks included, pass through unchanged.
     */
    public static String unnamedChapter(String content) {
        return content != null && content.isEmpty() ? "未命名章节" : content;
    }

    public static String unnamedOutline(String content) {
        return content != null && content.isEmpty() ? "未命名大纲" : content;
    }

    /**
     * Malformed JSON or a null parse result yields a new empty list, so callers never receive
     * null.
     */
    public static List<String> parseQuickInput(String content) {
        List<String> list = null;
        try {
            list = GsonKit.getGson().fromJson(content, new TypeToken<List<String>>(){}.getType());
        }catch (Exception e) {
            // ignore
        }
        return list != null ? list : new ArrayList<>(0);
    }

    public static String packingQuickInput(List<String> list) {
        return GsonKit.getGson().toJson(list);
    }

    /**
     * Here part 0 of the location is read as the volume id and part 1 as the chapter id; null or
     * empty gives -1.
     */
    public static long parseLastVolumeId(String location) {
        return location != null && !location.isEmpty() ? Long.parseLong(location.split(":")[0]) : -1;
    }

    public static long parseLastChapterId(String location) {
        return location != null && !location.isEmpty() ? Long.parseLong(location.split(":")[1]) : -1;
    }

    /**
     * The third part is a time value; null, empty or a location with fewer than three parts gives
     * 0.
     */
    public static long parseLastTime(String location) {
        if (location != null && !location.isEmpty()) {
            String[] split = location.split(":");
            if (split.length < 3) {
                return 0;
            }
            return Long.parseLong(split[2]);
        }
        return 0;
    }

    /**
     * Inserts a comma before every third digit counted from the right, working from the end so
     * earlier positions stay valid: 1234567 has length 7 and gets a comma at index 4 (i=3), then
     * at index 1 (i=6), giving "1,234,567".
     */
    public static String formatBookWords(int words) {
        StringBuilder sb = new StringBuilder(String.valueOf(words));
        int length = sb.length();
        for (int i = 1; i <= length; i++) {
            if (i % 3 == 0 && length > i) {
                sb.insert(length - i, ",");
            }
        }
        return sb.toString();
    }

    /**
     * 格式化文本
     * @param indentation 是否段首缩进
     * @param contain 是否包括文本段落
     * @param rmSpace 移除半角空格
     */
    public static String format(String content, boolean indentation, boolean contain, boolean rmSpace) {
        if (TextUtils.isEmpty(content)) return "";
        StringBuilder text = new StringBuilder();
        // Empty lines and lines made of a single whitespace character are dropped; the rest are
        // joined by one newline, or by a blank line when contain is set.
        String[] split = content.split("\n");
        int length = split.length;

        for (int i = 0; i < length; i++) {
            String line = split[i];
            if (line.isEmpty() || line.matches("\\s")) continue;
            // 移除全角空格，等段落排列好后再添加
            line = line.replace("　", "");
            if (!contain) {
                line = line.replace("\n", "");
            }
            if (rmSpace) {
                // Runs of two or more half-width spaces collapse to one before trimming, and a
                // line left as just "\r" is skipped.
                line = line.replaceAll(" {2,}", " ").trim();
            }
            if (line.equals("\r")) {
                continue;
            }
            if (indentation) {
                text.append("　　");
            }
            text.append(line);
            // 不是最后一项
            if(i != length - 1) {
                text.append(contain ? "\n\n" : "\n");
            }
        }
        return text.toString();
    }

    public static int wordsCount(String content) {
        return content.replaceAll("\\s", "").length();
    }

    /**
     * The filter measures input with wordsCount, so whitespace costs nothing; length is also the
     * number shown in the over-limit toast.
     */
    public static WordLengthFilter lengthLimit(int length, int max) {
        return new WordLengthFilter(new WordLengthFilter.LengthCalculator() {
            @Override
            public int getWordLength() {
                return length;
            }

            @Override
            public int getWordMax() {
                return max;
            }

            @Override
            public int calculateWordLength(CharSequence charSequence) {
                if (charSequence instanceof String) {
                    return wordsCount((String) charSequence);
                } else {
                    return wordsCount(charSequence.toString());
                }
            }

            @Override
            public void onWordLengthLimit() {
                ToastHelper.INSTANCE.showSuccess(AppMain.getApplication(), "字数超过上限" + length);
            }
        });
    }

    /**
     * @return [0]中文字数、[1]其余字数
     */
    public static int[] zhStat(String text) {
        // Whitespace is removed first so the second count covers only visible non-CJK characters;
        // each match in the ideograph range counts once.
        text = text.replaceAll("\\s", "");

        Pattern pattern = Pattern.compile("[\\u3400-\\u9FBF]");
        Matcher m = pattern.matcher(text);
        int n = 0;
        while(m.find()) {
            n++;
        }
        return new int[] { n, text.length() - n };
    }

    /**
     * Strips leading and trailing spaces (char 32) and periods (char 46) only, returning the same
     * instance when nothing was removed.
     */
    public static String trimName(String name) {
        int len = name.length();
        int st = 0;
        char[] val = name.toCharArray();

        while ((st < len) && (val[st] == 32 || val[st] == 46)) {
            st++;
        }
        while ((st < len) && (val[len - 1] == 32 || val[len - 1] == 46)) {
            len--;
        }
        return ((st > 0) || (len < name.length())) ? name.substring(st, len) : name;
    }

    public static String getRandomNum() {
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    /**
     * Finds the first "第<number><章|节|回|集|卷>" heading, adds one to its number and returns only that
     * heading: "第9回 xx" gives "第10回", and Chinese numerals go through NumberUtil and are written
     * back as Chinese. No match or an unparsable number gives an empty string.
     */
    public static String guessChapterTitle(String chapterTitle) {
        Matcher matcher = Pattern.compile("(第([0-9零一二两三四五六七八九十百千万壹贰叁肆伍陆柒捌玖拾佰仟]{1,10})[章节回集卷])").matcher(chapterTitle);
        if (matcher.find()) {
            String numChinese = matcher.group(2);
            int num;
            boolean zh = false;
            try {
                num = Integer.parseInt(numChinese);
            }catch (Exception e) {
                try {
                    num = NumberUtil.chineseToNumber(numChinese);
                    zh = true;
                }catch (Exception e2) {
                    return "";
                }
            }
            num++;
            numChinese = matcher.group(1);
            // Replaces everything between the leading 第 and the final unit character, so the unit
            // is kept.
            return new StringBuilder(numChinese)
                    .replace(1, numChinese.length() - 1, zh ? NumberUtil.numberToChinese(num) : String.valueOf(num))
                    .toString();
        } else {
            return "";
        }
    }

}
