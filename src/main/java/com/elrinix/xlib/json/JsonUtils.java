/*
 * Moshi helpers for single objects and lists, plus an org.json parse. All except parseJsonObject
 * need the static moshi field set first and throw UnsupportedOperationException otherwise. The
 * parse methods print and swallow errors and return null instead.
 */
package com.elrinix.xlib.json;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.internal.Util;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

/**
 * 基于Moshi的Json相关工具, 使用前需先设置{@link #moshi}
 */
@SuppressWarnings("unchecked")
public final class JsonUtils {

    public static Moshi moshi;

    private static void checkInitialized() {
        if (moshi == null) {
            throw new UnsupportedOperationException("Check if initialize is called!");
        }
    }

    /**
     * Json解析, 解析失败时返回null
     *
     * @param type 待解析的实体类
     */
    public static <T> T fromJson(String json, Class<T> type) {

        checkInitialized();

        // A failure from moshi.adapter happens before the try, so it reaches the caller instead of
        // becoming null.
        final JsonAdapter<T> adapter = moshi.adapter(type);

        T t = null;
        try {
            t = adapter.fromJson(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    public static <T> String toJson(T object, Class<T> type) {

        checkInitialized();

        final JsonAdapter<T> adapter =  moshi.adapter(type);

        // Not wrapped, so serialization errors propagate to the caller.
        return adapter.toJson(object);
    }

    public static <T> List<T> fromJsonList(String json, Class<T> type) {

        checkInitialized();

        // Builds the type List<T> by hand so Moshi selects its collection adapter with T as the
        // element type.
        Util.ParameterizedTypeImpl listType = new Util.ParameterizedTypeImpl(null, List.class, new Type[]{type});

        final JsonAdapter<List<T>> adapter = moshi.adapter(listType);

        List<T> list = null;
        try {
            list = adapter.fromJson(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public static JSONObject parseJsonObject(String json) {
        JSONObject jsonObject = null;
        try {
            // Malformed input returns null.
            jsonObject = new JSONObject(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

}
