package com.elrinix.biubiu.referrer;

import android.text.TextUtils;

import com.elrinix.xlib.rocketreferrerdecoder.ReferrerResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the last decoded install referrer and the handlers chosen by its event.
 */
public final class ReferrerManager {

    /**
     * Set by ReferrerInitListener once the referrer is decoded; null until then.
     */
    public ReferrerResult result;

    /**
     * Keyed by the referrer's event; filled at startup through ReferrerHandlerVisitor.
     */
    public Map<String, IReferrerEventHandler> handlers = new HashMap<>();

    private ReferrerManager() {
    }

    public static ReferrerManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Returns the channel carried by a utm_source value, or null when the value is empty.
     */
    public static String extractSource(String source) {
        if (TextUtils.isEmpty(source)) {
            return null;
        }
        String channel = source.trim();
        return channel.length() == 0 ? null : channel;
    }

    private static final class InstanceHolder {
        private static final ReferrerManager INSTANCE = new ReferrerManager();
    }
}
