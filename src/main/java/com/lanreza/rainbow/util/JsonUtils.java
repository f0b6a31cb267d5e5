/*
 * JSON helpers built on one shared Gson with default settings. toJson turns any object, including
 * null, into a JSON string; it logs any failure and returns "{}" instead of throwing. fromJson
 * reads a JSON array and converts each element to the given class, and its parse errors reach the
 * caller.
 */
package com.lanreza.rainbow.util;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonNull;
import com.google.gson.JsonParser;
import com.google.gson.internal.Primitives;
import com.google.gson.internal.Streams;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public final class JsonUtils {

    public static Gson gson;

    static {
        // Default GsonBuilder settings: no date pattern or style, so dates use the default
        // adapters.
        gson = new GsonBuilder().create();
    }


    public static String toJson(Object src) {
        // Returned unchanged when anything below throws, so a failed conversion shows up as "{}".
        String json = "{}";
        try {
            StringWriter writer = new StringWriter();
            // A null source is written as the JSON literal null, which gives "null" and not "{}".
            if (src == null) {
                JsonNull jsonNull = JsonNull.INSTANCE;
                try {
                    JsonWriter jsonWriter = gson.newJsonWriter(writer);
                    // 临时修改写出设置，写完后恢复
                    boolean oldLenient = jsonWriter.isLenient();
                    jsonWriter.setLenient(true);
                    boolean oldHtmlSafe = jsonWriter.isHtmlSafe();
                    jsonWriter.setHtmlSafe(gson.htmlSafe());
                    boolean oldSerializeNulls = jsonWriter.getSerializeNulls();
                    jsonWriter.setSerializeNulls(gson.serializeNulls());
                    try {
                        Streams.write(jsonNull, jsonWriter);
                    } catch (IOException e) {
                        throw new JsonIOException(e);
                    } finally {
                        jsonWriter.setLenient(oldLenient);
                        jsonWriter.setHtmlSafe(oldHtmlSafe);
                        jsonWriter.setSerializeNulls(oldSerializeNulls);
                    }
                } catch (IOException e) {
                    throw new JsonIOException(e);
                }
            } else {
                try {
                    // The runtime class is used rather than the declared type, so fields of a
                    // subclass are written too.
                    gson.toJson(src, src.getClass(), gson.newJsonWriter(writer));
                } catch (IOException e) {
                    throw new JsonIOException(e);
                }
            }
            json = writer.toString();
        } catch (Throwable e) {
            Log.e("JsonUtils error", e.toString() + "");
        }
        return json;
    }

    public static <T> List<T> fromJson(String json, Class<T> valueType) {
        JsonParser parser = new JsonParser();
        // The input must be non-null and its top level must be a JSON array; anything else throws
        // out of this method.
        JsonArray array = parser.parse(new StringReader(json)).getAsJsonArray();
        List<T> result = new ArrayList<T>();
        for (JsonElement element : array) {
            Object val = gson.fromJson(element, (Type) valueType);
            // wrap maps a primitive class to its box, so for fromJson("[1,2]", int.class) each
            // value is cast through Integer and the result is [1, 2].
            result.add(Primitives.wrap(valueType).cast(val));
        }
        return result;
    }
}
