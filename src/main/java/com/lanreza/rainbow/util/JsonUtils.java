package com.lanreza.rainbow.util;

import android.util.Log;

import com.google.gson.DefaultDateTypeAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonNull;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.Primitives;
import com.google.gson.internal.Streams;
import com.google.gson.internal.a.l;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Holds one Gson built from default GsonBuilder settings, shared by toJson and fromJson.
 */
public final class JsonUtils {

    public static Gson gson;

    static {
        GsonBuilder builder = new GsonBuilder();

        // Factories are ordered as GsonBuilder does: the reversed builder.e list first, then
        // builder.f.
        List<TypeAdapterFactory> factories = new ArrayList<TypeAdapterFactory>();
        factories.addAll(builder.e);
        Collections.reverse(factories);
        factories.addAll(builder.f);

        String patt = builder.h;
        int dateStyle = builder.i;
        int timeStyle = builder.j;
        DefaultDateTypeAdapter dateAdapter;

        // A non-blank pattern takes precedence over the style values, and one adapter then covers
        // Date, Timestamp and java.sql.Date.
        if (patt != null && !"".equals(patt.trim()))
        {
            dateAdapter = new DefaultDateTypeAdapter(patt);
            factories.add(l.a(TypeToken.get(Date.class), dateAdapter));
            factories.add(l.a(TypeToken.get(Timestamp.class), dateAdapter));
            factories.add(l.a(TypeToken.get(java.sql.Date.class), dateAdapter));
        }
        else if (dateStyle != 2 && timeStyle != 2)
        {
            dateAdapter = new DefaultDateTypeAdapter(dateStyle, timeStyle);
            factories.add(l.a(TypeToken.get(Date.class), dateAdapter));
            factories.add(l.a(TypeToken.get(Timestamp.class), dateAdapter));
            factories.add(l.a(TypeToken.get(java.sql.Date.class), dateAdapter));
        }

        gson = new Gson(builder.a, builder.c_3, builder.d, builder.g,
                builder.k, builder.o, builder.m, builder.n,
                builder.p, builder.l, builder.b, factories);
    }


    public static String toJson(Object src) {
        // Returned as is if serialization throws, so callers get "{}" on any error.
        String json = "{}";
        try {
            StringWriter writer = new StringWriter();
            // A null source is written as a JSON null, giving the string "null" rather than "{}".
            if (src == null) {
                JsonNull jsonNull = JsonNull.a;
                try {
                    JsonWriter jsonWriter = gson.newJsonWriter(writer);
                    // 临时修改写出设置，写完后恢复
                    boolean oldLenient = jsonWriter.c;
                    jsonWriter.c = true;
                    boolean oldHtmlSafe = jsonWriter.d;
                    jsonWriter.d = gson.b;
                    boolean oldSerializeNulls = jsonWriter.e;
                    jsonWriter.e = gson.a_4;
                    try {
                        Streams.write(jsonNull, jsonWriter);
                    } catch (IOException e) {
                        throw new JsonIOException(e);
                    } finally {
                        jsonWriter.c = oldLenient;
                        jsonWriter.d = oldHtmlSafe;
                        jsonWriter.e = oldSerializeNulls;
                    }
                } catch (IOException e) {
                    throw new JsonIOException(e);
                }
            } else {
                try {
                    // Uses the runtime class, so subclass fields are written, but the generic type
                    // arguments of src are not known.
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

    /**
     * Nothing is caught here, so malformed input reaches the caller as an exception, and a null
     * json fails in StringReader.
     */
    public static <T> List<T> fromJson(String json, Class<T> valueType) {
        JsonParser parser = new JsonParser();
        JsonArray array = parser.a(new StringReader(json)).g();
        // An empty array yields an empty list.
        List<T> result = new ArrayList<T>();
        for (JsonElement objarray : array) {
            Object val = gson.fromJson(objarray, (Type) valueType);
            result.add(Primitives.a(valueType).cast(val));
        }
        return result;
    }
}
