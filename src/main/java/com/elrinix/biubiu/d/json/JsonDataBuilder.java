/*
 * Copies every map entry as a string field into a nested "data" object, so {"a":"1"} becomes
 * {"data":{"a":"1"}}, then logs that JSON and returns it as UTF-8 bytes. Any exception, including
 * one from a null map, makes the result null.
 */
package com.elrinix.biubiu.d.json;

import com.elrinix.xlib.log.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public final class JsonDataBuilder {

    public static byte[] toJsonBytes(HashMap<String, String> map) {

        byte[] bs = null;

        try {
            JSONObject dataJson = new JSONObject();
            JSONObject appJson = new JSONObject();
            dataJson.put("data", appJson);

            Set<Map.Entry<String, String>> set = map.entrySet();
            for (Map.Entry<String, String> entry : set) {
                appJson.put(entry.getKey(), entry.getValue());
            }

            Logger.debug("hfy", dataJson.toString());

            bs = dataJson.toString().getBytes(
                "utf-8"
            );

        } catch (Exception e) {
            // on failure the caller gets null
        }

        return bs;
    }

}
