/*
 * Builds and reads conflict backup text by merging typed attribute values into newline-separated
 * `#key:value` entries. Packing replaces an entry whose key matches or appends a new one. Plain
 * body text is first wrapped as a single `#content` entry. Unpacking returns the raw text under
 * "content" when it is plain. Otherwise it parses each entry back to a Java value using the
 * matching `AttrMark` type. Entries whose key has no matching mark are skipped.
 */
package com.weldalin.docsync.client.util;

import com.weldalin.docsync.base.AttrMark;
import com.weldalin.docsync.base.model.doo.DocumentAttr;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Conflict data is a set of newline-separated "#key:value" entries. String values escape newlines
 * as %0A so each entry stays on one line. Data not made up wholly of such entries is plain body text.
 */
public class ConflictUtil {
    /**
     * 打包一个属性到冲突备份数据模型中
     * @param data - 已冲突的属性数据
     * @param attr - 要打包的属性
     * @return - 新的冲突数据
     */
    public static String packConflictDataAttr(String data, DocumentAttr attr) {
        // With no prior data, the result is just this one entry, such as `#title:a`.
        if (data == null) {
            return "#" + attr.mark.getKey() + ":" + serializeValue(attr.mark, attr.value);
        } 

        // Newlines are escaped so the whole body becomes one `#content` entry. For example, "x\ny"
        // turns into `#content:x%0Ay`.
        if (isPlainText(data)) {
            // 正文内容转义
            // 需要将内容整体打包为#content属性
            data = "#content:" + data.replace("\n", "%0A");
        }
        
        String[] attrs = data.split("\n");
        boolean newAttr = true; // 是否新属性
        for (int i = 0; i < attrs.length; i++) {
            String item = attrs[i];
            // The key is the text between the leading '#' and the first ':', so values may
            // themselves contain colons.
            if (item.substring(1, item.indexOf(":")).equals(attr.mark.getKey())) {
                // replace
                newAttr = false;
                attrs[i] = "#" + attr.mark.getKey() + ":" + serializeValue(attr.mark, attr.value);
                StringBuilder buffer = new StringBuilder();
                for (int j = 0; j < attrs.length; j++) {
                    buffer.append(attrs[j]);
                    if(j < attrs.length - 1) {
                        buffer.append('\n');
                    }
                }
                // The entries are rejoined with '\n' and no trailing newline. For example,
                // `#title:a\n#pin:true` with pin=false gives `#title:a\n#pin:false`.
                data = buffer.toString();
                break;
            }
        }
        
        // A key not found among the entries is appended at the end.
        if (newAttr) {
            data += "\n#" + attr.mark.getKey() + ":" + serializeValue(attr.mark, attr.value);
        }
        
        return data;
    }

    /**
     * 解包语句的冲突数据
     */
    public static Map<String, Object> unpackConflictAttr(String dataConflicted, List<AttrMark> attrMarks) {
        Map<String, Object> attrs = new HashMap<>();
        // Plain text is returned as-is under "content", without turning `%0A` back into newlines.
        if (isPlainText(dataConflicted)) {
            attrs.put("content", dataConflicted);
            return attrs;
        }

        for (String attr : dataConflicted.split("\n")) {
            int iColon = attr.indexOf(":");
            String mark = attr.substring(1, iColon);
            for (AttrMark attrMark : attrMarks) {
                if (attrMark.getKey().equals(mark)) {
                    // Only keys that match a supplied mark are deserialized. Everything after the
                    // first ':' is the value.
                    attrs.put(mark, deserializeValue(attrMark,  attr.substring(iColon + 1)));
                    break;
                }
            }
        }

        return attrs;
    }

    private static boolean isPlainText(String data) {
        if (!data.startsWith("#")) {
            return true;
        }
        for (String line : data.split("\n")) {
            // A single line without a leading '#' or without a ':' makes the whole text count as
            // plain body text.
            if (!line.startsWith("#") || line.indexOf(':') < 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 序列化属性值都为字符串形式
     */
    private static String serializeValue(AttrMark mark, Object value) {
        // Only string values have newlines escaped. Other types rely on `toString`, which
        // `deserializeValue` must be able to parse back.
        if (mark.typeString()) {
            // 换行处理转义
            return ((String) value).replace("\n", "%0A");
        } else {
            // 其它类型会以toString的方式调用
            return value.toString();
        }
    }

    /**
     * 反序列化属性值为Java对象
     */
    private static Object deserializeValue(AttrMark mark, String value) {
        if (mark.typeBoolean()) {
            // `parseBoolean` yields false for any text other than "true" in any case. The integer
            // and long branches throw `NumberFormatException` on malformed digits.
            return Boolean.parseBoolean(value);
        } else if (mark.typeInteger()) {
            return Integer.parseInt(value);
        } else if (mark.typeLong()) {
            return Long.parseLong(value);
        } else if (mark.typeString()) {
            return value.replace("%0A", "\n");
        } else {
            // Any mark that is not boolean, integer, long or string fails here.
            throw new IllegalArgumentException(mark + "的属性值是不支持的类型");
        }
    }
}
