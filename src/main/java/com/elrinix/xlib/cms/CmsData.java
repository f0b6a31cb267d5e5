/*
 * Holds one remote content entry: id, validity window, kind, source and JSON items. toJsonString
 * writes it in the JSON form kept in Storage, and parse reads that form back. Only id, type, the
 * times and items are written, so sourceUrl and checksum do not survive a round trip through
 * storage. getFile maps the id to a directory under the configured cache directory and refuses any
 * path that resolves outside it.
 */
package com.elrinix.xlib.cms;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CmsData {
    public String id;
    public long startTime;
    public long endTime;
    public Type type;
    public String sourceUrl;

    public String checksum;
    public JSONArray items;

    public enum Type {
        PERMANENT,
        TEMPORARY;

        /**
         * Any code other than 2, including 0 or negative values, maps to PERMANENT.
         */
        public static Type fromCode(int code) {
            switch (code) {
                case 2:
                    return TEMPORARY;
                default:
                    return PERMANENT;
            }
        }
    }

    public final File getFile() {
        String cacheDir = CmsRemoteConfig.getInstance().config.cacheDir;
        File file = new File(cacheDir, id);
        // Canonical paths resolve ".." segments and links, so an id such as "../x" lands outside
        // the cache directory and yields null.
        if (!isInside(new File(cacheDir, ""), file)) {
            return null;
        }
        return file;
    }

    private static boolean isInside(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            // The trailing separator stops a sibling such as "cache2" from matching a base "cache"
            // by prefix alone.
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    @Override public final String toString() {
        return toJsonString();
    }

    public final String toJsonString() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", id);
            // The enum is written as its constant name, which parse reads back with valueOf.
            obj.put("type", type);
            // Zero or negative times are omitted; parse's optLong reads a missing key back as 0.
            if (this.startTime > 0) {
                obj.put("start_time", startTime);
            }
            if (endTime > 0) {
                obj.put("end_time", endTime);
            }
            if (items != null) {
                obj.put("items", items);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    public static CmsData parse(String json) {
        CmsData result = null;
        try {
            JSONObject obj = new JSONObject(json);
            result = new CmsData();
            // A missing id or type throws JSONException, so the whole parse returns null.
            result.id = obj.getString("id");
            result.type = Type.valueOf(obj.getString("type"));

            result.startTime = obj.optLong("start_time");
            result.endTime = obj.optLong("end_time");

            // Absent items stays null rather than becoming an empty array.
            result.items = obj.optJSONArray("items");
        } catch (JSONException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }
}
