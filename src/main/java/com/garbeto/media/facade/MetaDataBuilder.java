package com.garbeto.media.facade;

import android.util.Log;

import com.garbeto.media.annotation.GarbeToAPI;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Add extra metadata to video when transcoding videos
 * */
@GarbeToAPI
public class MetaDataBuilder {
    private static final String TAG = "MetaDataBuilder";
    /**
     * The global instance
     */
    private static volatile MetaDataBuilder instance = null;

    /**
     * The metadata tags, looked up by key
     */
    private Map<String, String> tags = new HashMap<String, String>();

    /**
     * The extra metadata to be added to video
     */
    public JSONObject metaData = new JSONObject();

    /**
     * Whether the meta data adding is disabled
     */
    private boolean disabled = false;

    /**
     * this class should not be instantiated
     */
    private MetaDataBuilder() {
    }

    /**
     * obtain the global instance
     *
     * @return the global instance
     */
    public static MetaDataBuilder getInstance() {
        // Double-checked locking. The volatile field lets the unlocked first check see a fully
        // built instance. The second check inside the lock stops two racing threads from each
        // creating one.
        if (instance == null) {
            synchronized (MetaDataBuilder.class) {
                if (instance == null) {
                    instance = new MetaDataBuilder();
                }
            }
        }
        return instance;
    }

    /**
     * add metadata to  putMetaData in the structure of "{@code group: {key: value }}"
     *
     * @param group the group name, if null, no group will be specified
     * @param key   the item key
     * @param value the item value, ignored if null
     */
    public final void putMetaData(String group, String key, Object value) {
        if (!disabled) {
            // Null values are dropped, so an existing key keeps its previous value.
            if (value == null) {
                return;
            }
            tags.put(key, String.valueOf(value));

            if (group == null) {
                try {
                    metaData.put(key, value);
                } catch (JSONException e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }
            } else {
                // optJSONObject gives null both for a missing group and for a group holding a
                // non-object value; either way a fresh object replaces it.
                JSONObject subData = metaData.optJSONObject(group);
                if (subData == null) {
                    subData = new JSONObject();
                    try {
                        metaData.put(group, subData);
                    } catch (JSONException e) {
                        Log.e(TAG, Log.getStackTraceString(e));
                    }
                }

                // subData is already stored in metaData by reference, so this put is visible in
                // metaData.
                try {
                    subData.put(key, value);
                } catch (JSONException e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }
            }
        }
    }

    /**
     * Obtain a metadata value
     *
     * @param key the tag name
     * @return the tag value, or null if there is none
     */
    public final String getTag(String key) {
        // Returns null for a key that was never put in tags.
        return tags.get(key);
    }


    public static class RestoreBuilder implements Serializable {
    }
}
