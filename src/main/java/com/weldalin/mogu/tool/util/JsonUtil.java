package com.weldalin.mogu.tool.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

/**
 * JSON to plain maps and lists (numbers come back as Double).
 */
public class JsonUtil {
    private static final Gson GSON = new Gson();

    public static Map<String, Object> getMap(String json) {
        return GSON.fromJson(json, new TypeToken<Map<String, Object>>() {}.getType());
    }

    public static List<String> getListString(String json) {
        return GSON.fromJson(json, new TypeToken<List<String>>() {}.getType());
    }

    /** A JSON number (Double) or numeric string as int; anything else throws. */
    public static int getInt(Object value) {
        if (value instanceof Number) return ((Number) value).intValue();
        return (int) Double.parseDouble(String.valueOf(value));
    }
}
