/*
 * Holds the single Gson that callers reach through the static field or getGson. Its only custom
 * rule is the Joda DateTime adapter, which writes a date as text and reads either text or a
 * number.
 */
package com.weldalin.mogu.mvp.model.kit;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.weldalin.mogu.tool.util.DateTimeUtil;

import org.joda.time.DateTime;

import java.io.IOException;

/**
 * The app's one Gson. Joda DateTime is written as "yyyy-MM-dd HH:mm:ss" and read from that form,
 * from "yyyy-MM-dd", or from epoch milliseconds.
 */
public class GsonKit {
    /**
     * nullSafe wraps the adapter, so JSON null maps to a null DateTime in both directions and read
     * and write never receive null.
     */
    public static final Gson gson = new GsonBuilder()
            .registerTypeAdapter(DateTime.class, new DateTimeAdapter().nullSafe())
            .create();

    public static Gson getGson() {
        return gson;
    }

    private static class DateTimeAdapter extends TypeAdapter<DateTime> {
        @Override
        public void write(JsonWriter out, DateTime value) throws IOException {
            out.value(DateTimeUtil.string(value));
        }

        @Override
        public DateTime read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NUMBER) {
                return new DateTime(in.nextLong());
            }
            String text = in.nextString();
            // Ten characters means the date-only form, which Joda's own parser handles; any longer
            // text goes to DateTimeUtil.parse.
            return text.length() == 10 ? DateTime.parse(text) : DateTimeUtil.parse(text);
        }
    }
}
