/** Stand-in for the RxCache library (not served here): cached values as JSON through the given Gson. */
package com.zchu.rxcache.diskconverter;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

public class GsonDiskConverter implements IDiskConverter {
    private final Gson mGson;

    public GsonDiskConverter(Gson gson) {
        mGson = gson;
    }

    @Override
    public <T> T load(InputStream source, Type type) throws IOException {
        return mGson.fromJson(new InputStreamReader(source, StandardCharsets.UTF_8), type);
    }

    @Override
    public boolean writer(OutputStream sink, Object data) throws IOException {
        Writer writer = new OutputStreamWriter(sink, StandardCharsets.UTF_8);
        mGson.toJson(data, writer);
        writer.flush();
        return true;
    }
}
