package com.sellarel.fdroid.mvp.model.api;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * A JSON object body, filled through its map.
 */
public class JsonRequestBody {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private final Map<String, Object> map = new LinkedHashMap<>();

    /** A new, empty body each time. */
    public static JsonRequestBody getInstance() {
        return new JsonRequestBody();
    }

    public Map<String, Object> getMap() {
        return map;
    }

    public RequestBody build(Gson gson) {
        return RequestBody.create(gson.toJson(map), JSON);
    }
}
