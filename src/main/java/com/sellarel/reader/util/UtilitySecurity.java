package com.sellarel.reader.util;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 有关安全校验
 * <p>
 */
public class UtilitySecurity {
    /**
     * 判断字符串是否是空或者是空格串
     *
     * @param str 要校验的字符串
     * @return true->是空 false->不是空
     */
    public static boolean isEmpty(String str) {
        // Whitespace-only strings count as empty; trim drops only characters up to U+0020, so a
        // full-width space still counts as text.
        return TextUtils.isEmpty(str) || TextUtils.isEmpty(str.trim());
    }

    public static boolean isEmpty(CharSequence charSequence) {
        return TextUtils.isEmpty(charSequence) || TextUtils.isEmpty(charSequence.toString().trim());
    }

    /**
     * 判断Map是否为空
     *
     * @param map 要校验的字符串集合
     * @return true->为空 false->不为空
     */
    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * 判断列表是否为空
     *
     * @param collection 要校验的列表
     * @return true->为空 false->不为空
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * 判断数组是否为空
     *
     * @param array 要校验的数组
     * @return true->为空 false->不为空
     */
    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    /**
     * 判断TextView是否为空
     *
     * @param editText 要校验的TextView
     * @return true->为空 false->不为空
     */
    public static boolean isEmpty(TextView editText) {
        // Throws if editText is null; text of only spaces counts as empty.
        return isEmpty(editText.getText());
    }

    /**
     * 判断EditText是否为空
     *
     * @param editText 要校验的EditText
     * @return true->为空 false->不为空
     */
    public static boolean isEmpty(EditText editText) {
        return isEmpty(editText.getText());
    }


    /**
     * 判断字符串是否相等
     *
     * @param a
     * @param b
     * @return true->相等 false->不相等
     */
    public static boolean equals(String a, String b) {
        // Null-safe: two nulls are equal, null and any string are not.
        return TextUtils.equals(a, b);
    }

    /**
     * 判断("ABCD"中是否包含"B")
     *
     * @param map
     * @param key
     * @return true->包含 false->不包含
     */
    public static boolean contains(String map, String key) {
        // A blank map or key always gives false, so a whitespace key is never found.
        if (isEmpty(map) || isEmpty(key)) {
            return false;
        }
        if (map.length() < key.length()) {
            return false;
        }
        return map.contains(key);
    }

    /**
     * 判断("集合(1、2、3、4)中是包含"2")
     *
     * @param list
     * @param key
     * @return true->包含 false->不包含
     */
    public static boolean contains(List<Integer> list, int key) {
        if (isEmpty(list)) {
            return false;
        }

        try {
            // A null element fails to unbox; the exception is caught and false returned even if
            // key appears later.
            for (int temp : list) {
                if (temp == key) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 判断("集合(1、2、3、4)中是包含"2")
     *
     * @param list
     * @param key
     * @return true->包含 false->不包含
     */
    public static boolean contains(List<String> list, String key) {
        // A blank key gives false even when the list holds that exact string.
        if (isEmpty(list) || isEmpty(key)) {
            return false;
        }

        try {
            for (String temp : list) {
                if (equals(temp, key)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 判断set列表是否包含某key
     *
     * @param set
     * @param key
     * @return true->包含 false->不包含
     */
    public static boolean contains(Set<String> set, String key) {
        if (isEmpty(set) || isEmpty(key)) {
            return false;
        }
        try {
            // Linear scan rather than the set's own lookup, so cost grows with set size.
            for (String temp : set) {
                if (equals(temp, key)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 判断Map表是否包含某key
     *
     * @param map
     * @param key
     * @return true->包含 false->不包含
     */
    public static boolean contains(HashMap<String, ?> map, String key) {
        if (isEmpty(map) || isEmpty(key)) {
            return false;
        }
        Set<String> set;
        try {
            set = map.keySet();
        } catch (Exception e) {
            e.printStackTrace();
            set = null;
        }
        // If keySet throws, set is null and this returns false.
        return contains(set, key);
    }


    /**
     * 判断列表是否包含某值
     *
     * @param collection
     * @param t
     * @param <T>
     * @return
     */
    public static <T> boolean contains(Collection<T> collection, T t) {
        // Unlike the string overloads, a null t is passed through to the collection.
        if (collection == null || collection.size() == 0) {
            return false;
        }
        try {
            // Collections that reject null or the element type throw here; that is caught and
            // reported as false.
            return collection.contains(t);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
