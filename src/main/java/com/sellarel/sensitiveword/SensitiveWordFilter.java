/*
 * Finds and rewrites words from a list. put builds a character trie and installs it as one
 * reference, getWordLocations walks that trie from each start position to collect matches that do
 * not overlap, and the static filter methods rewrite a string at the given locations. The
 * locations are expected in ascending order, as getWordLocations produces them; rewrite skips any
 * that overlap an earlier one or run past the text.
 */
package com.sellarel.sensitiveword;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 敏感词查找（字典树，最长匹配，命中后从词尾继续）与改写
 */
public class SensitiveWordFilter {

    /**
     * Trie node: children keyed by the next character; end marks that the path from the root
     * spells a whole word.
     */
    private static final class Node {
        final Map<Character, Node> next = new HashMap<>();
        boolean end;
    }

    private Node mRoot = new Node();

    /**
     * Replaces the whole word list, so words removed from the set are no longer found.
     */
    public void put(Collection<String> words) {
        // Built under a new root and assigned at the end, so a search that has already read mRoot
        // finishes on the old trie.
        Node root = new Node();
        for (String word : words) {
            // Null and empty words are skipped; a duplicate just marks the same end node again.
            if (word == null || word.isEmpty()) continue;
            Node node = root;
            for (int i = 0; i < word.length(); i++) {
                Node child = node.next.get(word.charAt(i));
                if (child == null) {
                    child = new Node();
                    node.next.put(word.charAt(i), child);
                }
                node = child;
            }
            node.end = true;
        }
        mRoot = root;
    }

    public List<WordLocation> getWordLocations(CharSequence text) {
        List<WordLocation> out = new ArrayList<>();
        getWordLocations(text, out);
        return out;
    }

    /**
     * Appends to out, left to right; overlapping words give the longest one at the first start.
     */
    public void getWordLocations(CharSequence text, List<WordLocation> out) {
        // Read once, so the whole search uses a single trie even if put runs meanwhile.
        Node root = mRoot;
        int length = text.length();
        int i = 0;
        while (i < length) {
            Node node = root;
            int matchEnd = -1;
            // Follows the trie as far as the text matches, remembering the end of the longest word
            // seen; for example, words ab and abc in abcd give [0,3).
            for (int j = i; j < length; j++) {
                node = node.next.get(text.charAt(j));
                if (node == null) break;
                if (node.end) matchEnd = j + 1;
            }
            if (matchEnd > 0) {
                out.add(new WordLocation(i, matchEnd));
                // Resumes after the match, so words that start inside it are not reported.
                i = matchEnd;
            } else {
                i++;
            }
        }
    }

    /** 字间插入分隔符：敏感 → 敏-感 */
    public static String filterByInterval(String content, List<WordLocation> locations, String interval) {
        return rewrite(content, locations, 1, interval);
    }

    /** 拼音首字母：敏感 → mg */
    public static String filterByPingYinFirst(String content, List<WordLocation> locations) {
        return rewrite(content, locations, 2, null);
    }

    /** 全拼：敏感 → mingan */
    public static String filterByPingYin(String content, List<WordLocation> locations) {
        return rewrite(content, locations, 3, null);
    }

    /** 每个字替换为 replace：敏感 → ** */
    public static String filterByReplace(String content, List<WordLocation> locations, String replace) {
        return rewrite(content, locations, 4, replace);
    }

    private static String rewrite(String content, List<WordLocation> locations, int mode, String s) {
        // Initial capacity: the content plus four extra characters per location.
        StringBuilder sb = new StringBuilder(content.length() + locations.size() * 4);
        int last = 0;
        for (WordLocation location : locations) {
            // Skips a location that starts before the previous one ended, or that ends past the
            // content.
            if (location.start < last || location.end > content.length()) continue;
            sb.append(content, last, location.start);
            for (int i = location.start; i < location.end; i++) {
                char c = content.charAt(i);
                switch (mode) {
                    case 1:
                        // The separator goes between characters only, never before the first one.
                        if (i > location.start) sb.append(s);
                        sb.append(c);
                        break;
                    case 2:
                    case 3:
                        String py = pinyin(c);
                        // A character with no reading is copied unchanged; mode 2 keeps the
                        // reading's first letter and mode 3 the whole syllable.
                        sb.append(py == null ? String.valueOf(c) : mode == 2 ? py.substring(0, 1) : py);
                        break;
                    // Mode 4, and any other value, writes s once per character.
                    default:
                        sb.append(s);
                }
            }
            last = location.end;
        }
        sb.append(content, last, content.length());
        return sb.toString();
    }

    /**
     * Lowercase, without tone marks, with ü written as v, so 绿 gives lv.
     */
    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /** First reading of a Chinese character, or null for any other character. */
    private static String pinyin(char c) {
        try {
            String[] all = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            // A character with several readings gives all of them; only the first is used.
            return all == null || all.length == 0 ? null : all[0];
        } catch (Exception e) {
            return null;
        }
    }
}
